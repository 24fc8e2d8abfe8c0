package jp.quadevex.mmosf.server.object.quest.trigger;

public class QuestTriggerUseItem extends QuestTrigger {
	public int itemId;
	public int commandId;

	public QuestTriggerUseItem(int itemId,int commandId){
		super();
		this.itemId = itemId;
		this.commandId = commandId;
	}

	@Override
	public boolean trigger(TriggerParameter param){
		// Matches only an item action with the item id equal to itemId and the element id equal to
		// commandId. Once isHit is set, this class never clears it.
		if(param instanceof TriggerParameterActionToItem == false)return false;
		TriggerParameterActionToItem param2 = (TriggerParameterActionToItem) param;
		if(param2.targetItem == null) return false;
		if(param2.targetItem.id != this.itemId) return false;
		if(param2.elm == null)return false;
		if(param2.elm.id != this.commandId)return false;

		isHit = true;
		return true;
	}

}
