/*
 * Base quest trigger: this version never matches. Subclasses set isHit when their condition
 * matches.
 */
package jp.quadevex.mmosf.server.object.quest.trigger;

public class QuestTrigger {
	protected boolean isHit = false;
	public QuestTrigger(){

	}

	public boolean trigger(TriggerParameter param){
		return false;
	}

	public boolean isHit(){
		return isHit;
	}
}
