/*
 * Tests the matching server on a grid of areas by placing PCs and mobs on either side of an area
 * boundary or next to each other. The tests check collision, chat delivery, random movement, quest
 * and item menus, move limits, depop on the timer, and the timer running while PCs log in and out.
 * Most tests share one lazily created TestMatchingServer through getMatchingServer, so what one
 * test places stays on the server for later tests. Outgoing packets are read back through each
 * PC's TestConnection, which only records them. testTimerWithLogin builds its own plain
 * MatchingServer and watches a second thread.
 */
package jp.quadevex.mmosf.server.test;

import java.util.Iterator;
import java.util.List;

import jp.quadevex.mmosf.server.MatchingServer;
import jp.quadevex.mmosf.server.Perception;
import jp.quadevex.mmosf.server.UserConnection;
import jp.quadevex.mmosf.server.level.ItemFactory;
import jp.quadevex.mmosf.server.level.MobFactory;
import jp.quadevex.mmosf.server.level.QuestFactory;
import jp.quadevex.mmosf.server.object.ChatMessage;
import jp.quadevex.mmosf.server.object.Mob;
import jp.quadevex.mmosf.server.object.MoveObject;
import jp.quadevex.mmosf.server.object.Moving;
import jp.quadevex.mmosf.server.object.MovingRnd;
import jp.quadevex.mmosf.server.object.MovingVector;
import jp.quadevex.mmosf.server.object.PlayerCharactor;
import jp.quadevex.mmosf.server.object.Position;
import jp.quadevex.mmosf.server.object.Vector;
import jp.quadevex.mmosf.server.object.action.ActionElement;
import jp.quadevex.mmosf.server.object.dynamicaction.DynamicAction;
import jp.quadevex.mmosf.server.object.dynamicaction.DynamicActionDepopMob;
import jp.quadevex.mmosf.server.object.quest.Quest;
import jp.quadevex.mmosf.server.packet.MenuPacket;
import jp.quadevex.mmosf.server.packet.Packet;
import jp.quadevex.mmosf.server.packet.PacketFactory;
import jp.quadevex.mmosf.server.packet.Type;
import jp.quadevex.mmosf.server.sync.SyncArea;

import org.junit.Assert;
import org.junit.Test;

public class MatchingServerTest {

    /**
     * One server is shared by every test in the class. Whatever a test leaves registered stays
     * visible to the tests that run after it.
     */
    private static TestMatchingServer testMatchingServer;

    @Test
    public void testIsCollisionUp(){
    	TestMatchingServer ms = getMatchingServer();

        // npc stands at y=-1 and pc at y=0, in different areas, so the collision check has to look
        // beyond pc's own area.
        for( int i = 0; i < 10; i++ ){
        	// 当たり判定エリアの外に配置 ( 北 )
        	PlayerCharactor npc = new PlayerCharactor( i, -1, Character.valueOf( 'A' ), 0, new UserConnection(null) );
        	// npc is registered first, so it is already in its area when pc's move object is
        	// checked.
        	ms.register( npc );

            // MoveObjectを設定できるようにする
        	PlayerCharactor pc = new PlayerCharactor( i, 0, Character.valueOf( 'B' ), 1, new UserConnection(null) );
            // The ids 0 and 1 are reused on every pass, which works because both PCs are
            // unregistered at the end of each pass.
            ms.register( pc );

            // エリアが別なことの確認
            Assert.assertNotSame( ms.getSyncShard().getSyncArea( npc.moving.getPosition() ), ms.getSyncShard().getSyncArea( pc.moving.getPosition() ) );
            
            // 北に移動
            Vector v = new Vector( 0, -1, 0 );
            // createMoveObject is called after setVector, so the move object carries the northward
            // vector.
            pc.setVector( v );
            // pc has not moved. The move object describes the step north onto npc's cell, which
            // must count as a collision.
            Assert.assertTrue( ms.isCollision( pc.moving.createMoveObject() ) );

            // 後処理
            ms.unregister( pc );
            // Both PCs are removed before the next pass. unregister finds the area by the current
            // position, and neither PC has moved.
            ms.unregister( npc );
        }
        
    }
    
    @Test
    public void testIsCollisionDown(){
    	TestMatchingServer ms = getMatchingServer();
    	 
        // pc at y=9 is in area row 0 and npc at y=10 is in row 1, so the step south crosses the
        // row boundary onto npc's cell.
        for( int i = 0; i < 10; i++ ){
        	// 当たり判定エリアの外に配置 ( 南 )
        	PlayerCharactor npc = new PlayerCharactor(  i, 10, Character.valueOf( 'A' ), 0, new UserConnection(null) );
        	ms.register( npc );
        	
            // MoveObjectを設定できるようにする
        	PlayerCharactor pc = new PlayerCharactor( i, 9, Character.valueOf( 'B' ), 1, new UserConnection(null) );
            ms.register( pc );

            // エリアが別なことの確認
            Assert.assertNotSame( ms.getSyncShard().getSyncArea( npc.moving.getPosition() ), ms.getSyncShard().getSyncArea( pc.moving.getPosition() ) );
            
            // 南に移動
            pc.setVector( Vector.SOUTH );
            // The move object for the step south must collide with npc, which stands at the same x
            // one row lower.
            Assert.assertTrue( ms.isCollision( pc.moving.createMoveObject() ) );
            
            // 後処理
            ms.unregister( pc );
            ms.unregister( npc );
        }       
    }
    
    
    @Test
    public void testIsCollisionLeft(){
    	TestMatchingServer ms = getMatchingServer();

        // x=-1 and x=0 lie in different areas, as the assertNotSame below checks, so the step west
        // tests collision across the west edge of pc's area.
        for( int i = 0; i < 10; i++ ){
        	// 当たり判定エリアの外に配置 ( 西 )
        	PlayerCharactor npc = new PlayerCharactor( -1, i, Character.valueOf( 'A' ), 0, new UserConnection(null) );
        	ms.register( npc );
        	
            // MoveObjectを設定できるようにする
        	PlayerCharactor pc = new PlayerCharactor( 0, i, Character.valueOf( 'B' ), 1, new UserConnection(null) );
            ms.register( pc );

            // エリアが別なことの確認
            Assert.assertNotSame( ms.getSyncShard().getSyncArea( npc.moving.getPosition() ), ms.getSyncShard().getSyncArea( pc.moving.getPosition() ) );
                       
            // 西に移動
            pc.setVector( Vector.WEST );
            Assert.assertTrue( ms.isCollision( pc.moving.createMoveObject() ) );
            
            // 後処理
            ms.unregister( pc );
            ms.unregister(  npc );
        }
     }
      
    @Test
    public void testIsCollisionRight(){
    	TestMatchingServer ms = getMatchingServer();

        // x=9 and x=10 lie in different areas, so the step east from pc tests collision across the
        // east edge.
        for( int i = 0; i < 10; i++ ){
        	// 当たり判定エリアの外に配置 ( 東 )
        	PlayerCharactor npc = new PlayerCharactor( 10, i, Character.valueOf( 'A' ), 0, new UserConnection(null) );
        	ms.register( npc );
        	
            // MoveObjectを設定できるようにする
        	PlayerCharactor pc = new PlayerCharactor( 9, i, Character.valueOf( 'B' ), 1, new UserConnection(null) );
            ms.register( pc );

            // エリアが別なことの確認
            Assert.assertNotSame( ms.getSyncShard().getSyncArea( npc.moving.getPosition() ), ms.getSyncShard().getSyncArea( pc.moving.getPosition() ) );
                       
            // 東に移動
            pc.setVector( Vector.EAST );
            Assert.assertTrue( ms.isCollision( pc.moving.createMoveObject() ) );
            
            // 後処理
            ms.unregister( pc );
            ms.unregister(  npc );
        }
     }
       

    @Test
    public void testSayUp()
    {
        try {
            TestMatchingServer ms = getMatchingServer();

            for( int i = 0; i < 10; i++ ){
                // 当たり判定エリアの外に配置 ( 北 )
                PlayerCharactor pc1 = new PlayerCharactor(  i, -1, Character.valueOf( 'A' ), 0, new TestConnection(null,null) );
                ms.register( pc1 );

                // pc2's TestConnection collects every packet the server sends to it, including
                // UpdateObject packets that may arrive before the message.
                PlayerCharactor pc2 = new PlayerCharactor(  i, 0, Character.valueOf( 'B' ), 1, new TestConnection(null,null) );
                ms.register( pc2);

                // エリアが別なことの確認
                Assert.assertNotSame( ms.getSyncShard().getSyncArea( pc1.moving.getPosition() ), ms.getSyncShard().getSyncArea( pc2.moving.getPosition() ) );

                // メッセージの送信
                Packet packet = PacketFactory.createMessagePacket( ChatMessage.createSay( "A", "Hello." ) );
                // put handles the packet as if pc1 had sent it. pc2 is in the neighbouring area,
                // so the say must reach beyond the speaker's own area.
                ms.put( packet, pc1 );

                // レスポンスの確認
                List<Packet> list = ((TestConnection)pc2.conn).getSendPacket();
                Packet ret = null;
                // UpdateObject packets are skipped, and the first other packet must be the message
                // (0x02). If every packet is 0x06, ret stays on the last one for the MESSAGE
                // check. An empty list leaves ret null, and the resulting exception is turned into
                // a failure by the catch.
                for( Iterator<Packet> it = list.iterator(); it.hasNext(); ){
                	ret = it.next();
                	Assert.assertNotNull( ret );
                	if( ret.getType() != Type.UPDATE ){    // UpdateObject以外
                		Assert.assertEquals( ret.getType(), Type.MESSAGE );
                		break;
                	}
                }
                // getString reads the MESSAGE field, and the text must be exactly the one given to
                // createSay.
                Assert.assertTrue( ret.getString( "MESSAGE" ).equals( "Hello." ) );

                // 後始末
                ms.unregister( pc2 );
                // pc2's sent list is never cleared, but each pass builds new PCs with new
                // TestConnections, so every pass starts with empty lists.
                ms.unregister( pc1 );
            }
        }
        catch( Exception e ){
            Assert.fail( e.toString() );
        } 
    }
    
    @Test
    public void testSayDown()
    {
        try {
            TestMatchingServer ms = getMatchingServer();

            // Here the speaker pc1 is at y=10 in row 1 and the listener pc2 at y=9 in row 0.
            for( int i = 0; i < 10; i++ ){
                // 当たり判定エリアの外に配置 ( 南 )
                PlayerCharactor pc1 = new PlayerCharactor(  i, 10, Character.valueOf( 'A' ), 0, new TestConnection(null,null) );
                ms.register( pc1 );

                PlayerCharactor pc2 = new PlayerCharactor(  i, 9, Character.valueOf( 'B' ), 1, new TestConnection(null,null) );
                ms.register( pc2);

                // エリアが別なことの確認
                Assert.assertNotSame( ms.getSyncShard().getSyncArea( pc1.moving.getPosition() ), ms.getSyncShard().getSyncArea( pc2.moving.getPosition() ) );

                // メッセージの送信
                Packet packet = PacketFactory.createMessagePacket( ChatMessage.createSay( "A", "Hello." ) );
                ms.put( packet, pc1 );

                // レスポンスの確認
                List<Packet> list = ((TestConnection)pc2.conn).getSendPacket();
                Packet ret = null;
                // Same scan as in testSayUp: UPDATE packets are skipped and the first other packet
                // must be a MESSAGE.
                for( Iterator<Packet> it = list.iterator(); it.hasNext(); ){
                	ret = it.next();
                	Assert.assertNotNull( ret );
                	if( ret.getType() != Type.UPDATE ){    // UpdateObject以外
                		Assert.assertEquals( ret.getType(), Type.MESSAGE );
                		break;
                	}
                }
                Assert.assertTrue( ret.getString( "MESSAGE" ).equals( "Hello." ) );

                // 後始末
                ms.unregister( pc2 );
                ms.unregister( pc1 );
            }
        }
        catch( Exception e ){
            Assert.fail( e.toString() );
        } 
    }
    
    @Test
    public void testSayLeft()
    {
        try {
            TestMatchingServer ms = getMatchingServer();
            
            // The speaker pc1 stands at x=-1, one step west of the listener pc2 at x=0, across the
            // area edge.
            for( int i = 0; i < 10; i++ ){
                // 当たり判定エリアの外に配置 ( 西 )
                PlayerCharactor pc1 = new PlayerCharactor(  -1, i, Character.valueOf( 'A' ), 0, new TestConnection(null,null) );
                ms.register( pc1 );

                PlayerCharactor pc2 = new PlayerCharactor(  0, i, Character.valueOf( 'B' ), 1, new TestConnection(null,null) );
                ms.register( pc2);

                // エリアが別なことの確認
                Assert.assertNotSame( ms.getSyncShard().getSyncArea( pc1.moving.getPosition() ), ms.getSyncShard().getSyncArea( pc2.moving.getPosition() ) );

                // メッセージの送信
                Packet packet = PacketFactory.createMessagePacket( ChatMessage.createSay( "A", "Hello." ) );
                ms.put( packet, pc1 );

                // レスポンスの確認
                List<Packet> list = ((TestConnection)pc2.conn).getSendPacket();
                Packet ret = null;
                for( Iterator<Packet> it = list.iterator(); it.hasNext(); ){
                	ret = it.next();
                	Assert.assertNotNull( ret );
                	if( ret.getType() != Type.UPDATE ){    // UpdateObject以外
                		Assert.assertEquals( ret.getType(), Type.MESSAGE );
                		break;
                	}
                }
                Assert.assertTrue( ret.getString( "MESSAGE" ).equals( "Hello." ) );
               
                // 後始末
                ms.unregister( pc2 );
                ms.unregister( pc1 );
            }           
        }
        catch( Exception e ){
            Assert.fail( e.toString() );
        } 
    }
    
    @Test
    public void testSayRight()
    {
        try {
            TestMatchingServer ms = getMatchingServer();

            // The speaker pc1 stands at x=10, one step east of the listener pc2 at x=9, across the
            // area edge.
            for( int i = 0; i < 10; i++ ){
                // 当たり判定エリアの外に配置 ( 東 )
                PlayerCharactor pc1 = new PlayerCharactor(  10, i, Character.valueOf( 'A' ), 0, new TestConnection(null,null) );
                ms.register( pc1 );

                PlayerCharactor pc2 = new PlayerCharactor(  9, i, Character.valueOf( 'B' ), 1, new TestConnection(null,null) );
                ms.register( pc2);

                // エリアが別なことの確認
                Assert.assertNotSame( ms.getSyncShard().getSyncArea( pc1.moving.getPosition() ), ms.getSyncShard().getSyncArea( pc2.moving.getPosition() ) );

                // メッセージの送信
                Packet packet = PacketFactory.createMessagePacket( ChatMessage.createSay( "A", "Hello." ) );
                ms.put( packet, pc1 );

                // レスポンスの確認
                List<Packet> list = ((TestConnection)pc2.conn).getSendPacket();
                Packet ret = null;
                for( Iterator<Packet> it = list.iterator(); it.hasNext(); ){
                	ret = it.next();
                	Assert.assertNotNull( ret );
                	if( ret.getType() != Type.UPDATE ){    // UpdateObject以外
                		Assert.assertEquals( ret.getType(), Type.MESSAGE );
                		break;
                	}
                }
                Assert.assertTrue( ret.getString( "MESSAGE" ).equals( "Hello." ) );
               
                // 後始末
                ms.unregister( pc2 );
                ms.unregister( pc1 );
            }           
        }
        catch( Exception e ){
            Assert.fail( e.toString() );
        } 
    }

    @Test
    public void testMoveRnd()
    {
        try {
            TestMatchingServer ms = getMatchingServer();
        	
            Mob mob = new Mob( 5, 5, Character.valueOf( 'A' ), 1, 0 );
            
            // MovingRndのnextPosを取り出すため、継承して抜き出す
            class TestMovingRnd extends MovingRnd{
                public TestMovingRnd( Position pos){
                    super( pos );
                }
                @Override
                public void moveRnd( Perception prc ){
                    super.moveRnd(  prc );
                }
                /**
                 * nextPos is not public, so the test reads it through this local subclass.
                 */
                public Position getNextPos(){
                    return nextPos;
                }
            };
            
            // mr starts from the mob's position, and ms is passed as the Perception for every
            // draw.
            TestMovingRnd mr = new TestMovingRnd( mob.moving.getPosition() );
            // Each of the 100 draws must give a nextPos different from the one before it.
            for( int i = 0; i < 100; i++ ){
                // next holds nextPos from before the draw. On the first pass this is whatever the
                // constructor left in nextPos.
                Position next = mr.getNextPos();
                mr.moveRnd( ms);
                Assert.assertFalse( mr.getNextPos().equals( next ) );
                
                // 次の抽選
                mob.moving.setPosition( mr.getNextPos() );
            }
        }
        catch( Throwable e ){
            // Throwable includes AssertionError, so a failed assert in the loop is reported again
            // through fail with its text.
            Assert.fail( e.toString() );
        } 
    }
        
    /**
     * Created on first use and then reused, so every test works on the same shard and PC list.
     */
    public static TestMatchingServer getMatchingServer()
    {
        if( testMatchingServer == null ){
            testMatchingServer = new TestMatchingServer();
        }
        return testMatchingServer;
    }
    
    @Test
    public void testQuest()
    {
        try {
            TestMatchingServer server = getMatchingServer();
            // 20, 20 の地点にNPCを設定
            Position pos = new Position( 20.0, 20.0, 0.0 );
            // The quest NPC gets id 10000 and pc1 gets 10001, apart from the ids 0 and 1 used by
            // the loop tests on the same server.
            Mob npca = MobFactory.createQuestMobA( pos, 10000 );
            // The NPC goes straight into the sync area because register accepts only a
            // PlayerCharactor.
            server.getSyncShard().getSyncArea( pos ).in(npca);
            
            // 21, 20に配置
            PlayerCharactor pc1 = new PlayerCharactor(  21, 20, Character.valueOf( 'A' ), 10001, new TestConnection(null,null) );
            server.register( pc1 );
            
            Packet pac = PacketFactory.createMenuRequestPacket( npca );
            // The menu request is handled as if pc1 sent it. pc1 stands one cell east of the NPC.
            server.put( pac, pc1 );
            // メニューが返る
            List<Packet> list = ((TestConnection)pc1.conn).getSendPacket();
            // Only the last sent packet is checked, so UpdateObject packets sent before it do not
            // matter. An empty list makes get throw, and the catch turns that into a failure.
            Assert.assertEquals( Type.MENU, list.get( list.size() - 1 ).getType() );

            // 後始末
            server.unregister( pc1 );
            // The NPC is taken out of its area by hand, since unregister only handles PCs.
            server.getSyncShard().getSyncArea( pos ).out( npca );
        }
        catch( Exception e ){
            Assert.fail( e.toString() );
        }
    }

    /**
     * 当たり判定のある物の上には進めず、判定を外すと進める. マップの外へは進めない.
     */
    @Test
    public void testIsEnableMove() {
        TestMatchingServer ms = getMatchingServer();
        // The tree gets id 20001 at 40,40, away from the positions the other tests use on the
        // shared server.
        Mob tree = MobFactory.createTreeMob(new Position(40, 40, 0), 20001);
        SyncArea area = ms.getSyncShard().getSyncArea(tree.getPos());
        area.in(tree);
        // The move starts half a cell west of the tree and heads east onto it, so it must collide
        // and be refused.
        MoveObject mo = new MoveObject(new Position(39.5, 40.5, 0.0), Vector.EAST);
        Assert.assertTrue(ms.isCollision(mo));
        Assert.assertFalse(ms.isEnableMove(mo));
        // With collision type COL_NO, the same move object no longer collides and becomes allowed,
        // so isEnableMove follows the collision result here.
        tree.moving.setColType(Moving.COL_NO);
        Assert.assertFalse(ms.isCollision(mo));
        Assert.assertTrue(ms.isEnableMove(mo));
        // The tree is removed from the area so later tests on the shared server do not meet it.
        area.out(tree);

        // Each move starts on one edge, x=0, y=0, x=99 or y=99, and heads off the map. All four
        // must be refused even though nothing stands in the way.
        Assert.assertFalse(ms.isEnableMove(new MoveObject(new Position(0, 50, 0), Vector.WEST)));
        Assert.assertFalse(ms.isEnableMove(new MoveObject(new Position(50, 0, 0), Vector.NORTH)));
        Assert.assertFalse(ms.isEnableMove(new MoveObject(new Position(99, 50, 0), Vector.EAST)));
        Assert.assertFalse(ms.isEnableMove(new MoveObject(new Position(50, 99, 0), Vector.SOUTH)));
    }

    /**
     * メニューにはクエストとアイテムの条件を満たすアクションだけが並ぶ.
     */
    @Test
    public void testMenuCondition() throws Exception {
        TestMatchingServer ms = getMatchingServer();
        // npcB, the door and pc use ids 20002 to 20004, and all three stand within a few cells of
        // each other around 50..52, 70..71.
        Mob npcB = MobFactory.createQuestMobB(new Position(50, 70, 0), 20002);
        Mob door = MobFactory.createDoorMob(new Position(52, 70, 0), Vector.NORTH, 20003);
        ms.getSyncShard().getSyncArea(npcB.getPos()).in(npcB);
        ms.getSyncShard().getSyncArea(door.getPos()).in(door);
        PlayerCharactor pc = new PlayerCharactor(51, 71, 'Ｑ', 20004, new TestConnection(null, null));
        ms.register(pc);

        // Each step changes pc's quest state, and the expected action ids follow: no quest [0],
        // first taken [1], first done [8], second taken [5], second updated [6], second done [7].
        Assert.assertEquals("[0]", menu(ms, pc, npcB));
        Quest first = QuestFactory.createFirstQuest();
        pc.addQuest(first);
        Assert.assertEquals("[1]", menu(ms, pc, npcB));
        // A quest is completed by hand in two steps: its slot in listQuest is set to null and it
        // is added to listCompleteQuest. The same steps are used again for the second quest.
        pc.listQuest[pc.getQuestIndex(QuestFactory.QUEST_FIRST)] = null;
        pc.listCompleteQuest.add(first);
        Assert.assertEquals("[8]", menu(ms, pc, npcB));
        Quest second = QuestFactory.createSecondQuest();
        pc.addQuest(second);
        Assert.assertEquals("[5]", menu(ms, pc, npcB));
        // update advances the second quest's state, which changes the offered action from 5 to 6.
        second.update();
        Assert.assertEquals("[6]", menu(ms, pc, npcB));
        pc.listQuest[pc.getQuestIndex(QuestFactory.QUEST_SECOND)] = null;
        pc.listCompleteQuest.add(second);
        Assert.assertEquals("[7]", menu(ms, pc, npcB));

        // The door offers action 0 while pc lacks the key and action 1 once the key item is added.
        Assert.assertEquals("[0]", menu(ms, pc, door));
        pc.addItem(ItemFactory.createKey());
        Assert.assertEquals("[1]", menu(ms, pc, door));
        // npcB and the door are not taken out of their areas, so they stay on the shared server
        // after this test.
        ms.unregister(pc);
    }

    /**
     * Clears pc's sent list, sends a menu request for target, and returns the action ids of the
     * last sent packet as a string such as [5]. Clearing first keeps packets from earlier requests
     * out of the result.
     */
    private String menu(TestMatchingServer ms, PlayerCharactor pc, Mob target) throws Exception {
        List<Packet> list = ((TestConnection) pc.conn).getSendPacket();
        list.clear();
        ms.put(PacketFactory.createMenuRequestPacket(target), pc);
        List<Integer> ids = new java.util.LinkedList<Integer>();
        // The last sent packet must be a MenuPacket, or the cast throws and the test fails with
        // that exception.
        for (ActionElement elm : PacketFactory.parseMenuResponsePacket((MenuPacket) list.get(list.size() - 1))) {
            ids.add(elm.id);
        }
        return ids.toString();
    }

    /**
     * 時間の過ぎたdepopはタイマーでモブをエリアとリストから消す.
     */
    @Test
    public void testDepop() throws Exception {
        TestMatchingServer ms = getMatchingServer();
        Mob fire = MobFactory.createFireMob(new Position(30, 30, 0), 20005);
        DynamicAction depop = new DynamicAction();
        // The depop is started on the fire mob before the mob enters its area and the NPC list.
        depop.listElement.add(new DynamicActionDepopMob(0));
        fire.dAct.setAndStart(depop);
        SyncArea area = ms.getSyncShard().getSyncArea(fire.getPos());
        area.in(fire);
        // The mob goes into both the area and the NPC list, since the checks below expect onTimer
        // to remove it from both.
        ms.getNPC().add(fire);
        // The short sleep lets time pass after setAndStart, so the depop is due when onTimer runs.
        Thread.sleep(5);
        ms.onTimer();
        Assert.assertFalse(ms.getNPC().contains(fire));
        // getMob by id gives null once the mob is out of the area.
        Assert.assertNull(area.getMob(20005));

        // 歩いているモブもdepopの後は動かない.
        Mob mob = MobFactory.createMob(new Position(35, 45, 0), 'Ｘ', 20006);
        // A MovingVector heading east replaces the mob's moving, so onTimer would move the mob if
        // the depop did not stop it first.
        MovingVector mv = new MovingVector(mob.getPos());
        mv.setVector(Vector.EAST);
        mob.moving = mv;
        // The same depop object is started again on the second mob.
        mob.dAct.setAndStart(depop);
        ms.getSyncShard().getSyncArea(mob.getPos()).in(mob);
        ms.getNPC().add(mob);
        Thread.sleep(5);
        ms.onTimer();
        Assert.assertFalse(ms.getNPC().contains(mob));
        // x is still 35 after onTimer, so the depopped mob took no step east.
        Assert.assertEquals(35, mob.getPos().getX());
    }

    /**
     * タイマーが回っている間にPCが出入りしても、タイマーは止まらない.
     */
    @Test
    public void testTimerWithLogin() throws Exception {
        // A fresh MatchingServer is used here, not the shared TestMatchingServer, so the real
        // register and unregister are exercised.
        final MatchingServer ms = new MatchingServer();
        List<PlayerCharactor> listPC = new java.util.LinkedList<PlayerCharactor>();
        // Twenty PCs at x=60 to 79, y=80 stay registered while the timer runs, so onTimer always
        // has PCs to go through.
        for (int i = 0; i < 20; i++) {
            listPC.add(new PlayerCharactor(60 + i, 80, 'Ｐ', 20010 + i, new TestConnection(null, null)));
            ms.register(listPC.get(i));
        }
        // The one-slot array lets the timer thread hand back any Throwable. An assert failing
        // inside that thread would not fail the test on its own.
        final Throwable[] error = new Throwable[1];
        Thread timer = new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < 200; i++) {
                        ms.onTimer();
                    }
                } catch (Throwable e) {
                    error[0] = e;
                }
            }
        };
        timer.start();
        // The main thread keeps adding and removing a PC until the timer thread has made its 200
        // calls, so these list changes overlap with onTimer.
        while (timer.isAlive()) {
            PlayerCharactor pc = new PlayerCharactor(60, 81, 'Ｑ', 20009, new TestConnection(null, null));
            ms.register(pc);
            ms.unregister(pc);
        }
        for (PlayerCharactor pc : listPC) {
            ms.unregister(pc);
        }
        // error[0] is read after isAlive has returned false, and a thread's end happens-before
        // that, so the timer thread's write is visible. String.valueOf puts the caught error into
        // the failure message.
        Assert.assertNull(String.valueOf(error[0]), error[0]);
    }
}
