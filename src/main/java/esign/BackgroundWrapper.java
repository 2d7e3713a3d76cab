package esign;

import com.belretra.x3d.shout3d.Shout3DBrowser;

import java.awt.Color;

import shout3d.core.Background;
import shout3d.core.Node;

/** The Shout3D background as the 3D view's background (X3DBackground of the start world): its sky colour. */
public class BackgroundWrapper extends NodeAdapter implements ColoredUrlItem {

	public BackgroundWrapper(Node node) {
		super(node);
	}

	@Override
	public final Color getColor() {
		checkNode();
		float[] c = ((Background) node).skyColor.getValue();
		return new Color(c[0], c[1], c[2]);
	}

	@Override
	public final String getUrl() {
		return null;
	}

	@Override
	public final void setColor(Color color) {
		checkNode();
		((Background) node).skyColor.setValue(color.getRGBColorComponents(null));
		Shout3DBrowser.instance.renderOnce();
	}

	@Override
	public final void setActive(boolean active) {
	}
}
