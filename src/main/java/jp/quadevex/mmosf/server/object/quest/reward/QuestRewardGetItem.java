/*
 * Quest reward whose only data is an item id.
 */
package jp.quadevex.mmosf.server.object.quest.reward;

public class QuestRewardGetItem extends QuestReward {
	public int itemId;

	public QuestRewardGetItem(int itemId){
		super();
		this.itemId = itemId;
	}
}
