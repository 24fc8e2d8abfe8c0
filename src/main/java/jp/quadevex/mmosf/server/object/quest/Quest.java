/*
 * Tracks progress through an ordered list of phases by indexPhase. getPhase returns the current
 * phase, update moves to the next one, and isComplete turns true once the index has passed the
 * last phase. Fixed and selectable rewards are kept in two separate lists that this class only
 * stores.
 */
package jp.quadevex.mmosf.server.object.quest;

import java.util.LinkedList;
import java.util.List;

import jp.quadevex.mmosf.server.object.quest.reward.QuestReward;

public class Quest {
	public int id;
	public String name;
	public String postMessage;
	public int indexPhase;
	public List<QuestPhase> listPhase;
	public List<QuestReward> listReward;
	public List<QuestReward> listSelectReward;

	public Quest(int id,String name,String postMessage){
		this.id = id;
		this.name = name;
		this.postMessage = postMessage;
		indexPhase = 0;

		listPhase = new LinkedList<QuestPhase>();
		listReward = new LinkedList<QuestReward>();
		listSelectReward = new LinkedList<QuestReward>();
	}

	public void addPhase(QuestPhase phase){
		listPhase.add(phase);
	}
	public void addReward(QuestReward reward){
		listReward.add(reward);
	}
	public void addSelectReward(QuestReward reward){
		listSelectReward.add(reward);
	}

	public QuestPhase getPhase(){
		// Throws IndexOutOfBoundsException once the quest is complete or has no phases, so check
		// isComplete before calling this.
		return listPhase.get(indexPhase);
	}

	public QuestPhase getPrevPhase(){
		if(indexPhase == 0)return null;
		return listPhase.get(indexPhase-1);
	}

	public void update(){
		indexPhase++;
	}

	public boolean isComplete(){
		if(listPhase.size() <= indexPhase)return true;
		return false;
	}
}
