/*
 * Declares the action with the key "HideWallsConcealingFloor" by passing it to
 * BaseBooleanStateAction, which supplies all of its behaviour.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.actions.BaseBooleanStateAction;

public class RadioButtonActions$HideWallsConcealingFloorAction extends BaseBooleanStateAction {
	
	public RadioButtonActions$HideWallsConcealingFloorAction() {
		super("HideWallsConcealingFloor");
	}
}
