/*
 * One shared instance, obtained through getInstance, whose isEnable always returns true; the
 * private constructor prevents any other instance.
 */
package jp.quadevex.mmosf.server.object.action;

/**
 * アクション発動条件
 *
 */
public class ActionConditionDefault extends ActionCondition {

    private static ActionConditionDefault con = new ActionConditionDefault();

    private ActionConditionDefault() {
    }

    /**
     * デフォルトの条件
     */
    public boolean isEnable() {
        return true;
    }

    public static ActionConditionDefault getInstance() {
        return ActionConditionDefault.con;
    }
}
