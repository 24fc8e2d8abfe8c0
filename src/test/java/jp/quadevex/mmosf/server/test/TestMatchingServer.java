/*
 * Exposes MatchingServer's shard, level and NPC list to tests, and replaces registration with a
 * version that needs no map: a character is listed and placed straight into the sync area at its
 * current position.
 */
package jp.quadevex.mmosf.server.test;

import java.util.List;

import jp.quadevex.mmosf.server.MatchingServer;
import jp.quadevex.mmosf.server.object.Mob;
import jp.quadevex.mmosf.server.object.MoveObject;
import jp.quadevex.mmosf.server.object.PlayerCharactor;
import jp.quadevex.mmosf.server.sync.SyncShard;

public class TestMatchingServer extends MatchingServer {

    TestMatchingServer() {
        super();
    }

    // 当たり判定のテスト
    @Override
    public boolean isCollision(MoveObject mo) {
        return(super.isCollision(mo));
    }

    public SyncShard getSyncShard() {
        return shard;
    }

    // 登録と登録解除(こっちのほうがマップを用意しなくていい)
    @Override
    public boolean register(PlayerCharactor pc) {
        listPC.add(pc);
        shard.getSyncArea(pc.moving.getPosition()).in(pc);
        return true;
    }

    @Override
    public boolean unregister(PlayerCharactor pc) {
        int index = listPC.indexOf(pc);
        // If pc was never registered, indexOf gives -1 and List.remove(-1) throws
        // IndexOutOfBoundsException before the area is touched.
        listPC.remove(index);
        shard.getSyncArea(pc.moving.getPosition()).out(pc);
        return true;
    }

    public List<Mob> getMob() {
        return level.getMob(0);
    }

    public List<Mob> getNPC() {
        return listNPC;
    }
}
