/*
 * Starts a login server and a listening game server inside the test JVM and drives them over real
 * sockets as a client would. It checks login, connect, chat, movement, visibility updates, menus,
 * quests, doors, log packets and logout. initServer runs once before the tests and stores both
 * servers in statics that every test shares. GameServer extends MatchingServer only to expose its
 * player and NPC lists and to teleport a character. Most tests enter through enter() and finish
 * with leave(), and several read or change server-side objects directly. Their timing therefore
 * rests on the server timer, which tickX waits out as two AI intervals.
 */
package jp.quadevex.mmosf.server.loginserver.test;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.quadevex.mmosf.server.ListeningServer;
import jp.quadevex.mmosf.server.MatchingServer;
import jp.quadevex.mmosf.server.SocketManager;
import jp.quadevex.mmosf.server.db.AccountManager;
import jp.quadevex.mmosf.server.level.ItemFactory;
import jp.quadevex.mmosf.server.level.MessageResource;
import jp.quadevex.mmosf.server.level.MobFactory;
import jp.quadevex.mmosf.server.level.QuestFactory;
import jp.quadevex.mmosf.server.loginserver.LoginServer;
import jp.quadevex.mmosf.server.object.ChatMessage;
import jp.quadevex.mmosf.server.object.Mob;
import jp.quadevex.mmosf.server.object.MovingRnd;
import jp.quadevex.mmosf.server.object.MovingVector;
import jp.quadevex.mmosf.server.object.PlayerCharactor;
import jp.quadevex.mmosf.server.object.Position;
import jp.quadevex.mmosf.server.object.Vector;
import jp.quadevex.mmosf.server.object.action.ActionElement;
import jp.quadevex.mmosf.server.packet.MenuPacket;
import jp.quadevex.mmosf.server.packet.MovePacket;
import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFactory;
import jp.quadevex.mmosf.server.packet.PacketFormatException;
import jp.quadevex.mmosf.server.packet.QuestPacket;
import jp.quadevex.mmosf.server.packet.Type;
import jp.quadevex.mmosf.server.packet.UpdatePacket;

import org.apache.commons.logging.LogFactory;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ログインテスト.
 */
public class TestLoginServer {
	
	/** ログイン用のサーバーアドレス. */
	private static final String LOGIN_HOST = "127.0.0.1";
	/** ログインサーバーのポート番号. */
	private static final int LOGIN_PORT = 2001;	
	/** ログインサーバ. */
	static private LoginServer loginServer;
	/** ゲームサーバのマッチングサーバ. クライアントのテストも使う. */
	static public GameServer matching;

	/**
	 * テストからプレイヤーと配置を見て、プレイヤーを置き直せるマッチングサーバ.
	 */
	public static class GameServer extends MatchingServer {
		/**
		 * Looks a character up by id in a snapshot copy of listPC, so the loop does not walk the
		 * live list while server threads may change it; returns null when no character has that
		 * id.
		 */
		public PlayerCharactor getPC(int id) {
			for (PlayerCharactor pc : new LinkedList<PlayerCharactor>(listPC)) {
				if (pc.getId() == id) {
					return pc;
				}
			}
			return null;
		}

		/**
		 * Returns a new list holding the current NPC references, so tests can iterate it freely
		 * while still reading each mob's live state.
		 */
		public List<Mob> getNPC() {
			return new LinkedList<Mob>(listNPC);
		}

		/** pcを(x, y)に置き直す. */
		public void warp(PlayerCharactor pc, double x, double y) {
			// The old position must be read before setPosition, because the sync zone is looked up
			// by where the character was, not where it goes.
			Position old = pc.moving.getPosition();
			// The z coordinate is always reset to 0; x and y keep their fractions here, yet tests
			// that warp to 70.5 later see x reported as 70.
			pc.moving.setPosition(new Position(x, y, 0));
			// Moves the character between zone bookkeeping; without this step the zones would
			// still list it at its old place.
			shard.getSyncZone(old).move(pc, old, pc.moving.getPosition());
		}
	}

	/** ゲームサーバに接続したプレイヤー. */
	static class Player {
		/**
		 * Connection to the game server, opened after login with the connect id.
		 */
		ClientConnection conn;
		/**
		 * The server-side character object, found through matching.getPC, which tests read and
		 * warp directly.
		 */
		PlayerCharactor pc;
	}
	
	/**
	 * サーバー初期化.
	 */
	@BeforeClass
	public static void initServer(){
		try {
		    // Routes commons-logging to log4j so the server's logs go through the properties file
		    // configured below.
		    LogFactory.getFactory().setAttribute("org.apache.commons.logging.log", "org.apache.commons.logging.impl.Log4JLogger");		

			// getPath() needs the resource to be a plain file on disk, not inside a jar.
			URL url = TestLoginServer.class.getClassLoader().getResource("jp/quadevex/mmosf/server/conf/log4j.properties");
			PropertyConfigurator.configure(url.getPath());

			// 接続待ち受けのサーバー起動. テストから中を見られるマッチングサーバを使う.
			matching = new GameServer();
			// The anonymous subclass hands the listening server the shared GameServer instead of
			// its own matching server, which is what lets tests inspect players and NPCs.
			ListeningServer listeningServer = new ListeningServer(2000) {
				@Override
				protected MatchingServer getMatchingServer() {
					return matching;
				}
			};
			// Port 2001 matches LOGIN_PORT; the listening server above uses 2000.
			loginServer = new LoginServer(2001);
						
			// Links the login server to the game listener.
			loginServer.setListeningServer(listeningServer);

			// アカウントファイル指定.
			AccountManager manager = new AccountManager();
			url = TestLoginServer.class.getClassLoader().getResource("jp/quadevex/mmosf/server/db/account.txt");
			// Like the log4j file, the account file must be a plain file on disk because its path
			// is passed as a string.
			manager.loadAccountFile(url.getPath());
			loginServer.setAccountManager(manager);
			
			// ログインサーバー起動.
			Thread th1 = new Thread(loginServer);
			// Both servers run on their own threads, so initServer returns at once and the first
			// test may connect before they are listening.
			th1.start();
			
			// マップサーバー起動.
			Thread th2 = new Thread(listeningServer);
			th2.start();

		} catch ( Exception e ) {
			// A setup failure is only printed; the tests then fail when they cannot connect.
			System.out.println(e.toString());
		}
	}	
	
	/**
	 * ログインテスト.
	 */
	@Test
	public void testLogin(){
		try {
			// Opens a fresh connection to the login port.
			ClientConnection conn = new ClientConnection(LOGIN_HOST, LOGIN_PORT);
			// Expects account.txt to hold user aaa whose stored password is bbb.
			Packet pac = login(conn, "aaa", "bbb");

			Assert.assertEquals("not LoginPacket", pac.getType(), Type.LOGIN);
			
			// A LOGIN packet is returned for failed logins too, so success must be checked
			// separately.
			Assert.assertTrue("login failed", pac.getBoolean("success"));
			conn.close();
		} catch ( Exception e ) {
			Assert.fail(e.toString());
		}
	}

	/**
	 * Runs the login handshake: send HELLO, read the server's random value, then send id and
	 * password together with that value, and return the next non-update packet, normally LOGIN.
	 */
	protected Packet login(ClientConnection conn, String id, String password) throws NoSuchAlgorithmException, IOException, PacketFormatException, InterruptedException, UnknownHostException{
		// Helloパケット送信.
		Packet pac = PacketFactory.createHelloPacket(null);
		// The client's HELLO carries null.
		conn.send(pac);
		
		// Helloパケット受信.
		pac = receive(conn);		
		Assert.assertEquals("not HelloPacket.", pac.getType(), Type.HELLO);
		// The random string from the server's HELLO must be passed into the login request built
		// next.
		String random = pac.getString("random");
		
		// ログインリクエストパケット送信.
		pac = PacketFactory.createLoginRequestPacket(id, password, random);
		conn.send(pac);
		
		// ログインパケット受信.
		pac = receive(conn);
		return pac;
	}
	
	protected Packet receive(ClientConnection conn) throws InterruptedException, PacketFormatException{
		// Polls every 100 ms with no time limit, so a missing reply makes the test hang. Update
		// packets arrive every 600 ms once connected and are skipped.
		Packet pac;
		// The outer loop discards UPDATE packets until some other type arrives; every other type
		// is returned.
		do {
			while ( conn.isReceive() == false ) {
				Thread.sleep(100);
			}
			pac = conn.receive();
		} while ( pac.getType() == Type.UPDATE );
		return pac;
	}
	
	@Test
	public void testConnect(){
		try {
			ClientConnection conn = new ClientConnection(LOGIN_HOST, LOGIN_PORT);
			// The LOGIN reply carries hostadress, loginPort and connectid, which the game
			// connection below needs.
			Packet pac = login(conn, "aaa", "bbb");

			Assert.assertEquals("not LoginPacket", pac.getType(), Type.LOGIN);
			
			Assert.assertTrue("login failed", pac.getBoolean("success"));
			// The login connection is closed first; the server ends that session after replying
			// anyway.
			conn.close();
			
			// 接続要求.
			ClientConnection conn2 = new ClientConnection(pac.getString("hostadress"), pac.getInt("loginPort"));
			
			// The connect id from the LOGIN reply is what the game server accepts on the second
			// connection.
			Packet sendPac = PacketFactory.createConnectRequestPacket(pac.getString("connectid"));
			conn2.send(sendPac);
			
			// 接続応答受信.
			pac = receive(conn2);
			// CONNECT is the first non-update reply expected after the request.
			Assert.assertEquals(pac.getType(), Type.CONNECT);
			Assert.assertTrue(pac.getBoolean("success"));
			
			// チャットメッセージ送信.
			sendPac = PacketFactory.createMessagePacket(ChatMessage.createSay("A", "Hello !"));
			// The chat is expected to come back to the sender's own connection with the same text.
			conn2.send(sendPac);

			// チャットメッセージ受信.
			pac = receive(conn2);		
			Assert.assertEquals(pac.getType(), Type.MESSAGE);
			Assert.assertTrue(pac.getString("MESSAGE").equals("Hello !"));
			
			// ログアウト送信.
			sendPac = PacketFactory.createLogoutPacket(true);
			// The true flag is passed on every logout in this class, and a LOGOUT with SUCCESS set
			// is awaited.
			conn2.send(sendPac);
			
			pac = receive(conn2);		
			Assert.assertEquals(pac.getType(), Type.LOGOUT);
			Assert.assertTrue(pac.getBoolean("SUCCESS"));
			
			conn2.close();
		} catch ( Exception e ) {
			Assert.fail(e.toString());
		}

		
	}
	
	/**
	 * ログインしてゲームサーバに接続する.
	 */
	protected Player enter() throws Exception {
		// Unlike testConnect, this helper skips the success assertion on the login reply; a failed
		// login shows up later when the connect fails.
		ClientConnection conn = new ClientConnection(LOGIN_HOST, LOGIN_PORT);
		Packet pac = login(conn, "aaa", "bbb");
		conn.close();
		Player player = new Player();
		player.conn = new ClientConnection(pac.getString("hostadress"), pac.getInt("loginPort"));
		player.conn.send(PacketFactory.createConnectRequestPacket(pac.getString("connectid")));
		// Uses the typed receive with its 10 second limit, so a lost reply fails the test instead
		// of hanging.
		pac = receive(player.conn, Type.CONNECT);
		Assert.assertTrue(pac.getBoolean("success"));
		// The CONNECT reply names the character id that the polling loop looks for.
		int id = pac.getInt("charactorid");
		// The character may be registered on a server thread after CONNECT is sent, so this polls
		// up to 100 times at 50 ms, about 5 seconds in all.
		for (int i = 0; i < 100 && player.pc == null; i++) {
			Thread.sleep(50);
			player.pc = matching.getPC(id);
		}
		Assert.assertNotNull("not registered", player.pc);
		return player;
	}

	/**
	 * Sends logout, waits up to 10 seconds for a successful LOGOUT, then closes the socket.
	 */
	protected void leave(Player player) throws Exception {
		player.conn.send(PacketFactory.createLogoutPacket(true));
		Assert.assertTrue(receive(player.conn, Type.LOGOUT).getBoolean("SUCCESS"));
		player.conn.close();
	}

	/**
	 * 指定した種別のパケットを待つ. 他の種別は読み捨てる.
	 */
	protected Packet receive(ClientConnection conn, int type) throws Exception {
		// Other types are read and dropped until the deadline, so a wanted packet that arrives
		// after a burst of updates is still found.
		long limit = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < limit) {
			if (conn.isReceive() == false) {
				Thread.sleep(20);
				continue;
			}
			Packet pac = conn.receive();
			if (pac.getType() == type) {
				return pac;
			}
		}
		// Assert.fail throws, so the following return is reached only to satisfy the compiler.
		Assert.fail("no packet, type " + type);
		return null;
	}

	/**
	 * Both lists are cleared first, so after the call they hold only the contents of the next
	 * UPDATE packet.
	 */
	protected void receiveUpdate(ClientConnection conn, List<Mob> listUpdate, List<Mob> listDelete) throws Exception {
		listUpdate.clear();
		listDelete.clear();
		PacketFactory.parseUpdatePacket((UpdatePacket) receive(conn, Type.UPDATE), listUpdate, listDelete);
	}

	protected static Mob find(List<Mob> list, int id) {
		for (Mob mob : list) {
			if (mob.getId() == id) {
				return mob;
			}
		}
		return null;
	}

	/**
	 * Returns the first NPC whose display char matches, or null; the order follows the server's
	 * NPC list.
	 */
	public static Mob findNPC(char c) {
		for (Mob mob : matching.getNPC()) {
			if (mob.c == c) {
				return mob;
			}
		}
		return null;
	}

	/** 次のタイマーまで待ってpcのx座標を返す. */
	protected int tickX(Player player) throws InterruptedException {
		// Two AI intervals are waited so at least one server timer step has run before the
		// position is read straight from the server object.
		Thread.sleep(MatchingServer.AI_INTERVAL * 2);
		return player.pc.moving.getPosition().getX();
	}

	protected void action(Player player, Mob target, int commandId) throws Exception {
		// The action element carries only the command id; name is empty and the last field is 0.
		player.conn.send(PacketFactory.createActionPacket(target, new ActionElement(commandId, "", 0)));
	}

	/**
	 * ログインの応答の後、サーバはその接続を閉じる. 閉じた接続は未接続になる.
	 */
	@Test
	public void testLoginClose() throws Exception {
		Socket socket = new Socket(LOGIN_HOST, LOGIN_PORT);
		// The 5 second read timeout makes a server that never closes fail with an exception
		// instead of hanging on the read below.
		socket.setSoTimeout(5000);
		DataInputStream in = new DataInputStream(socket.getInputStream());
		String random = rawSend(socket, in, PacketFactory.createHelloPacket(null)).getString("random");
		Assert.assertTrue(rawSend(socket, in, PacketFactory.createLoginRequestPacket("aaa", "bbb", random)).getBoolean("success"));
		// read() returns -1 only at end of stream, which proves the server closed the login
		// connection after replying.
		Assert.assertEquals(-1, in.read());
		socket.close();

		// A SocketManager pointed at the login address and then closed must report itself as not
		// connected.
		SocketManager manager = new SocketManager(new InetSocketAddress(LOGIN_HOST, LOGIN_PORT));
		manager.close();
		Assert.assertFalse(manager.isConnected());
	}

	/** 長さを前に付けてパケットを送り、応答を一つ読む. */
	protected Packet rawSend(Socket socket, DataInputStream in, Packet pac) throws Exception {
		// Frames the packet by hand: a 4-byte big-endian length from writeInt, then the packet
		// bytes.
		byte[] data = pac.toBytes().array();
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeInt(data.length);
		out.write(data);
		// The reply uses the same framing, so its length is read first and readFully blocks until
		// that many bytes are in.
		data = new byte[in.readInt()];
		in.readFully(data);
		return PacketFactory.parsePacket(ByteBuffer.wrap(data));
	}

	@Test
	public void testLoginFailure() throws Exception {
		ClientConnection conn = new ClientConnection(LOGIN_HOST, LOGIN_PORT);
		// Checks a wrong password and then an unknown user; each attempt gets its own connection.
		Assert.assertFalse(login(conn, "aaa", "bbc").getBoolean("success"));
		conn.close();
		conn = new ClientConnection(LOGIN_HOST, LOGIN_PORT);
		Assert.assertFalse(login(conn, "zzz", "bbb").getBoolean("success"));
		conn.close();
	}

	/**
	 * 最初は自分と周りが届き、その後は変わったものと消えたものだけが届く.
	 */
	@Test
	public void testUpdate() throws Exception {
		Player player = enter();
		List<Mob> listUpdate = new LinkedList<Mob>();
		List<Mob> listDelete = new LinkedList<Mob>();
		// The first update after entering must list the player's own character.
		receiveUpdate(player.conn, listUpdate, listDelete);
		Assert.assertNotNull(find(listUpdate, player.pc.getId()));

		// 誰もいない場所へ移すと、自分だけが更新され、見えていたものは消える.
		List<Mob> listSeen = new LinkedList<Mob>(listUpdate);
		// All characters seen so far except the player itself should now be reported as deleted,
		// so the player counts as seen before the warp.
		matching.warp(player.pc, 70.5, 90.5);
		// Updates sent before the warp may still be queued, so reading goes on until one reports
		// the player.
		do {
			receiveUpdate(player.conn, listUpdate, listDelete);
		} while (find(listUpdate, player.pc.getId()) == null);
		// Warped to x 70.5, the update reports x 70.
		Assert.assertEquals(70, find(listUpdate, player.pc.getId()).getPos().getX());
		// Example: if 8 mobs were seen including the player, 7 deletions are expected.
		Assert.assertEquals(listSeen.size() - 1, listDelete.size());

		// Nothing moves near the empty spot, so the following update must be empty in both lists.
		receiveUpdate(player.conn, listUpdate, listDelete);
		Assert.assertEquals(0, listUpdate.size());
		Assert.assertEquals(0, listDelete.size());
		leave(player);
	}

	@Test
	public void testChat() throws Exception {
		Player speaker = enter();
		Player listener = enter();
		// The two players stand two tiles apart on the same row, close enough to hear each other.
		matching.warp(speaker.pc, 60.5, 60.5);
		matching.warp(listener.pc, 62.5, 60.5);
		speaker.conn.send(PacketFactory.createMessagePacket(ChatMessage.createSay(null, "こんにちは")));
		Assert.assertEquals("こんにちは", receive(listener.conn, Type.MESSAGE).getString("MESSAGE"));
		// The speaker gets its own message back, with speaker set to the character's display char
		// as a string.
		Assert.assertEquals(String.valueOf(speaker.pc.c), receive(speaker.conn, Type.MESSAGE).getString("speaker"));
		// 空の発言も届く.
		speaker.conn.send(PacketFactory.createMessagePacket(ChatMessage.createSay(null, "")));
		// An empty text is still delivered to the listener.
		Assert.assertEquals("", receive(listener.conn, Type.MESSAGE).getString("MESSAGE"));
		leave(speaker);
		leave(listener);
	}

	/**
	 * 方向を送ると応答があり、タイマーごとに歩き、ゼロベクトルで止まる.
	 */
	@Test
	public void testMove() throws Exception {
		Player player = enter();
		matching.warp(player.pc, 90.5, 50.5);
		player.conn.send(PacketFactory.createMovePacket(Vector.WEST));
		// The MOVE reply holds a moving description whose start position is the truncated warp
		// point, x 90.
		MovingVector mv = MovingVector.valueOf2(receive(player.conn, Type.MOVE).getString(MovePacket.MOVING));
		Assert.assertEquals(90, mv.getPosition().getX());
		Assert.assertEquals(Vector.WEST, mv.getDirection());

		// After a timer step, moving west must lower x below 90.
		int x = tickX(player);
		Assert.assertTrue("not moved, x=" + x, x < 90);
		player.conn.send(PacketFactory.createMovePacket(Vector.ZERO));
		// One tick is waited first so any step already under way finishes before two readings are
		// compared.
		x = tickX(player);
		Assert.assertEquals(x, tickX(player));
		leave(player);
	}

	/**
	 * マップの外と当たり判定のある物へは進めず、その場のゼロベクトルが返る.
	 */
	@Test
	public void testMoveRefused() throws Exception {
		Player player = enter();
		// x 99.5 is used as the eastern edge; moving east from there is expected to be refused.
		matching.warp(player.pc, 99.5, 60.5);
		player.conn.send(PacketFactory.createMovePacket(Vector.EAST));
		MovingVector mv = MovingVector.valueOf2(receive(player.conn, Type.MOVE).getString(MovePacket.MOVING));
		Assert.assertTrue(mv.getVector().isZero());
		// The refused move reports the truncated current position with a zero vector, and the
		// character stays at 99.
		Assert.assertEquals(new Position(99, 60, 0), mv.getPosition());
		Assert.assertEquals(99, tickX(player));

		// Ａは動かず、当たり判定がある.
		Mob npc = findNPC('Ａ');
		// Stands one tile east of Ａ, so moving west would enter Ａ's tile.
		matching.warp(player.pc, npc.getPos().getX() + 1.5, npc.getPos().getY() + 0.5);
		player.conn.send(PacketFactory.createMovePacket(Vector.WEST));
		mv = MovingVector.valueOf2(receive(player.conn, Type.MOVE).getString(MovePacket.MOVING));
		Assert.assertTrue(mv.getVector().isZero());
		Assert.assertEquals(npc.getPos().getX() + 1, tickX(player));
		leave(player);
	}

	/**
	 * NPC、文字のモブ、木と扉が配置され、文字のモブはプレイヤーがいる間ランダムに歩く.
	 */
	@Test
	public void testLevel() throws Exception {
		List<Mob> list = matching.getNPC();
		String chars = "";
		int trees = 0;
		int doors = 0;
		for (Mob mob : list) {
			chars += mob.c;
			trees += mob.c == '木' ? 1 : 0;
			doors += mob.c == '扉' ? 1 : 0;
		}
		// Every fullwidth letter from Ａ to Ｚ must appear among the NPC chars.
		for (char c = 'Ａ'; c <= 'Ｚ'; c++) {
			Assert.assertTrue("no " + c, chars.indexOf(c) != -1);
		}
		Assert.assertEquals(20, trees);
		Assert.assertEquals(2, doors);
		Mob mob = findNPC('Ｅ');
		// Ｅ is expected to move randomly and be a plain mob.
		Assert.assertTrue(mob.moving instanceof MovingRnd);
		Assert.assertEquals(MobFactory.TYPE_MOB, mob.type);
		Assert.assertEquals(MobFactory.TYPE_TREE, findNPC('木').type);

		// 文字のモブの動きは近くのプレイヤーに更新で届く.
		Player player = enter();
		// The player is warped onto Ｅ's tile, where Ｅ's moves are sent in its updates.
		matching.warp(player.pc, mob.getPos().getX() + 0.5, mob.getPos().getY() + 0.5);
		List<Mob> listUpdate = new LinkedList<Mob>();
		List<Mob> listDelete = new LinkedList<Mob>();
		receiveUpdate(player.conn, listUpdate, listDelete);
		Position first = find(listUpdate, mob.getId()).getPos();
		Mob moved = null;
		// Reads up to 30 more updates until Ｅ appears at a position other than its first one.
		for (int i = 0; i < 30 && (moved == null || moved.getPos().equals(first)); i++) {
			receiveUpdate(player.conn, listUpdate, listDelete);
			moved = find(listUpdate, mob.getId());
		}
		Assert.assertNotNull(moved);
		Assert.assertFalse(moved.getPos().equals(first));
		leave(player);
	}

	/**
	 * 近くのモブのメニューは条件を満たすアクションだけ、アイテムのメニューはそのアクション.
	 */
	@Test
	public void testMenu() throws Exception {
		Player player = enter();
		Mob npc = findNPC('Ａ');
		// One tile below Ａ is close enough for the menu and actions.
		matching.warp(player.pc, npc.getPos().getX() + 0.5, npc.getPos().getY() + 1.5);
		// A mob menu request names the target mob, while the item menu below names an inventory
		// slot.
		player.conn.send(PacketFactory.createMenuRequestPacket(npc));
		List<ActionElement> list = PacketFactory.parseMenuResponsePacket((MenuPacket) receive(player.conn, Type.MENU));
		Assert.assertEquals(1, list.size());
		Assert.assertEquals(0, list.get(0).id);
		Assert.assertEquals("話す", list.get(0).name);

		// The item is added straight to the server-side character, and addItem returns the slot
		// used in the menu request.
		int slot = player.pc.addItem(ItemFactory.createFireWood());
		player.conn.send(PacketFactory.createMenuRequestPacket(slot));
		Packet pac = receive(player.conn, Type.MENU);
		// TARGET names the item the menu is for.
		Assert.assertEquals("薪", pac.getString(MenuPacket.TARGET));
		list = PacketFactory.parseMenuResponsePacket((MenuPacket) pac);
		Assert.assertEquals("火を付ける", list.get(0).name);
		leave(player);
	}

	/**
	 * ＡとＢのクエスト、木から薪、薪から火、報告で鍵. 遠い相手にはメッセージ1.
	 */
	@Test
	public void testQuest() throws Exception {
		Player player = enter();
		Mob npcA = findNPC('Ａ');
		Mob npcB = findNPC('Ｂ');
		// Six tiles east of Ａ is too far, and action 0 there yields a message with id TOOFARTARGET
		// instead of a menu.
		matching.warp(player.pc, npcA.getPos().getX() + 6.5, npcA.getPos().getY() + 0.5);
		action(player, npcA, 0);
		Assert.assertEquals(MessageResource.TOOFARTARGET, receive(player.conn, Type.MESSAGE).getInt("MESSAGEID"));

		matching.warp(player.pc, npcA.getPos().getX() + 0.5, npcA.getPos().getY() + 1.5);
		action(player, npcA, 0);
		Packet pac = receive(player.conn, Type.MENU);
		Assert.assertEquals("私は冒険者に生きるための知恵を教えている。", pac.getString(MenuPacket.TEXT));
		Assert.assertEquals("訓練を受けたい", PacketFactory.parseMenuResponsePacket((MenuPacket) pac).get(0).name);
		// Command 1 is the option listed in the menu above and starts QUEST_FIRST.
		action(player, npcA, 1);
		pac = receive(player.conn, Type.QUEST);
		Assert.assertEquals(QuestFactory.QUEST_FIRST, pac.getInt("questId"));
		Assert.assertEquals(QuestPacket.START, pac.getInt("progress"));

		matching.warp(player.pc, npcB.getPos().getX() + 0.5, npcB.getPos().getY() + 1.5);
		// At Ｂ, command 1 first returns a menu, then a QUEST packet completing QUEST_FIRST.
		action(player, npcB, 1);
		pac = receive(player.conn, Type.MENU);
		Assert.assertEquals("準備はできている。", PacketFactory.parseMenuResponsePacket((MenuPacket) pac).get(0).name);
		pac = receive(player.conn, Type.QUEST);
		Assert.assertEquals(QuestFactory.QUEST_FIRST, pac.getInt("questId"));
		Assert.assertEquals(QuestPacket.COMPLETE, pac.getInt("progress"));
		// Command 3 at Ｂ starts QUEST_SECOND.
		action(player, npcB, 3);
		pac = receive(player.conn, Type.QUEST);
		Assert.assertEquals(QuestFactory.QUEST_SECOND, pac.getInt("questId"));
		Assert.assertEquals(QuestPacket.START, pac.getInt("progress"));

		Mob tree = findNPC('木');
		matching.warp(player.pc, tree.getPos().getX() + 1.5, tree.getPos().getY() + 0.5);
		// Action 0 on a tree one tile east gives an item, reported in a STATUS packet as item0
		// with its slot.
		action(player, tree, 0);
		pac = receive(player.conn, Type.STATUS);
		Assert.assertEquals("薪", pac.getString("item0", "name"));
		int slot = pac.getInt("item0", "slot");

		int fires = 0;
		// Uses that slot with action 0, which advances the quest to UPDATE and places a fire.
		player.conn.send(PacketFactory.createActionPacket(slot, new ActionElement(0, "", 0)));
		pac = receive(player.conn, Type.QUEST);
		Assert.assertEquals(QuestPacket.UPDATE, pac.getInt("progress"));
		for (Mob mob : matching.getNPC()) {
			// The fire must stand exactly one tile east of the player, and only one such fire is
			// allowed.
			if (mob.c == '火' && mob.getPos().equals(player.pc.moving.getPosition().getMoved(Vector.EAST))) {
				fires++;
			}
		}
		Assert.assertEquals(1, fires);

		matching.warp(player.pc, npcB.getPos().getX() + 0.5, npcB.getPos().getY() + 1.5);
		// Command 6 at Ｂ completes QUEST_SECOND, after which the next STATUS shows the new item in
		// item0.
		action(player, npcB, 6);
		pac = receive(player.conn, Type.QUEST);
		Assert.assertEquals(QuestFactory.QUEST_SECOND, pac.getInt("questId"));
		Assert.assertEquals(QuestPacket.COMPLETE, pac.getInt("progress"));
		Assert.assertEquals("鍵", receive(player.conn, Type.STATUS).getString("item0", "name"));
		leave(player);
	}

	/**
	 * 鍵が無いと開かず、鍵があると開いて通れ、5秒で閉じる.
	 */
	@Test
	public void testDoor() throws Exception {
		Player player = enter();
		Mob door = null;
		for (Mob mob : matching.getNPC()) {
			// Of the two doors, the one with the smallest x is picked.
			if (mob.c == '扉' && (door == null || mob.getPos().getX() < door.getPos().getX())) {
				door = mob;
			}
		}
		matching.warp(player.pc, door.getPos().getX() + 1.5, door.getPos().getY() + 0.5);
		// Without a key, action 0 returns a locked message and moving west stays blocked one tile
		// east of the door.
		action(player, door, 0);
		Assert.assertEquals("鍵がかかっている。", receive(player.conn, Type.MESSAGE).getString("MESSAGE"));
		player.conn.send(PacketFactory.createMovePacket(Vector.WEST));
		Assert.assertEquals(door.getPos().getX() + 1, tickX(player));

		player.pc.addItem(ItemFactory.createKey());
		// With a key added directly, action 1 opens the door; its visual type is polled up to 20
		// times at 50 ms, about 1 second.
		action(player, door, 1);
		for (int i = 0; i < 20 && door.vis.getVtype() != MobFactory.VISUAL_DOOR_OPEN; i++) {
			Thread.sleep(50);
		}
		Assert.assertEquals(MobFactory.VISUAL_DOOR_OPEN, door.vis.getVtype());
		player.conn.send(PacketFactory.createMovePacket(Vector.WEST));
		// An open door must let the player reach the door's x or further west.
		Assert.assertTrue(tickX(player) <= door.getPos().getX());
		player.conn.send(PacketFactory.createMovePacket(Vector.ZERO));

		// The door should close 5 seconds after opening; two more timer intervals give the server
		// time to apply it.
		Thread.sleep(5000 + MatchingServer.AI_INTERVAL * 2);
		Assert.assertEquals(MobFactory.VISUAL_DOOR_CLOSE, door.vis.getVtype());
		// After closing, the door blocks again, so the player is put back east of it and must stay
		// at door x + 1.
		matching.warp(player.pc, door.getPos().getX() + 1.5, door.getPos().getY() + 0.5);
		player.conn.send(PacketFactory.createMovePacket(Vector.WEST));
		Assert.assertEquals(door.getPos().getX() + 1, tickX(player));
		leave(player);
	}

	/**
	 * ログパケットは ; で区切った一つずつがログに出る.
	 */
	@Test
	public void testLog() throws Exception {
		// The appender runs on server threads, so the list is synchronized.
		final List<String> lines = Collections.synchronizedList(new LinkedList<String>());
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				lines.add(event.getRenderedMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getLogger(MatchingServer.class).addAppender(appender);
		Player player = enter();
		// The payload has two values and empty parts between and after them; each non-empty part
		// is logged as time:<id>/<value>.
		player.conn.send(PacketFactory.createLogPacket("10;;20;"));
		String prefix = "time:" + player.pc.getId() + "/";
		// Polls up to 5 seconds for the last value to be logged.
		for (int i = 0; i < 100 && !lines.contains(prefix + "20"); i++) {
			Thread.sleep(50);
		}
		// The appender is removed before the asserts, so a failing assert does not leave it on the
		// shared logger.
		Logger.getLogger(MatchingServer.class).removeAppender(appender);
		Assert.assertTrue(lines.contains(prefix + "10"));
		Assert.assertTrue(lines.contains(prefix + "20"));
		// The empty parts must not produce a line with nothing after the slash.
		Assert.assertFalse(lines.contains(prefix));
		leave(player);
	}

	/**
	 * ログアウトしたキャラクタはエリアから出て、他のプレイヤーの更新から消える.
	 */
	@Test
	public void testLogout() throws Exception {
		Player stay = enter();
		Player leaving = enter();
		// The two players are warped next to each other so each appears in the other's updates.
		matching.warp(stay.pc, 60.5, 80.5);
		matching.warp(leaving.pc, 61.5, 80.5);
		List<Mob> listUpdate = new LinkedList<Mob>();
		List<Mob> listDelete = new LinkedList<Mob>();
		// Waits until the staying player sees the other, so the later deletion is known to come
		// from the logout.
		do {
			receiveUpdate(stay.conn, listUpdate, listDelete);
		} while (find(listUpdate, leaving.pc.getId()) == null);

		leave(leaving);
		// Reads updates until one carries a deletion, which must be the logged-out character.
		do {
			receiveUpdate(stay.conn, listUpdate, listDelete);
		} while (listDelete.isEmpty());
		Assert.assertNotNull(find(listDelete, leaving.pc.getId()));
		// The logged-out character must also be gone from the server's player list.
		Assert.assertNull(matching.getPC(leaving.pc.getId()));
		leave(stay);
	}
}
