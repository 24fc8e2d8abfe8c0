/*
 * Checks how positions map to area indices and neighbour lists, and that a character moved inside
 * a SyncShard leaves its old sync area and appears in the new one. The class is its own
 * Perception: each move test passes `this` to pc.moving.move, so the only answers that move gets
 * are no collision and move allowed. Each move test inserts a character with getSyncArea(pos).in,
 * sets a unit vector, moves it, then calls getSyncZone(newPos).move(pc, oldPos, newPos) before
 * checking both areas with gatherMob.
 */
package jp.quadevex.mmosf.server.sync.test;

import java.util.List;

import jp.quadevex.mmosf.server.Perception;
import jp.quadevex.mmosf.server.UserConnection;
import jp.quadevex.mmosf.server.object.Mob;
import jp.quadevex.mmosf.server.object.MoveObject;
import jp.quadevex.mmosf.server.object.PlayerCharactor;
import jp.quadevex.mmosf.server.object.Position;
import jp.quadevex.mmosf.server.object.Vector;
import jp.quadevex.mmosf.server.sync.AreaIndex;
import jp.quadevex.mmosf.server.sync.SyncShard;

import org.junit.Assert;
import org.junit.Test;

public class TestSync implements Perception {
    // 衝突は常になし
    public boolean isCollision(MoveObject mo){
        return false;
    }
    
    // 移動は常に許可
    public boolean isEnableMove(MoveObject mo){
        return true;
    }
    
    @Test
    public void testAreaIndex1(){
        // 0,0のAreaIndexは0,0となる？
        Position pos = new Position( 0.0, 0.0, 0.0 );
    	AreaIndex index = AreaIndex.getAreaIndex(pos);
    	
    	assertEquals( index, 0, 0, 0 );
    }
    
    @Test
    public void testAreaIndex2(){
        // 0,0のAreaIndexの周辺を取得
        Position pos = new Position( 0.0, 0.0, 0.0 );
    	List<AreaIndex> list = AreaIndex.getAreaIndexAround(pos);
     	
    	// The asserted order is the row above (two cells), then the left and right cells of the
    	// same row, then the row below (two cells); the centre cell is not among the six entries
    	// checked. On even row 0 the adjacent rows use x and x+1.
    	assertEquals( list.get(0), 0, -1, 0 );
    	assertEquals( list.get(1), 1, -1, 0 );
    	assertEquals( list.get(2), -1, 0, 0 );
    	assertEquals( list.get(3), 1, 0, 0 );
    	assertEquals( list.get(4), 0, 1, 0 );
    	assertEquals( list.get(5), 1, 1, 0 );
    }
            
    /**
     * 負の座標は切り下げる. 奇数行は半エリアずれる.
     */
    @Test
    public void testAreaIndexNegative(){
        // The same x of -3 lands in column 0 on row 1 (y=15) but in column -1 on row 0 (y=5), so
        // these two assertions pin down the flooring and the odd-row offset together.
        assertEquals( AreaIndex.getAreaIndex( new Position( -3.0, 15.0, 0.0 ) ), 0, 1, 0 );
        assertEquals( AreaIndex.getAreaIndex( new Position( -3.0, 5.0, 0.0 ) ), -1, 0, 0 );
    }

    @Test
    public void testAreaIndex3(){
        // 0,10のAreaIndexの周辺を取得
        Position pos = new Position( 0.0, 10.0, 0.0 );
    	List<AreaIndex> list = AreaIndex.getAreaIndexAround( pos );
    	
    	// The neighbours imply that (0,10) lies in area (0,1), an odd row, where the adjacent rows
    	// use x-1 and x instead of x and x+1, so the offsets depend on row parity.
    	assertEquals( list.get(0), -1, 0, 0 );
    	assertEquals( list.get(1), 0, 0, 0 );
    	assertEquals( list.get(2), -1, 1, 0 );
    	assertEquals( list.get(3), 1, 1, 0 );
    	assertEquals( list.get(4), -1, 2, 0 );
    	assertEquals( list.get(5), 0, 2, 0 );
    }
    
    /**
     * Compares all three coordinates as boxed Integers, so z is checked too, although every
     * position here uses z=0.
     */
    private void assertEquals( AreaIndex index, int x, int y, int z ){
    	Assert.assertEquals( index.getX(), Integer.valueOf(x) );
    	Assert.assertEquals( index.getY(), Integer.valueOf(y) );
    	Assert.assertEquals( index.getZ(), Integer.valueOf(z) );
    }

    @Test
    public void testSync(){
        Assert.assertTrue( true );
    }
 
    @Test
    public void testMoveUp() {
        try {
            // One shard serves all ten iterations, so earlier characters stay in their areas; each
            // check looks up this pc with indexOf, so the others do not change the result.
            SyncShard shard = new SyncShard();
           
            for( int i = 0; i < 10; i++ ){
                PlayerCharactor pc =new PlayerCharactor( i, 0, Character.valueOf( 'A' ), 0, new UserConnection(null) );
                shard.getSyncArea( pc.moving.getPosition() ).in( pc );
               
                List<Mob> list = shard.getSyncArea( pc.moving.getPosition() ).gatherMob();
                // Confirms that in() placed the character in the area found for its own position
                // before any move.
                Assert.assertFalse( "not found pc in init("  +i +")", list.indexOf( pc ) == -1 );
            
                // 北に移動
                Position oldPos = pc.moving.getPosition();
                Vector v = new Vector( 0,-1,0); 
                pc.setVector( v );
                pc.moving.move( this );
                // Thread.sleep can throw InterruptedException, which the catch below turns into a
                // test failure.
                Thread.sleep( 1000 );
                // The zone is looked up by the new position; the two checks below expect pc to be
                // gone from the area at oldPos and present in the area at the new position.
                shard.getSyncZone( pc.moving.getPosition()).move( pc, oldPos, pc.moving.getPosition() );

                // チェック
                List<Mob> list2 = shard.getSyncArea( oldPos ).gatherMob();
                Assert.assertTrue( "still is old area(" +i+")",list2.indexOf( pc ) == -1 );

                List<Mob> list3 = shard.getSyncArea( pc.moving.getPosition() ).gatherMob();
                Assert.assertFalse( "not found new area(" +i+")", list3.indexOf( pc ) == -1 );
            }
        }
        catch( Exception e ){
            // Any exception becomes a failure carrying its text; failed assertions are
            // AssertionErrors, not Exceptions, so they pass through this catch unchanged.
            Assert.fail( e.toString() );
        } 
    }
    
    @Test
    public void testMoveDown() {
        try {
            SyncShard shard = new SyncShard();

            for( int i = 0; i < 10; i++ ){
                PlayerCharactor pc =new PlayerCharactor( i, 9, Character.valueOf( 'A' ), 0, new UserConnection(null) );
                shard.getSyncArea( pc.moving.getPosition() ).in( pc );

                List<Mob> list = shard.getSyncArea( pc.moving.getPosition() ).gatherMob();
                Assert.assertFalse( list.indexOf( pc ) == -1 );
                
                // 南に移動
                Position oldPos = pc.moving.getPosition();
                Vector v = new Vector( 0, 1, 0 );
                pc.setVector( v );
                pc.moving.move( this );
                shard.getSyncZone( pc.moving.getPosition() ).move( pc, oldPos, pc.moving.getPosition() );

                // チェック
                List<Mob> list2 = shard.getSyncArea( oldPos ).gatherMob();
                Assert.assertTrue( list2.indexOf( pc ) == -1 );

                List<Mob> list3 = shard.getSyncArea( pc.moving.getPosition() ).gatherMob();
                Assert.assertFalse( list3.indexOf( pc ) == -1 );
            }
        }
        catch( Exception e ){
            Assert.fail( e.toString() );
        } 
    }
    
    
    @Test
    public void testMoveLeft() {
        try {
            SyncShard shard = new SyncShard();

            for( int i = 0; i < 10; i++ ){
                // Here the first constructor argument is fixed and the second varies, the reverse
                // of testMoveUp and testMoveDown.
                PlayerCharactor pc =new PlayerCharactor( 0, i, Character.valueOf( 'A' ), 0, new UserConnection(null) );
                shard.getSyncArea( pc.moving.getPosition() ).in( pc );

                List<Mob> list = shard.getSyncArea( pc.moving.getPosition() ).gatherMob();
                Assert.assertFalse( list.indexOf( pc ) == -1 );
                
                 // 西に移動
                Position oldPos = pc.moving.getPosition();
                Vector v = new Vector( -1,0,0); 
                pc.setVector( v );
                pc.moving.move( this );
                shard.getSyncZone( pc.moving.getPosition()).move( pc, oldPos, pc.moving.getPosition() );
                
                // チェック
                List<Mob> list2 = shard.getSyncArea( oldPos ).gatherMob();
                Assert.assertTrue( list2.indexOf( pc ) == -1 );

                List<Mob> list3 = shard.getSyncArea( pc.moving.getPosition() ).gatherMob();
                Assert.assertFalse( list3.indexOf( pc ) == -1 );
            }
        }
        catch( Exception e ){
            Assert.fail( e.toString() );
        } 
    }
    
    @Test
    public void testMoveRight() {
        try {
            SyncShard shard = new SyncShard();

            for( int i = 0; i < 10; i++ ){
                PlayerCharactor pc =new PlayerCharactor( 9, i, Character.valueOf( 'A' ), 0, new UserConnection(null) );
                shard.getSyncArea( pc.moving.getPosition() ).in( pc );

                List<Mob> list = shard.getSyncArea( pc.moving.getPosition() ).gatherMob();
                Assert.assertFalse( list.indexOf( pc ) == -1 );
               
                Position oldPos = pc.moving.getPosition();
                Vector v = new Vector( 1,0,0); 
                pc.setVector( v );
                pc.moving.move( this );
                shard.getSyncZone( pc.moving.getPosition()).move( pc, oldPos, pc.moving.getPosition() );
                
                // チェック
                List<Mob> list2 = shard.getSyncArea( oldPos ).gatherMob();
                Assert.assertTrue( list2.indexOf( pc ) == -1 );

                List<Mob> list3 = shard.getSyncArea( pc.moving.getPosition() ).gatherMob();
                Assert.assertFalse( list3.indexOf( pc ) == -1 );
            }
        }

        catch( Exception e ){
            Assert.fail( e.toString() );
        } 
    }
}
