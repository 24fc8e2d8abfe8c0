/*
 * Wanders on the four compass axes. When idle at its target, it counts down wait, then picks a new
 * target up to 4 steps away in the direction with the longest clear run and walks there through
 * MovingVector.move. The step vector comes from the offset to nextPos rather than from the stored
 * vector. A blocked walk resets the target to the current position and restarts the pause.
 */
package jp.quadevex.mmosf.server.object;

import java.util.Random;

import jp.quadevex.mmosf.server.Perception;

public class MovingRnd extends MovingVector {
    /**
     * -1 means no pause is pending, so the next idle tick picks a target; 4 to 7 is a fresh pause.
     */
    private int wait = -1;

    protected Position nextPos = null;

    /**
     * One Random shared by all instances, created on first use with the current time as seed.
     */
    private static Random rd = null;

    public MovingRnd(Position pos) {
        super(pos);
        this.moveType = Moving.MOVE_RND;
        speed = 1;
    }

    /**
     * 東西南北いずれかの方向ベクトルを取得する。
     * @param direction 東西南北を示す定数。順に北から時計回りになっている。
     * @return 対応するベクトル。
     */
    Vector getVector(int direction) {
        switch (direction) {
        case 0:
            return Vector.NORTH;
        case 1:
            return Vector.EAST;
        case 2:
            return Vector.SOUTH;
        case 3:
            return Vector.WEST;
        }
        return Vector.ZERO;
    }

    /**
     * 暫定処理。
     * 次に動き出す位置まで動いているかチェックする。
     * @param nowPos
     * @return
     */
    private boolean isMovePosition(Position nowPos) {
        if (nowPos.equals(nextPos)) {
            return false;
        }
        return true;
    }

    protected Vector getVector(Position nowPos) {
        if (isMovePosition(nowPos)) {
            return nowPos.getVector(nextPos, getSpeed());
        }
        return Vector.ZERO;
    }

    /**
     * 全方向ランダムに移動させる。
     * @return
     */
    Vector getRndMoveVector(Perception prc) {
        // Example: starting at 2 (south) with south clear for 2 steps, west for 0 and north for 4,
        // the loop stops at north and returns NORTH scaled by 4. With no full run, the first
        // direction with the longest run wins, since ties do not replace it.
        int direction = getRd().nextInt(4);
        
        Vector vec;
        int length = 4;
        int secondDirection = -1;
        int secondLength = -1;
        
        for (int j = 0; j < 4; j++) {
            vec = getVector(direction);
            int count = isEnableDirection(vec, length, prc);
            if (count == length) {
                secondLength = count;
                secondDirection = direction;
                break;
            } else {
                if (count > secondLength) {   //移動距離が過去より
                    secondLength = count;
                    secondDirection = direction;
                }
            }
            direction = (direction + 1)%4;
        }
        if (secondLength <= 0) {
            Mob.log.error("mob can't move, mob in box.");
            vec = Vector.ZERO;
        } else {
            vec = new Vector(getVector(secondDirection), secondLength);
        }

        return vec;
    }

    public void move(Perception prc) {

        synchronized (this) {
            if (nextPos == null || nextPos.equals(getPosition())) {
                // With wait 5 on arrival, the mob idles six ticks counting down to -1 and picks a
                // new target on the seventh.
                if (wait == -1) {
                    Vector vec = getRndMoveVector(prc);
                    nextPos = getPosition().getMoved(vec);
                    setDirection(vec.getDirection());
                    wait = 4 + getRd().nextInt(4);
                } else {
                    wait--;
                }
            } else {
                Position old = getPosition();
                super.move(prc);
                // An unchanged position means the first step was refused, so the target collapses
                // to here and a new pause starts.
                if (old.equals(getPosition())) {
                    nextPos = getPosition();// ぶつかったので止める。
                    wait = 4 + getRd().nextInt(4);
                }
            }
        }
    }

    protected void moveRnd(Perception prc) {
        Vector vec = getRndMoveVector(prc);
        nextPos = getPosition().getMoved(vec);
    }

    /**
     * Returns how many consecutive steps of vec from the current position Perception allows,
     * capped at length; for example, two allowed steps followed by a refusal give 2.
     */
    int isEnableDirection(Vector vec, int length, Perception prc) {
        MoveObject mo = new MoveObject(getPosition(), vec);
        int i = 0;
        for (i = 1; i <= length; i++) {
            if (!prc.isEnableMove(mo)) {
                return i - 1;
            }
            mo.moveNewPosition();
        }
        return length;
    }

    public Random getRd() {
        if (rd == null) {
            rd = new Random(System.currentTimeMillis());
        }
        return rd;
    }

    public Vector getVector() {
        if (nextPos == null) {
            return Vector.ZERO;
        }
        return getPosition().getVector(nextPos, getSpeed());
    }

    public Moving duplicate() {
        MovingRnd mr = new MovingRnd(getPosition());
        mr.setColType(getColType());
        mr.setDirection(getDirection());
        mr.setVector(getVector());
        mr.setSpeed(getSpeed());
        mr.nextPos = nextPos;
        return mr;
    }
}
