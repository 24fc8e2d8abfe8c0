/*
 * Result that spawns a mob of a given type through MobFactory in front of the acting player, then
 * starts this result's DynamicAction on the new mob through setAndStart.
 */
package jp.quadevex.mmosf.server.object.action;

import jp.quadevex.mmosf.server.level.MobFactory;
import jp.quadevex.mmosf.server.object.Mob;
import jp.quadevex.mmosf.server.object.PlayerCharactor;
import jp.quadevex.mmosf.server.object.Position;
import jp.quadevex.mmosf.server.object.dynamicaction.DynamicAction;

/**
 * 敵を発生させること。
 *
 */
public class ActionResultPopMob extends ActionResult {

    /** 前面に出現させる */
    public final static int POP_FORWARD = 0;

    /** ランダムに */
    public final static int POP_RANDOM = 1;

    /** 指定位置に */
    public final static int POP_POSITION = 2;

    /** 出現させるMobType */
    public int mobType;

    /** 出現方法 */
    public int popType;

    /** 出現位置 */
    public Position popPosition;

    /** アクション */
    public DynamicAction dAct;

    /**
     *
     * @param mobType
     */
    public ActionResultPopMob(int mobType) {
        this.type = ActionResult.POPMOB;
        this.target = ActionResult.TARGET_SELF;
        this.mobType = mobType;
        // POP_FORWARD by default; popPosition stays null unless set from outside.
        this.popType = POP_FORWARD;

        this.dAct = new DynamicAction();
    }

    /**
     * Mobで前面に出現させます。
     * @param pc
     * @return 出現させたMob
     */
    public Mob popMob(PlayerCharactor pc, int id) {
        // 前面に発生させる
        Position pos = pc.moving.getPosition().
            getMoved(pc.moving.getDirection().getDirection());
        // pos is the player's position moved along its current facing direction. popType and
        // popPosition are not read here, and the id argument becomes the new mob's id.
        Mob mob = MobFactory.createMob(this.mobType, pos, id);

        mob.dAct.setAndStart(this.dAct);

        return mob;
    }

}
