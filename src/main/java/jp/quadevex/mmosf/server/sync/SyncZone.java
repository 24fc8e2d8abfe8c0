/*
 * Keeps the world's SyncArea cells in a two-level table keyed first by row y and then by column x,
 * creating a cell the first time it is looked up. Players are placed through in, and move
 * transfers a mob between cells only when its cell index changes.
 */
package jp.quadevex.mmosf.server.sync;

import java.util.Hashtable;
import java.util.Map;

import jp.quadevex.mmosf.server.object.Mob;
import jp.quadevex.mmosf.server.object.PlayerCharactor;
import jp.quadevex.mmosf.server.object.Position;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ワールドの構造を保有するクラス.
 *
 * ワールドはAreaで区切られ、自分に接触するエリアとの同期を取り
 * 合う.
 * 同期は移動時のみ発動し、他のエリア上のオブジェクトと自らのオブジェクトを
 * parentから集め、集約する.
 */
public class SyncZone {
	private static Log log = LogFactory.getLog(SyncZone.class);

	/** ワールドデータ yLine[y][x] */
	protected Map<Integer, Map<Integer, SyncArea>> yLine = null;


	SyncZone() {
		yLine = new Hashtable<Integer, Map<Integer, SyncArea>>();
	}


	/**
	 * MOBの移動イベントを発動させたい場合
	 * 
	 */
	public void move(Mob mob, Position oldPos, Position newPos) {
		// Moving from (12,5) to (18,5) stays in row 0, column 1, so nothing happens. Moving on to
		// (21,5) changes the column to 2, and the mob is transferred.
		AreaIndex indexOld = AreaIndex.getAreaIndex(oldPos);
		AreaIndex indexNew = AreaIndex.getAreaIndex(newPos);

		if (!indexOld.equals(indexNew)) {
			// 前と場所が違うのでエリアを移動させる
			getSyncArea(oldPos).out(mob);
			getSyncArea(newPos).in(mob);
		}
	}


	/**
	 * モブを管理対象に加える
	 */
	public void in(PlayerCharactor pc) {
		// position -> areaに展開
		SyncArea area =  this.getSyncArea(pc.getPos());
		area.in(pc);
	}


	public SyncArea getSyncArea(Position pos) {
		AreaIndex index = AreaIndex.getAreaIndex(pos);
		return getSyncArea(index);
	}
	
	/**
	 * インデックスを基に、SyncAreaを取得.
	 * なければnewして登録
	 */
	protected SyncArea getSyncArea(AreaIndex index) {

		// Hashtable rejects null keys, so an index with a null y or x throws here.
		Map<Integer, SyncArea> map = yLine.get(index.y);
		if (map == null) {
			map = new Hashtable<Integer,SyncArea>();
			yLine.put(index.y, map);
		}

		SyncArea area = map.get(index.x);
		if (area == null) {
			// The new area keeps this exact index object as its own position.
			area = new SyncArea(index, this);
			map.put(index.x, area);
		}
		return area;
	}

	public void releaseSyncArea(Position pos) {
		//TODO ブロックを削除
	}
}
