/*
 * Trigger parameter that carries the performed action element, whose id the triggers compare.
 */
package jp.quadevex.mmosf.server.object.quest.trigger;

import jp.quadevex.mmosf.server.object.action.ActionElement;

public class TriggerParameterAction extends TriggerParameter {
	public ActionElement elm;

	public TriggerParameterAction(ActionElement elm){
		super();
		this.elm = elm;
	}
}
