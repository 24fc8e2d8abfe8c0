/*
 * Drives the Swing sample client end to end against the test login and game servers. It covers
 * login validation, the text map, arrow-key movement, nearby chat, a receive loop with no
 * connection, and logout. Game tests open a frame connected to port 2000, run its blocking receive
 * loop on a separate thread, and poll the matching server until the character appears. Updates
 * arrive asynchronously, so checks poll labels and server state. Tests that open a client send
 * /camp at the end, which lets the loop thread finish.
 */
package jp.quadevex.mmosf.client.sample;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.InetSocketAddress;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jp.quadevex.mmosf.server.loginserver.test.TestLoginServer;
import jp.quadevex.mmosf.server.object.Mob;
import jp.quadevex.mmosf.server.object.PlayerCharactor;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Swingクライアントのテスト. 画面が必要 (Xvfb).
 * サーバはTestLoginServerと同じく127.0.0.1の2001と2000で動かす.
 */
public class TestSampleClient3 {

	@BeforeClass
	public static void initServer() {
		TestLoginServer.initServer();
	}

	/** 接続したクライアントの画面とそのキャラクタ. */
	static class Client {
		SampleClientFrame frame;
		PlayerCharactor pc;
		Thread thread;
	}

	/**
	 * ゲームサーバに接続して受信を始める.
	 */
	protected Client open() throws Exception {
		final Client client = new Client();
		client.frame = new SampleClientFrame();
		// connect must return true before the frame is shown and the loop thread is started.
		Assert.assertTrue(client.frame.connect(new InetSocketAddress("127.0.0.1", 2000), "AAA"));
		client.frame.setVisible(true);
		// start blocks in the receive loop, so it runs on its own thread to keep the test in
		// control. close and testCamp later join this thread.
		client.thread = new Thread() {
			public void run() {
				client.frame.start();
			}
		};
		client.thread.start();
		// Polls up to 100 times 50 ms apart, about 5 seconds, until the server knows the character
		// by the ID the client received.
		for (int i = 0; i < 100 && client.pc == null; i++) {
			Thread.sleep(50);
			client.pc = TestLoginServer.matching.getPC(client.frame.process.charactorId);
		}
		Assert.assertNotNull(client.pc);
		return client;
	}

	protected void close(Client client) throws Exception {
		// Logging out with /camp is what lets start return, so the join then waits at most 5
		// seconds before the frame is disposed.
		enter(client, "/camp");
		client.thread.join(5000);
		client.frame.dispose();
	}

	protected void enter(Client client, String text) {
		client.frame.getInput().setText(text);
		client.frame.getInput().postActionEvent();
	}

	/** 入力欄のキーリスナーに矢印キーを押して、離す. */
	protected void key(Client client, int keyCode) throws InterruptedException {
		// The event goes straight to the listeners instead of through the event queue, so focus
		// does not matter. The 1500 ms hold gives the character time to step.
		KeyEvent e = new KeyEvent(client.frame.getInput(), KeyEvent.KEY_PRESSED, 0, 0, keyCode,
				KeyEvent.CHAR_UNDEFINED);
		for (KeyListener listener : client.frame.getInput().getKeyListeners()) {
			listener.keyPressed(e);
		}
		Thread.sleep(1500);
		for (KeyListener listener : client.frame.getInput().getKeyListeners()) {
			listener.keyReleased(e);
		}
	}

	/**
	 * Checks up to 100 times 50 ms apart. A null label text counts as not yet shown.
	 */
	protected static boolean waitText(JLabel label, String text) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (label.getText() != null && label.getText().contains(text)) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	protected static <C extends Component> C find(Container parent, Class<C> type, String text) {
		for (Component comp : parent.getComponents()) {
			// When text is given, the match is cast to JButton to compare its label, so a non-null
			// text needs type to be JButton or a subtype.
			if (type.isInstance(comp) && (text == null || text.equals(((JButton) comp).getText()))) {
				return (C) comp;
			}
			if (comp instanceof Container) {
				C found = find((Container) comp, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * 表示されたメッセージボックスの文言を返して閉じる.
	 */
	protected static String closeDialog() throws Exception {
		// Scans the windows for about 10 seconds. The first showing JDialog has its first JLabel
		// read and is disposed on the event thread. null means no dialog appeared.
		for (int i = 0; i < 200; i++) {
			for (final Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					String text = find((JDialog) window, JLabel.class, null).getText();
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							window.dispose();
						}
					});
					return text;
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	protected static void click(final JButton button) {
		// invokeLater returns at once, so a click that opens a modal dialog does not block the
		// test, which then reads the dialog with closeDialog.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/**
	 * 空のIDとパスワードは警告、違うパスワードはメッセージ、正しいアカウントで閉じる. キャンセルで終わる.
	 */
	@Test
	public void testLogin() throws Exception {
		SampleLoginFrame frame = new SampleLoginFrame("127.0.0.1", 2001);
		frame.setVisible(true);
		JButton login = find(frame.getContentPane(), JButton.class, "ログイン");
		JPasswordField password = find(frame.getContentPane(), JPasswordField.class, null);
		// The order checks each validation message in turn: first empty fields, then an ID with no
		// password, then a wrong password that reaches the server.
		click(login);
		Assert.assertEquals("IDを入力してください。", closeDialog());
		find(frame.getContentPane(), JTextField.class, null).setText("aaa");
		click(login);
		Assert.assertEquals("パスワードを入力してください。", closeDialog());
		password.setText("bbc");
		click(login);
		Assert.assertEquals("ID、パスワードが違います。", closeDialog());
		Assert.assertTrue(frame.isShowing());

		password.setText("bbb");
		click(login);
		Assert.assertTrue(frame.start());
		Assert.assertEquals(2000, frame.getConnectAddr().getPort());
		Assert.assertNotNull(frame.getConnectId());

		frame = new SampleLoginFrame("127.0.0.1", 2001);
		frame.setVisible(true);
		click(find(frame.getContentPane(), JButton.class, "キャンセル"));
		Assert.assertFalse(frame.start());
	}

	/**
	 * 地図には周りの20マスと、自分と見えている物の文字が並ぶ.
	 */
	@Test
	public void testMap() throws Exception {
		Client client = open();
		Mob npc = TestLoginServer.findNPC('Ａ');
		// Adding 1.5 puts the player in the next cell east of the NPC, so the map row shows the
		// NPC letter immediately followed by the player's character.
		TestLoginServer.matching.warp(client.pc, npc.getPos().getX() + 1.5, npc.getPos().getY() + 0.5);
		Assert.assertTrue(waitText(client.frame.getMap(), "Ａ" + client.pc.c));
		Assert.assertEquals(21, client.frame.getMap().getText().split("<br>").length);
		close(client);
	}

	/**
	 * 矢印キーを押すと動き出し、離すと止まる. 地図もついてくる (上端の近くでは自分の行が動く).
	 */
	@Test
	public void testMove() throws Exception {
		Client client = open();
		// The row y = 2 sits near the top edge, where the map moves the player's own row instead
		// of scrolling.
		TestLoginServer.matching.warp(client.pc, 80.5, 2.5);
		Assert.assertTrue(waitText(client.frame.getMap(), "・" + client.pc.c + "・"));
		String map = client.frame.getMap().getText();
		key(client, KeyEvent.VK_DOWN);
		Thread.sleep(1500);
		int y = client.pc.moving.getPosition().getY();
		Assert.assertTrue("y=" + y, y > 2);
		// After the key is released and 1300 ms more have passed, the row must be unchanged, which
		// shows that the movement stopped.
		Thread.sleep(1300);
		Assert.assertEquals(y, client.pc.moving.getPosition().getY());
		Assert.assertFalse(map.equals(client.frame.getMap().getText()));
		close(client);
	}

	/**
	 * 入力は say で送られ、自分と近くの別のクライアントの発言が表示される.
	 */
	@Test
	public void testChat() throws Exception {
		Client client = open();
		Client other = open();
		// Both players stand on the same row two cells apart, so each is near enough to see the
		// other's say messages.
		TestLoginServer.matching.warp(client.pc, 70.5, 20.5);
		TestLoginServer.matching.warp(other.pc, 72.5, 20.5);
		enter(client, "hello");
		Assert.assertTrue(waitText(client.frame.getMessage(), "(say)" + client.pc.c + ":hello"));
		enter(other, "hi");
		Assert.assertTrue(waitText(client.frame.getMessage(), "(say)" + other.pc.c + ":hi"));
		close(other);
		close(client);
	}

	/**
	 * 接続できていなければ受信のループはすぐに終わる.
	 */
	@Test
	public void testNoConnection() throws Exception {
		final SampleClientFrame frame = new SampleClientFrame();
		Thread thread = new Thread() {
			public void run() {
				frame.start();
			}
		};
		thread.start();
		thread.join(5000);
		Assert.assertFalse(thread.isAlive());
		frame.dispose();
	}

	/**
	 * /camp でログアウトし、受信のループが終わる.
	 */
	@Test
	public void testCamp() throws Exception {
		Client client = open();
		enter(client, "/camp");
		client.thread.join(5000);
		Assert.assertFalse(client.thread.isAlive());
		// After /camp the client reports logout and the matching server no longer lists the
		// character.
		Assert.assertTrue(client.frame.process.isLogout());
		Assert.assertNull(TestLoginServer.matching.getPC(client.pc.getId()));
		client.frame.dispose();
	}
}
