/*
 * Holds two Mob snapshots, a frame counter and a fixed two-frame move length.
 */
package jp.quadevex.mmosf.client.sample.jme;

import jp.quadevex.mmosf.server.object.Mob;

public class SmoothMove {
	protected Mob oldPos;
	protected Mob newPos;
	protected final int framePerMove = 2;
	protected int frame;
}
