/*
 * Condition on a player's progress in one quest. A quest found among the player's active quest
 * slots has its current phase compared with the stored phase through BEFORE, JUST or AFTER. A
 * quest that is not active is checked against the player's completed list through BEFORE or
 * COMPLETE.
 */
package jp.quadevex.mmosf.server.object.action;

import jp.quadevex.mmosf.server.object.PlayerCharactor;
import jp.quadevex.mmosf.server.object.quest.Quest;

/**
 * クエストの進行状態を条件にします。
 *
 */
public class ActionConditionQuest extends ActionCondition {

    /** フラグ前 */
    public final static int BEFORE = 0;

    /** フラグ振れ中 */
    public final static int JUST = 1;

    /** フラグ後 */
    public final static int AFTER = 2;

    /** 完了済状態 */
    public final static int COMPLETE = 3;

    /** クエストID */
    protected int questId;

    /** クエストのIndex */
    protected int indexPhase;

    /** 条件種別 */
    protected int subCondition;

    /**
     * コンストラクタ
     * @param questId クエストID
     * @param indexPhase インデックス
     * @param subCondition 条件種別
     */
    public ActionConditionQuest(int questId, int indexPhase, int subCondition) {
        this.questId = questId;
        this.indexPhase = indexPhase;
        this.subCondition = subCondition;
    }

    /**
     * 有効か否かを判定します。
     */
    public boolean isEnable(PlayerCharactor pc) {
        int index = pc.getQuestIndex(this.questId);

        // A quest that is not active is either unstarted or completed. BEFORE holds only if the
        // quest is missing from the completed list, COMPLETE only if it is there, and JUST or
        // AFTER always fail.
        if (index == -1) {
            switch (this.subCondition) {
            case BEFORE:
                if (!this.isCompleted(pc)) {
                    return true;
                }
                return false;
            case COMPLETE:
                if (this.isCompleted(pc)) {
                    return true;
                }
                return false;

            default:
                return false;
            }
        }

        // With a stored phase of 2, an active quest at phase 1 passes BEFORE, at 2 passes JUST and
        // at 3 passes AFTER. COMPLETE always fails while the quest is active.
        switch (this.subCondition) {
        case BEFORE:
            if (pc.getQuest(index).indexPhase < this.indexPhase) {
                return true;
            }
            return false;
        case JUST:
            if (pc.getQuest(index).indexPhase == this.indexPhase) {
                return true;
            }
            return false;
        case AFTER:
            if (pc.getQuest(index).indexPhase > this.indexPhase) {
                return true;
            }
            return false;
        default:
            return false;
        }
    }

    /**
     * Scans the completed list by quest id; an empty list gives false.
     */
    protected boolean isCompleted(PlayerCharactor pc) {
        for (Quest q: pc.listCompleteQuest) {
            if (q.id == this.questId) return true;
        }
        return false;
    }

}
