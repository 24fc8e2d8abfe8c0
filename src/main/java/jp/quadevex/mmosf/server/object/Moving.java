/*
 * Holds the state every movement strategy shares: position, facing direction, speed, move type,
 * collision mode and two timestamps. Subclasses decide the vector, the per-tick move, the
 * MoveObject used for probing and how to duplicate themselves. Collision and move checks compare
 * positions with equals and leave the rest to Perception. toString and toString2 write the
 * labelled and the positional text forms that MovingVector.valueOf and valueOf2 read back.
 */
package jp.quadevex.mmosf.server.object;

import jp.quadevex.mmosf.server.Perception;

/**
 * 移動処理抽象クラス。
 *
 */
public abstract class Moving {
	/**
	 * Labels written by toString and matched, ignoring case, by MovingVector.valueOf.
	 */
	protected static final String SPEED = "speed";
	protected static final String DIRECTION = "direction";
	protected static final String VECTOR = "vector";
	protected static final String POSITION = "position";

	/**
	 * 衝突判定しない。
	 */
	public static final int COL_NO = 0;
	
	/**
	 * 全ての物体と判定する。
	 */
	public static final int COL_ALL = 1;

	/**
	 * PCとのみ判定する。
	 */
	public static final int COL_PC = 2;
	
	/**
	 * NPCとのみ判定する。
	 */
	public static final int COL_NPC = 3;
	
	
	/**
	 * ランダム移動。
	 */
	public static final int MOVE_RND = 2;
	
	/**
	 * vector指定移動。
	 */
	public static final int MOVE_VECTOR = 1;
	
	/**
	 * 移動無し。
	 */
	public static final int MOVE_NO = 0;
	
	protected int moveType;
	
	protected double speed;
	
	private Position pos;
	
	private Vector direction;
	
	/**
	 * updateTime shifts nowTime into lastTime, so their difference is the span between the last
	 * two calls; MovingVector scales its step by it.
	 */
	protected long nowTime;
	protected long lastTime;
	
	private int colType = COL_ALL;

	/**
	 * コンストラクタ。
	 * @param pos 座標。
	 */
	Moving(Position pos) {
		this.pos = pos;
		// Facing starts east until a non-zero direction is set.
		this.direction = Vector.EAST;
	}
	
	public boolean isMoveType(int moveType) {
		if (this.moveType == moveType) {
			return true;
		}
		return false;
	}
	
	/**
	 * 移動オブジェクトを作成。
	 * @return 移動オブジェクト。
	 */
	public abstract MoveObject createMoveObject();
	
	/**
	 * 適当にコリジョン判定し、移動する。
	 * @param prc
	 */
	public abstract void move(Perception prc);
	
	
	
	/**
	 * @return 速度取得。
	 */
	public double getSpeed() {
		return speed;
	}
	
	/**
	 * 移動ベクトル取得。
	 * @return 移動ベクトル。
	 */
	public abstract Vector getVector();
	
	
	/**
	 * 座標取得。
	 * @return 座標。
	 */
	public Position getPosition() {
		return pos;
	}
	
	/**
	 * 座標設定。
	 * @param pos
	 */
	public void setPosition(Position pos) {
		this.pos = pos;
	}
	
	public void setColType(int colType) {
		this.colType = colType;
	}
	
	public int getColType() {
		return colType;
	}
	
	public boolean isColType(int colType) {
		if (this.colType == colType) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only COL_NO disables the check; every other mode, including COL_PC and COL_NPC, is a plain
	 * test of whether mo's next position lands on this object's position.
	 */
	public boolean isCollision(MoveObject mo) {
		if (isColType(Moving.COL_NO)) {
			return false;
		}
		return getPosition().equals(mo.getNextPos());
	}

	
	/**
	 * A zero vector is never a move; a step ending on this object's own current position is
	 * allowed without asking Perception; anything else is decided by prc.
	 */
	public boolean isEnableMove(MoveObject mo, Perception prc) {
		if (mo.getVec().isZero()) {
			return false;
		}
		if (getPosition().equals(mo.getNextPos())) {
			return true;
		}
		
		if (prc.isEnableMove(mo)) {
			return true;
		} else {
			return false;
		}	
	}

	/**
	 * 向き設定。
	 * ゼロベクトルの場合は変更しない。
	 * @param direction 向き。
	 */
	public void setDirection(Vector direction) {
		if (direction.isZero()) {
			return;	
		}
		this.direction = direction;
	}

	/**
	 * 向き取得。
	 * @return 向き。
	 */
	public Vector getDirection() {
		return direction;
	}
	
	public abstract Moving duplicate();
	
	/* (非 Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(POSITION);
		sb.append("{");
		sb.append(getPosition().toString());
		sb.append("};");

		sb.append(VECTOR);
		sb.append("{");
		sb.append(getVector().toString());
		sb.append("};");
		
		sb.append(DIRECTION);
		sb.append("{");
		sb.append(getDirection().toString());
		sb.append("};");
		
		sb.append(SPEED);
		sb.append("{");
		sb.append(Double.toString(getSpeed()));
		sb.append("}");

		return sb.toString();
	}
	
	/**
	 * Unlabelled form position;vector;direction;speed, read back by valueOf2 by field order.
	 */
	public String toString2() {
		StringBuffer sb = new StringBuffer();

		sb.append(getPosition().toString2());
		sb.append(";");

		sb.append(getVector().toString2());
		sb.append(";");
		
		sb.append(getDirection().toString2());
		sb.append(";");
		
		sb.append(Double.toString(getSpeed()));

		return sb.toString();
	}

    public void updateTime(long time) {
        lastTime = nowTime;
        nowTime = time;
    }
}
