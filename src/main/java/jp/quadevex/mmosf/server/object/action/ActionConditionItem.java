/*
 * Condition on whether a player carries an item with a given id. It looks the id up in the
 * player's item slots and checks the result against NO or HAVE.
 */
package jp.quadevex.mmosf.server.object.action;

import jp.quadevex.mmosf.server.object.PlayerCharactor;

/**
 * アイテムの所持状態を条件にします。
 *
 */
public class ActionConditionItem extends ActionCondition {

    /** アイテムを持っていない場合 */
    public final static int NO = 0;

    /** アイテムを持っている場合 */
    public final static int HAVE = 1;

    /** アイテムID */
    protected int itemId;

    /** 条件種別 */
    protected int subCondition;

    /**
     * コンストラクタ
     * @param itemId アイテムID
     * @param subCondition 条件種別
     */
    public ActionConditionItem(int itemId, int subCondition) {
        this.itemId = itemId;
        this.subCondition = subCondition;
    }

    /**
     * 有効か否かを判定します。
     */
    public boolean isEnable(PlayerCharactor pc) {
        // getItemIndex gives -1 when no slot holds the id, so only NO passes then. When the item
        // is found, only HAVE passes, and any other subCondition value fails in both cases.
        int index = pc.getItemIndex(this.itemId);

        if (index == -1) {
            switch (this.subCondition) {
            case NO:
                return true;
            default:
                return false;
            }
        }

        switch (this.subCondition) {
        case HAVE:
            return true;
        default:
            return false;
        }
    }

}
