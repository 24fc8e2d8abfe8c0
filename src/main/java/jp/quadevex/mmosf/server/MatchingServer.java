/*
 * Routes each player character's client packets to handlers for logging, movement, menus and
 * actions, and runs a periodic tick that moves players and mobs. The constructor places the mobs
 * of level 0 into the shard's sync areas. The first PC to register starts a timer that calls
 * onTimer every AI_INTERVAL, and the last to unregister stops it. Action results can give items,
 * spawn mobs, send menus or messages, start quests or change a mob's status, and the PC's quest
 * phases are then checked against the same action. Movement runs through each Moving with this
 * object as the Perception, which answers from the zone geomap and the sync area collision check.
 * put, register, unregister and onTimer share this instance's lock, so they never run at the same
 * time as each other.
 */
package jp.quadevex.mmosf.server;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import jp.quadevex.mmosf.admin.InputMonitor;
import jp.quadevex.mmosf.server.level.ItemFactory;
import jp.quadevex.mmosf.server.level.LevelManager;
import jp.quadevex.mmosf.server.level.MessageResource;
import jp.quadevex.mmosf.server.level.QuestFactory;
import jp.quadevex.mmosf.server.object.ChatMessage;
import jp.quadevex.mmosf.server.object.Mob;
import jp.quadevex.mmosf.server.object.MoveObject;
import jp.quadevex.mmosf.server.object.Moving;
import jp.quadevex.mmosf.server.object.MovingVector;
import jp.quadevex.mmosf.server.object.PlayerCharactor;
import jp.quadevex.mmosf.server.object.Position;
import jp.quadevex.mmosf.server.object.Vector;
import jp.quadevex.mmosf.server.object.Visual;
import jp.quadevex.mmosf.server.object.action.ActionCondition;
import jp.quadevex.mmosf.server.object.action.ActionConditionItem;
import jp.quadevex.mmosf.server.object.action.ActionConditionQuest;
import jp.quadevex.mmosf.server.object.action.ActionElement;
import jp.quadevex.mmosf.server.object.action.ActionResult;
import jp.quadevex.mmosf.server.object.action.ActionResultChangeStatus;
import jp.quadevex.mmosf.server.object.action.ActionResultGetItem;
import jp.quadevex.mmosf.server.object.action.ActionResultGetMenu;
import jp.quadevex.mmosf.server.object.action.ActionResultGetMessage;
import jp.quadevex.mmosf.server.object.action.ActionResultPopMob;
import jp.quadevex.mmosf.server.object.action.ActionResultTriggerQuest;
import jp.quadevex.mmosf.server.object.dynamicaction.DynamicActionDepopMob;
import jp.quadevex.mmosf.server.object.dynamicaction.DynamicActionElement;
import jp.quadevex.mmosf.server.object.dynamicaction.DynamicActionStatusChange;
import jp.quadevex.mmosf.server.object.item.Item;
import jp.quadevex.mmosf.server.object.quest.Quest;
import jp.quadevex.mmosf.server.object.quest.QuestPhase;
import jp.quadevex.mmosf.server.object.quest.reward.QuestReward;
import jp.quadevex.mmosf.server.object.quest.reward.QuestRewardGetItem;
import jp.quadevex.mmosf.server.object.quest.trigger.TriggerParameter;
import jp.quadevex.mmosf.server.object.quest.trigger.TriggerParameterActionToItem;
import jp.quadevex.mmosf.server.object.quest.trigger.TriggerParameterActionToMob;
import jp.quadevex.mmosf.server.packet.ActionPacket;
import jp.quadevex.mmosf.server.packet.MenuPacket;
import jp.quadevex.mmosf.server.packet.MovePacket;
import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFactory;
import jp.quadevex.mmosf.server.packet.PacketFormatException;
import jp.quadevex.mmosf.server.packet.Type;
import jp.quadevex.mmosf.server.sync.SyncArea;
import jp.quadevex.mmosf.server.sync.SyncShard;
import jp.quadevex.mmosf.server.timer.TimerFactory;
import jp.quadevex.mmosf.server.timer.TimerListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ゲームサーバ管理クラス.
 * 同期用のAreaを集約して保持するクラス.
 */
public class MatchingServer implements TimerListener,Perception {
	/**
	 * Tick interval handed to TimerFactory.startTimer when the first PC registers; each tick calls
	 * onTimer.
	 */
	public static final int AI_INTERVAL = 600;

	public static final Log log = LogFactory.getLog(MatchingServer.class);

	/**
	 * Maps positions to sync areas and zones; every placement, removal and area change of a PC or
	 * mob goes through it.
	 */
	protected SyncShard shard = null;
	/**
	 * Supplies the initial mobs, ids for spawned mobs, and the zone geomaps that isEnableMove
	 * consults.
	 */
	protected LevelManager level = null;

	/** PlayerCharactorリスト */
	protected List<PlayerCharactor> listPC;

	/** 敵キャラクタリスト */
	protected List<Mob> listNPC;


	public MatchingServer()
	{
		// listNPC keeps the list object returned by getMob(0), and later spawns add to it and
		// depops remove from it directly.
		listPC = new LinkedList<PlayerCharactor>();
		shard = new SyncShard();
		level = new LevelManager();
		listNPC = level.getMob(0);

		// モブ初期配置
		Iterator<Mob> it = listNPC.iterator();
		while(it.hasNext()) {
			Mob mob = it.next();
			SyncArea area = shard.getSyncArea(mob.moving.getPosition());
			area.in(mob);
		}
	}

	/**
	 * Null until the first register; a new timer is started each time the PC count rises from zero
	 * again.
	 */
	protected Timer timer = null;

	/**
	 * パケットを種別ごとに処理する。
	 * リクエストに対しての返信はconnを直接処理することで行う。
	 * @param packet クライアントからのパケット
	 * @param pc 送信元のキャラクタ
	 * @throws PacketFormatException パケットのフォーマットに問題があった場合
	 */
	public synchronized void put(Packet packet, PlayerCharactor pc)
		throws PacketFormatException {
		// The raw packet bytes are turned into a String with the platform default charset before
		// being handed to the monitor.
		InputMonitor.getMonitor().log(new String(packet.toBytes().array()));
		// Any Throwable from a handler, including a failed send, is logged and swallowed here, so
		// the syncArea call below still runs for every packet.
		try {
			switch (packet.getType()) {
				case Type.LOG:
					processLog(packet, pc);
					break;
				case Type.MOVE :
					processMove(packet, pc);
					break;
				case Type.MENU :
					processMenu(packet, pc);
					break;
				case Type.ACTION :
					processAction(packet, pc);
					break;
				default :
					break;
			}
		} catch(Throwable e) {
			log.error("error in process packet, ", e);
		}

		// syncArea acts only on MESSAGE packets, which the switch above passes to the default
		// case.
		syncArea(pc, packet);
	}

	protected void processLog(Packet packet, PlayerCharactor pc)
	throws PacketFormatException
	{
		String string = packet.getString("message");
		// Entries are separated by ';' and empty pieces are skipped, so "a;;b" logs "a" and "b" at
		// debug level with the PC id.
		final String[] logString = string.split(";");
		for(int i = 0; i < logString.length; i++)
		{
			if((logString[i] == null) || (logString[i].length() == 0))
			{
				continue;
			}
			log.debug("time:" + pc.getId() + "/" + logString[i]);
		}
	}

	/**
	 * Target type TYPE_MOB resolves a mob near the PC, any other value resolves an item slot; an
	 * unknown target, out-of-range mob or failed condition returns without applying any result.
	 */
	protected void processAction(Packet packet, PlayerCharactor pc)
	throws PacketFormatException,IOException {
		// ActionPacket
		ActionElement elm = null;
		// Label used in menu responses: for a mob it is its single character c as a String, for an
		// item its name.
		String targetName = null;
		// Records what the action was applied to; ChangeStatus results and checkQuestTrigger read
		// it after the results run.
		TriggerParameter param = null;

		//-- ターゲット判定 --
		if(packet.getInt("type") == ActionPacket.TYPE_MOB){
			// 0:mob
			final int targetID = packet.getInt("targetid");

			// マップから取得
			SyncArea area = shard.getSyncArea(pc.moving.getPosition());
			// Only the PC's own area and its surrounding areas are searched, so a mob farther away
			// is treated as unknown.
			Mob target = findMobAround(area, targetID);
			if(target == null) {
				// 不明な場合は何もせず終了
				return ;
			}

			targetName = String.valueOf(target.c);

			// 距離チェック
			double length = getDistance(pc.moving.getPosition(), target.moving.getPosition());
			elm = target.act.getAction(packet.getInt("commandid"));
			// Range is Euclidean; a PC at (0,0) and a mob at (3,4) are 5 apart, so an action with
			// distance 4 is refused with the TOOFARTARGET system message.
			if(elm.distance < length) {
				// MESSAGE
				Packet p = PacketFactory.createMessagePacket(
					new ChatMessage(ChatMessage.TYPE_SYSTEM, MessageResource.TOOFARTARGET));
				// A refused action applies no result and skips the quest trigger check.
				pc.conn.send(p);
				return ;
			}

			param = new TriggerParameterActionToMob(target, elm);


		} else {
			// 1:item
			final int slot = packet.getInt("slotid");
			Item item = pc.getItem(slot);
			if(item == null) {
				// 不明な場合は何もせず終了
				return ;
			}

			targetName = item.name;
			elm = item.act.getAction(packet.getInt("commandid"));
			param = new TriggerParameterActionToItem(item, elm);
		}

		// Conditions are checked only after the target and range checks, and a failed condition
		// ends the action without sending anything.
		if(!isEnableElement(pc, elm)){
			return ;
		}

		//-- アクションの実行 --
		// List<ActionResult>
		Iterator<ActionResult> it = elm.listResult.iterator();
		// Results are applied in list order, so their packets reach the client in that order.
		while(it.hasNext()) {
			ActionResult result = it.next();
			if(result instanceof ActionResultGetItem) {
				/* Get Item */
				ActionResultGetItem res = (ActionResultGetItem)result;
				// item追加
				int slot = pc.addItem(res.item);

				Packet p = null;
				// -1 from addItem is treated as the item not being added, and the INVENTORYFULL
				// system message is sent instead of the item status.
				if(slot == -1) {
					// MESSAGE
					p = PacketFactory.createMessagePacket(
						new ChatMessage(ChatMessage.TYPE_SYSTEM, MessageResource.INVENTORYFULL));
				} else {
					// Item取得結果
					p = PacketFactory.createGetItemStatusPacket(slot, res.item);
				}
				pc.conn.send(p);

			} else if(result instanceof ActionResultPopMob) {
				/* PopMob */
				ActionResultPopMob actPop = (ActionResultPopMob)result;

				// The spawned mob gets a new id from level.createId. Adding it to listNPC means
				// the next tick moves it and runs its dynamic actions.
				Mob mob = actPop.popMob(pc, level.createId());

				// エリアに設置する
				SyncArea area = shard.getSyncArea(mob.moving.getPosition());
				area.in(mob);
				listNPC.add(mob);

			} else if(result instanceof ActionResultGetMenu) {
				/* GetMenu */
				ActionResultGetMenu actMenu = (ActionResultGetMenu)result;

				// A nested menu is filtered by the same conditions as isEnableElement before it is
				// sent.
				List<ActionElement> listAction = getEnableAction(pc, actMenu.act.listAction);
				Packet p = PacketFactory.createMenuResponsePacket(
					targetName, actMenu.message, listAction);
				pc.conn.send(p);

			} else if(result instanceof ActionResultGetMessage) {
				/* GetMessage */
				ActionResultGetMessage actMessage = (ActionResultGetMessage)result;

				Packet p = PacketFactory.createMessagePacket(actMessage.message);
				pc.conn.send(p);

			} else if(result instanceof ActionResultTriggerQuest) {
				/* QuestTrigger */
				ActionResultTriggerQuest actTrigger = (ActionResultTriggerQuest)result;

				// 未所有の場合は登録して送信
				int index = pc.getQuestIndex(actTrigger.id);
				// A quest the PC already holds is neither added again nor sent.
				if(index == -1) {
					// クエストの登録
					Quest quest = QuestFactory.createQuest(actTrigger.id);
					pc.addQuest(quest);

					// 送信
					Packet packet1 = PacketFactory.createQuestPacket(quest);
					pc.conn.send(packet1);
				}

			} else if(result instanceof ActionResultChangeStatus) {
				/* ChangeState */
				ActionResultChangeStatus actStatus = (ActionResultChangeStatus) result;
				// Status changes apply only when the action target is a mob; STATUS_COLTYPE sets
				// the collision type, STATUS_VISUAL the visual.
				if (actStatus.isTarget(ActionResult.TARGET_MOB)) {
					// For an item action param is a TriggerParameterActionToItem, so mob-targeted
					// status changes do nothing.
					if (param instanceof TriggerParameterActionToMob) {
						TriggerParameterActionToMob targetMob = (TriggerParameterActionToMob) param;
						if (actStatus.status == ActionResultChangeStatus.STATUS_COLTYPE){
							targetMob.targetMob.moving.setColType(actStatus.value);
						} else if (actStatus.status == ActionResultChangeStatus.STATUS_VISUAL) {
							targetMob.targetMob.vis = new Visual(actStatus.value);
						} else {
							// An unknown status skips this result entirely, including starting its
							// dynamic action.
							continue;
						}
						// The dynamic action starts after the status change is applied;
						// processDynamicAction applies its timed-out elements on later ticks.
						targetMob.targetMob.dAct.setAndStart(actStatus.dAct);
					}
				}

			}
		}

		// Runs after all results, so a quest added by a TriggerQuest result above is already
		// checked against this same action.
		checkQuestTrigger(pc, param);
	}

	/**
	 * メニュー取得処理を行う.
	 */
	protected void processMenu(Packet packet, PlayerCharactor pc)
	throws PacketFormatException,IOException {
		final int type = packet.getInt("type");
		switch(type) {
			case MenuPacket.TYPE_MOB :
				// 周辺のオブジェクト取得
				final int objID = packet.getInt("id");
				// マップから取得
				SyncArea area = shard.getSyncArea(pc.moving.getPosition());
				// Uses the same own-area-then-neighbours search as processAction, so menu and
				// action agree on which mobs are reachable.
				Mob target = findMobAround(area, objID);
				if(target == null) {
					// 不明な場合は何もせず終了
					return ;
				}
				// メニュー構築
				List<ActionElement> listAction = getEnableAction(pc, target.act.listAction);
				// Unlike the item branch below, this mob menu lists only actions whose conditions
				// pass.
				Packet p = PacketFactory.createMenuResponsePacket(
						new String(new char[] {target.c}),
						null,
						listAction);
				pc.conn.send(p);

				break ;
			case MenuPacket.TYPE_ITEM :
				// アイテム取得
				final int slot = packet.getInt("slot");
				Item item = pc.getItem(slot);
				if(item == null) {
					// 不明な場合は何もせず終了
					return ;
				}
				// メニュー構築
				p = PacketFactory.createMenuResponsePacket(
					item.name,
					null,
					item.act.listAction);
				// p is the variable declared under TYPE_MOB, since switch cases share one scope;
				// the item menu sends every action unfiltered, unlike the mob menu.
				pc.conn.send(p);
				break ;
			default :
				break ;
		}
	}

	protected void processMove(Packet packet, PlayerCharactor pc)
		throws PacketFormatException,IOException {
		// リクエスト受信時点までの移動を反映する
		this.move(pc, true);

		// Assumes the factory decodes every MOVE packet as a MovePacket; any other Packet class
		// here would throw ClassCastException.
		Vector v = ((MovePacket) packet).getVector();

		// The direction is updated even when the move is refused, so the refusal reply below
		// carries the new facing.
		pc.moving.setDirection(v.getDirection());
		MoveObject mo = new MoveObject(pc.moving.getPosition(), v.getBaseVector(), pc.getId());
		// Tests one step of the base vector from the caught-up position, against both the geomap
		// and collisions.
		if (isEnableMove(mo)) {
			// ベクトル設定
			pc.setVector(v);
			// 送信処理
			Packet p = PacketFactory.createMoveResponsePacket(pc.moving);
			pc.conn.send(p);
		} else {
			// ベクトルをクリア
			pc.setVector(Vector.ZERO);
			// On refusal the PC stops, and the client receives its current position with a zero
			// vector and the same direction and speed.
			MovingVector mvv = new MovingVector(pc.moving.getPosition());
			mvv.setVector(Vector.ZERO);
			mvv.setDirection(pc.moving.getDirection());
			mvv.setSpeed(pc.moving.getSpeed());
			// 送信処理
			Packet p = PacketFactory.createMoveResponsePacket(mvv);
			pc.conn.send(p);
		}
	}

	/**
	 * 有効なアクションを返す処理.
	 * @param pc
	 * @param list
	 * @return 有効なアクションのリスト
	 */
	protected List<ActionElement> getEnableAction(PlayerCharactor pc, List<ActionElement> list)
	{
		// Filters a copy, so removing disabled entries never changes the caller's action list.
		List<ActionElement> listAction = new LinkedList<ActionElement>();
		listAction.addAll(list);
		Iterator<ActionElement> it = listAction.iterator();
		while(it.hasNext()) {
			ActionElement elm = it.next();
			if(isEnableElement(pc, elm) == false) {
				it.remove();
			}
		}
		return listAction;
	}

	/**
	 * 有効なアクションか否かを判定する処理.
	 * @param pc
	 * @param elm
	 * @return すべての条件を満たす場合true
	 */
	protected boolean isEnableElement(PlayerCharactor pc, ActionElement elm)
	{
		// Every condition is evaluated without stopping early. Condition types other than quest
		// and item are ignored, so an element with no recognised conditions is enabled.
		boolean isEnable = true;
		Iterator<ActionCondition> itCond = elm.listCondition.iterator();
		while(itCond.hasNext()) {
			ActionCondition cond = itCond.next();
			if(cond instanceof ActionConditionQuest) {
				ActionConditionQuest act = (ActionConditionQuest) cond;
				if(act.isEnable(pc) == false) {
					isEnable = false;
				}
			} else if (cond instanceof ActionConditionItem) {
				ActionConditionItem act = (ActionConditionItem) cond;
				if (act.isEnable(pc) == false) {
					isEnable = false;
				}
			}
		}
		return isEnable;
	}

	/**
	 * 二点の距離を計算するメソッド
	 * @param p1
	 * @param p2
	 * @return 距離
	 */
	public static double getDistance(Position p1, Position p2) {
		// Coordinates are subtracted as ints; for (0,0) and (3,4) the result is sqrt(9+16) = 5.0.
		int x = p1.getX() - p2.getX();
		int y = p1.getY() - p2.getY();
		return Math.sqrt(Math.pow(x, 2.0) + Math.pow(y, 2.0));
	}
	/**
	 * mobを周辺から探す処理.
	 */
	protected Mob findMobAround(SyncArea area, int id) {
		// The first match wins, own area before the surrounding areas in the order
		// getSyncAreaAround returns them.
		Mob target = area.getMob(id);
		if(target != null) {
			return target;
		}

		// 周辺Areaから取得
		List<SyncArea> listArea = area.getSyncAreaAround();
		Iterator<SyncArea> it = listArea.iterator();
		while(it.hasNext()) {
			SyncArea a = it.next();
			Mob m = a.getMob(id);
			if(m != null) {
				return m;
			}
		}
		return null;
	}

	/**
	 * エリア同期を実施するメソッド.
	 * @param pc
	 * @param packet
	 * @throws PacketFormatException
	 */
	private void syncArea(PlayerCharactor pc, Packet packet)
		throws PacketFormatException {

		// 周辺に送信する必要が出てくるものは　Say のみ。
		// so 移動は同期しない

		// 現在の自分のエリア取得
		SyncArea area = shard.getSyncArea(pc.moving.getPosition());

		// SAYのみ
		if(packet.getType() == Type.MESSAGE) {
			try {
				// The say is built from the PC's character and packet.toString(). It is sent once
				// to the PC's own area and once to each surrounding area.
				final Packet p = PacketFactory.createMessagePacket(
					ChatMessage.createSay(String.valueOf(pc.c), packet.toString()));
				// 自分のエリアに送信
				area.sendPacket(p);
				// 周辺エリアへ送信
				List<SyncArea> listArea = shard.getSyncArea(pc.moving.getPosition()).getSyncAreaAround();
				Iterator<SyncArea> it = listArea.iterator();
				while(it.hasNext()) {
					SyncArea a = it.next();
					a.sendPacket(p);
				}
			} catch(Exception e) {
				// Failures while broadcasting are logged only, so put never fails because of a
				// say.
				log.error(e);
			}
		}
	}

	public synchronized boolean register(PlayerCharactor pc) {
		// The timer is started only when the first PC joins, and stopped in unregister when the
		// last one leaves.
		if (listPC.isEmpty()) {
			timer = TimerFactory.startTimer(this, AI_INTERVAL);
		}

		// PC entry
		listPC.add(pc);

		// SyncArea
		shard.getSyncArea(pc.moving.getPosition()).in(pc);

		// The debug line shows the PC count after the add.
		log.debug("pc+1:total/" + listPC.size());
		return true;
	}

	public synchronized boolean unregister(PlayerCharactor pc) {
		// PC log out
		int index = listPC.indexOf(pc);
		// The PC is removed by list index, then taken out of the area at its current position.
		listPC.remove(index);

		// SyncArea
		shard.getSyncArea(pc.moving.getPosition()).out(pc);

		if (listPC.isEmpty()) {
			// The timer is stopped only when no PCs remain; it is restarted by the next register.
			TimerFactory.stopTimer(timer);
		}
		log.debug("pc-1:total/" + listPC.size());
		return true;
	}

	/**
	 * timer毎に呼び出されるメソッド.
	 */
	public synchronized void onTimer() {
		// All PCs are moved first, then mobs, so mob moves and collision checks see this tick's PC
		// positions.
		log.debug("OnTimer in");
		Iterator<PlayerCharactor> itPC = listPC.iterator();
		while(itPC.hasNext()) {
			PlayerCharactor pc = itPC.next();
			// 移動を行う
			this.move(pc, false);

			log.trace("move pc:" + pc.c);
		}

		Iterator<Mob> itMob = listNPC.iterator();
		while(itMob.hasNext()) {
			// Dynamic actions run even for mobs of move type MOVE_NO; the iterator is passed in so
			// a depop can remove the mob through it while this loop is still iterating.
			Mob mob = itMob.next();

			// dynamic actionの処理. depopしたmobは移動しない
			if(processDynamicAction(itMob, mob)) {
				// A depopped mob was already removed from listNPC and its area, so it must not be
				// moved.
				continue;
			}

			// 移動タイプが0のmobは処理をスキップ
			if(mob.moving.isMoveType(Moving.MOVE_NO)) {
				continue;
			}
			// 移動
			this.move(mob, false);

			log.trace("move mob:" + mob.c);
		}
		log.debug("OnTimer out");
	}

	/**
	 * PCのMoveQueueをswapする処理.
	 * @param pc
	 * @return 取り出したベクトル
	 */
	protected Vector getMoveQueue(PlayerCharactor pc) {
		// キューからベクトルを抜き取る
		Vector vec = pc.getMoveQueue();
		// Leading zero vectors are skipped while more are queued. [0, 0, v] yields v, [0, 0]
		// yields the last zero, and an empty queue yields null.
		if(vec != null) {
			while(vec.isZero()) {
				// zero vectorは次があれば読み飛ばす
				Vector next = pc.getMoveQueue();
				if(next == null) {
					break;
				}
				vec = next;
			}
		}
		return vec;
	}

	protected boolean processDynamicAction(Iterator<Mob> itMob, Mob mob)
	{
		// Only timed-out elements are applied and removed; the rest stay for later ticks. Returns
		// true when the mob was depopped.
		boolean isDepop = false;
		Iterator<DynamicActionElement> it = mob.dAct.listElement.iterator();
		while(it.hasNext()) {
			DynamicActionElement elm = it.next();
			if(elm.isTimeout() == false) {
				continue;
			}

			if(elm instanceof DynamicActionDepopMob) {
				// depop処理
				log.info("depop event,"+mob.getId());
				// The mob leaves the area at its current position, then leaves listNPC through
				// onTimer's iterator so that loop stays valid.
				shard.getSyncArea(mob.moving.getPosition()).out(mob);
				// MobのiterとListから削除
				itMob.remove();
				// The mob's remaining timed-out elements are still applied and cleared after a
				// depop.
				isDepop = true;
			} else if(elm instanceof DynamicActionStatusChange) {
				// status処理
				DynamicActionStatusChange statusElm = (DynamicActionStatusChange)elm;
				switch(statusElm.status) {
					case DynamicActionStatusChange.STATUS_VISUAL :
						// Mirrors ActionResultChangeStatus: a visual change replaces the Visual
						// object, and a collision change sets the Moving's type.
						mob.vis = new Visual(statusElm.value);
						break;
					case DynamicActionStatusChange.STATUS_COLTYPE :
						mob.moving.setColType(statusElm.value);
						break;
					default :
						break;
				}

			}

			// 処理済みのイベントはクリア
			it.remove();
		}
		return isDepop;
	}

	/**
	 * 移動処理.
	 * @param mob 対象となるキャラクタ
	 * @param isCurrent	リクエストで送られた直近の移動か?(PC動作時のみ）
	 */
	public void move(Mob mob, boolean isCurrent)
	{
		// Captured before the move so that an area change can be reported from the old to the new
		// position.
		Position oldPos = mob.moving.getPosition();

		// 移動時間の更新
		if(isCurrent) {
			// 移動リクエストされたものは200msec前の時刻
			mob.moving.updateTime(System.currentTimeMillis() - 200);
		} else {
			// それ以外は現在時刻
			mob.moving.updateTime(System.currentTimeMillis());
		}

		// 移動
		mob.moving.move(this);

		// An unchanged position needs no area update.
		if (mob.moving.getPosition().equals(oldPos)) {
			// 移動していない場合は終了
			return ;
		}

		// 位置が移動したら、エリア更新
		shard.getSyncZone(mob.moving.getPosition()).move(mob, oldPos, mob.moving.getPosition());
	}

	public boolean isEnableMove(MoveObject mo) {
		// The geomap of the zone at the current position is checked first; the collision check
		// runs only if it allows the move.
		if (!level.getZoneGeomap(mo.getNowPos().zoneID).isEnableMove(this, mo))
		{
			return false;
		}
		if (isCollision(mo))
		{
			return false;
		}
		return true;
	}

	public boolean isCollision(MoveObject mo)
	{
		// Only the area that contains the next position is checked for a collision, not its
		// neighbours.
		SyncArea area = shard.getSyncArea(mo.getNextPos());
		return area.getCollision(mo) != null;
	}

	/**
	 *
	 * Questの状態をチェックし、自動で進めるトリガ.
	 *
	 * @param pc
	 * @param param
	 * @throws IOException
	 */
	public void checkQuestTrigger(PlayerCharactor pc, TriggerParameter param)
	throws PacketFormatException,IOException {

		// qidx <= quest>
		for(int i = 0; i < pc.listQuest.length; i++) {
			// Quest slots can be empty, and the index i is kept so that a completed quest's slot
			// can be cleared.
			Quest quest = pc.getQuest(i);
			if(quest == null) {
				// クエスト未所有の場合は処理をスキップ
				continue;
			}

			// phaseのトリガを起動する
			QuestPhase phase = quest.getPhase();
			// Only a phase whose trigger accepts this action parameter advances, updates and
			// resends its quest.
			if(phase.trigger(param)) {

				// 状態の更新とQuest状態の送信
				quest.update();

				// 完了していた場合
				if(quest.isComplete()) {
					//-- 完了情報の格納 --
					// Questリストから削除
					pc.listQuest[i] = null;
					// 完了済みQuestリストに追加
					pc.listCompleteQuest.add(quest);

					//-- 完了情報の送信 --
					// Quest送信
					Packet p = PacketFactory.createQuestPacket(quest);
					// A reward item that addItem cannot place (-1) produces the INVENTORYFULL
					// system message instead of an item status.
					pc.conn.send(p);

					//-- 報酬の配布 --
					Iterator<QuestReward> it = quest.listReward.iterator();
					// Only QuestRewardGetItem rewards are handled; other reward types are passed
					// over.
					while(it.hasNext()) {
						QuestReward reward = it.next();
						// item配布
						if(reward instanceof QuestRewardGetItem) {
							QuestRewardGetItem getItemReward = (QuestRewardGetItem)reward;
							// item作成
							Item item = ItemFactory.createItem(getItemReward.itemId);
							// item追加
							int slot = pc.addItem(item);
							if(slot == -1) {
								// MESSAGE
								p = PacketFactory.createMessagePacket(
									new ChatMessage(ChatMessage.TYPE_SYSTEM, MessageResource.INVENTORYFULL));
							} else {
								// 送信処理
								p = PacketFactory.createGetItemStatusPacket(slot, item);
							}
							pc.conn.send(p);

						}
					}
				} else {
					// 未完了の場合は更新パケットのみ送信
					Packet p = PacketFactory.createQuestPacket(quest);
					// Here a failed send is logged and ignored. In the completed branch a failed
					// send propagates up to put's handler.
					try {
						pc.conn.send(p);
					} catch(Throwable e) {
						log.error("error in send packet, ", e);
					}
					continue;
				}
			}
		}
	}
}
