/*
 * Exercises three client pieces without a server. main must open the frame with three tabs, the
 * command menu must enable buttons by reach and survive being rebuilt, and an animated model must
 * resume a motion after it is stopped.
 */
package jp.quadevex.mmosf.client.sample.jme;

import java.awt.Frame;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;

import com.jme.math.Vector3f;
import com.jme.scene.TriMesh;
import com.jme.scene.shape.Box;
import com.jmex.model.animation.KeyframeController;

import jp.quadevex.mmosf.server.object.action.ActionElement;

import org.junit.Assert;
import org.junit.Test;

/**
 * SampleClientFrame自身のmain. 画面 (Xvfb) とLWJGLのネイティブライブラリが必要.
 */
public class TestSampleClientFrame {

	/**
	 * 接続せずに画面とタブが開く.
	 */
	@Test
	public void testMain() throws Exception {
		SampleClientFrame.main(new String[0]);
		SampleClientFrame frame = null;
		// Takes the last showing SampleClientFrame among all frames, since main is void and cannot
		// hand back the frame it creates.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof SampleClientFrame && f.isShowing()) {
				frame = (SampleClientFrame) f;
			}
		}
		Assert.assertNotNull(frame);
		Assert.assertTrue(frame.viewPanel.comp.isShowing());
		Assert.assertEquals(3, frame.tabPane.getTabCount());
		frame.dispose();
	}

	/**
	 * 遠すぎて押せないボタンも並んだまま残り、作り直したメニューのボタンは一度押すと一度だけ動く.
	 */
	@Test
	public void testMenuPanel() throws Exception {
		// A one-element array lets the anonymous subclass count clicks, because a captured local
		// variable must be effectively final.
		final int[] count = new int[1];
		JMenuPanel panel = new JMenuPanel() {
			private static final long serialVersionUID = 1L;

			protected void onButton(ActionElement act) {
				count[0]++;
			}
		};
		List<ActionElement> list = Arrays.asList(new ActionElement(0, "切る", 1.5f), new ActionElement(1, "話す", 3.0f));
		// A distance of 2 is beyond the 1.5 reach of 切る, so its button is disabled, while the 3.0
		// reach of 話す covers it.
		panel.setDistance(2);
		panel.setButton(list);
		// Setting the same list twice checks that rebuilding does not pile up listeners: a single
		// click must count exactly once.
		panel.setButton(list);
		Assert.assertFalse(panel.listComponent.get(0).isEnabled());
		JButton button = panel.listComponent.get(1);
		Assert.assertEquals("話す", button.getText());
		button.doClick();
		Assert.assertEquals(1, count[0]);
	}

	/**
	 * 止めた後に同じモーションを選ぶと、そのモーションに戻る.
	 */
	@Test
	public void testMotionAfterStop() throws Exception {
		TriMesh mesh = new Box("mesh", new Vector3f(), 1, 1, 1);
		KeyframeController controller = new KeyframeController();
		controller.setMorphingMesh(mesh);
		controller.setKeyframe(0, mesh);
		controller.setKeyframe(40, mesh);
		mesh.addController(controller);
		AnimationModelObject model = new AnimationModelObject();
		model.mesh = mesh;
		model.setMotionFrame(1, 30, 39, 10);
		Assert.assertTrue(model.setMotion(1));
		model.stopAnimation();
		// Choosing motion 1 again after stopAnimation must succeed and restore the speed of 10
		// given as its last argument.
		Assert.assertTrue(model.setMotion(1));
		Assert.assertEquals(10, controller.getSpeed(), 0);
	}
}
