package jp.quadevex.mmosf.server;

import jp.quadevex.mmosf.server.object.MoveObject;

/**
 * Movingからのsync zone、geomapへの問い合わせ手段を提供するインタフェース.
 */
public interface Perception
{
    /**
     * 指定した移動が可能か否かを判定する.
     * @param mo 移動予定のオブジェクト
     * @return 移動可能な場合true
     */
    public boolean isEnableMove(MoveObject mo);

    /**
     * 指定した移動位置にすでにデータが存在するかを判定する.
     * @param mo 移動予定のオブジェクト
     * @return 衝突する場合true
     */
    public boolean isCollision(MoveObject mo);
}
