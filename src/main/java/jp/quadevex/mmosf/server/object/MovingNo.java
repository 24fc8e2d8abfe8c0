/*
 * Movement strategy for objects that never move: speed is 0, the vector is always zero and move
 * does nothing, so duplicates keep only position, collision mode and facing.
 */
package jp.quadevex.mmosf.server.object;

import jp.quadevex.mmosf.server.Perception;

public class MovingNo extends Moving {

	public MovingNo(Position pos) {
		super(pos);
		speed = 0;
		moveType = Moving.MOVE_NO;
	}

	public MoveObject createMoveObject() {
		return new MoveObject(getPosition(), Vector.ZERO);
	}

	public void move(Perception prc) {
	}

    /**
     * @return ベクトル。
     */
	public Vector getVector() {
		return Vector.ZERO;
	}

	public Moving duplicate() {
		MovingNo dup = new MovingNo(getPosition());
		dup.setColType(getColType());
		dup.setDirection(getDirection());
		return dup;
	}
}
