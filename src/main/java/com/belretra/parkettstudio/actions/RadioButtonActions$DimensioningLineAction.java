/*
 * Declares the action with the key "ShowDimensioningLines" by passing it to
 * BaseBooleanStateAction, which supplies all of its behaviour.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.actions.BaseBooleanStateAction;

public class RadioButtonActions$DimensioningLineAction extends BaseBooleanStateAction {
	
	public RadioButtonActions$DimensioningLineAction() {
		super("ShowDimensioningLines");
	}
}
