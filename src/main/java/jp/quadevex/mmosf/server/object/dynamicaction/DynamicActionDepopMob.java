/*
 * A timed element tagged DEPOP that holds only its timer. duplicate builds a new, unstarted copy
 * with the same timer.
 */
package jp.quadevex.mmosf.server.object.dynamicaction;

public class DynamicActionDepopMob extends DynamicActionElement {

	public DynamicActionDepopMob(long timer) {
		super(timer);
		type = DynamicActionElement.DEPOP;
	}

	@Override
	public DynamicActionElement duplicate() {
		return new DynamicActionDepopMob(timer);
	}

}
