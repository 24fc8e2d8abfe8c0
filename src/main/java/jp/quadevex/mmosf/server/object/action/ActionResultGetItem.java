/*
 * Result that gives the acting player the stored item; the constructor fixes type to GETITEM and
 * target to TARGET_SELF.
 */
package jp.quadevex.mmosf.server.object.action;

import jp.quadevex.mmosf.server.object.item.Item;

/**
 * アイテムの取得を結果とします。
 */
public class ActionResultGetItem extends ActionResult {

    public Item item;

    public ActionResultGetItem(Item item) {
        this.type = ActionResult.GETITEM;
        this.target = ActionResult.TARGET_SELF;
        this.item = item;
    }
}
