/*
 * One grid cell of the world, holding the players in it (listConnection) and its other mobs
 * (listMob). A single static SingleProcessThread, started by the first area built, calls process,
 * and so update, on every area registered with it. An area registers when its first player enters
 * and unregisters when its last player leaves. Each update gathers the objects in this cell and
 * its six neighbours, found through parent, and sends that list to every player in this cell.
 */
package jp.quadevex.mmosf.server.sync;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jp.quadevex.mmosf.server.loginserver.SingleProcess;
import jp.quadevex.mmosf.server.loginserver.SingleProcessThread;
import jp.quadevex.mmosf.server.object.Mob;
import jp.quadevex.mmosf.server.object.MoveObject;
import jp.quadevex.mmosf.server.object.Moving;
import jp.quadevex.mmosf.server.object.PlayerCharactor;
import jp.quadevex.mmosf.server.packet.Packet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ワールドの実体
 * 指定された幅を保有し、配下のオブジェクトの描画同期などを行う.
 *
 */
public class SyncArea extends SingleProcess {
	private static final int UPDATE_INTERVAL = 600;

	
	public static Log log = LogFactory.getLog(SyncArea.class);
	
	/** ワールド接続 */
	protected List<PlayerCharactor> listConnection;
	
	/** ワールド上のNPC＆MOB */
	protected List<Mob> listMob;
	
	/** 自分の場所 */
	protected AreaIndex index = null;
	
	/**
	 * 同期を取らなければならない周辺のＭＯＢを
	 * 出しやすくするためのリスト
	 */
	protected List<AreaIndex> listAroundIndex = null;
	
	/** UPDATEタイマ */
	private static SingleProcessThread updateTimer;
	
	/**
	 * Zone used to turn the stored neighbour indexes into SyncArea objects.
	 */
	protected SyncZone parent; 
	

	SyncArea(AreaIndex index,  SyncZone parent) {
		listConnection = new LinkedList<PlayerCharactor>();
		listMob = new LinkedList<Mob>();
		this.index = index;
		// Neighbour indexes are computed once here, so index must not change after construction.
		listAroundIndex = AreaIndex.getAreaIndexAround(index);
		this.parent = parent;
		
		// 全Areaで共有するupdateTimerを一つだけ起動する
		if (updateTimer == null) {
			updateTimer = new SingleProcessThread(UPDATE_INTERVAL);
			new Thread(updateTimer).start();
		}
	}
	
	
	public void startUpdateTimer() {
		// Registers this area so that the shared timer thread calls process on it.
		updateTimer.addProcess(this);
	}
	
	public void stopUpdateTimer() {
		updateTimer.removeProcess(this);
	}
	
	// connection group
	public void sendPacket(Packet sendPacket) {
		// Reaches only the players in this cell. A failed send to one player is logged and the
		// loop moves on to the rest.
		Iterator<PlayerCharactor> it = listConnection.iterator();
		while (it.hasNext()) {
			PlayerCharactor pc = it.next();
			try {
				pc.conn.send(sendPacket);
			} catch (Exception e) {
				log.error(e);
			}
		}
	}
	
	/**
	 * The gathered list includes players as well as other mobs, among them the receiving player.
	 */
	public void update() {
		log.debug("update in");
		
		// AREAに存在するオブジェクトを集める
		List<Mob> listMob = gatherMobAround();
		
		// 1体もいなければ送信の必要なし
		if (listMob.size() == 0) {
			log.debug("update out");
			return;
		}
		
		// 同じエリアアクセス中にも新しいコネクションが入る可能性があるので
		// 結果的にFALSEで引っかかると思うがクローンして回す
		List<PlayerCharactor> listPC = new LinkedList<PlayerCharactor>();
		listPC.addAll(listConnection);
		Iterator<PlayerCharactor> it = listPC.iterator();
		while (it.hasNext()) {
			PlayerCharactor pc = it.next();
			pc.sendUpdate(listMob);
			log.debug("send update pc:" + pc.c);
		}
		log.debug("update out");
	}




	/**
	 * 周辺のオブジェクトを集める.<BR>
	 * 自分＆周辺のAreaからオブジェクトを集める
	 */
	public List<Mob> gatherMobAround() {
		// 自らのエリア上にいるNPCすべてを集める
		List<Mob> listMob = gatherMob();
		
		// 周辺のエリア上にいるNPCすべてを集める
		List<SyncArea> listArea = getSyncAreaAround();
		
		Iterator<SyncArea> itArea = listArea.iterator();
		while (itArea.hasNext()) {
			// The areas come in the order getAroundIndex gives, after this area's own objects.
			// Each gatherMob returns a new list, so addAll copies entries and shares no list.
			SyncArea area = itArea.next();
			List<Mob> list = area.gatherMob();
			listMob.addAll(list);
		}		
		return listMob;
	}
	
	/**
	 * 隣接するＳＹＮＣ＿ＡＲＥＡを抜き出す
	 */
	public List<SyncArea> getSyncAreaAround() {
		List<AreaIndex> listIndex = this.getAroundIndex();
		List<SyncArea> list = new LinkedList<SyncArea>();

		Iterator<AreaIndex> it = listIndex.iterator();
		while(it.hasNext()) {
			AreaIndex index = it.next();
			// The zone creates any missing area, so gathering the neighbours can bring up to six
			// new, empty areas into existence.
			list.add(this.parent.getSyncArea(index));
		}
		return list;
	}
	
	/**
	 * エリア上に存在するオブジェクトを一覧化
	 */
	public List<Mob> gatherMob() {
		// A new list, players first and then other mobs, which callers may change without
		// affecting this area.
		List<Mob> list = new LinkedList<Mob>();
		list.addAll(listConnection);
		list.addAll(listMob);
		return list;
	}
	
	/**
	 * あたり判定の用のアクセス<BR>
	 * moveObjectに対して周りに何かとぶつかるかどうかを調べる.
	 * その際、自分をmoveObjectから広げた正確なあたり判定を
	 * 行う.
	 */
	public Mob getCollision(Mob mob) {
		// ## コリジョンタイプ0(なし)ならなにもなし!
		if (mob.isColType(Moving.COL_NO)) {
			// A mob whose collision type is COL_NO is never tested against anything.
			return null;
		}
		return getCollision(mob.moving.createMoveObject());
	}
	
	/**
	 * あたり判定の用のアクセス<BR>
	 * moveObjectに対して周りに何かとぶつかるかどうかを調べる.
	 */
	public Mob getCollision(MoveObject mo) {
		// Only this area's own objects are tested, players first. The first one reporting a
		// collision is returned, or null if none does.
		List<Mob> list = this.gatherMob();
		Iterator<Mob> it = list.iterator();
		while (it.hasNext()) {
			Mob mob = it.next();
			if (mob.isCollision(mo)) {
				return mob;
			}
		}
		return null;
	}
	
	public void in(PlayerCharactor pc) {
		if (this.listConnection.isEmpty()) {
			// The timer starts only when the area goes from empty to occupied, which is why the
			// check comes before the add.
			startUpdateTimer();
		}
		this.listConnection.add(pc);
		log.debug("pc(" +pc.getId() +") in " + this.index);		
	}
	
	public void in(Mob mob) {
		if (mob instanceof PlayerCharactor) {
			// Players go to listConnection, so only they start and stop the update timer.
			in((PlayerCharactor)mob);
			return;
		}
		this.listMob.add(mob);
		log.debug("npc(" +mob.getId() +") in " + this.index);		
	}
	
	
	public void out(PlayerCharactor pc) {
		int index = this.listConnection.indexOf(pc);
		// remove(int) removes by position. pc must be present, because indexOf gives -1 for an
		// absent entry and remove(-1) throws.
		this.listConnection.remove(index);
		log.debug("pc(" +pc.getId() +") out " + this.index);
		if (this.listConnection.isEmpty()) {
			// Mobs alone do not keep the timer running; it stops as soon as the last player
			// leaves.
			stopUpdateTimer();
		}
	}
	
	public void out(Mob mob) {
		if (mob instanceof PlayerCharactor) {
			out((PlayerCharactor)mob);
			return;
		}
		int index = this.listMob.indexOf(mob);
		this.listMob.remove(index);
		log.debug("npc(" +mob.getId() +") out " + this.index);		
	}


	List<AreaIndex> getAroundIndex() {
		return listAroundIndex;
	}
	
	public Mob getMob(int id) {
		List<Mob> listMob = gatherMob();
		Iterator<Mob> it = listMob.iterator();
		while(it.hasNext()) {
			Mob mob = it.next();
			// Players are searched before other mobs, and the first id match is returned.
			if (mob.getId() == id) {
				return mob;
			}
		}
		return null;
	}

	/**
	 * スレッドからよばれるアップデート.
	 */
	public boolean process() {
		update();
		// Always returns true after one update.
		return true;
	}
}
