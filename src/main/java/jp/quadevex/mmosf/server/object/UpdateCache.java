package jp.quadevex.mmosf.server.object;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Cache for update.
 *
 */
public class UpdateCache {

    /** Static logger. */
    private static Log log = LogFactory.getLog(UpdateCache.class);

    /** Cache. */
    protected Map<Integer, Mob> map = null;

    /**
     * Constructor.
     *
     */
    public UpdateCache() {
        // Keyed by mob id. It holds the snapshots made by createMob, not the live mobs, so later
        // changes can be detected with equals.
        this.map = new HashMap<Integer, Mob>();
    }

    /**
     * Create a cache.
     * @return Mob
     */
    protected Mob createMob(Mob mob) {
        return new Mob(mob);
    }

    /**
     * Pick the Mob is needed for update.
     * @param srcList Source List
     * @param listUpdate Object who are needed for update.
     * @param listDelete Object who are needed for delete.
     */
    public void pickUpdate(List<Mob> srcList,
            List<Mob> listUpdate, List<Mob> listDelete) {
        // Each matched id is removed from the old map, so whatever is left after the loop has
        // dropped out of srcList.
        Map<Integer, Mob> newMap = new HashMap<Integer, Mob>();

        for (Mob mob: srcList) {
            Integer mobId = mob.getId();
            Mob cache = this.map.get(mobId);

            if (cache == null) {
                // no map
                log.trace("no cache.");
                listUpdate.add(mob);
            }
            else {
                // A known mob is re-sent only when equals says it differs from its snapshot.
                if (!mob.equals(cache)) {
                    // update!
                    log.trace("update.");
                    listUpdate.add(mob);
                }
                this.map.remove(mobId);
            }

            // Every mob is snapshotted again, even when unchanged. If srcList holds the same id
            // twice, the second one finds no snapshot and is reported as an update again; the last
            // one is kept.
            newMap.put(mobId, this.createMob(mob));
        }

        // list for delete
        if (!this.map.isEmpty()) {
            Set<Integer> keys = this.map.keySet();
            for (Iterator<Integer> it = keys.iterator(); it.hasNext();) {
                Integer id = it.next();
                // Deletions report the previous snapshot, not a live mob.
                listDelete.add(this.map.get(id));
            }
        }

        this.map.clear();
        // The snapshots taken in this call become the cache for the next comparison.
        this.map = newMap;
    }

    /**
     * Update the cache.
     *
     * @param listUpdate
     * @param listDelete
     * @return all Mob in this cache
     */
    public List<Mob> update(List<Mob> listUpdate, List<Mob> listDelete) {
        // Null lists are skipped. Deletes run after updates, so a mob listed in both ends up
        // removed.
        if (listUpdate != null) {
            for (Mob mob: listUpdate) {
                Mob cache = this.map.get(mob.getId());
                if (cache == null || !mob.equals(cache)) {
                    this.map.put(mob.getId(), this.createMob(mob));
                }
            }
        }

        if (listDelete != null) {
            for (Mob mob: listDelete) {
                this.map.remove(mob.getId());
            }
        }

        return this.getAll();
    }

    /**
     * Get all Mob in this cache.
     * @return List of Mob
     */
    private List<Mob> getAll() {
        // A new list on each call. Its order follows HashMap iteration, not insertion.
        List<Mob> list = new LinkedList<Mob>();

        Set<Map.Entry<Integer, Mob>> set = this.map.entrySet();
        for (Iterator<Map.Entry<Integer, Mob>> it = set.iterator(); it.hasNext();) {
            Map.Entry<Integer, Mob> entry = it.next();
            Mob mob = entry.getValue();
            list.add(mob);
        }
        return list;
    }

    /**
     * Get a Mob in this cache.
     * @param id Mob's id
     */
    public Mob get(int id) {
        return this.map.get(id);
    }

}
