package esign;

import javax.swing.JScrollPane;

/**
 * The Swing component of a scene: a scroll pane showing the pane of the scene's viewer.
 */
public class Display extends JScrollPane
{
	/** The viewer shown, set when the viewer takes this component. */
	public SceneCanvas view;
}
