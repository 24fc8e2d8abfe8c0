/*
 * Unit tests that check the server's static helpers and value classes without a running server:
 * the hex round trip in LoginPacket, the Mob and PlayerCharactor copy constructors, an
 * update-packet build and parse through PacketFactory, and the stateful UpdateCache. The
 * UpdateCache tests share one pattern: a fresh cache is fed ten mobs, the list is then changed by
 * adding, moving or removing a mob, and the size of each call's output is checked. The cache keeps
 * state between calls, so each test relies on its calls coming in this order, and a repeat call
 * with an unchanged list is expected to yield empty outputs.
 */
package jp.quadevex.mmosf.server.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.LinkedList;
import java.util.List;

import jp.quadevex.mmosf.server.level.ItemFactory;
import jp.quadevex.mmosf.server.level.QuestFactory;
import jp.quadevex.mmosf.server.object.Mob;
import jp.quadevex.mmosf.server.object.PlayerCharactor;
import jp.quadevex.mmosf.server.object.Position;
import jp.quadevex.mmosf.server.object.UpdateCache;
import jp.quadevex.mmosf.server.object.Vector;
import jp.quadevex.mmosf.server.packet.LoginPacket;
import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFactory;
import jp.quadevex.mmosf.server.packet.UpdatePacket;

import org.junit.Test;

public class TestStatic
{
    @Test
    public void testToByte()
    {
        String str = "あめんぼあかいなあいうえお";
        // getBytes() uses the platform default charset; the assertion compares hex with hex, so it
        // holds for whatever bytes come out.
        byte[] data = str.getBytes();

        String hex = LoginPacket.toHexString(data);
        byte[] data2 = LoginPacket.toByte(hex);
        String hex2 = LoginPacket.toHexString(data2);
        // Hex strings are compared rather than the byte arrays, because arrays have no value
        // equality; a match shows toByte undoes toHexString for these bytes.
        assertTrue(hex2.equals(hex));
    }

    /**
     * 写しは元と等しくハッシュも同じ. コマンド文字は比べない. PCの写しは持ち物、クエスト、移動の入力を受け付ける.
     */
    @Test
    public void testCopy()
    {
        Mob mob = new Mob(3, 4, 'a', 7, 0);
        Mob copy = new Mob(mob);
        copy.c = 'b';
        assertEquals(mob, copy);
        // Equal objects must share a hash code under the Object contract, so hashCode has to leave
        // c out just as equals does.
        assertEquals(mob.hashCode(), copy.hashCode());

        // The inner PlayerCharactor serves only as the source for the copy constructor, built here
        // with null as its last argument.
        PlayerCharactor pc = new PlayerCharactor(new PlayerCharactor(3, 4, 'a', 8, null));
        // The test treats a return of 0 from addItem and addQuest as success on the copy.
        assertEquals(0, pc.addItem(ItemFactory.createKey()));
        assertEquals(0, pc.addQuest(QuestFactory.createFirstQuest()));
        assertTrue(pc.setMoveQueue(Vector.EAST));
    }

    @Test
    public void testCreateUpdatePacket()
    {
        try
        {
            List<Mob> mobs = new LinkedList<Mob>();
            List<Mob> mobChar = new LinkedList<Mob>();
            Mob mob = new Mob(18, 27, 'A', 1, 0);
            mobs.add(mob);

            Packet pk = PacketFactory.createUpdatePacket(mobs, mobChar);

            List<Mob> responseMobs = new LinkedList<Mob>();
            List<Mob> responseMobChar = new LinkedList<Mob>();

            // The cast assumes createUpdatePacket returns an UpdatePacket, although its declared
            // type is only Packet.
            PacketFactory.parseUpdatePacket((UpdatePacket) pk, responseMobs, responseMobChar);
            assertEquals("size", responseMobs.size(), 1);

            Mob ret = responseMobs.get(0);
            assertNotNull("null", ret);
            // Only x, y and c are compared, so other Mob fields are not covered by this round
            // trip.
            assertEquals("x", ret.moving.getPosition().getX(), mob.moving.getPosition().getX());
            assertEquals("y", ret.moving.getPosition().getY(), mob.moving.getPosition().getY());
            assertEquals("c", ret.c, mob.c);

            assertEquals(responseMobChar.size(), 0);
        }
        catch (Exception e)
        {
            // Any exception, checked or not, becomes a test failure that carries its toString
            // text.
            fail(e.toString());
        }
    }

    @Test
    public void testUpdateCachePickup1()
    {
        try
        {
            List<Mob> mobs = new LinkedList<Mob>();
            // All ten mobs share position and character and differ only in the fourth argument (0
            // to 9); the expected count of 10 needs the cache to tell them apart by it.
            for (int i = 0; i < 10; i++)
            {
                Mob mob = new Mob(18, 27, 'A', i, 0);
                mobs.add(mob);
            }

            UpdateCache cache = new UpdateCache();
            List<Mob> mobChars = new LinkedList<Mob>();
            List<Mob> mobs2 = new LinkedList<Mob>();

            // On a fresh cache every mob counts as new, so all ten go to the first output list and
            // nothing goes to the second.
            cache.pickUpdate(mobs, mobChars, mobs2);
            assertEquals(mobChars.size(), 10);
            assertEquals(mobs2.size(), 0);

            List<Mob> mobChars2 = new LinkedList<Mob>();
            List<Mob> mobs3 = new LinkedList<Mob>();

            // Same list, nothing changed: the cache remembers what the earlier call saw, so both
            // outputs stay empty.
            cache.pickUpdate(mobs, mobChars2, mobs3);
            assertEquals(mobChars2.size(), 0);
            assertEquals(mobs3.size(), 0);
        }
        catch (Exception e)
        {
            fail(e.toString());
        }
    }

    @Test
    public void testUpdateCachePickup2()
    {
        try
        {
            List<Mob> mobs = new LinkedList<Mob>();
            for (int i = 0; i < 10; i++)
            {
                Mob mob = new Mob(18, 27, 'A', i, 0);
                mobs.add(mob);
            }

            UpdateCache cache = new UpdateCache();
            List<Mob> mobChars = new LinkedList<Mob>();
            List<Mob> mobs2 = new LinkedList<Mob>();

            cache.pickUpdate(mobs, mobChars, mobs2);
            assertEquals(mobChars.size(), 10);
            assertEquals(mobs2.size(), 0);

            List<Mob> mobChars2 = new LinkedList<Mob>();
            List<Mob> mobs3 = new LinkedList<Mob>();
            {
                // The fourth value 10 is one the cache has not seen, so only this mob should be
                // reported as new.
                Mob mob = new Mob(18, 27, 'A', 10, 0);
                mobs.add(mob);
            }
            cache.pickUpdate(mobs, mobChars2, mobs3);
            assertEquals(mobChars2.size(), 1);
            assertEquals(mobs3.size(), 0);

            List<Mob> mobChars4 = new LinkedList<Mob>();
            List<Mob> mobs4 = new LinkedList<Mob>();

            // A third call with no change after the addition reports nothing, so the added mob is
            // recorded once it has been reported.
            cache.pickUpdate(mobs, mobChars4, mobs4);
            assertEquals(mobChars4.size(), 0);
            assertEquals(mobs4.size(), 0);
        }
        catch (Exception e)
        {
            fail(e.toString());
        }
    }

    @Test
    public void testUpdateCachePickup3()
    {
        try
        {
            List<Mob> mobs = new LinkedList<Mob>();
            for (int i = 0; i < 10; i++)
            {
                Mob mob = new Mob(18, 27, 'A', i, 0);
                mobs.add(mob);
            }

            UpdateCache cache = new UpdateCache();
            List<Mob> mobChars = new LinkedList<Mob>();
            List<Mob> mobs2 = new LinkedList<Mob>();

            cache.pickUpdate(mobs, mobChars, mobs2);
            assertEquals(mobChars.size(), 10);
            assertEquals(mobs2.size(), 0);

            List<Mob> mobChars2 = new LinkedList<Mob>();
            List<Mob> mobs3 = new LinkedList<Mob>();
            {
                // The same object is mutated in place, so the cache can only detect the move if it
                // compares against something recorded at the earlier call, not the live object
                // alone.
                mobs.get(0).moving.setPosition(new Position());
            }
            cache.pickUpdate(mobs, mobChars2, mobs3);
            // Only the moved mob is reported, not the nine unchanged ones.
            assertEquals(mobChars2.size(), 1);
            assertEquals(mobs3.size(), 0);

            List<Mob> mobChars4 = new LinkedList<Mob>();
            List<Mob> mobs4 = new LinkedList<Mob>();

            cache.pickUpdate(mobs, mobChars4, mobs4);
            assertEquals(mobChars4.size(), 0);
            assertEquals(mobs4.size(), 0);
        }
        catch (Exception e)
        {
            fail(e.toString());
        }
    }

    @Test
    public void testUpdateCachePickup4()
    {
        try
        {
            List<Mob> mobs = new LinkedList<Mob>();
            for (int i = 0; i < 10; i++)
            {
                Mob mob = new Mob(18, 27, 'A', i, 0);
                mobs.add(mob);
            }

            UpdateCache cache = new UpdateCache();
            List<Mob> mobChars = new LinkedList<Mob>();
            List<Mob> mobs2 = new LinkedList<Mob>();

            cache.pickUpdate(mobs, mobChars, mobs2);
            assertEquals(mobChars.size(), 10);
            assertEquals(mobs2.size(), 0);

            List<Mob> mobChars2 = new LinkedList<Mob>();
            List<Mob> mobs3 = new LinkedList<Mob>();
            // LinkedList.remove(int) drops the element at index 3, the mob built with fourth value
            // 3.
            mobs.remove(3);
            cache.pickUpdate(mobs, mobChars2, mobs3);
            assertEquals(mobChars2.size(), 0);
            // A mob missing from the list is reported in the second output, and the first output
            // stays empty.
            assertEquals(mobs3.size(), 1);

            List<Mob> mobChars4 = new LinkedList<Mob>();
            List<Mob> mobs4 = new LinkedList<Mob>();

            cache.pickUpdate(mobs, mobChars4, mobs4);
            assertEquals(mobChars4.size(), 0);
            assertEquals(mobs4.size(), 0);
        }
        catch (Exception e)
        {
            fail(e.toString());
        }
    }

    @Test
    public void testUpdateCachePickup5()
    {
        try
        {
            List<Mob> mobs = new LinkedList<Mob>();
            for (int i = 0; i < 10; i++)
            {
                Mob mob = new Mob(18, 27, 'A', i, 0);
                mobs.add(mob);
            }

            UpdateCache cache = new UpdateCache();
            List<Mob> mobChars = new LinkedList<Mob>();
            List<Mob> mobs2 = new LinkedList<Mob>();

            cache.pickUpdate(mobs, mobChars, mobs2);
            assertEquals(mobChars.size(), 10);
            assertEquals(mobs2.size(), 0);

            List<Mob> mobChars2 = new LinkedList<Mob>();
            List<Mob> mobs3 = new LinkedList<Mob>();
            {
                // The new mob goes to the tail, so the remove(3) that follows still takes the mob
                // with fourth value 3.
                Mob mob = new Mob(18, 27, 'A', 10, 0);
                mobs.add(mob);
            }
            mobs.remove(3);
            cache.pickUpdate(mobs, mobChars2, mobs3);
            // An addition and a removal in the same call are each reported once, each in its own
            // output.
            assertEquals(mobChars2.size(), 1);
            assertEquals(mobs3.size(), 1);

            List<Mob> mobChars4 = new LinkedList<Mob>();
            List<Mob> mobs4 = new LinkedList<Mob>();

            cache.pickUpdate(mobs, mobChars4, mobs4);
            assertEquals(mobChars4.size(), 0);
            assertEquals(mobs4.size(), 0);
        }
        catch (Exception e)
        {
            fail(e.toString());
        }
    }

    @Test
    public void testUpdateCachePickup6()
    {
        try
        {
            List<Mob> mobs = new LinkedList<Mob>();
            for (int i = 0; i < 10; i++)
            {
                Mob mob = new Mob(18, 27, 'A', i, 0);
                mobs.add(mob);
            }

            UpdateCache cache = new UpdateCache();
            List<Mob> mobChars = new LinkedList<Mob>();
            List<Mob> mobs2 = new LinkedList<Mob>();

            cache.pickUpdate(mobs, mobChars, mobs2);
            assertEquals(mobChars.size(), 10);
            assertEquals(mobs2.size(), 0);

            List<Mob> mobChars2 = new LinkedList<Mob>();
            List<Mob> mobs3 = new LinkedList<Mob>();
            {
                mobs.get(0).moving.setPosition(new Position());
            }
            // A move and a removal in one call are likewise split: the moved mob goes to the first
            // output and the removed one to the second.
            mobs.remove(3);
            cache.pickUpdate(mobs, mobChars2, mobs3);
            assertEquals(mobChars2.size(), 1);
            assertEquals(mobs3.size(), 1);

            List<Mob> mobChars4 = new LinkedList<Mob>();
            List<Mob> mobs4 = new LinkedList<Mob>();

            // Once both changes have been reported, a further call with the same list yields
            // nothing.
            cache.pickUpdate(mobs, mobChars4, mobs4);
            assertEquals(mobChars4.size(), 0);
            assertEquals(mobs4.size(), 0);
        }
        catch (Exception e)
        {
            fail(e.toString());
        }
    }

    @Test
    public void testUpdateCacheUpdate1()
    {
        try
        {
            List<Mob> mobs = new LinkedList<Mob>();
            for (int i = 0; i < 10; i++)
            {
                Mob mob = new Mob(18, 27, 'A', i, 0);
                mobs.add(mob);
            }

            UpdateCache cache = new UpdateCache();

            // With null as the second argument, the first call returns all ten mobs.
            List<Mob> ret = cache.update(mobs, null);

            assertEquals(ret.size(), 10);
        }
        catch (Exception e)
        {
            fail(e.toString());
        }
    }

    @Test
    public void testUpdateCacheUpdate2()
    {
        try
        {
            List<Mob> mobs = new LinkedList<Mob>();
            for (int i = 0; i < 10; i++)
            {
                Mob mob = new Mob(18, 27, 'A', i, 0);
                mobs.add(mob);
            }

            UpdateCache cache = new UpdateCache();

            List<Mob> ret = cache.update(mobs, null);

            assertEquals(ret.size(), 10);
            {
                Mob mob = new Mob(18, 27, 'A', 10, 0);
                mobs.add(mob);
            }
            ret = cache.update(mobs, null);
            // The count rises to 11, so update returns the whole current set and not only the one
            // added mob.
            assertEquals(ret.size(), 11);

        }
        catch (Exception e)
        {
            fail(e.toString());
        }
    }

    @Test
    public void testUpdateCacheUpdate3()
    {
        try
        {
            List<Mob> mobs = new LinkedList<Mob>();
            for (int i = 0; i < 10; i++)
            {
                Mob mob = new Mob(18, 27, 'A', i, 0);
                mobs.add(mob);
            }

            UpdateCache cache = new UpdateCache();

            List<Mob> ret = cache.update(mobs, null);

            assertEquals(ret.size(), 10);
            {
                mobs.get(0).moving.setPosition(new Position());
            }
            ret = cache.update(mobs, null);
            // A move changes no membership, so the count stays at 10.
            assertEquals(ret.size(), 10);

        }
        catch (Exception e)
        {
            fail(e.toString());
        }
    }

    @Test
    public void testUpdateCacheUpdate4()
    {
        try
        {
            List<Mob> mobs = new LinkedList<Mob>();
            for (int i = 0; i < 10; i++)
            {
                Mob mob = new Mob(18, 27, 'A', i, 0);
                mobs.add(mob);
            }

            UpdateCache cache = new UpdateCache();

            List<Mob> ret = cache.update(mobs, null);

            assertEquals(ret.size(), 10);
            {
                mobs.remove(3);
            }
            // With null as the second argument, dropping a mob from the input list alone does not
            // shrink the result; the count stays 10.
            ret = cache.update(mobs, null);
            assertEquals(ret.size(), 10);

        }
        catch (Exception e)
        {
            fail(e.toString());
        }
    }

    @Test
    public void testUpdateCacheUpdate5()
    {
        try
        {
            List<Mob> mobs = new LinkedList<Mob>();
            for (int i = 0; i < 10; i++)
            {
                Mob mob = new Mob(18, 27, 'A', i, 0);
                mobs.add(mob);
            }

            UpdateCache cache = new UpdateCache();

            List<Mob> ret = cache.update(mobs, null);

            assertEquals(ret.size(), 10);
            List<Mob> remove = new LinkedList<Mob>();
            {
                // The reference is taken before remove(3), because removal shifts later elements
                // down and index 3 would then point at a different mob.
                remove.add(mobs.get(3));
                mobs.remove(3);
            }
            // Naming the removed mob in the second argument drops it from the cache, giving 9.
            ret = cache.update(mobs, remove);
            assertEquals(ret.size(), 9);

        }
        catch (Exception e)
        {
            fail(e.toString());
        }
    }
}
