/*
 * Action parameter that names the mob acted on. QuestTriggerTalkNPC matches on the mob's type and
 * the element id.
 */
package jp.quadevex.mmosf.server.object.quest.trigger;

import jp.quadevex.mmosf.server.object.Mob;
import jp.quadevex.mmosf.server.object.action.ActionElement;

public class TriggerParameterActionToMob extends TriggerParameterAction {
	public Mob targetMob;

	public TriggerParameterActionToMob(Mob target, ActionElement elm){
		super(elm);
		this.elm = elm;
		this.targetMob = target;
	}
}
