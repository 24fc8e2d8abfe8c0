/*
 * Represents a non-player world object: it bundles an id, a type, a command character, a Visual,
 * an Action and a DynamicAction with a Moving strategy, and delegates position, collision and
 * movement queries to that Moving. New mobs start with a MovingRnd at z 0, so they wander. The
 * copy constructor duplicates only the Moving and keeps the other parts as the same objects.
 * Equality combines the identity fields with the Moving's position, direction, vector and speed,
 * while hashCode uses only the identity fields.
 */
package jp.quadevex.mmosf.server.object;

import jp.quadevex.mmosf.server.object.action.Action;
import jp.quadevex.mmosf.server.object.dynamicaction.DynamicAction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * PCを除くオブジェクトの基底クラス。
 */
public class Mob {

    /**
     * Shared class logger; MovingRnd also writes to it when a mob finds no open direction.
     */
    static final Log log = LogFactory.getLog(Mob.class);

    /**
     * NPC種別。
     */
    public int type;

    /**
     * 画像位置。
     */
    public Visual vis;

    /**
     * 移動系オブジェクト。
     */
    public Moving moving;

    /**
     * ID。
     * すべてのプレイヤーキャラやNPC等は一意のIDを持つ。
     */
    protected int id;

    /**
     * 動作クラス。
     */
    public Action act;

    /**
     * コマンド文字。
     * コマンド未発行時、'\0'。
     */
    public char c;

    /**
     * 動的動作。
     * サーバーのみで扱う。
     */
    public DynamicAction dAct;

    /**
     * コンストラクタ。
     * @param x x座標。
     * @param y y座標。
     * @param cmd コマンド文字。
     * @param id ID。
     * @param monster_type 画像種別。
     */
    public Mob(int x, int y, Character cmd, int id, int monster_type) {
        // Unboxes cmd, so a null Character throws NullPointerException here; type is not set and
        // stays 0.
        c = cmd;
        this.id = id;
        act = new Action();
        vis = new Visual(monster_type); // 画像位置
        moving = new MovingRnd(new Position(x, y, 0));
        dAct = new DynamicAction();
    }

    /**
     * Copy whose Moving is an independent duplicate, so moving the copy leaves src in place; act,
     * vis and dAct are the same objects as in src, so changes to them show in both.
     */
    public Mob(Mob src) {
        type = src.type;
        moving = src.moving.duplicate();
        c = src.c;
        act = src.act;
        vis = src.vis;
        id = src.id;
        dAct = src.dAct;
    }

    /**
     * id取得。
     */
    public int getId() {
        return id;
    }

    /* (非 Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only fields that equals compares, so equal mobs and copies hash alike.
        result = prime * result + id;
        result = prime * result + type;
        result = prime * result + vis.getVtype();
        return result;
    }

    /* (非 Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Mob)) {
            return false;
        }
        Mob other = (Mob) obj;
        // Checks run from cheapest to costliest; speed is compared through doubleToLongBits, so
        // NaN equals NaN while 0.0 and -0.0 differ.
        if (type != other.type) {
            return false;
        } else if (id != other.id) {
            return false;
        } else if (!moving.getPosition().equals(other.moving.getPosition())) {
            return false;
        } else if (!moving.getDirection().equals(other.moving.getDirection())) {
            return false;
        } else if (!moving.getVector().equals(other.moving.getVector())) {
            return false;
        } else if (Double.doubleToLongBits(moving.getSpeed()) != Double.doubleToLongBits(other.moving.getSpeed())) {
            return false;
        } else if (vis.getVtype() != other.vis.getVtype()) {
            return false;
        }
        return true;
    }

    /**
     * 座標取得。
     */
    public Position getPos() {
        return moving.getPosition();
    }

    /**
     * 座標設定。
     */
    public void setPos(Position pos) {
        moving.setPosition(pos);
    }

    public boolean isColType(int colType) {
        return moving.isColType(colType);
    }

    public boolean isCollision(MoveObject mo) {
        return moving.isCollision(mo);
    }

    /**
     * A plain Mob reports false.
     */
    public boolean isPlayerCharactor() {
        return false;
    }

    /**
     * 人が読める形式のオブジェクトの状態。
     * サーバーログ等に利用する。
     */
    @Override
    public String toString() {
        // Example output: ID=5:type=0:c=a:visual=3:pos=<position>:direction=<vector>, with the
        // last two in Position and Vector toString form.
        StringBuffer sb = new StringBuffer();
        sb.append("ID=");
        sb.append(id);
        sb.append(":");
        sb.append("type=");
        sb.append(type);
        sb.append(":");
        sb.append("c=");
        sb.append(c);
        sb.append(":");

        sb.append("visual=");
        sb.append(vis.getVtype());
        sb.append(":");
        sb.append("pos=");
        sb.append(moving.getPosition().toString());
        sb.append(":");
        sb.append("direction=");
        sb.append(moving.getDirection().toString());

        return sb.toString();
    }

}
