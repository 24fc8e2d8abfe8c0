/*
 * Result naming the id of a quest to advance; type and target stay at zero.
 */
package jp.quadevex.mmosf.server.object.action;

/**
 * 何かの結果として進行するクエストのIDを表します。
 *
 */
public class ActionResultTriggerQuest extends ActionResult {

    public int id;

    public ActionResultTriggerQuest(int id) {
        this.id = id;
    }
}
