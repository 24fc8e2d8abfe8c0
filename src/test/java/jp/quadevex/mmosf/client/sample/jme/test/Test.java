/*
 * Checks that QuarterViewPanel's getCameraRect yields a 4:3 (640:480) width-to-height ratio
 * whatever the drawing size passed in.
 */
package jp.quadevex.mmosf.client.sample.jme.test;

import com.jme.math.Vector2f;

import jp.quadevex.mmosf.client.sample.jme.QuarterViewPanel;

import junit.framework.Assert;

public class Test {
	/**
	 * Subclass whose override only forwards to the parent's getCameraRect so the test can call it.
	 */
	private class TestPanel extends QuarterViewPanel {
		private static final long serialVersionUID = 1L;
		@Override
		public Vector2f getCameraRect(float drawSizeX, float drawSizeY) {
			return super.getCameraRect(drawSizeX, drawSizeY);
		}

	}

	@org.junit.Test
	public void testAspect() {
		TestPanel p = new TestPanel();
		// A very wide area (6.4:1) must still give a 4:3 rectangle.
		Vector2f v = p.getCameraRect(640,100);
		// The floats are boxed, so they must match exactly, with no tolerance.
		Assert.assertEquals("", v.x/v.y, 640F/480F);

		Vector2f v1 = p.getCameraRect(640,480);
		Assert.assertEquals("", v1.x/v1.y, 640F/480F);

		// 720x480 is 3:2, yet the expected ratio stays 4:3.
		Vector2f v2 = p.getCameraRect(720,480);
		Assert.assertEquals("", v2.x/v2.y, 640F/480F);

	}
}
