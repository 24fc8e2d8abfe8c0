/*
 * Holds a point as double coordinates plus a zone ID, a shard ID and a validity flag, and offers
 * in-place and copying moves, vector math and two text formats. The no-argument constructor leaves
 * the point invalid, while set, the coordinate constructors, valueOf and valueOf2 mark it valid.
 * Most coordinate reads and arithmetic call checkValid first, which throws a RuntimeException
 * while the point is invalid. The getters and equals see coordinates truncated to int, but the
 * arithmetic and toString2 keep the doubles.
 */
package jp.quadevex.mmosf.server.object;

/**
 *  プレイヤーやモンスターの位置を表すオブジェクト。
 *
 */
public class Position {
    /** X座標 */
    private double x;
    /** Y座標 */
    private double y;
    /** Z座標 */
    private double z;
    /** ゾーンID */
    public int zoneID;
    /** シャードID */
    public int shardID;

    /**
     * Read by checkValid, equals and toString; only setValid changes it.
     */
    private boolean isValid;

    /**
     * Positionインスタンス生成
     */
    public Position() {
        setValid(false);
    }
    /**
     * Positionインスタンス生成。(コピー)
     * @param pos
     */
    public Position(Position pos) {
        // The zone and shard IDs are copied too, and the copy is always marked valid, whatever the
        // source's flag.
        x = pos.x;
        y = pos.y;
        z = pos.z;
        zoneID  = pos.zoneID;
        shardID = pos.shardID;
        setValid(true);
    }

    /**
     * zoneID and shardID stay at 0 here.
     */
    public Position(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        setValid(true);
    }

    public void move(Vector v) {
        checkValid();
        x += v.x;
        y += v.y;
        z += v.z;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Coordinates are compared through the int getters, so x of 1.2 and 1.9 count as equal.
        // zoneID and shardID are not compared, and an invalid position equals only itself.
        if (obj instanceof Position) {
            if (! isValid) {
                return false;
            }
            Position pos = (Position)obj;
            if (! pos.isValid) {
                return false;
            }
            if (getX() == pos.getX()
                    && getY() == pos.getY()
                    && getZ() == pos.getZ()) {
                return true;
            }
            return false;
        }
        return false;
    }
    @Override
    public String toString() {
        if (! isValid) {
            return "not initialize.";
        }
        return new StringBuilder().append("x=").append(getX()).
        append(",y=").append(getY()).
        append(",z=").append(getZ()).
        append(",zone=").append(zoneID).
        append(",shard=").append(shardID).toString();
    }

    /**
     * vだけ移動した新しい位置。この位置は変わらない。
     */
    public Position getMoved(Vector v) {
        Position pos = new Position(this);
        pos.move(v);
        return pos;
    }

    /**
     * この位置からpの座標を減算した新しい位置。
     */
    public Position getSubtracted(Position p) {
        Position pos = new Position(this);
        pos.subtract(p);
        return pos;
    }

    /**
     * この位置からnextへのベクトル。
     */
    public Vector getVector(Position next) {
        checkValid();
        return new Vector(next.x - x, next.y - y, next.z - z);
    }

    /**
     * この位置からpの座標を減算する。
     * @param p 減算する位置
     */
    public void subtract(Position p) {
        checkValid();
        p.checkValid();
        x -= p.x;
        y -= p.y;
        z -= p.z;
    }

    public int getX() {
        checkValid();
        return (int)x;
    }
    public int getY() {
        checkValid();
        return (int)y;
    }
    public int getZ() {
        checkValid();
        return (int)z;
    }
    /**
     * Only the coordinates change here; zoneID and shardID keep their values.
     */
    public void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
        setValid(true);
    }

    /**
     * Copies the coordinates only; zoneID and shardID keep their values, and pos's own flag is not
     * checked.
     */
    public void set(Position pos) {
        x = pos.x;
        y = pos.y;
        z = pos.z;
        setValid(true);
    }

    /**
     * 位置を移動させる。
     * 目的地へ、1度に進む距離の単位は、speedとして渡される。
     * @param next 目的地
     * @param speed 速さ
     */
    public void move(Position next, int speed) {
        checkValid();
        Position nP = new Position(next);
        nP.subtract(this);
        double value = speed;
        // The length uses only the int-truncated X and Y differences, while Z is scaled by the
        // same factor. From (0,0,0) toward (3,4,0) with speed 1, the factor a is 0.2 and the point
        // moves to (0.6,0.8,0). With speed 10 it lands on (6,8,0), past the target.
        double length = Math.sqrt(Math.pow(nP.getX(), 2) + Math.pow(nP.getY(), 2));
        // When both truncated X and Y differences are zero, the point stays where it is.
        if (length == 0) {
            return ;
        }
        double a = value / length;
        x += nP.x * a;
        y += nP.y * a;
        z += nP.z * a;
    }

    public Vector getVector(Position next, double speed) {
        checkValid();
        double x = next.x - this.x;
        double y = next.y - this.y;
        double z = next.z - this.z;
        // The length is planar here as well, and each scaled component is truncated toward zero.
        // From (0,0,0) to (3,4,0) at speed 2, the factor a is 0.4 and (1.2,1.6,0) becomes (1,1,0).
        double length = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        if (length == 0) {
            return Vector.ZERO;
        }
        double a = speed / length;
        Vector vec = new Vector();
        vec.x = (int)(x * a);
        vec.y = (int)(y * a);
        vec.z = (int)(z * a);
        return vec;
    }

    /**
     * toString()の形式を読み込む。未初期化の形式は未初期化の位置になる。
     */
    public static Position valueOf(String string) {
        Position pos = new Position();
        // The "not initialize." text from toString has no '=', so it yields an invalid position.
        if (string.indexOf('=') == -1) {
            return pos;
        }
        // Parses parts such as "x=1,y=2,z=3,zone=4,shard=5". Unknown names are ignored and missing
        // ones stay 0. A part without '=' throws ArrayIndexOutOfBoundsException, and a non-integer
        // value throws NumberFormatException.
        for (String part : string.split(",")) {
            String[] pair = part.split("=");
            String name = pair[0].trim();
            int value = Integer.parseInt(pair[1].trim());
            if (name.equals("x")) {
                pos.x = value;
            } else if (name.equals("y")) {
                pos.y = value;
            } else if (name.equals("z")) {
                pos.z = value;
            } else if (name.equals("zone")) {
                pos.zoneID = value;
            } else if (name.equals("shard")) {
                pos.shardID = value;
            }
        }
        pos.setValid(true);
        return pos;
    }

    /**
     * 名前なしの"x,y,z,zone,shard"の形式。座標は小数のまま。
     */
    public String toString2() {
        // The validity flag is not checked, so an invalid position prints its zero fields.
        return new StringBuilder().append(x).append(",").append(y).append(",").append(z).
        append(",").append(zoneID).append(",").append(shardID).toString();
    }

    /**
     * toString2()の形式を読み込む。
     */
    public static Position valueOf2(String string) {
        // Fewer than five comma-separated parts throws ArrayIndexOutOfBoundsException, and
        // anything past the fifth is ignored.
        String[] split = string.split(",");
        Position pos = new Position(Double.parseDouble(split[0]), Double.parseDouble(split[1]),
                Double.parseDouble(split[2]));
        pos.zoneID = Integer.parseInt(split[3]);
        pos.shardID = Integer.parseInt(split[4]);
        return pos;
    }

    public boolean isValid() {
        return isValid;
    }
    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    private void checkValid() {
        if (isValid) {
            return ;
        }
        throw new RuntimeException("Not Initialize.");
    }

}
