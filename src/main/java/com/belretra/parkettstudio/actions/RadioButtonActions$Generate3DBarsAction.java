/*
 * Declares the action with the key "Generate3DBars" by passing it to BaseBooleanStateAction, which
 * supplies all of its behaviour.
 */
package com.belretra.parkettstudio.actions;

import com.belretra.generic_client.actions.BaseBooleanStateAction;

public class RadioButtonActions$Generate3DBarsAction extends BaseBooleanStateAction {

	public RadioButtonActions$Generate3DBarsAction() {
		super("Generate3DBars");
	}
}
