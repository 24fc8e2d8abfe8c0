package jp.quadevex.mmosf.client.sample.jme;

import java.awt.Frame;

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
}
