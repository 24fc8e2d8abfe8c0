/*
 * Result carrying a message and a nested Action, whose elements ActionElement.getAction searches
 * when looking actions up by id.
 */
package jp.quadevex.mmosf.server.object.action;

/**
 * メニューのクライアント側での表示を処理促します。
 */
public class ActionResultGetMenu extends ActionResult {

    /** アクション */
    public Action act;

    /** メッセージ */
    public String message;

    public ActionResultGetMenu(String message,
            Action act) {
        this.act = act;
        this.message = message;
    }
}
