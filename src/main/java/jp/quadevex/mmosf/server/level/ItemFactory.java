/*
 * Builds inventory Items by type id, each tagged with a serial from one static counter shared by
 * both kinds. Firewood carries a '火を付ける' action that pops a TYPE_FIRE mob set to depop after
 * 30000. The key carries no action; the doors built by MobFactory test for it.
 */
package jp.quadevex.mmosf.server.level;

import jp.quadevex.mmosf.server.object.action.ActionElement;
import jp.quadevex.mmosf.server.object.action.ActionResultPopMob;
import jp.quadevex.mmosf.server.object.dynamicaction.DynamicActionDepopMob;
import jp.quadevex.mmosf.server.object.item.Item;

public class ItemFactory {

	protected static long serialNo = 0;

	public static final int FIREWOOD = 0;
	public static final int KEY = 1;

	public static Item createFireWood() {
		// Pre-increment, so the first item made gets serial 1.
		serialNo++;
		Item item = new Item(FIREWOOD, "薪", serialNo);
		ActionElement elm = new ActionElement(0, "火を付ける", 0f);
		ActionResultPopMob actionResultPopMob = new ActionResultPopMob(MobFactory.TYPE_FIRE);
		// 30秒で消える
		actionResultPopMob.dAct.listElement.add(new DynamicActionDepopMob(30000));
		elm.addResult(actionResultPopMob);
		item.act.addAction(elm);

		return item;
	}

	public static Item createKey() {
		serialNo++;
		return new Item(KEY, "鍵", serialNo);
	}
	
	public static Item createItem(int itemId){
		switch (itemId) {
		case FIREWOOD:
			return createFireWood();
		case KEY:
			return createKey();
		default:
			// Unknown ids yield null, so callers must check the result.
			return null;
		}	
	}
}
