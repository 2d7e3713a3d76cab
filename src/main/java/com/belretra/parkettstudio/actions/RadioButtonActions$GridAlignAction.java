/*
 * Declares the action with the key "GridAlign" by passing it to BaseBooleanStateAction, which
 * supplies all of its behaviour.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.actions.BaseBooleanStateAction;

public class RadioButtonActions$GridAlignAction extends BaseBooleanStateAction {
	
	public RadioButtonActions$GridAlignAction() {
		super("GridAlign");
	}
}
