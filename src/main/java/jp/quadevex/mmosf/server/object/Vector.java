/*
 * Holds a three-component movement vector with preset directions, a sign-based direction and a
 * one-cell step scaled so that its largest component is 1. equals compares components exactly,
 * which is what lets computed directions match the presets. Two text forms round-trip: the named
 * form written by toString and read by valueOf, and the unnamed form written by toString2 and read
 * by valueOf2.
 */
package jp.quadevex.mmosf.server.object;

/**
 * 移動ベクトルを表すオブジェクト。
 * マップの行はyとともに増えるので、北は(0,-1,0)、南は(0,1,0)。
 */
public class Vector {
    public static final Vector ZERO = new Vector();
    public static final Vector NORTH = new Vector(0, -1, 0);
    public static final Vector SOUTH = new Vector(0, 1, 0);
    public static final Vector EAST = new Vector(1, 0, 0);
    public static final Vector WEST = new Vector(-1, 0, 0);
    /**
     * Diagonal presets have each component of size 1 rather than a length of 1, so getBaseVector
     * returns them unchanged: max is 1 and the scale is 1.
     */
    public static final Vector NORTH_EAST = new Vector(1, -1, 0);
    public static final Vector NORTH_WEST = new Vector(-1, -1, 0);
    public static final Vector SOUTH_EAST = new Vector(1, 1, 0);
    public static final Vector SOUTH_WEST = new Vector(-1, 1, 0);

    /** X成分 */
    public double x;
    /** Y成分 */
    public double y;
    /** Z成分 */
    public double z;

    /**
     * ゼロベクトルを生成する。
     */
    public Vector() {
    }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * vをscale倍したベクトルを生成する。
     */
    public Vector(Vector v, double scale) {
        this(v.x * scale, v.y * scale, v.z * scale);
    }

    public boolean isZero() {
        return x == 0 && y == 0 && z == 0;
    }

    public double getdX() {
        return x;
    }

    public double getdY() {
        return y;
    }

    public double getdZ() {
        return z;
    }

    /**
     * 各成分の符号からなる向き。例えば(20,20,0)はSOUTH_EAST。
     */
    public Vector getDirection() {
        // Math.signum keeps zero components at zero, so (-0.2, 5, 0) becomes (-1, 1, 0), which
        // equals SOUTH_WEST.
        return new Vector(Math.signum(x), Math.signum(y), Math.signum(z));
    }

    /**
     * 1マス分の移動。最も大きい成分が1になるよう縮めたベクトル。
     * 例えば(3,1,0)は(1,1/3,0)、ゼロベクトルはZERO。
     */
    public Vector getBaseVector() {
        // The largest absolute component is used rather than the Euclidean length, so a diagonal
        // step still moves one cell on each axis.
        double max = Math.max(Math.abs(x), Math.max(Math.abs(y), Math.abs(z)));
        // Returns the shared ZERO instead of dividing by zero, which would give infinite or NaN
        // components.
        if (max == 0) {
            return ZERO;
        }
        return new Vector(this, 1 / max);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Vector)) {
            return false;
        }
        Vector v = (Vector)obj;
        // Exact double comparison: values that differ only by rounding are unequal, while 0.0 and
        // -0.0 compare equal under ==.
        return x == v.x && y == v.y && z == v.z;
    }

    /**
     * "x=1.0,y=0.0,z=0.0"の形式。
     */
    @Override
    public String toString() {
        return new StringBuilder().append("x=").append(x).
        append(",y=").append(y).
        append(",z=").append(z).toString();
    }

    /**
     * toString()の形式を読み込む。
     */
    public static Vector valueOf(String string) {
        Vector v = new Vector();
        // Pairs may come in any order. Unknown names are ignored, a repeated name keeps its last
        // value, and a missing name stays 0. A part without '=' makes pair[1] throw
        // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
        for (String part : string.split(",")) {
            String[] pair = part.split("=");
            double value = Double.parseDouble(pair[1].trim());
            if (pair[0].trim().equals("x")) {
                v.x = value;
            } else if (pair[0].trim().equals("y")) {
                v.y = value;
            } else if (pair[0].trim().equals("z")) {
                v.z = value;
            }
        }
        return v;
    }

    /**
     * 名前なしの"x,y,z"の形式。
     */
    public String toString2() {
        return new StringBuilder().append(x).append(",").append(y).append(",").append(z).toString();
    }

    /**
     * toString2()の形式を読み込む。
     */
    public static Vector valueOf2(String string) {
        String[] split = string.split(",");
        // Parts are read by position. Fewer than three parts throws
        // ArrayIndexOutOfBoundsException, and any parts after the third are ignored.
        return new Vector(Double.parseDouble(split[0]), Double.parseDouble(split[1]),
                Double.parseDouble(split[2]));
    }
}
