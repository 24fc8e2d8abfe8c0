/*
 * JUnit tests for movement. Most tests set a vector, call updateTime twice and then move, and
 * compare the change in position with vector times speed. The class is itself a Perception that
 * allows every move. testMoveContinual instead uses a local Perception that also checks that
 * consecutive positions differ by exactly one on at least one axis. Other tests cover direction
 * snapping, base vectors, Position.getVector and getMoved, move-object creation, re-pressing
 * input, and the toString/valueOf round trip.
 */
package jp.quadevex.mmosf.server.object.test;

import jp.quadevex.mmosf.server.Perception;
import jp.quadevex.mmosf.server.object.MoveObject;
import jp.quadevex.mmosf.server.object.MovingInputVector;
import jp.quadevex.mmosf.server.object.MovingRnd;
import jp.quadevex.mmosf.server.object.MovingVector;
import jp.quadevex.mmosf.server.object.Position;
import jp.quadevex.mmosf.server.object.Vector;

import org.junit.Assert;
import org.junit.Test;

public class TestMobMove implements Perception {
	@Test
	public void TestDirection(){
		// Each of the eight unit directions must snap to itself.
		Assert.assertEquals(Vector.EAST,Vector.EAST.getDirection());
		Assert.assertEquals(Vector.WEST,Vector.WEST.getDirection());
		Assert.assertEquals(Vector.SOUTH,Vector.SOUTH.getDirection());
		Assert.assertEquals(Vector.NORTH,Vector.NORTH.getDirection());
		Assert.assertEquals(Vector.NORTH_EAST,Vector.NORTH_EAST.getDirection());
		Assert.assertEquals(Vector.NORTH_WEST,Vector.NORTH_WEST.getDirection());
		Assert.assertEquals(Vector.SOUTH_EAST,Vector.SOUTH_EAST.getDirection());
		Assert.assertEquals(Vector.SOUTH_WEST,Vector.SOUTH_WEST.getDirection());
	}


	@Test
	public void TestDirection2(){
		DebugMovingVector mv= new  DebugMovingVector(new Position(0.0,0.0,0.0));
		// A (20,20,0) vector scaled to one frame must still point south-east, so positive x is
		// east and positive y is south.
		Vector v = mv.getVectorPerFrame(new Vector(20,20,0));
		Assert.assertEquals( v.getDirection(), Vector.SOUTH_EAST);

	}

	@Test
	public void TestPcMove(){
		DebugMovingVector pc  = new DebugMovingVector(new Position(0.5,0.5,0.5));
		testMove(pc,Vector.NORTH);
		testMove(pc,Vector.SOUTH);
		testMove(pc,Vector.EAST);
		testMove(pc,Vector.WEST);
		testMove(pc,Vector.NORTH_EAST);
		testMove(pc,Vector.NORTH_WEST);
		testMove(pc,Vector.SOUTH_EAST);
		// The position is reset to the origin before the last direction is tested.
		pc.setPosition(new Position(0.0,0.0,0.0));
		testMove(pc,Vector.SOUTH_WEST);
	}

	@Test
	public void TestPcMove3(){
		DebugMovingVector mv  = new DebugMovingVector(new Position(0.5,0.5,0.5));

		testMoveContinual(mv,new Vector(1,0,0));
		// Only the first run starts from a reset position; later runs continue from where the
		// previous one stopped. Each run still measures its own displacement, because
		// testMoveContinual reads oldPos afresh.
		mv.setPosition(new Position(0.5,0.5,0.5));
		testMoveContinual(mv,Vector.NORTH_EAST);
		testMoveContinual(mv,new Vector(1,1,0));
		testMoveContinual(mv,new Vector(3,0,0));
		Vector v = new Vector(0.3,0.0,0.0);
		testMoveContinual(mv,v);
	}

	@Test
	public void TestPcMove4(){
		DebugMovingVector pc  = new DebugMovingVector(new Position(0.0,0.0,0.0));

		testMoveContinual(pc,new Vector(-1,0,0));
		testMoveContinual(pc,new Vector(-3,0,0));
		Vector v = new Vector(-0.3,0.0,0.0);
		testMoveContinual(pc,v);
	}


	/**
	 * Expects each displacement component to equal the vector component times speed, truncated
	 * toward zero by the int cast. For example, 1 × 2.5 expects 2 and -1 × 2.5 expects -2.
	 */
	private void testMove(DebugMovingVector mv , Vector v){
		try{
			mv.setVector(v);
			double speed = mv.getSpeed();
			Position oldPos = mv.getPosition();
			// The expected values assume move covers the time between these two updateTime calls,
			// here 1000 ms.
			mv.updateTime(0);
			mv.updateTime(1000);
			mv.move(this);
			Position newPos = mv.getPosition().getSubtracted(oldPos);
			Assert.assertEquals((int)(v.getdX()*speed),newPos.getX());
			Assert.assertEquals((int)(v.getdY()*speed),newPos.getY());
			Assert.assertEquals((int)(v.getdZ()*speed),newPos.getZ());
		}catch(Exception e){
			e.printStackTrace();
			Assert.fail(e.toString());
		}
	}


	/**
	 * Every collision and move check passes, so testMove measures movement with nothing in the
	 * way.
	 */
	public boolean isCollision(MoveObject mo) {
		return true;
	}
	public boolean isEnableMove(MoveObject mo) {
		return true;
	}



	private void testMoveContinual(DebugMovingVector mv , Vector v){
		// Records the last position seen by each callback and fails the test when a new position
		// is not one step from the previous one.
		class TestPerception implements Perception{
			Position pos1 = null;
			Position pos2;
			public boolean isCollision(MoveObject mo) {
				if(pos1 != null){
					int x = pos1.getX() - mo.getNowPos().getX();
					int y = pos1.getY() - mo.getNowPos().getY();
					int z = pos1.getZ() - mo.getNowPos().getZ();
					// Fails only when no axis changed by exactly one. From (5,5,0), a move to
					// (6,5,0) or (6,6,0) passes, while (7,5,0) or staying at (5,5,0) fails.
					if(  x*x != 1
					   &&y*y != 1
					   &&z*z != 1 ){
						Assert.fail("bad increment collision.");
					}

				}
				// The first call has nothing to compare with; storing the position here lets the
				// next call compare against it.
				pos1 = mo.getNowPos();
				return true;
			}

			public boolean isEnableMove(MoveObject mo) {
				if(pos2!= null){
					int x = pos2.getX() - mo.getNowPos().getX();
					int y = pos2.getY() - mo.getNowPos().getY();
					int z = pos2.getZ() - mo.getNowPos().getZ();
					if(  x*x !=1
					   &&y*y !=1
					   &&z*z != 1 ){
						Assert.fail("bad increment enableMove.");
					}

				}
				pos2 = mo.getNowPos();
				return true;
			}
		};
		TestPerception testP = new TestPerception();



		try{
			Position oldPos = mv.getPosition();
			mv.setVector(v);
			double speed = mv.getSpeed();
			// Five seconds of movement. Each expected component is component × speed × 5 plus 0.5,
			// then cast to int: 1.5 becomes 2, while -1.5 becomes -1 because the cast truncates
			// toward zero.
			int second = 5;
			mv.updateTime(0);
			mv.updateTime(1000*second);
			mv.move(testP);
			Position newPos = mv.getPosition().getSubtracted(oldPos);
			Assert.assertEquals((int)(v.getdX()*speed*second + 0.5),newPos.getX());
			Assert.assertEquals((int)(v.getdY()*speed*second + 0.5),newPos.getY());
			Assert.assertEquals((int)(v.getdZ()*speed*second + 0.5),newPos.getZ());
		}catch(Exception e){
			e.printStackTrace();
			Assert.fail(e.toString());
		}
	}


	@Test
	public void TestCreateMoveObject(){
		DebugMovingVector mv = new DebugMovingVector(new Position(10.5,10.5,10.5));
		Position oldPos = mv.getPosition();
		mv.setVector(Vector.NORTH_EAST);
		mv.updateTime(0);
		mv.updateTime(1000);

		MoveObject mo = mv.createMoveObject();

		// The move object's vector must equal the direction scaled to speed, and its next position
		// must equal the start moved by that vector.
		Assert.assertTrue( mo.getVec().equals(new Vector(Vector.NORTH_EAST,mv.getSpeed()) ) );
		Position nextPos = oldPos.getMoved(mo.getVec());
		Assert.assertEquals(mo.getNextPos(),nextPos);


	}

	@Test
	public void TestCreateMoveObject2(){
		DebugMovingVector mv = new DebugMovingVector(new Position(10.0,10.0,10.0));
		Position oldPos = mv.getPosition();
		Vector vector = new Vector(3,3,0);
		mv.setVector(vector);
		mv.updateTime(0);
		mv.updateTime(1000);

		MoveObject mo = mv.createMoveObject();

		Assert.assertTrue( mo.getVec().equals(new Vector(vector,mv.getSpeed()) ) );
		Position nextPos = oldPos.getMoved(mo.getVec());
		Assert.assertEquals(mo.getNextPos(),nextPos);
	}


	@Test
	public void TestMovingRndGetVector(){
		class DebugMovingRnd extends MovingRnd {
			public DebugMovingRnd(Position pos){
				super(pos);
			}
			public void setNextPosition(Position next) {
				// nextPos is a member of MovingRnd that this local subclass can assign.
				nextPos = next;
			}
		}

		DebugMovingRnd dmr = new DebugMovingRnd(new Position(10.0,10.0,0.0));
		// With the target equal to the current position, getVector must return the zero vector.
		dmr.setNextPosition(new Position(10.0,10.0,0.0));
		Vector vec = dmr.getVector();
		Assert.assertTrue( vec.isZero() );


	}

	/**
	 * 1マスは最も大きい成分が1になる. 向きは成分の符号.
	 */
	@Test
	public void TestBaseVector(){
		// (-3,1,0) divided by its largest magnitude, 3, gives (-1, 1/3, 0).
		Vector v = new Vector(-3, 1, 0).getBaseVector();
		Assert.assertEquals(-1.0, v.getdX(), 0);
		Assert.assertEquals(1.0 / 3, v.getdY(), 1e-9);
		// ZERO must stay zero rather than fail on division by a zero component.
		Assert.assertTrue(Vector.ZERO.getBaseVector().isZero());
		// Even a small negative x makes the direction west, so (-0.2,5,0) snaps to SOUTH_WEST.
		Assert.assertEquals(Vector.SOUTH_WEST, new Vector(-0.2, 5, 0).getDirection());
	}

	/**
	 * speedの長さに縮めて各成分を切り捨てる. 斜めの速さ1は0になる.
	 */
	@Test
	public void TestPositionVector(){
		Position pos = new Position(10.0, 10.0, 0.0);
		Assert.assertEquals(Vector.SOUTH, pos.getVector(new Position(10.0, 14.0, 0.0), 1.0));
		// (3,4) has length 5. Scaled to length 1 it is (0.6,0.8), which truncates to (0,0).
		Assert.assertTrue(pos.getVector(new Position(13.0, 14.0, 0.0), 1.0).isZero());
		// Without a speed argument, the raw offset is returned.
		Assert.assertEquals(new Vector(3, 4, 0), pos.getVector(new Position(13.0, 14.0, 0.0)));
		Assert.assertEquals(new Position(10.0, 9.0, 0.0), pos.getMoved(Vector.NORTH));
		// getMoved returns a new position and leaves pos at y 10.
		Assert.assertEquals(10, pos.getY());
	}

	/**
	 * 600msで speed マス進み、止まるのは目的のマス.
	 */
	@Test
	public void TestMoveTick(){
		DebugMovingVector mv = new DebugMovingVector(new Position(5.0, 5.0, 0.0));
		mv.setVector(Vector.EAST);
		mv.updateTime(0);
		mv.updateTime(600);
		mv.move(this);
		// The expected x of 7 is two cells east of the start. y must not change, and the facing
		// must become EAST.
		Assert.assertEquals(7, mv.getPosition().getX());
		Assert.assertEquals(5, mv.getPosition().getY());
		Assert.assertEquals(Vector.EAST, mv.getDirection());
	}

	/**
	 * 止まっていて、一歩目より前に離して押し直すと、待っていた停止は消えて歩き続ける.
	 */
	@Test
	public void TestInputRepress(){
		MovingInputVector mv = new MovingInputVector(new Position(5.5, 5.5, 0.0));
		// Press, release and press again before any time passes; the vector must still be EAST
		// after a 600 ms move.
		mv.setVector(Vector.EAST);
		mv.setVector(Vector.ZERO);
		mv.setVector(Vector.EAST);
		mv.updateTime(0);
		mv.updateTime(600);
		mv.move(this);
		Assert.assertEquals(Vector.EAST, mv.getVector());
	}

	/**
	 * toString()の名前付きの形式はvalueOfで戻る.
	 */
	@Test
	public void TestMovingValueOf(){
		// Position, vector, direction and speed are each set, so valueOf of toString must
		// reproduce all four.
		MovingVector mv = new MovingVector(new Position(3, 4, 0));
		mv.setVector(new Vector(0, -2, 0));
		mv.setDirection(Vector.NORTH);
		mv.setSpeed(1.5);
		MovingVector mv2 = MovingVector.valueOf(mv.toString());
		Assert.assertEquals(new Position(3, 4, 0), mv2.getPosition());
		Assert.assertEquals(new Vector(0, -2, 0), mv2.getVector());
		Assert.assertEquals(Vector.NORTH, mv2.getDirection());
		// Comparing with delta 0 works because 1.5 is exactly representable as a double.
		Assert.assertEquals(1.5, mv2.getSpeed(), 0);
	}
}
