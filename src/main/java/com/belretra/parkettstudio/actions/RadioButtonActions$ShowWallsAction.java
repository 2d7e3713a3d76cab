/*
 * Declares the action with the key "ShowWalls" by passing it to BaseBooleanStateAction, which
 * supplies all of its behaviour.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.actions.BaseBooleanStateAction;

public class RadioButtonActions$ShowWallsAction extends BaseBooleanStateAction {

	public RadioButtonActions$ShowWallsAction() {
		super("ShowWalls");
	}
}
