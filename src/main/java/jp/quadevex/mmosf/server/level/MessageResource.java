/*
 * Maps numeric message ids to fixed system texts in a static HashMap filled once at class load;
 * getString returns null for an id with no entry.
 */
package jp.quadevex.mmosf.server.level;

import java.util.HashMap;
import java.util.Map;

public class MessageResource {
	public static final int  INVENTORYFULL = 0;
	public static final int  TOOFARTARGET = 1;
	
	private static HashMap<Integer, String> map = new HashMap<Integer, String>();
	static {
		map.put( INVENTORYFULL, "荷物が一杯です。" );
		map.put( TOOFARTARGET, "距離が遠すぎます。" );
	}
	
	public static Map<Integer, String> getMap( ) {
		return map;
	}
	
	public static String getString( int id ) {
		return getMap().get(id);
	}
}
