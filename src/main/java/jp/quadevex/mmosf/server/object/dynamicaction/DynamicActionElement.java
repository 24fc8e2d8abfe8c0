/*
 * Base for timed action elements. Each element holds a duration in milliseconds, records the
 * wall-clock time when start is called, and isTimeout reports once that duration has passed.
 */
package jp.quadevex.mmosf.server.object.dynamicaction;

public abstract class DynamicActionElement {
	public static final int TYPE_CONTINUAL		= 0;
	public static final int TYPE_TIMERTRIGGER	= 1;

	public static final int DEPOP				 = 0;
	public static final int CHANGESTATUS		 = 1;

	public int type;

	protected long timer = 0;
	/**
	 * Call start first: until then this is -1, and isTimeout compares the clock against timer - 1.
	 */
	private long startTime = -1;
	public DynamicActionElement(long timer){
		this.timer = timer;
	}
	public DynamicActionElement(DynamicActionElement dAct){
		this.timer = dAct.timer;
	}

	public void start(){
		startTime = System.currentTimeMillis();
	}

	public boolean isTimeout(){
		long now = System.currentTimeMillis();
		// The comparison is strict. With timer 1000 started at t, this is false at t+1000 and true
		// at t+1001.
		if( now > startTime + timer )return true;
		return false;
	}

	abstract public DynamicActionElement duplicate();


}
