/*
 * Base for action outcomes, holding a result type code and a target code that subclasses set in
 * their constructors.
 */
package jp.quadevex.mmosf.server.object.action;

/**
 * アクションの結果処理
 *
 */
public class ActionResult {

    /** アイテムゲットタイプ結果 */
    public final static int GETITEM = 0;

    /** 敵を出現させる */
    public final static int POPMOB = 1;

    /** ステータス変更 */
    public final static int CHANGESTATUS = 2;

    /** 対象は相手 */
    public final static int TARGET_MOB = 0;

    /** 対象は自身 */
    public final static int TARGET_SELF = 1;

    /** 結果種別 */
    protected int type;

    /** 対象 */
    protected int target;

    /**
     * Constructor.
     *
     */
    ActionResult() {
    }

    /**
     * 対象が適正かを判断します。
     * @param target
     * @return 対象が一致すればtrue
     */
    public boolean isTarget(int target) {
        // Compares only the stored target code. A subclass that never sets target keeps the
        // default 0, which equals TARGET_MOB.
        if (this.target == target) return true;
        return false;
    }

}
