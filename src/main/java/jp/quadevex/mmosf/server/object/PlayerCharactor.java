package jp.quadevex.mmosf.server.object;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jp.quadevex.mmosf.server.UserConnection;
import jp.quadevex.mmosf.server.object.item.Item;
import jp.quadevex.mmosf.server.object.quest.Quest;
import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Player Charactor.
 */
@SuppressWarnings("serial")
public class PlayerCharactor extends Mob {

    /** Static logger. */
    private static Log log = LogFactory.getLog(PlayerCharactor.class);

    /** User connection . */
    public UserConnection conn;

    /** The Cache for update . */
    protected UpdateCache cache = null;

    /** List of Item. */
    private Item listItem[];
    /** List of Quest. */
    public Quest listQuest[];
    /** List of complete Quest. */
    public List<Quest> listCompleteQuest;

    /** Queue of move input. */
    private BlockingQueue<Vector> queueMove;
    /** Queue's size. */
    private static final int QUEUE_SIZE = 3;

    /**
     * Constructor.
     *
     */
    public PlayerCharactor(int sizeX, int sizeY, Character baseChar, int id,
            UserConnection conn) {
        super(sizeX, sizeY, baseChar, id, 1);

        this.conn = conn;

        this.cache = new UpdateCache();
        // Replaces the moving object built by super with a MovingInputVector at the same position,
        // so it must come after super(). setVector casts this.moving to MovingVector, so whatever
        // is stored here has to fit that cast.
        this.moving = new MovingInputVector(moving.getPosition());

        // Fixed 20 slots each for items and quests. A null entry marks a free slot, and the add
        // methods return -1 once all 20 are taken.
        this.listItem = new Item[20];
        this.listQuest = new Quest[20];
        this.listCompleteQuest = new LinkedList<Quest>();

        // The queue itself is unbounded. The QUEUE_SIZE limit is applied only in setMoveQueue, so
        // put() here never waits for space.
        this.queueMove = new LinkedBlockingQueue<Vector>();
    }

    public PlayerCharactor(PlayerCharactor mob) {
        super(mob);

        this.conn = mob.conn;

        // A fresh, empty cache means the first sendUpdate on the copy reports every visible mob as
        // new.
        this.cache = new UpdateCache();
        this.moving = new MovingInputVector(moving.getPosition());

        // The copy holds its own arrays, list and queue with the source's contents.
        this.listItem = mob.listItem.clone();
        this.listQuest = mob.listQuest.clone();
        this.listCompleteQuest = new LinkedList<Quest>(mob.listCompleteQuest);
        this.queueMove = new LinkedBlockingQueue<Vector>(mob.queueMove);
    }

    /**
     * A method called by a dynamic object who acts as a player charactor.
     *
     * @return true if the dynamic object acts as a player charactor, or
     * otherwise false.
     */
    @Override
    public boolean isPlayerCharactor() {
        return true;
    }

    /**
     * Update my mob list.
     * @param listMob
     */
    public void sendUpdate(List<Mob> listMob) {
        LinkedList<Mob> listUpdate = new LinkedList<Mob>();
        LinkedList<Mob> listDelete = new LinkedList<Mob>();
        // listUpdate receives mobs that are new or changed since the last call, and listDelete
        // receives mobs no longer present in listMob.
        this.cache.pickUpdate(listMob, listUpdate, listDelete);

        if (log.isTraceEnabled()) {
            if (listUpdate.size() > 0) log.trace("update");
            for (Mob mob: listUpdate) {
                log.trace(mob.toString());
            }
            if (listDelete.size() > 0) log.trace("delete");
            for (Mob mob: listDelete) {
                log.trace(mob.toString());
            }
        }

        // send update
        Packet pac =
            PacketFactory.createUpdatePacket(listUpdate, listDelete);

        // A failed send is only logged. The cache has already moved on, so the changes in this
        // packet are not picked up again next time.
        try {
            this.conn.send(pac);
        }
        catch (Exception e) {
            log.error(e);
        }

    }

    /**
     * Set an vector of move.
     *
     * @param v Vector of move
     */
    public void setVector(Vector v) {
        ((MovingVector)this.moving).setVector(v);
    }

    /**
     * Add a item to bag.
     *
     * @param item
     * @return item's index
     */
    public int addItem(Item item) {
        // The first free slot wins. The same item may be added again and will take another slot.
        for (int i = 0; i < this.listItem.length; i++) {
            if (this.listItem[i] == null) {
                this.listItem[i] = item;
                return i;
            }
        }

        return -1;
    }

    /**
     * Add a quest.
     *
     * @param quest
     * @return quest's index
     */
    public int addQuest(Quest quest) {
        for (int i = 0; i < this.listQuest.length; i++) {
            if (this.listQuest[i] == null) {
                this.listQuest[i] = quest;
                return i;
            }
        }

        return -1;
    }

    /**
     * Get index of a quest.
     *
     * @param id quest's id
     * @return quest's index
     */
    public int getQuestIndex(int id) {
        // Returns the lowest slot whose quest has this id, or -1 if none does.
        for (int i = 0; i < this.listQuest.length; i++) {
            if (this.listQuest[i] != null && this.listQuest[i].id == id) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Get index of a item.
     *
     * @param itemId item's id
     * @return item's index
     */
    public int getItemIndex(int itemId) {
        for (int i = 0; i < this.listItem.length; i++) {
            if (this.listItem[i] != null && this.listItem[i].id == itemId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Get a quest.
     * @param index quest's index
     */
    public Quest getQuest(int index) {
        // No bounds check, so -1 from getQuestIndex must be handled before calling. Any index
        // outside 0..19 throws ArrayIndexOutOfBoundsException.
        return this.listQuest[index];
    }

    /**
     * Get a item.
     *
     * @param index item's index
     */
    public Item getItem(int index) {
        return this.listItem[index];
    }

    /**
     * Set a input queue of move vector.
     * @param vec
     */
    public boolean setMoveQueue(Vector vec) {
        try {
            // A zero vector gets one extra slot. Non-zero input is accepted while size < 3, so at
            // most 3 entries; zero input is accepted while size <= 3, so at most 4. A stop can
            // still be queued behind a full set of moves.
            if (vec.isZero()) {
                if (this.queueMove.size() > QUEUE_SIZE) {
                    log.trace("flood queue.");
                    return false;
                }
            }
            else {
                if (this.queueMove.size() >= QUEUE_SIZE) {
                    log.trace("flood queue.");
                    return false;
                }
            }

            // The size check and put() are separate steps, so concurrent callers can push the
            // queue past these limits.
            this.queueMove.put(vec);
            log.trace("set queue " + vec.toString());
        }
        catch (InterruptedException e) {
            log.error("error in setMoveQueue", e);
            return false;
        }

        return true;
    }

    /**
     * Get a input queue of move vector.<br>
     */
    public Vector getMoveQueue() {
        // Returns null instead of blocking when there is nothing queued. If another consumer
        // drains the queue after this check, take() waits.
        if (this.queueMove.isEmpty()) {
            return null;
        }

        try {
            Vector vec = this.queueMove.take();
            log.trace("get queue " + vec.toString());
            return vec;
        }
        catch (InterruptedException e) {
            log.error("error in getMoveQueue", e);
            return null;
        }
    }

}
