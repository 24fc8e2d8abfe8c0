/*
 * A phase holds its messages and a list of triggers. Each call to trigger offers one parameter to
 * every trigger that is not yet hit.
 */
package jp.quadevex.mmosf.server.object.quest;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jp.quadevex.mmosf.server.object.quest.trigger.QuestTrigger;
import jp.quadevex.mmosf.server.object.quest.trigger.TriggerParameter;

public class QuestPhase {
	public List<QuestTrigger> listTrigger = new LinkedList<QuestTrigger>();
	public String preMessage;
	public String postMessage;

	public QuestPhase(String preMessage, String postMessage){
		this.preMessage = preMessage;
		this.postMessage = postMessage;
	}

	public void addTrigger(QuestTrigger trigger){
		listTrigger.add(trigger);
	}

	public boolean trigger(TriggerParameter param){
		// An empty trigger list, or a list whose triggers are all already hit, returns true.
		boolean isTrigger = true;
		Iterator<QuestTrigger> it = listTrigger.iterator();
		while(it.hasNext()){
			QuestTrigger trigger = it.next();
			// Hit triggers are skipped. A phase with triggers A and B can therefore finish when A
			// matches one call and B matches a later call.
			if(trigger.isHit())continue;
			if(!trigger.trigger(param)){
				isTrigger = false;
			}
		}

		return isTrigger;
	}
}
