/*
 * Test subclass of MovingVector. It adds move and createMoveObject overloads that take a count
 * argument and ignore it. It also declares getVectorPerFrame public, delegating to the parent.
 */
package jp.quadevex.mmosf.server.object.test;

import jp.quadevex.mmosf.server.Perception;
import jp.quadevex.mmosf.server.object.MoveObject;
import jp.quadevex.mmosf.server.object.MovingVector;
import jp.quadevex.mmosf.server.object.Position;
import jp.quadevex.mmosf.server.object.Vector;

public class DebugMovingVector extends MovingVector {
	public DebugMovingVector(Position pos){
		super(pos);
	}
	/**
	 * count is unused: both overloads forward to the parent's versions without it.
	 */
	public void move(Perception prc,int count){
		move(prc);
	}
	public MoveObject createMoveObject(int count){
		return createMoveObject();
	}

	@Override
	public Vector getVectorPerFrame( Vector vec ){
		return super.getVectorPerFrame(vec);
	}

}
