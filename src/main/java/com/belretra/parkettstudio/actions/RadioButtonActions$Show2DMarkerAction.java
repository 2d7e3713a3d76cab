/*
 * Declares the action with the key "Show2DMarker" by passing it to BaseBooleanStateAction, which
 * supplies all of its behaviour.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.actions.BaseBooleanStateAction;

public class RadioButtonActions$Show2DMarkerAction extends BaseBooleanStateAction {

	public RadioButtonActions$Show2DMarkerAction() {
		super("Show2DMarker");
	}
}
