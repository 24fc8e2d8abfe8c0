/*
 * Moves an object along a stored vector, scaled by elapsed time and speed. Each move splits the
 * tick's displacement into base-vector steps and checks every step with isEnableMove. It ends at
 * the target, before a step that would pass it, or at the first refused step, where the vector is
 * cleared and onStop runs. Subclasses hook onMoved and onStop and may override getVector(Position)
 * to aim elsewhere. valueOf and valueOf2 rebuild an instance from the two text forms of Moving.
 */
package jp.quadevex.mmosf.server.object;

import jp.quadevex.mmosf.server.Perception;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MovingVector extends Moving {
	
	private Log log= LogFactory.getLog(MovingVector.class);

	private Vector vec;
	
	public MovingVector(Position pos) {
		super(pos);
		this.speed = 2;
		this.moveType = MOVE_VECTOR;
		vec = new Vector();
	}
	

	/**
	 * 速度を設定する。
	 * @param speed 速度。
	 */
	public void setSpeed(double speed) {
		this.speed = speed;
	}
	
	
	public boolean isMoveType(int moveType) {
		if (this.moveType == moveType) {
			return true;
		}
		return false;
	}
	
	protected Vector getVector(Position nowPos) {
		if (!isMoveVector()) {
			return Vector.ZERO;
		}
        // Example: a span of 300 with speed 2 gives scale 300*2/600 = 1.0, so the stored vector is
        // used as is; the nowPos argument is ignored here.
        long span = nowTime - lastTime;
        double scale = span * getSpeed() / 600;
		Vector ret = new Vector(vec, scale);
		log.trace("vector = " + ret.toString());
		return ret;
	}
	
	private boolean isMoveVector() {
		if (vec.isZero()) {
			return false;
		}
		return true;
	}
	
	public MoveObject createMoveObject() {
		return new MoveObject(getPosition(), getVector(getPosition()));
	}

	public void move(Perception prc) {
		MoveObject mo1 = createMoveObject();
		MoveObject mo2;
		Vector vec;
		// Each iteration advances by this base vector; mo1's next position is the end point for
		// the tick.
		vec = mo1.getVec().getBaseVector();
		do {
			mo2 = new MoveObject(getPosition(),vec);
			if (isEnableMove(mo2, prc)) {
				// Stops short rather than step past the end point; nothing is cleared in this
				// case.
				if (isOver(getPosition(), mo1.getNextPos(), vec)) {
					return;
				} else {
					Position old = getPosition();
					move(mo2);
					if (!getPosition().equals(old)) {
						onMoved();
					}
				}
			} else {
				// A refused step, including one from a zero vector, clears the stored vector and
				// offsets the position through normalize before onStop runs.
				this.vec = Vector.ZERO;
				normalize();
				onStop();
				return;
			}
		} while(!getPosition().equals(mo1.getNextPos()));
	}
	

	protected void onStop() {
			
	}
	
	protected void onMoved() {
		
	}
	
	private boolean isOver(Position s, Position e, Vector step) {
		
		Vector p1 = s.getVector(e);
		
		// Per axis, a positive step overshoots when less than a step remains, for example step dX
		// 1 with 0.5 left; otherwise it overshoots when the remainder exceeds the step.
		if (step.getdX() > 0.0) {
			if (p1.getdX() < step.getdX()) {
				return true;
			}
		} else {
			if (p1.getdX() > step.getdX()) {
				return true;
			}
		}

		if (step.getdY() > 0.0) {
			if (p1.getdY() < step.getdY()) {
				return true;
			}
		} else {
			if (p1.getdY() > step.getdY()) {
				return true;
			}
		}

		if (step.getdZ() > 0.0) {
			if (p1.getdZ() < step.getdZ()) {
				return true;
			}
		} else {
			if (p1.getdZ() > step.getdZ()) {
				return true;
			}
		}		
		return false;
	}
	
    protected Vector getVectorPerFrame(Vector vec) {
    	return vec.getBaseVector();
    }

	public void setVector(Vector vec) {
		this.vec = vec;
		normalize();
	}
	
	public Vector getVector() {
		return vec;
	}

	private void move(MoveObject mo) {
		setPosition(mo.getNextPos());
		if (!mo.getVec().isZero()) {
			setDirection(mo.getVec().getDirection());
		}
	}

	public Moving duplicate() {
		MovingVector mv =  new MovingVector(getPosition());
		mv.setColType(getColType());
		mv.setDirection(getDirection());
		mv.setVector(getVector());
		mv.setSpeed(getSpeed());
        mv.nowTime = nowTime;
        mv.lastTime = lastTime;

		return mv;
	}
	
	/**
	 * Rebuilds the position with each coordinate 0.5 larger; setVector and a refused step both
	 * call it.
	 */
	protected void normalize() {
		Position pos = getPosition();
		setPosition(new Position(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5));
	}
	
	/**
	 * Parses the labelled toString form. Entries without braces or with unknown names are skipped,
	 * names ignore case, absent fields keep the defaults of a new instance, and a bad speed throws
	 * NumberFormatException.
	 */
	public static MovingVector valueOf(String string) {
		MovingVector mv = new MovingVector(new Position());
		if (string == null || string.length() == 0) {
			return mv;
		}
		String[] split = string.split(";");
		if (split == null || split.length == 0) {
			return mv;
		}
		for (int i = 0; i < split.length; i++) {
			
			if (split[i] == null || split[i].length() == 0) {
				continue;
			}
			int index1 = split[i].indexOf("{");
			
			if (index1 == -1) {
				continue;
			}
			
			int index2 = split[i].indexOf("}", index1);
			
			if (index2 == -1) {
				continue;
			}
			
			String name = split[i].substring(0, index1).trim();
			String value = split[i].substring(index1+1, index2).trim();
			if (name.equalsIgnoreCase(MovingVector.POSITION)) {
				mv.setPosition(Position.valueOf(value));
			} else if (name.equalsIgnoreCase(MovingVector.VECTOR)) {
				mv.setVector(Vector.valueOf(value));				
			} else if (name.equalsIgnoreCase(MovingVector.DIRECTION)) {
				mv.setDirection(Vector.valueOf(value));
			} else if (name.equalsIgnoreCase(MovingVector.SPEED)) {
				mv.setSpeed(Double.valueOf(value));
			}
		}
		return mv;
	}
	
	public static MovingVector valueOf2(String string) {
		MovingVector mv = new MovingVector(new Position());
		if (string == null || string.length() == 0) {
			return mv;
		}
		String[] split = string.split(";");
		if (split == null || split.length == 0) {
			return mv;
		}
		// Fields are taken by position; missing ones keep the defaults, and any beyond the fourth
		// are ignored.
		for (int i = 0; split != null && i < split.length; i++) {
			switch (i) {
			case 0:
				mv.setPosition(Position.valueOf2(split[i]));
				break;
			case 1:
				mv.setVector(Vector.valueOf2(split[i]));
				break;
			case 2:
				mv.setDirection(Vector.valueOf2(split[i]));
				break;
			case 3:
				mv.setSpeed(Double.valueOf(split[i]));
				break;
			default:
				break;
			}
		}
		return mv;
	}

}
