/*
 * Keeps one SyncZone per zone ID in a Hashtable. A zone is created the first time it is asked for,
 * and area lookups are delegated to that zone.
 */
package jp.quadevex.mmosf.server.sync;

import java.util.Hashtable;
import java.util.Map;

import jp.quadevex.mmosf.server.object.Position;

/**
 * シャードの構造を保有するクラス.
 * ゾーンIDごとにSyncZoneを保持する.
 */
public class SyncShard {

	/** ゾーンIDごとのSyncZone */
	protected Map<Integer, SyncZone> mapZone = null;

	public SyncShard() {
		mapZone = new Hashtable<Integer, SyncZone>();
	}

	/**
	 * 位置のゾーンを取得.
	 * なければnewして登録
	 */
	public SyncZone getSyncZone(Position pos) {
		SyncZone zone = mapZone.get(pos.zoneID);
		if (zone == null) {
			zone = new SyncZone();
			mapZone.put(pos.zoneID, zone);
		}
		return zone;
	}

	/**
	 * 位置のゾーン上のSyncAreaを取得.
	 */
	public SyncArea getSyncArea(Position pos) {
		// Because getSyncZone creates missing zones, asking for an area in a zone ID not seen
		// before also registers that zone.
		return getSyncZone(pos).getSyncArea(pos);
	}
}
