/*
 * Groups a list of action elements and finds one by id, depth first: top-level elements are
 * checked in order, and each element that does not match first searches the actions nested in its
 * menu results. The collision action type and the message are fixed values.
 */
package jp.quadevex.mmosf.server.object.action;

import java.util.LinkedList;
import java.util.List;

/**
* 作動
*
*/
public class Action {

    /** アクションの種別 */
    public int ACTION_NO = 0;
    public int ACTION_MESSAGE = 1;

    public List<ActionElement> listAction;

    public Action() {
        this.listAction = new LinkedList<ActionElement>();
    }

    /**
     * 衝突時に行うアクションの種別を返す
     */
    public int getCollisionAction() {
        return this.ACTION_MESSAGE;
    }

    /**
     * メッセージを返す
     */
    public String getMessage() {
        return "AAA";
    }

    /**
     * リストにアクションを追加します。
     * @param elm
     */
    public void addAction(ActionElement elm) {
        this.listAction.add(elm);
    }

    /**
     * IDでアクションを取得します。
     */
    public ActionElement getAction(int id) {
        // A nested match under an earlier element is returned before any later top-level element
        // is checked.
        for (ActionElement elm: listAction) {
            if (elm.id == id) {
                return elm;
            }
            else {
                elm = elm.getAction(id);
                if (elm != null) {
                    return elm;
                }
            }
        }

        return null;
    }
}
