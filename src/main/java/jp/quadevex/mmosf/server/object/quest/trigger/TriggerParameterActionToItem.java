/*
 * Action parameter that names the item acted on. QuestTriggerUseItem reads targetItem, which is
 * protected and so visible within this package and to subclasses.
 */
package jp.quadevex.mmosf.server.object.quest.trigger;

import jp.quadevex.mmosf.server.object.action.ActionElement;
import jp.quadevex.mmosf.server.object.item.Item;

public class TriggerParameterActionToItem extends TriggerParameterAction {
	protected Item targetItem;

	public TriggerParameterActionToItem(Item target, ActionElement elm){
		super(elm);
		this.targetItem = target;
	}
}
