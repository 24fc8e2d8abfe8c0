/*
 * Builds the level's mobs: plain lettered mobs, trees, fires, doors and the two tutorial NPCs Ａ
 * and Ｂ. An interactive mob gets an Action holding ActionElements. Each element has an id, a
 * label, conditions, and results such as messages, menus, item grants, status changes or quest
 * triggers. A nested Action serves as the menu shown by ActionResultGetMenu. QuestFactory's
 * triggers name these element ids, and ItemFactory's KEY and FIREWOOD tie items, doors and quests
 * together. Ids and type constants must therefore stay in step across the three factories.
 */
package jp.quadevex.mmosf.server.level;

import jp.quadevex.mmosf.server.object.ChatMessage;
import jp.quadevex.mmosf.server.object.Mob;
import jp.quadevex.mmosf.server.object.Moving;
import jp.quadevex.mmosf.server.object.MovingNo;
import jp.quadevex.mmosf.server.object.Position;
import jp.quadevex.mmosf.server.object.Vector;
import jp.quadevex.mmosf.server.object.action.Action;
import jp.quadevex.mmosf.server.object.action.ActionConditionItem;
import jp.quadevex.mmosf.server.object.action.ActionConditionQuest;
import jp.quadevex.mmosf.server.object.action.ActionElement;
import jp.quadevex.mmosf.server.object.action.ActionResult;
import jp.quadevex.mmosf.server.object.action.ActionResultChangeStatus;
import jp.quadevex.mmosf.server.object.action.ActionResultGetItem;
import jp.quadevex.mmosf.server.object.action.ActionResultGetMenu;
import jp.quadevex.mmosf.server.object.action.ActionResultGetMessage;
import jp.quadevex.mmosf.server.object.action.ActionResultTriggerQuest;
import jp.quadevex.mmosf.server.object.dynamicaction.DynamicActionStatusChange;

public class MobFactory {

	/**
	 * Values stored in mob.type. TYPE_FIRE is also the type ItemFactory's firewood pops, and
	 * TYPE_QNPCB is the type QuestFactory's talk triggers name.
	 */
	public static final int TYPE_MOB = 0;
	public static final int TYPE_TREE = 1;
	public static final int TYPE_FIRE = 2;
	public static final int TYPE_QNPCA = 3;
	public static final int TYPE_QNPCB = 4;
	public static final int TYPE_DOOR = 5;

	/**
	 * Visual ids passed as the last Mob constructor argument and swapped by the door's
	 * status-change results.
	 */
	public static final int VISUAL_DOOR_CLOSE = 5;
	public static final int VISUAL_DOOR_OPEN = 6;

	public static Mob createMob(Position pos, char c, int id) {
		// Generic mobs keep the default moving and have no action, so they offer nothing to
		// interact with.
		Mob mob = new Mob(pos.getX(), pos.getY(), c, id, 0);
		mob.type = TYPE_MOB;

		return mob;
	}

	public static Mob createTreeMob(Position pos, int id) {
		// Each tree gets its firewood Item when the tree is built, so the item serial counter
		// advances once per tree.
		Mob mob = new Mob(pos.getX(), pos.getY(), '木', id, 2);
		mob.moving = new MovingNo(mob.moving.getPosition());

		ActionElement elm = new ActionElement(0, "切る", 1.5f);
		// 薪を入手
		elm.addResult(new ActionResultGetItem(ItemFactory.createFireWood()));
		Action act = new Action();
		act.addAction(elm);

		mob.act = act;

		mob.type = TYPE_TREE;

		return mob;
	}

	public static Mob createFireMob(Position pos, int id) {
		Mob mob = new Mob(pos.getX(), pos.getY(), '火', id, 3);
		mob.moving = new MovingNo(mob.moving.getPosition());

		mob.type = TYPE_FIRE;

		return mob;
	}

	public static Mob createDoorMob(Position pos, Vector direction, int id) {
		// The door starts closed, which is VISUAL_DOOR_CLOSE.
		Mob mob = new Mob(pos.getX(), pos.getY(), '扉', id, VISUAL_DOOR_CLOSE);
		mob.moving = new MovingNo(mob.moving.getPosition());
		mob.moving.setDirection(direction);

		ActionElement elmOpen = new ActionElement(0, "開く", 1.5f);
		// The two '開く' elements have opposite key conditions, NO and HAVE, so only one of them
		// applies for a given inventory.
		elmOpen.addCondition(new ActionConditionItem(ItemFactory.KEY, ActionConditionItem.NO));
		elmOpen.addResult(new ActionResultGetMessage(
				ChatMessage.createSysMsg("鍵がかかっている。")));

		ActionElement elmOpenWithKey = new ActionElement(1, "開く", 1.5f);
		elmOpenWithKey.addCondition(new ActionConditionItem(ItemFactory.KEY, ActionConditionItem.HAVE));
		ActionResultChangeStatus resultChangeStatus = new ActionResultChangeStatus(
				ActionResult.TARGET_MOB, ActionResultChangeStatus.STATUS_VISUAL, VISUAL_DOOR_OPEN);
		// After 5 * 1000, which is five seconds on the scale of ItemFactory's 30000-for-30-seconds
		// fire, the visual reverts to closed.
		resultChangeStatus.dAct.listElement.add(new DynamicActionStatusChange(
				5 * 1000, DynamicActionStatusChange.STATUS_VISUAL, VISUAL_DOOR_CLOSE));
		elmOpenWithKey.addResult(resultChangeStatus);
		
		// Collision is switched to COL_NO while the door is open and restored to COL_ALL on the
		// same five-second delay, so the door stops blocking only while it shows as open.
		resultChangeStatus = new ActionResultChangeStatus(
				ActionResult.TARGET_MOB, ActionResultChangeStatus.STATUS_COLTYPE, Moving.COL_NO);
		resultChangeStatus.dAct.listElement.add(new DynamicActionStatusChange(
				5 * 1000, DynamicActionStatusChange.STATUS_COLTYPE, Moving.COL_ALL));
		elmOpenWithKey.addResult(resultChangeStatus);

		Action act = new Action();

		act.addAction(elmOpen);
		act.addAction(elmOpenWithKey);

		mob.act = act;

		mob.type = TYPE_DOOR;

		return mob;
	}

	/**
	 * チュートリアル用Mob
	 **/
	public static Mob createQuestMobA(Position pos, int id) {
		// Tutorial NPC Ａ grants QUEST_FIRST and then answers according to that quest's state.
		Mob mob = new Mob(pos.getX(), pos.getY(), 'Ａ', id, 4);
		mob.moving = new MovingNo(mob.moving.getPosition());

		// Quest0を渡す。
		ActionElement elm0 = new ActionElement(1, "訓練を受けたい", 3.0f);
		elm0.addResult(new ActionResultGetMessage(ChatMessage.createTell(String
				.valueOf(mob.c), "おお、やはりそうか。では、NPC-Bと話してみることだ。")));
		// This QUEST_FIRST trigger starts the quest that QuestFactory.createFirstQuest builds.
		elm0.addResult(new ActionResultTriggerQuest(QuestFactory.QUEST_FIRST));

		ActionElement elm00 = new ActionElement(2, "用はない", 3.0f);
		elm00.addResult(new ActionResultGetMessage(ChatMessage.createTell(String
				.valueOf(mob.c), "訓練が必要ならいつでも戻って来い。")));

		Action menuMain = new Action();
		menuMain.addAction(elm0);
		menuMain.addAction(elm00);

		ActionElement elm = new ActionElement(0, "話す", 3.0f);
		// The third argument selects which "話す" answers: BEFORE, JUST or COMPLETE. Each state
		// should match exactly one element.
		elm.addCondition(new ActionConditionQuest(QuestFactory.QUEST_FIRST, 0, ActionConditionQuest.BEFORE));
		// The menu offers elm0 (id 1, accept) and elm00 (id 2, decline); only accepting triggers
		// the quest.
		elm.addResult(new ActionResultGetMenu("私は冒険者に生きるための知恵を教えている。", menuMain));

		// Bの居場所を教える
		ActionElement elm1 = new ActionElement(3, "話す", 3.0f);
		elm1.addCondition(new ActionConditionQuest(QuestFactory.QUEST_FIRST, 0, ActionConditionQuest.JUST));
		elm1.addResult(new ActionResultGetMessage(ChatMessage.createTell(String
				.valueOf(mob.c), "NPC-Bは西の方にいるぞ。")));

		ActionElement elm2 = new ActionElement(4, "話す", 3.0f);
		elm2.addCondition(new ActionConditionQuest(QuestFactory.QUEST_FIRST, 0, ActionConditionQuest.COMPLETE));
		elm2.addResult(new ActionResultGetMessage(ChatMessage.createTell(String
				.valueOf(mob.c), "がんばっているか？")));

		Action act = new Action();
		act.addAction(elm);
		act.addAction(elm1);
		act.addAction(elm2);

		mob.act = act;

		mob.type = TYPE_QNPCA;

		return mob;
	}

	/**
	 * Tutorial NPC Ｂ closes QUEST_FIRST and runs QUEST_SECOND: it grants the firewood task, then
	 * takes the report and hands over the quest.
	 */
	public static Mob createQuestMobB(Position pos, int id) {
		Mob mob = new Mob(pos.getX(), pos.getY(), 'Ｂ', id, 4);
		mob.moving = new MovingNo(mob.moving.getPosition());

		// メニュー
		ActionElement actElm0 = new ActionElement(3, "準備はできている。", 3.0f);
		actElm0.addResult(new ActionResultGetMessage(ChatMessage.createTell(String
				.valueOf(mob.c), "よし、まずこのあたりの“木”を“切っ”て“薪”を手に入れろ。“薪”を手に入れたら、それに“火を付ける”んだ。それが出来たら戻って来い。")));
		// Accepting from the menu starts QUEST_SECOND.
		actElm0.addResult(new ActionResultTriggerQuest(QuestFactory.QUEST_SECOND));

		ActionElement actElm1 = new ActionElement(4, "もう少し待ってくれ。", 3.0f);
		actElm1.addResult(new ActionResultGetMessage(ChatMessage.createTell(String
				.valueOf(mob.c), "急ぐ必要はないが、そんなに大変なことでもないぞ")));

		Action menuMain = new Action();
		menuMain.addAction(actElm0);
		menuMain.addAction(actElm1);

		// Id 1 matches the QuestTriggerTalkNPC(TYPE_QNPCB, 1) of QUEST_FIRST's only phase, so
		// talking through this element finishes that phase. It applies while QUEST_FIRST is at
		// JUST and QUEST_SECOND has not begun.
		ActionElement elm = new ActionElement(1, "話す", 3.0f);
		elm.addCondition(new ActionConditionQuest(QuestFactory.QUEST_FIRST, 0, ActionConditionQuest.JUST));
		elm.addResult(new ActionResultGetMenu("話は聞いている。準備はいいか？", menuMain));
		elm.addCondition(new ActionConditionQuest(QuestFactory.QUEST_SECOND, 0, ActionConditionQuest.BEFORE));

		// Id 8 re-offers the same menu once QUEST_FIRST is complete but QUEST_SECOND is still
		// unstarted, for example after the player picked '待ってくれ'.
		ActionElement elm4 = new ActionElement(8, "話す", 3.0f);
		elm4.addCondition(new ActionConditionQuest(QuestFactory.QUEST_FIRST, 0, ActionConditionQuest.COMPLETE));
		elm4.addCondition(new ActionConditionQuest(QuestFactory.QUEST_SECOND, 0, ActionConditionQuest.BEFORE));
		elm4.addResult(new ActionResultGetMenu("準備はできたか？", menuMain));
		elm4.addCondition(new ActionConditionQuest(QuestFactory.QUEST_SECOND, 0, ActionConditionQuest.BEFORE));

		ActionElement elm0 = new ActionElement(0, "話す", 3.0f);
		elm0.addCondition(new ActionConditionQuest(QuestFactory.QUEST_FIRST, 0, ActionConditionQuest.BEFORE));
		elm0.addResult(new ActionResultGetMessage(ChatMessage.createTell(String
				.valueOf(mob.c), "やあ、こんにちは。")));

		ActionElement elm1 = new ActionElement(6, "話す", 3.0f);
		// The 1 matches the index of QUEST_SECOND's second phase, the report to Ｂ. Id 6 is the
		// element that phase's QuestTriggerTalkNPC(TYPE_QNPCB, 6) waits for.
		elm1.addCondition(new ActionConditionQuest(QuestFactory.QUEST_SECOND, 1, ActionConditionQuest.JUST));
		elm1.addResult(new ActionResultGetMessage(ChatMessage.createTell(String
				.valueOf(mob.c), "よくやった。それが出来れば、とりあえず生きていけるだろう。さあ、この鍵を使って扉を開け、町の外で自分の力を試して来い。")));
		elm1.addResult(new ActionResultTriggerQuest(QuestFactory.QUEST_SECOND));

		ActionElement elm2 = new ActionElement(5, "話す", 3.0f);
		elm2.addCondition(new ActionConditionQuest(QuestFactory.QUEST_SECOND, 0, ActionConditionQuest.JUST));
		elm2.addResult(new ActionResultGetMessage(ChatMessage.createTell(String
				.valueOf(mob.c), "このあたりの“木”を“切っ”て“薪”を手に入れろ。“薪”を手に入れたら、それに“火を付ける”んだ。わかったか？")));

		ActionElement elm3 = new ActionElement(7, "話す", 3.0f);
		// QUEST_SECOND at phase 1 COMPLETE covers players who have already reported.
		elm3.addCondition(new ActionConditionQuest(QuestFactory.QUEST_SECOND, 1, ActionConditionQuest.COMPLETE));
		elm3.addResult(new ActionResultGetMessage(ChatMessage.createTell(String
				.valueOf(mob.c), "さあ、自分の力を試すために旅立つんだ。")));

		Action act = new Action();
		act.addAction(elm);
		act.addAction(elm0);
		act.addAction(elm2);
		act.addAction(elm1);
		act.addAction(elm3);
		act.addAction(elm4);

		mob.act = act;

		mob.type = TYPE_QNPCB;

		return mob;
	}

	/**
	 * Maps a type to its builder. Only TYPE_FIRE, the type that firewood pops, is handled; any
	 * other type returns null.
	 */
	public static Mob createMob(int type, Position pos, int id) {
		Mob mob = null;
		switch (type) {
		case TYPE_FIRE:
			mob = createFireMob(pos, id);
			break;

		default:
			break;
		}

		return mob;
	}
}
