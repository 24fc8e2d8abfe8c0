/*
 * Drives the jME sample client against the test servers through a single shared frame, with tests
 * run in name order. Each test builds on the state the previous one left behind: placement beside
 * NPCs, arrow-key movement from different focused components, clicking a model for commands,
 * collecting an item, a quest, chat, and sight changes. Closing the window comes last and must log
 * out and end the loop. test6Chat runs before test6Sight because 'C' sorts before 'S'.
 */
package jp.quadevex.mmosf.client.sample.jme;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.InetSocketAddress;

import javax.swing.JButton;
import javax.swing.JLabel;

import com.jme.math.Vector3f;
import com.jme.system.DisplaySystem;

import jp.quadevex.mmosf.server.loginserver.test.TestLoginServer;
import jp.quadevex.mmosf.server.object.Mob;
import jp.quadevex.mmosf.server.object.PlayerCharactor;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * jMEクライアントのテスト. 画面 (Xvfb) とLWJGLのネイティブライブラリが必要.
 * jMEの入力は一つのJVMで一度しか作れないので、一つの画面で番号の順に試し、最後に閉じる.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TestSampleClient4 {

	/**
	 * Shared by every test and created in initServer. test7Close disposes it, so any test sorted
	 * after it would find a closed frame.
	 */
	private static Client client;

	@BeforeClass
	public static void initServer() throws Exception {
		TestLoginServer.initServer();
		client = open();
	}

	/** 接続したクライアントの画面とそのキャラクタ. */
	static class Client {
		SampleClientFrame frame;
		PlayerCharactor pc;
		Thread thread;
	}

	protected static Client open() throws Exception {
		final Client client = new Client();
		client.frame = new SampleClientFrame();
		// A fixed 640 by 480 frame at the origin keeps screen coordinates predictable for the
		// click in test3Click.
		client.frame.setBounds(0, 0, 640, 480);
		Assert.assertTrue(client.frame.connect(new InetSocketAddress("127.0.0.1", 2000), "AAA"));
		client.frame.setVisible(true);
		client.thread = new Thread() {
			public void run() {
				client.frame.start();
			}
		};
		client.thread.start();
		// 画面の準備 (simpleSetup2) と最初の更新を待つ.
		for (int i = 0; i < 200 && (client.frame.getSelf() == null || client.frame.viewPanel.mapMobModel == null); i++) {
			Thread.sleep(50);
		}
		// If the wait timed out with getSelf still null, this line throws. Otherwise the
		// server-side character is looked up by the ID the client shows for itself.
		client.pc = TestLoginServer.matching.getPC(client.frame.getSelf().getId());
		return client;
	}

	/** 対象から(dx, dy)へ置き直し、画面の自分がそこへ移るのを待つ. */
	protected static void warp(Mob target, int dx, int dy) throws Exception {
		// Adding 0.5 places the player in the middle of the cell dx, dy away from the target: a
		// target at (10,10) with dx = 1 and dy = 0 gives (11.5, 10.5).
		TestLoginServer.matching.warp(client.pc, target.getPos().getX() + dx + 0.5, target.getPos().getY() + dy + 0.5);
		// Waits about 5 seconds for the client's own position to match the server's, then one more
		// second for models and menus to catch up.
		for (int i = 0; i < 100 && !client.pc.moving.getPosition().equals(client.frame.getSelf().getPos()); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(1000);
	}

	/** 対象の近くへ置き直してメニューを開く. */
	protected void select(Mob target) throws Exception {
		warp(target, 1, 0);
		// warp first leaves the player one cell east of the target, and then selectMob opens the
		// target's command menu.
		client.frame.selectMob(target);
	}

	/** 表示中で押せるボタンを待つ. */
	protected static JButton button(Container panel, String text) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			JButton button = find(panel, text);
			if (button != null) {
				return button;
			}
			Thread.sleep(50);
		}
		// Assert.fail throws, so the return after it is never reached.
		Assert.fail("no button " + text);
		return null;
	}

	protected static JButton find(Container parent, String text) {
		for (Component comp : parent.getComponents()) {
			// Only visible and enabled buttons count, so a disabled, out-of-reach command is not
			// returned and button keeps waiting.
			if (comp instanceof JButton && comp.isVisible() && comp.isEnabled()
					&& text.equals(((JButton) comp).getText())) {
				return (JButton) comp;
			}
			// A subtree that holds a match is searched twice, once to test and once to return, and
			// both searches give the same result.
			if (comp instanceof Container && find((Container) comp, text) != null) {
				return find((Container) comp, text);
			}
		}
		return null;
	}

	protected static boolean waitText(JLabel label, String text) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (label.getText().contains(text)) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** compのキーリスナーに矢印キーを押して離す. */
	protected void key(Component comp, int keyCode) throws InterruptedException {
		// Events go directly to comp's listeners. Holding for 1000 ms and then waiting 1300 ms
		// after release lets the character walk and stop before the caller checks its position.
		KeyEvent e = new KeyEvent(comp, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED);
		for (KeyListener listener : comp.getKeyListeners()) {
			listener.keyPressed(e);
		}
		Thread.sleep(1000);
		for (KeyListener listener : comp.getKeyListeners()) {
			listener.keyReleased(e);
		}
		Thread.sleep(1300);
	}

	/**
	 * 見えている物ごとにモデルが作られ、その位置に置かれる.
	 */
	@Test
	public void test1View() throws Exception {
		Mob npc = TestLoginServer.findNPC('Ａ');
		warp(npc, 1, 0);
		QuarterViewPanel view = client.frame.viewPanel;
		ModelObject model = null;
		for (int i = 0; i < 100 && model == null; i++) {
			Thread.sleep(50);
			model = view.mapMobModel.get(npc.getId());
		}
		Assert.assertNotNull(model);
		// mapSpatialMob links a mesh back to its mob, so the model's mesh must lead to a mob at
		// the NPC's position.
		Assert.assertEquals(npc.getPos(), view.mapSpatialMob.get(model.getMesh()).getPos());
		Vector3f v = model.getNodeTranslation().getLocalTranslation();
		// Map cells become world units scaled by 0.2 around the map center, with map y on the
		// world z axis. On a 100-wide map, x = 55 gives (55 - 50) * 0.2 = 1.0.
		Assert.assertEquals((npc.getPos().getX() - view.map.getMapWidth() / 2) * 0.2f, v.x, 1e-4);
		Assert.assertEquals((npc.getPos().getY() - view.map.getMapHeight() / 2) * 0.2f, v.z, 1e-4);
	}

	/**
	 * 画面、チャット欄、タブのどれにフォーカスがあっても矢印キーで動く.
	 */
	@Test
	public void test2Keys() throws Exception {
		// Starts from a known cell so that each key press can be checked against its direction,
		// whichever component receives it.
		TestLoginServer.matching.warp(client.pc, 60.5, 40.5);
		key(client.frame.viewPanel.comp, KeyEvent.VK_RIGHT);
		Assert.assertTrue(client.pc.moving.getPosition().getX() > 60);
		key(client.frame.chatInput, KeyEvent.VK_DOWN);
		Assert.assertTrue(client.pc.moving.getPosition().getY() > 40);
		int x = client.pc.moving.getPosition().getX();
		key(client.frame.tabPane, KeyEvent.VK_LEFT);
		Assert.assertTrue(client.pc.moving.getPosition().getX() < x);
		// After the three moves, the client's own position must agree with the server's.
		Assert.assertEquals(client.pc.moving.getPosition(), client.frame.getSelf().getPos());
	}

	/**
	 * 画面で物をクリックすると選ばれてコマンドが並び、コマンドを押すと返事がログに出る.
	 */
	@Test
	public void test3Click() throws Exception {
		Mob npc = TestLoginServer.findNPC('Ａ');
		// 自分のモデルと重ならないよう、話せる3マス先に立つ.
		warp(npc, 0, 3);
		QuarterViewPanel view = client.frame.viewPanel;
		// The model's world-bound center is projected to screen coordinates. The y value is
		// flipped with getHeight because the projection measures from the bottom while AWT
		// measures from the top.
		Vector3f center = view.mapMobModel.get(npc.getId()).getMesh().getWorldBound().getCenter();
		Vector3f screen = DisplaySystem.getDisplaySystem().getScreenCoordinates(center);
		view.mouseClicked(new MouseEvent(view.comp, MouseEvent.MOUSE_CLICKED, 0, 0,
				(int) screen.x, view.comp.getHeight() - (int) screen.y, 1, false));
		// button waits until the command appears enabled, which it does once the click has
		// selected the NPC.
		button(client.frame.menuPanel, "話す").doClick();
		Assert.assertEquals(npc.getId(), view.selectedMob.getId());
		Assert.assertTrue(waitText(client.frame.message, "私は冒険者に生きるための知恵を教えている。"));
	}

	/**
	 * 手に入れたアイテムが持ち物に並び、押すとそのコマンドが並ぶ.
	 */
	@Test
	public void test4Inventory() throws Exception {
		select(TestLoginServer.findNPC('木'));
		button(client.frame.menuPanel, "切る").doClick();
		button(client.frame.inventoryPanel, "薪").doClick();
		Assert.assertNotNull(button(client.frame.menuPanel, "火を付ける"));
		Assert.assertTrue(client.frame.message.getText().contains("薪を手に入れた。"));
	}

	/**
	 * 始めたクエストと終えたクエストがクエストのタブに並び、そのたびにシステムメッセージが出る.
	 */
	@Test
	public void test5Quest() throws Exception {
		select(TestLoginServer.findNPC('Ａ'));
		button(client.frame.menuPanel, "話す").doClick();
		button(client.frame.menuPanel, "訓練を受けたい").doClick();
		Assert.assertTrue(waitText(client.frame.questPanel.doingPanel.label, "冒険者の心得"));
		// The log text is escaped, so the quote before を appears as &quot;.
		Assert.assertTrue(client.frame.message.getText().contains("冒険者の心得&quot;を開始しました。"));

		select(TestLoginServer.findNPC('Ｂ'));
		button(client.frame.menuPanel, "話す").doClick();
		Assert.assertTrue(waitText(client.frame.questPanel.completedPanel.label, "冒険者の心得"));
		// Completion moves the quest, so it must leave the doing list when it shows up in the
		// completed list.
		Assert.assertFalse(client.frame.questPanel.doingPanel.label.getText().contains("冒険者の心得"));
		Assert.assertTrue(client.frame.message.getText().contains("冒険者の心得&quot;を完了しました。"));
	}

	@Test
	public void test6Chat() throws Exception {
		client.frame.chatInput.setText("hello");
		client.frame.chatInput.postActionEvent();
		Assert.assertTrue(waitText(client.frame.message, "(say)" + client.pc.c + ":hello"));
	}

	/**
	 * 歩き出した自分の新しい写しにはモデルが作られず、見えなくなった物のモデルは外される.
	 */
	@Test
	public void test6Sight() throws Exception {
		QuarterViewPanel view = client.frame.viewPanel;
		Mob npc = TestLoginServer.findNPC('Ａ');
		warp(npc, 1, 0);
		Assert.assertNotNull(view.mapMobModel.get(npc.getId()));
		key(view.comp, KeyEvent.VK_RIGHT);
		Assert.assertNull(view.mapMobModel.get(client.pc.getId()));
		// A point 40 cells east and 30 south of the NPC puts it out of sight, so the NPC's model
		// must be removed.
		warp(npc, 40, 30);
		Assert.assertNull(view.mapMobModel.get(npc.getId()));
	}

	/**
	 * 閉じるとログアウトが送られ、応答で画面が消える.
	 */
	@Test
	public void test7Close() throws Exception {
		// Dispatching WINDOW_CLOSING runs the frame's close handling as if the user had closed it.
		// The loop must end, the frame must be disposed, and the server must drop the character.
		client.frame.dispatchEvent(new WindowEvent(client.frame, WindowEvent.WINDOW_CLOSING));
		client.thread.join(5000);
		Assert.assertFalse(client.thread.isAlive());
		Assert.assertFalse(client.frame.isDisplayable());
		Assert.assertNull(TestLoginServer.matching.getPC(client.pc.getId()));
	}
}
