/*
 * Applies externally supplied movement input: setVector only caches the vector, and each move
 * copies the cache into the superclass before stepping, with every entry point synchronized. A
 * zero input that arrives before the current input has moved at least once is held in isStop and
 * applied after the next step, so a short press still moves one step.
 */
package jp.quadevex.mmosf.server.object;

import jp.quadevex.mmosf.admin.MobMonitor;
import jp.quadevex.mmosf.server.Perception;

public class MovingInputVector extends MovingVector {
	private Vector cacheVec;
	private boolean isMove = false;
	private boolean isStop = false;
	
	public MovingInputVector(Position pos) {
		super(pos);
		cacheVec = super.getVector();
	}
	
	protected synchronized void onMoved() {
		isMove = true;
		if (isStop) {
			isStop = false;
			cacheVec = Vector.ZERO;
			super.setVector(Vector.ZERO);
            MobMonitor.getMonitor().log("mob stop");
		}
	}
	
	protected synchronized void onStop() {
		isMove = true;
		if (isStop) {
			isStop = false;
			cacheVec = Vector.ZERO;
			super.setVector(Vector.ZERO);
		}
	}
	
	/**
	 * Example: setVector(EAST) then setVector(ZERO) before any move leaves cacheVec EAST and
	 * isStop true; the next move steps east, then onMoved zeroes both vectors.
	 */
	public synchronized void setVector(Vector vec) {
		if (vec.isZero()) {
			if (isMove) {
				super.setVector(vec);
				cacheVec = vec;
			} else {
				isStop = true;
			}
		} else {
			if (super.getVector().isZero()) {
				isMove = false;
			}
			// Newer input replaces a stop that is still waiting.
			isStop = false;
			cacheVec = vec;
		}
		normalize();
	}
	
	protected synchronized Vector getVector(Position nowPos) {
		return super.getVector(nowPos);
	}

	public synchronized void move(Perception prc) {
		super.setVector(cacheVec);
		super.move(prc);
	}
	
	public synchronized Moving duplicate() {
		MovingInputVector mv =  new MovingInputVector(getPosition());
		mv.setColType(getColType());
		mv.setDirection(getDirection());
		// Bypasses the overridden setVector so the copy's superclass vector matches exactly,
		// without the deferral logic.
		mv.setSuperClassVector(getSuperClassVector());
		mv.cacheVec = cacheVec;
		mv.isMove = isMove;
		mv.isStop = isStop;
        mv.nowTime = nowTime;
        mv.lastTime = lastTime;

		return mv;
	}
	
	private void setSuperClassVector(Vector vec) {
		super.setVector(vec);
	}
	
	private Vector getSuperClassVector() {
		return super.getVector();
	}
	
}
