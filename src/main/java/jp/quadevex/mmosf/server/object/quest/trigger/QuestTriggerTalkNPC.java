package jp.quadevex.mmosf.server.object.quest.trigger;

public class QuestTriggerTalkNPC extends QuestTrigger {
	public int type;
	public int id;

	public QuestTriggerTalkNPC(int type, int id){
		super();
		this.type = type;
		this.id = id;
	}

	@Override
	public boolean trigger(TriggerParameter param){
		// Matches only a mob action whose mob type and element id equal this trigger's. Once isHit
		// is set, this class never clears it.
		if(param instanceof TriggerParameterActionToMob == false)return false;
		TriggerParameterActionToMob param2 = (TriggerParameterActionToMob) param;
		if(param2.targetMob == null) return false;
		if(param2.targetMob.type != this.type) return false;
		if(param2.elm == null)return false;
		if(param2.elm.id != this.id)return false;

		isHit = true;
		return true;
	}
}
