/*
 * Result carrying a chat message; its type and target stay at their default zero values.
 */
package jp.quadevex.mmosf.server.object.action;

import jp.quadevex.mmosf.server.object.ChatMessage;

/**
 * メッセージの取得を結果とします。
 *
 */
public class ActionResultGetMessage extends ActionResult {

    public ChatMessage message;

    public ActionResultGetMessage(ChatMessage message) {
        this.message = message;
    }
}
