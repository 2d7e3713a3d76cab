/*
 * Checks that once the canvas gains focus, MouseTool makes the root figure its focus target and
 * passes both the focus event and the following key press on to it.
 */
package esign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Canvas;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MouseToolTest {

	@Test
	void keyPressGoesToRootFocusedWhenCanvasGainsFocus() {
		List<String> calls = new ArrayList<>();
		// The proxy Figure only records the names of the methods called on it, in call order.
		Figure root = (Figure) Proxy.newProxyInstance(Figure.class.getClassLoader(), new Class[] { Figure.class },
				(proxy, m, args) -> {
					calls.add(m.getName());
					return null;
				});
		MouseTool tool = new MouseTool();
		Canvas canvas = new Canvas();
		tool.setComponent(canvas);
		tool.setRoot(root);

		tool.focusGained(new FocusEvent(canvas, FocusEvent.FOCUS_GAINED));
		tool.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));

		assertSame(root, tool.focusTarget);
		assertEquals(List.of("focusGained", "keyPressed"), calls);
	}
}
