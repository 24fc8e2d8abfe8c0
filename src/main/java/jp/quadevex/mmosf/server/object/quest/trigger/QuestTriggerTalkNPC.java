/*
 * Matches an action aimed at a mob when the mob type equals type and the action element id equals
 * id. After a match the trigger stays hit.
 */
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
		// Any other parameter type, a null mob, a null element or any mismatch returns false and
		// leaves isHit unchanged.
		if(param instanceof TriggerParameterActionToMob == false)return false;
		TriggerParameterActionToMob mobParam = (TriggerParameterActionToMob) param;
		if(mobParam.targetMob == null) return false;
		if(mobParam.targetMob.type != this.type) return false;
		if(mobParam.elm == null)return false;
		if(mobParam.elm.id != this.id)return false;

		isHit = true;
		return true;
	}
}
