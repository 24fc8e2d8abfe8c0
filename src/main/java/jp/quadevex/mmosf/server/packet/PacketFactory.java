/*
 * Builds and reads game packets. createPacket looks up the packet subclass for a type number
 * through Type, gives it a new XmlPacketFormatter prepared with create(type), and then each
 * create* method fills in fields by key. parsePacket runs the other way: it parses bytes into a
 * formatter and chooses the subclass from the type that formatter reports. The parse* methods
 * rebuild domain objects from a received packet. Lists are written as numbered groups such as
 * "up0", "up1" or "x0", and are read back until the first group with a missing key. Creation or
 * parsing failures are logged and become a null result, which each create* method passes on to its
 * caller.
 */
package jp.quadevex.mmosf.server.packet;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.quadevex.mmosf.server.level.MessageResource;
import jp.quadevex.mmosf.server.object.ChatMessage;
import jp.quadevex.mmosf.server.object.Mob;
import jp.quadevex.mmosf.server.object.Moving;
import jp.quadevex.mmosf.server.object.MovingVector;
import jp.quadevex.mmosf.server.object.Vector;
import jp.quadevex.mmosf.server.object.action.ActionElement;
import jp.quadevex.mmosf.server.object.item.Item;
import jp.quadevex.mmosf.server.object.quest.Quest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PacketFactory {
	private static final Log log = LogFactory.getLog(PacketFactory.class);

	/**
	 * Created once and shared by all calls, and createObject only reads its map after
	 * construction.
	 */
	protected static final Type type = new Type();

	/**
	 * メッセージパケットを作成する。<br>
	 * 
	 * @param message
	 * 
	 * @return
	 */
	public static Packet createMessagePacket(final ChatMessage message) {
		// The cast relies on Type mapping MESSAGE to MessagePacket, and the null check covers any
		// failure inside createPacket.
		MessagePacket packet = (MessagePacket) createPacket(Type.MESSAGE);
		if (packet == null) {
			return null;
		}
		// When the text is null, only the numeric id is sent, and parseMessagePacket turns it back
		// into text through MessageResource.
		packet.setInt(MessagePacket.TYPE, message.type);
		if (message.speaker != null) {
			packet.setString(MessagePacket.SPEAKER, message.speaker);
		}
		if (message.message == null) {
			packet.setInt(MessagePacket.MESSAGEID, message.id);
		} else
		{
			packet.setString(MessagePacket.MESSAGE, message.message);
		}

		return packet;
	}

	/**
	 * Reads type, speaker and text. If getString yields null for MESSAGE, it reads MESSAGEID and
	 * looks the text up with MessageResource.getString.
	 */
	public static ChatMessage parseMessagePacket(MessagePacket packet) throws PacketFormatException {
		int type = packet.getInt(MessagePacket.TYPE);
		String speaker = packet.getString(MessagePacket.SPEAKER);
		String str = packet.getString(MessagePacket.MESSAGE);
		if (str != null) {
			return new ChatMessage(type, speaker, str);
		} 
		int id = packet.getInt(MessagePacket.MESSAGEID);
		return new ChatMessage(type, speaker, MessageResource.getString(id));
	}

	/**
	 * ログアウトパケットを作成する。
	 * 
	 * @return
	 */
	public static Packet createLogoutPacket(boolean isOk) {
		LogoutPacket packet = (LogoutPacket) createPacket(Type.LOGOUT);
		if (packet == null) {
			return null;
		}

		packet.setBoolean(LogoutPacket.SUCCESS, isOk);
		return packet;
	}

	/**
	 * 指定したタイプからパケットを作成する。
	 * 
	 * @param type
	 * @return
	 */
	static Packet createPacket(int type) {
		// Builds the subclass first, then prepares a formatter for the same type, then attaches
		// it. Any exception is logged and turned into null. For example, a type with no entry in
		// Type gives a null class name, Class.forName throws, and the caller receives null.
		Packet packet;
		try {
			packet = PacketFactory.type.createObject(type);

			XmlPacketFormatter formatter = new XmlPacketFormatter();

			formatter.create(type);
			packet.setFormatter(formatter);
			return packet;
		} catch (Exception e) {
			log.error("XmlPacketFormatter create error.", e);
		}
		return null;
	}

	/**
	 * ByteBufferからパケット情報をパースして返す。
	 * 
	 * @param buff
	 * @return
	 */
	public static Packet parsePacket(ByteBuffer buff) {
		// parse must run before getType because the type number comes from the received bytes. An
		// unknown type or unreadable data falls into the catch and returns null.
		try {
			XmlPacketFormatter formatter = new XmlPacketFormatter();
			formatter.parse(buff);
			int type = formatter.getType();

			Packet packet = PacketFactory.type.createObject(type);
			packet.setFormatter(formatter);
			return packet;
		} catch (Exception e) {
			log.error("invalid formatter id.", e);
		}
		return null;
	}

	/**
	 * 接続確認用のパケットを生成する。
	 * 
	 * @return
	 */
	public static Packet createNoopPacket() {
		return createPacket(Type.NOOP);
	}

	/**
	 * The address must be resolved, because getAddress() is dereferenced. The port is sent as a
	 * decimal string, for example 8080 becomes "8080".
	 */
	public static Packet createLoginSuccessPacket(InetSocketAddress addr,
			String loginID) {
		LoginPacket packet = (LoginPacket) createPacket(Type.LOGIN);
		if (packet == null) {
			return null;
		}

		packet.setBoolean("success", true);
		packet.setString("hostadress", addr.getAddress()
				.getHostAddress());
		String port = Integer.toString(addr.getPort());
		packet.setString("loginPort", port);
		packet.setString("connectid", loginID);
		return packet;
	}

	/**
	 * A failure reply carries only success=false, with no address, port or connect id.
	 */
	public static Packet createLoginFailurePacket() {
		LoginPacket packet = (LoginPacket) createPacket(Type.LOGIN);
		if (packet == null) {
			return null;
		}

		packet.setBoolean("success", false);
		return packet;
	}

	/**
	 * ログイン情報を作成する。
	 * 
	 * @param id
	 * @param password
	 * @param random
	 * @return
	 * @throws NoSuchAlgorithmException
	 */
	public static Packet createLoginRequestPacket(String id, String password, String random)
			throws NoSuchAlgorithmException {
		LoginPacket packet = (LoginPacket) createPacket(Type.LOGIN);
		if (packet == null) {
			return null;
		}

		// The random value is appended to the password before digesting, so "pw" with random "r1"
		// is digested as "pwr1". Only that digest is written, under "password".
		password = password + random;

		String digest = LoginPacket.digest(password);
		packet.setString("userId", id);
		packet.setString("password", digest);
		return packet;
	}

	/**
	 * 暗号化要求パケットを作成する。
	 * 
	 * @param random
	 * @return
	 * @throws NoSuchAlgorithmException 
	 */
	public static Packet createHelloPacket(String random) throws NoSuchAlgorithmException {
		HelloPacket packet = (HelloPacket) createPacket(Type.HELLO);
		if (packet == null) {
			return null;
		}
		// A null random leaves the field out entirely, and an empty value is not written either.
		if (random != null){
			packet.setString(HelloPacket.RANDOM, random);
		}
		return packet;
	}

	public static Packet createConnectRequestPacket(String connectId) {
		ConnectPacket packet = (ConnectPacket) createPacket(Type.CONNECT);
		if (packet == null) {
			return null;
		}

		packet.setString(ConnectPacket.CONNECTID, connectId);
		return packet;
	}

	/**
	 * A response pairs the success flag with a character id, and the id is written whether or not
	 * success is true.
	 */
	public static Packet createConnectResponsePacket(int id, boolean isSuccess) {
		ConnectPacket packet = (ConnectPacket) createPacket(Type.CONNECT);
		if (packet == null) {
			return null;
		}

		packet.setBoolean(ConnectPacket.SUCCESS, isSuccess);
		packet.setInt(ConnectPacket.CHARACTORID, id);
		return packet;
	}

	/**
	 * MOB状態を通知するためのメッセージパケットを作成する。<br>
	 * 
	 * @param listUpdate
	 * @param listDelete
	 * @return
	 */
	public static Packet createUpdatePacket(List<Mob> listUpdate, List<Mob> listDelete) {
		// Mobs in the update list go under prefix "up" and mobs in the delete list under "dl",
		// each numbered from 0 on its own. Both lists must be non-null, and an empty list writes
		// no groups.
		UpdatePacket packet = (UpdatePacket) createPacket(Type.UPDATE);
		if (packet == null) {
			return null;
		}

		setMobList(packet, listUpdate, UpdatePacket.PREFIX_UPDATE);
		setMobList(packet, listDelete, UpdatePacket.PREFIX_DELETE);
		return packet;
	}

	/**
	 * Writes every field as a string in group prefix+index, so the second mob of a delete list
	 * goes to "dl1". Indexes run from 0 with no gaps, which getMobList depends on to know where to
	 * stop.
	 */
	private static void setMobList(UpdatePacket packet, List<Mob> listMob,
			String prefix) {
		int i = 0;
		for (Iterator<Mob> iterator = listMob.iterator(); iterator.hasNext();) {
			Mob mob = iterator.next();

			String pre = prefix + Integer.toString(i);
			packet.setString(pre, "c", Character.toString(mob.c));
			packet.setString(pre, "id", Integer.toString(mob.getId()));
			packet.setString(pre, "type", Integer.toString(mob.type));
			packet.setString(pre, "v", Integer.toString(mob.vis.getVtype()));
			// toString2 here is paired with MovingVector.valueOf2 in getMobList, so the two
			// formats must match.
			packet.setString(pre, "mv", mob.moving.toString2());
			
			i++;
		}
	}

	/**
	 * モブの状態を通知するメッセージからMOBのリストを作り出す。
	 * 
	 * @param packet
	 * @param listUpdate
	 * @param listDelete
	 * @throws PacketFormatException
	 */
	public static void parseUpdatePacket(UpdatePacket packet,
			List<Mob> listUpdate, List<Mob> listDelete) throws PacketFormatException {

		// Appends to the lists the caller supplies and does not clear them first.
		getMobList(listUpdate, packet, UpdatePacket.PREFIX_UPDATE);
		getMobList(listDelete, packet, UpdatePacket.PREFIX_DELETE);
	}

	/**
	 * Reads groups prefix0, prefix1 and so on until a group has no "id". For example, if up0 and
	 * up1 exist, two mobs are added and the loop stops at up2.
	 */
	private static void getMobList(List<Mob> list, UpdatePacket packet, String prefix)
			throws PacketFormatException {
		
		int i = 0;

		while (true) {
			String pre = prefix + Integer.toString(i);

			String mobIdStr = packet.getString(pre, "id");
			if (mobIdStr == null) {
				break;
			}
			
			int id = Integer.valueOf(mobIdStr);
			// Once "id" is present, the other fields are assumed to be there too. A missing or
			// non-numeric field makes an unchecked exception escape instead of
			// PacketFormatException.
			char c = packet.getString(pre, "c").charAt(0);
			int type = Integer.parseInt(packet.getString(pre, "type"));
			int v = Integer.parseInt(packet.getString(pre, "v"));
			String movingVector = packet.getString(pre, "mv");
			MovingVector mv = MovingVector.valueOf2(movingVector);
			
			Mob mob = new Mob(0, 0, c, id, v);
			// type and moving are set after construction because the constructor call does not
			// take them.
			mob.type = type;
			mob.moving = mv;
			log.trace("receive update direction:" + mob.moving.getDirection());
			log.trace("receive update vector:" + mob.moving.getVector());
			
			list.add(mob);
			i++;
		}
	}

	/**
	 * クライアントからサーバーに送信する移動パケットを実装する。<br>
	 * 
	 * @param v
	 * @return
	 */
	public static Packet createMovePacket(Vector v) {		
		// A client-to-server move carries only the direction vector under x/y/z.
		MovePacket packet = (MovePacket) createPacket(Type.MOVE);
		if (packet == null) {
			return null;
		}
		packet.setVector(v);
		return packet;
	}

	/**
	 * サーバーからクライアントに返す移動パケットを実装する。<br>
	 * 
	 * @param mv
	 * @return
	 */
	public static Packet createMoveResponsePacket(Moving mv) {		
		// A server-to-client move carries the whole Moving as one string under MOVING.
		MovePacket packet = (MovePacket) createPacket(Type.MOVE);
		if (packet == null) {
			return null;
		}
		
		packet.setString(MovePacket.MOVING, mv.toString2());
		return packet;
	}

	public static Packet createMenuRequestPacket(Mob mob) {
		MenuPacket packet = (MenuPacket) createPacket(Type.MENU);
		if (packet == null) {
			return null;
		}
		// TYPE tells the receiver whether to read MOB_ID or SLOT_NUMBER.
		packet.setInt(MenuPacket.TYPE, MenuPacket.TYPE_MOB);
		packet.setInt(MenuPacket.MOB_ID, mob.getId());
		return packet;
	}

	public static Packet createMenuRequestPacket(int slot) {
		MenuPacket packet = (MenuPacket) createPacket(Type.MENU);
		if (packet == null) {
			return null;
		}
		packet.setInt(MenuPacket.TYPE, MenuPacket.TYPE_ITEM);
		packet.setInt(MenuPacket.SLOT_NUMBER, slot);
		return packet;
	}

	public static Packet createMenuResponsePacket(String target, String text,
			List<ActionElement> actionList) {
		MenuPacket packet = (MenuPacket) createPacket(Type.MENU);
		if (packet == null) {
			return null;
		}
		// target is always written, text only when it is non-null. Actions go into groups "x0",
		// "x1" and so on, each with a name, an id and a distance written as a float string.
		packet.setString(MenuPacket.TARGET, target);
		if (text != null) {
			packet.setString(MenuPacket.TEXT, text);
		}

		int i = 0;
		for (Iterator<ActionElement> iterator = actionList.iterator(); iterator.hasNext();) {
			ActionElement ae = iterator.next();
			String prefix = "x" + Integer.toString(i);
			packet.setString(prefix, MenuPacket.ACTION_NAME, ae.name);
			packet.setInt(prefix, MenuPacket.ACTION_ID, ae.id);
			packet.setString(prefix, MenuPacket.DISTANCE, Float.toString(ae.distance));
			i++;
		}
		return packet;
	}

	/**
	 * Stops at the first group with no action name and returns the actions in order, or an empty
	 * list if "x0" is absent. TARGET and TEXT are not read here.
	 */
	public static List<ActionElement> parseMenuResponsePacket(MenuPacket packet)
			throws PacketFormatException {
		List<ActionElement> list = new LinkedList<ActionElement>();
		int i = 0;
		while (true) {
			String prefix = "x" + Integer.toString(i);
			String actionName = packet.getString(prefix, MenuPacket.ACTION_NAME);
			if (actionName == null) {
				return list;
			}

			int id = packet.getInt(prefix, MenuPacket.ACTION_ID);
			float distance = Float.valueOf(packet.getString(prefix, MenuPacket.DISTANCE));			
			list.add(new ActionElement(id, actionName, distance));
			i++;
		}
	}

	public static Packet createActionPacket(Mob mob, ActionElement act) {
		ActionPacket packet = (ActionPacket) createPacket(Type.ACTION);
		if (packet == null) {
			return null;
		}
		// TYPE_MOB tells the receiver to read TARGETID, while the item overload below writes
		// SLOTID instead.
		packet.setInt(ActionPacket.TYPE, ActionPacket.TYPE_MOB);
		packet.setInt(ActionPacket.TARGETID, mob.getId());
		packet.setInt(ActionPacket.COMMANDID, act.id);
		return packet;
	}

	public static Packet createActionPacket(int slot, ActionElement act) {
		ActionPacket packet = (ActionPacket) createPacket(Type.ACTION);
		if (packet == null) {
			return null;
		}

		packet.setInt(ActionPacket.TYPE, ActionPacket.TYPE_ITEM);
		packet.setInt(ActionPacket.SLOTID, slot);
		packet.setInt(ActionPacket.COMMANDID, act.id);
		return packet;
	}

	public static Packet createGetItemStatusPacket(int slot, Item item) {
		StatusPacket packet = (StatusPacket) createPacket(Type.STATUS);
		if (packet == null) {
			return null;
		}

		// Sends a single item in group "item0". Because there is no long setter, the serial number
		// goes as a decimal string.
		packet.setInt("type", StatusPacket.GETITEM);
		String prefix = "item" + Integer.toString(0);
		packet.setInt(prefix, "slot", slot);
		packet.setInt(prefix, "id", item.id);
		packet.setString(prefix, "name", item.name);
		packet.setString(prefix, "serialno", Long.toString(item.serialNo));
		return packet;
	}

	public static Map.Entry<Integer, Item> parseGetItemStatusPacket(
			StatusPacket packet) throws PacketFormatException {
		String prefix = "item" + Integer.toString(0);
		// A one-entry HashMap is used only to produce a Map.Entry that pairs the slot with the
		// rebuilt Item.
		final HashMap<Integer, Item> ret = new HashMap<Integer, Item>();

		int slot = packet.getInt(prefix, "slot");
		int id = packet.getInt(prefix, "id");
		String name = packet.getString(prefix, "name");
		long serialno = Long.valueOf(packet.getString(prefix, "serialno"));
		Item item = new Item(id, name, serialno);
		ret.put(slot, item);
		return ret.entrySet().iterator().next();
	}

	public static Packet createQuestPacket(final Quest quest) {
		QuestPacket packet = (QuestPacket) createPacket(Type.QUEST);
		if (packet == null) {
			return null;
		}
		
		packet.setInt(QuestPacket.QUEST_ID, quest.id);
		packet.setString(QuestPacket.NAME, quest.name);
		
		// Complete is checked first. Otherwise, phase 0 means START and a later phase means
		// UPDATE.
		int progress = QuestPacket.START;
		if (quest.isComplete()){
			progress = QuestPacket.COMPLETE;
		} else
		if(quest.indexPhase != 0){
			progress = QuestPacket.UPDATE;
		}
		packet.setInt(QuestPacket.PROGRESS, progress);
		
		// START sends the current phase's pre-message; UPDATE sends the previous phase's
		// post-message and the current phase's pre-message; COMPLETE sends the quest-level
		// post-message. FAILED is never chosen here.
		switch(progress){
		case QuestPacket.START:
			packet.setString(QuestPacket.PREMSG, quest.getPhase().preMessage);
			break;
		case QuestPacket.UPDATE:
			packet.setString(QuestPacket.POSTMSG, quest.getPrevPhase().postMessage);
			packet.setString(QuestPacket.PREMSG, quest.getPhase().preMessage);
			break;
		case QuestPacket.COMPLETE:
			packet.setString(QuestPacket.POSTMSG, quest.postMessage);
			break;
		}
		
		return packet;
	}

	public static Packet createLogPacket(String string) {
		LogPacket packet = (LogPacket) createPacket(Type.LOG);
		if (packet == null) {
			return null;
		}	
		// A log packet carries only the message string.
		packet.setString(LogPacket.MESSAGE, string);
		return packet;
	}
}
