/*
 * Builds the two tutorial quests by id, each a list of phases with triggers plus a reward.
 * Triggers refer to MobFactory types, MobFactory element ids and ItemFactory item ids. The chain
 * runs: talk to Ｂ, burn firewood, report to Ｂ, then receive the key that opens doors. Unknown ids
 * make createQuest return null.
 */
package jp.quadevex.mmosf.server.level;

import jp.quadevex.mmosf.server.object.quest.Quest;
import jp.quadevex.mmosf.server.object.quest.QuestPhase;
import jp.quadevex.mmosf.server.object.quest.reward.QuestReward;
import jp.quadevex.mmosf.server.object.quest.reward.QuestRewardGetItem;
import jp.quadevex.mmosf.server.object.quest.trigger.QuestTriggerTalkNPC;
import jp.quadevex.mmosf.server.object.quest.trigger.QuestTriggerUseItem;

public class QuestFactory {

	public static final int QUEST_FIRST = 0;
	public static final int QUEST_SECOND = 1;

	public static Quest createFirstQuest() {
		// The id is the value passed by ActionResultTriggerQuest on mob Ａ.
		Quest quest = new Quest(QUEST_FIRST, "冒険者の心得", "冒険者の基礎訓練を受ける資格を得た。");

		// Phase0.Aの西にいるBと話す
		QuestPhase phase0 = new QuestPhase( "Aの西にいるBと話す。", "Bと話した。" );
		// Element id 1 is Ｂ's '話す' that applies while this quest is at JUST.
		phase0.addTrigger( new QuestTriggerTalkNPC( MobFactory.TYPE_QNPCB, 1 ) );
		quest.addPhase( phase0 );

		quest.addReward( new QuestReward() );

		return quest;
	}

	public static Quest createSecondQuest() {
		Quest quest = new Quest(QUEST_SECOND, "サバイバルの基礎", "荒野で生き残るための知恵を授かった。");

		// Phase0.木を切って薪を手に入れ、薪に火を付け焚き火を起こす。
		QuestPhase phase0 = new QuestPhase(
				"木を切って薪を手に入れ、薪に火を付け焚き火を起こす。", "焚き火を起こした。" );
		// 0 is the id of firewood's '火を付ける' action element, so lighting any firewood completes
		// this phase.
		phase0.addTrigger( new QuestTriggerUseItem( ItemFactory.FIREWOOD, 0 ) );
		quest.addPhase( phase0 );

		// Phase1.焚き火を起こしたことをBに報告する。
		QuestPhase phase1 = new QuestPhase("焚き火を起こしたことをBに報告する。",
				"焚き火を起こしたことをBに報告した。");
		// Id 6 is Ｂ's report element, which checks this quest at phase 1.
		phase1.addTrigger(new QuestTriggerTalkNPC(MobFactory.TYPE_QNPCB, 6));
		quest.addPhase(phase1);

		// The KEY reward satisfies the HAVE condition on each door's second '開く' element.
		quest.addReward( new QuestRewardGetItem( ItemFactory.KEY ) );
		
		return quest;
	}

	public static Quest createQuest(int id) {
		Quest quest = null;
		switch (id) {
		case QUEST_FIRST:
			quest = createFirstQuest();
			break;
		case QUEST_SECOND:
			quest = createSecondQuest();
			break;
		default:
			break;
		}

		return quest;
	}
}
