/*
 * Empty base for data passed to quest triggers; triggers branch on its subtype.
 */
package jp.quadevex.mmosf.server.object.quest.trigger;

public class TriggerParameter {
	public TriggerParameter(){

	}
}
