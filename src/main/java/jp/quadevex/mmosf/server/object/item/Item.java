/*
 * Item record with a type id, a name and a serial number. The constructor gives each item its own
 * new Action.
 */
package jp.quadevex.mmosf.server.object.item;

import jp.quadevex.mmosf.server.object.action.Action;

public class Item {
	public int id;
	public String name;
	public Action act;
	public long serialNo;

	public Item(int id, String name,long serialNo){
		this.id = id;
		this.name = name;
		this.serialNo = serialNo;
		act = new Action();
	}

}
