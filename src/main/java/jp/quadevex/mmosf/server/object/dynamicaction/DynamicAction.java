/*
 * Keeps a list of timed action elements. setAndStart appends a fresh copy of each element of
 * another action and starts that copy's timer at once.
 */
package jp.quadevex.mmosf.server.object.dynamicaction;

import java.util.LinkedList;

public class DynamicAction {
	public LinkedList<DynamicActionElement> listElement = new LinkedList<DynamicActionElement>();

	public void setAndStart(DynamicAction dAct){
		for(int i=0;i<dAct.listElement.size();i++){
			DynamicActionElement newElm = dAct.listElement.get(i).duplicate();
			listElement.add(newElm);
			newElm.start();
		}
	}


}
