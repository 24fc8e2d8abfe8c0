/*
 * Supplies a zone's geometry and its starting mob population. getMob builds every mob through
 * MobFactory and gives each an id from a per-instance counter. Each mob is placed at fixed
 * coordinates or at a random spot drawn from a time-seeded Random and scaled to the geomap size.
 */
package jp.quadevex.mmosf.server.level;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import jp.quadevex.mmosf.server.object.Mob;
import jp.quadevex.mmosf.server.object.Position;
import jp.quadevex.mmosf.server.object.Vector;

/**
 * This class contains Mobs/items data and map and gimmick info  
 * */
public class LevelManager {
	
	protected GeomapData geo = null;
	private int id = 0;
	private Random rd = null;
	
	public LevelManager(){
		rd = new Random(System.currentTimeMillis());
	}
	
	/**
	 * aZoneID is not consulted: the first call creates the GeomapData, and every later call
	 * returns that same object.
	 */
	public GeomapData getZoneGeomap(int aZoneID){
		if(geo == null){
			geo = new GeomapData();
		}
		return geo;
	}
	
	/**
	 * Yields 48 mobs: Ａ to Ｄ at fixed spots, then 22 letters Ｅ to Ｚ (consecutive fullwidth code
	 * points) and 20 trees at random spots, then two doors. Ids keep counting across calls, so a
	 * second call starts at 48.
	 */
	public List<Mob> getMob( int zoneId ) {
		List<Mob> ret = new LinkedList<Mob>();

		// クエストNPC
		ret.add(MobFactory.createQuestMobA(createPos(23, 8, zoneId), createId()));
		ret.add(MobFactory.createQuestMobB(createPos(10, 8, zoneId), createId()));
		ret.add(MobFactory.createMob(createPos(15, 8, zoneId),'Ｃ', createId()));
		ret.add(MobFactory.createMob(createPos(12, 23, zoneId),'Ｄ', createId()));
		
		for(char c = 'Ｅ'; c <= 'Ｚ'; c++){
			ret.add(MobFactory.createMob(createPos(zoneId), c, createId()));
		}
		// 木を増やす
		for(int i = 0; i < 20; i++){
			ret.add( MobFactory.createTreeMob( createPos(zoneId), createId() ) );
		}
		ret.add(MobFactory.createDoorMob(createPos(6, 15, zoneId), Vector.NORTH, createId()));
		ret.add(MobFactory.createDoorMob(createPos(44, 3, zoneId), Vector.EAST, createId()));
		
		return ret;
	}
	
	private Position createPos(int aZoneID){
		// Only the low fifth of each axis is used: a 100-wide map gives x from 0 to 19.
		// Random.nextInt throws on a bound that is not positive, so each side needs at least 5
		// cells.
		int y = rd.nextInt( getZoneGeomap(aZoneID).getMapHeight() / 5 );
		int x = rd.nextInt( getZoneGeomap(aZoneID).getMapWidth() / 5 );
		Position pos = new Position(x, y, 0.0f);
		pos.zoneID = aZoneID;
		return pos;
	}
	
	private Position createPos(int x, int y, int aZoneID){
		Position pos = new Position(x, y, 0.0f);
		pos.zoneID = aZoneID;
		return pos;
	}
	
	/**
	 * Post-increment, so ids start at 0.
	 */
	public int createId(){return id++;}
}
