/*
 * Result that changes a status of its target, with the status kind given as STATUS_VISUAL or
 * STATUS_COLTYPE and the new value. It carries its own DynamicAction.
 */
package jp.quadevex.mmosf.server.object.action;

import jp.quadevex.mmosf.server.object.dynamicaction.DynamicAction;

/**
 * ステータス変更
 *
 */
public class ActionResultChangeStatus extends ActionResult {

    /** 形状変更 */
    public static final int STATUS_VISUAL = 0;

    /** 衝突状態変更 */
    public static final int STATUS_COLTYPE = 1;

    /** ステータス種別 */
    public int status;

    /** 変更後の値 */
    public int value;

    /** 変更するアクション */
    public DynamicAction dAct;

    /**
     *
     * @param target
     * @param status
     * @param value
     */
    public ActionResultChangeStatus(int target, int status, int value) {
        // type is fixed to CHANGESTATUS, while target is taken from the caller unchecked, so
        // isTarget matches whatever code was passed.
        this.target = target;
        this.type = ActionResult.CHANGESTATUS;
        this.status = status;
        this.value = value;
        this.dAct = new DynamicAction();
    }

}
