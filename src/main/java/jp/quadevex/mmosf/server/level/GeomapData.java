/*
 * Builds a fixed 100 by 100 grid filled with the floor character and decides whether a move
 * object's next position stays inside it. There are no walls, so the bounds check is the only rule
 * a move must pass.
 */
package jp.quadevex.mmosf.server.level;

import java.util.Arrays;

import jp.quadevex.mmosf.server.MatchingServer;
import jp.quadevex.mmosf.server.object.MoveObject;
import jp.quadevex.mmosf.server.object.Position;

/**
 * ゾーンの地形データ。
 * 固定の大きさの床だけのマップで、マップの外への移動はできない。
 */
public class GeomapData {
	/** 床の文字。モブの文字と同じ全角。 */
	private static final char FLOOR = '・';

	private static final int WIDTH = 100;
	private static final int HEIGHT = 100;

	/** 地形 map[y][x] */
	public char[][] map;

	public GeomapData() {
		map = new char[HEIGHT][WIDTH];
		for (char[] line : map) {
			Arrays.fill(line, FLOOR);
		}
	}

	public int getMapWidth() {
		return WIDTH;
	}

	public int getMapHeight() {
		return HEIGHT;
	}

	/**
	 * 移動先がマップの中ならtrue。
	 */
	public boolean isEnableMove(MatchingServer ms, MoveObject mo) {
		Position next = mo.getNextPos();
		// Both bounds are half-open: with WIDTH 100, x from 0 through 99 passes, while x = 100 or
		// x = -1 fails.
		return next.getX() >= 0 && next.getX() < WIDTH
			&& next.getY() >= 0 && next.getY() < HEIGHT;
	}
}
