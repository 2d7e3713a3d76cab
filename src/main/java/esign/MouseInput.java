package esign;

/**
 * A mouse event handed to a figure: position, button and modifier state.
 */
public final class MouseInput extends ConsumableEvent {
	public final int x, y, button, state;

	public MouseInput(int x, int y, MouseTool tool, Figure source, int button, int state) {
		super(source, state);
		this.x = x;
		this.y = y;
		this.button = button;
		this.state = state;
	}
}
