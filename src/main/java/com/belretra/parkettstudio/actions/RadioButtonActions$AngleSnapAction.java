/*
 * Declares the action with the key "AngleSnap" by passing it to BaseBooleanStateAction, which
 * supplies all of its behaviour.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.actions.BaseBooleanStateAction;

public class RadioButtonActions$AngleSnapAction extends BaseBooleanStateAction {
	
	public RadioButtonActions$AngleSnapAction() {
		super("AngleSnap");
	}
}
