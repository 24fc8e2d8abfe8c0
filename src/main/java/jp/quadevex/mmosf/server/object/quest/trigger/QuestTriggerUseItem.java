/*
 * Matches an action aimed at an item when the item id equals itemId and the action element id
 * equals commandId. A match sets isHit.
 */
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
		// Checks run in order and the first failure returns false. An earlier hit is never
		// cleared.
		if(param instanceof TriggerParameterActionToItem == false)return false;
		TriggerParameterActionToItem itemParam = (TriggerParameterActionToItem) param;
		if(itemParam.targetItem == null) return false;
		if(itemParam.targetItem.id != this.itemId) return false;
		if(itemParam.elm == null)return false;
		if(itemParam.elm.id != this.commandId)return false;

		isHit = true;
		return true;
	}

}
