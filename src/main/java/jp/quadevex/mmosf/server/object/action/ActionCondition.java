package jp.quadevex.mmosf.server.object.action;

/**
 * アクションの発動条件
 *
 */
public abstract class ActionCondition {
}
