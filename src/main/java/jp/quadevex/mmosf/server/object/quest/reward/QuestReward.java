/*
 * Empty base type for quest rewards; subclasses carry the reward data.
 */
package jp.quadevex.mmosf.server.object.quest.reward;

public class QuestReward {
	public QuestReward(){

	}
}
