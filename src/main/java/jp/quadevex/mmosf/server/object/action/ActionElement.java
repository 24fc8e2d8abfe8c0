/*
 * One action entry with a name, an id, a reach distance, and lists of conditions and results
 * filled through addCondition and addResult. Its id lookup only descends into menu results, so
 * together with Action.getAction it searches a tree of nested menus recursively.
 */
package jp.quadevex.mmosf.server.object.action;

import java.util.LinkedList;
import java.util.List;

/**
 * アクション要素を表します。
 *
 */
public class ActionElement {

    /** アクション名 */
    public String name;
    /** アクションID */
    public int id;

    /** アクション可能距離
     * TODO 単位を調べる
     */
    public float distance;

    public List<ActionResult> listResult;
    public List<ActionCondition> listCondition;

    /**
     * コンストラクタ
     *
     * @param id
     * @param actionName
     * @param distance
     */
    public ActionElement(int id, String actionName, float distance) {
        this.id = id;
        this.name = actionName;
        this.distance = distance;

        this.listResult = new LinkedList<ActionResult>();
        this.listCondition = new LinkedList<ActionCondition>();
    }

    /**
     * アクションに成功時の結果を追加します。
     * @param result
     */
    public void addResult(ActionResult result) {
        this.listResult.add(result);
    }

    /**
     * アクションに発動条件を追加します。
     * @param condition
     */
    public void addCondition(ActionCondition condition) {
        this.listCondition.add(condition);
    }

    /**
     * IDでアクションを取得します。
     * @param id アクションID
     */
    public ActionElement getAction(int id) {
        // Only ActionResultGetMenu results hold nested actions. Each one is searched in list order
        // and the first hit is returned. This element's own id is not checked here, because
        // Action.getAction compares it before calling.
        for (ActionResult result: this.listResult) {
            if (result instanceof ActionResultGetMenu) {
                ActionResultGetMenu menuResult = (ActionResultGetMenu)result;
                ActionElement elm = menuResult.act.getAction(id);

                if (elm != null) {
                    return elm;
                }
            }
        }

        return null;
    }
}
