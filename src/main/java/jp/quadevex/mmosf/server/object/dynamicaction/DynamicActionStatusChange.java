/*
 * A timed element tagged CHANGESTATUS that pairs a status kind (STATUS_VISUAL or STATUS_COLTYPE)
 * with a value. duplicate copies timer, status and value into a new, unstarted element.
 */
package jp.quadevex.mmosf.server.object.dynamicaction;

public class DynamicActionStatusChange extends DynamicActionElement {
	public static final int STATUS_VISUAL = 0;
	public static final int STATUS_COLTYPE= 1;

	public int status;
	public int value;

	public DynamicActionStatusChange(long timer,int status,int value) {
		super(timer);
		this.status = status;
		this.value = value;
		type = DynamicActionElement.CHANGESTATUS;
	}

	@Override
	public DynamicActionElement duplicate() {
		return new DynamicActionStatusChange(timer,status,value);
	}



}
