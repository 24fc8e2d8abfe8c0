/*
 * Holds one integer visual type, set once in the constructor and read through getVtype.
 */
package jp.quadevex.mmosf.server.object;

/**
 * 見た目情報
 */
public class Visual {

    /** 見た目種類 */
    protected int vtype = 0;

    public Visual(int vtype) {
        this.vtype = vtype;
    }

    public int getVtype() {
        return this.vtype;
    }
}
