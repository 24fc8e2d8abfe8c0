/*
 * Round-trips objects through PacketFactory: each test builds a packet from game objects, reads it
 * back with the matching parse call or accessor, and compares the result with the input. Update
 * packets carry two Mob lists and are parsed into two lists supplied by the caller. Menu packets
 * carry a list of ActionElement, and move packets carry a MovingVector as a string. Quest packets
 * are checked only for serializing to a non-empty byte array at every stage, and a missing field
 * must raise PacketFormatException.
 */
package jp.quadevex.mmosf.server.test;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

import jp.quadevex.mmosf.server.level.MobFactory;
import jp.quadevex.mmosf.server.level.QuestFactory;
import jp.quadevex.mmosf.server.object.Mob;
import jp.quadevex.mmosf.server.object.MovingVector;
import jp.quadevex.mmosf.server.object.Position;
import jp.quadevex.mmosf.server.object.Vector;
import jp.quadevex.mmosf.server.object.action.ActionElement;
import jp.quadevex.mmosf.server.object.quest.Quest;
import jp.quadevex.mmosf.server.packet.MenuPacket;
import jp.quadevex.mmosf.server.packet.MovePacket;
import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFactory;
import jp.quadevex.mmosf.server.packet.PacketFormatException;
import jp.quadevex.mmosf.server.packet.UpdatePacket;

import org.junit.Assert;
import org.junit.Test;

public class TestPacketFactory{
    @Test
    public void testVisual(){
        try{
            Position pos = new Position(5, 5, 0);
            Mob mob = MobFactory.createTreeMob(pos, 5);
            List<Mob> list = new LinkedList<Mob>();
            List<Mob> list3 = new LinkedList<Mob>();
            list.add(mob);
            // The second list is empty; the test expects parseUpdatePacket to place the tree mob
            // first in list2.
            Packet pac = PacketFactory.createUpdatePacket(list, list3);
            List<Mob> list2 = new LinkedList<Mob>();
            List<Mob> list4 = new LinkedList<Mob>();
            PacketFactory.parseUpdatePacket((UpdatePacket)pac, list2, list4);
            Assert.assertTrue(list2.get(0).vis.getVtype() == mob.vis.getVtype());
            // The value 2 is checked both after the round trip and on the source mob, so a failure
            // shows whether parsing or MobFactory changed it.
            Assert.assertTrue(list2.get(0).vis.getVtype() == 2);
            Assert.assertTrue(2 == mob.vis.getVtype());
        }catch(PacketFormatException e){
            Assert.fail(e.toString());
        }
    }

    @Test
    public void testCommand(){
        try{
            Position pos = new Position(5, 5, 0);
            Mob mob = MobFactory.createTreeMob(pos, 5);
            // The menu packet carries the tree mob's action list; only the first action's name is
            // compared.
            Packet pac = PacketFactory.createMenuResponsePacket("name", "text", mob.act.listAction);
            List<ActionElement> list2 = PacketFactory.parseMenuResponsePacket((MenuPacket)pac);

            Assert.assertEquals(list2.get(0).name, mob.act.listAction.get(0).name);
            Assert.assertEquals(list2.get(0).name, "切る");
            Assert.assertEquals("切る", mob.act.listAction.get(0).name);
        }catch(PacketFormatException e){
            Assert.fail(e.toString());
        }
    }

    @Test
    public void testCreateQuestPacket(){
        try{
            Quest quest = QuestFactory.createSecondQuest();
            // Serializes the quest at every stage: each pass checks one packet, then update
            // advances the quest. The loop exits only when isComplete is true, so a quest that
            // never completes keeps this test running.
            while(true){
                Packet pac = PacketFactory.createQuestPacket(quest);
                Assert.assertNotNull(pac);
                ByteBuffer buff = pac.toBytes();
                byte[] b = buff.array();
                Assert.assertNotNull(b);
                Assert.assertTrue(b.length != 0);
                if(quest.isComplete()) { return; }
                quest.update();
            }
        }catch(Exception e){
            Assert.fail(e.toString());
        }
    }

    /**
     * パケットに無いbooleanはPacketFormatExceptionになる.
     */
    @Test(expected = PacketFormatException.class)
    public void testMissingBoolean() throws Exception {
        // The noop packet is serialized and parsed back, so getBoolean runs on a parsed packet
        // that has no "success" entry.
        PacketFactory.parsePacket(PacketFactory.createNoopPacket().toBytes()).getBoolean("success");
    }

    @Test
    public void testMoveResponsePacket(){
        try{
            MovingVector mv = new MovingVector(new Position(1, 1, 1));
            mv.setVector(new Vector(2,2,2));
            mv.setDirection(new Vector(3,3,3));
            mv.setSpeed(4);

            MovePacket packet = (MovePacket)PacketFactory.createMoveResponsePacket(mv);
            // The packet stores the moving vector as a string under "moving", and valueOf2 parses
            // it back. Each component is compared separately so the message names the one that
            // differs.
            MovingVector mv2 = MovingVector.valueOf2(packet.getString("moving"));

            Assert.assertTrue("position",mv2.getPosition().equals(new Position(1, 1, 1)));
            Assert.assertTrue("vector",mv2.getVector().equals(new Vector(2,2,2)));
            Assert.assertTrue("direction", mv2.getDirection().equals(new Vector(3,3,3)));
            // The values are boxed so that assertEquals(Object, Object) compares them exactly,
            // without a delta.
            Assert.assertEquals("speed", Double.valueOf(mv2.getSpeed()), Double.valueOf(4));
        }catch(Exception e){
            Assert.fail(e.toString());
        }
    }

    @Test
    public void testMobPacket(){
        try{
            Mob mob = new Mob(1, 2, Character.valueOf('a'), 3, 4);
            LinkedList<Mob> listUpdate = new LinkedList<Mob>();
            listUpdate.add(mob);
            Packet packet = PacketFactory.createUpdatePacket(listUpdate, new LinkedList<Mob>());

            LinkedList<Mob> listUpdate2 = new LinkedList<Mob>();
            PacketFactory.parseUpdatePacket((UpdatePacket)packet, listUpdate2, new LinkedList<Mob>());
            Mob mob2 = listUpdate2.get(0);

            // Passes only if Mob.equals treats the parsed copy as equal to the original.
            Assert.assertEquals(mob, mob2);
        }catch(Exception e){
            Assert.fail(e.toString());
        }
    }

}
