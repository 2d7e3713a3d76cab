/*
 * Declares the action with the key "ShowGrid" by passing it to BaseBooleanStateAction, which
 * supplies all of its behaviour.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.actions.BaseBooleanStateAction;

public class RadioButtonActions$ShowGridAction extends BaseBooleanStateAction {
	
	public RadioButtonActions$ShowGridAction() {
		super("ShowGrid");
	}
}
