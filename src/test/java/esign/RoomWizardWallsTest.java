/*
 * Turns an L-shaped room outline from the wizard into walls in the room editor and checks their
 * lengths and the floor area. The client's room viewer is wired up by hand with a drawing panel, a
 * 3D browser in a visible frame, and property, undo, pattern and command panels. WallBuilder then
 * builds the walls from the outline.
 */
package esign;

import static org.junit.jupiter.api.Assertions.*;

import com.belretra.eroom.CommandPanel;
import com.belretra.eroom.EroomViewer;
import com.belretra.eroom.FloorRegion;
import com.belretra.eroom.PropertiesPanel;
import com.belretra.eroom.Wall;
import com.belretra.parkettstudio.ParkettstudioClient;
import com.belretra.x3d.java3d.Java3DBrowser;

import java.awt.GridLayout;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/** The wizard's room made into walls in the room editor (the parts the client creates behind the licence check); run under a display in app/. */
class RoomWizardWallsTest
{
	@Test
	void lRoomBecomesSixWallsAroundItsFloor() throws Exception
	{
		// No arguments are passed; the viewer the builder needs is assigned to the client's field
		// below.
		ParkettstudioClient client = new ParkettstudioClient(new String[0]);
		Java3DBrowser browser = new Java3DBrowser();
		DrawingPanel panel = new DrawingPanel();
		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new GridLayout(1, 2));
		frame.getContentPane().add(panel);
		frame.getContentPane().add(browser.getPanel("x3d/Start.wrl"));
		frame.setSize(1000, 500);
		frame.setVisible(true);
		browser.load();
		client.eroomViewer = new EroomViewer(panel, browser);
		client.eroomViewer.setPropertiesPanel(new PropertiesPanel());
		client.eroomViewer.setUndoManager(new UndoHistory());
		client.eroomViewer.setPatterns(new DefaultListModel());
		client.eroomViewer.addCommandPanel(new CommandPanel());

		LSizer l = new LSizer();
		// Only side 1 is set, to 6; the other sides keep what LSizer gives them. The resulting
		// walls are 4, 6, 2, 2, 2, 4.
		l.select(1, 6);
		l.apply(false);
		Hashtable properties = new Hashtable();
		properties.put("Shape", "L");
		properties.put("L", l);
		properties.put("Variant", "0");
		// Takes the wizard's outline for variant "0" and builds the walls from it when start is
		// called.
		WallBuilder builder = new WallBuilder(client, RoomWizard.getOutline(properties), true);
		builder.start();

		Wall[] walls = builder.getWalls();
		assertEquals(6, walls.length);
		double[] sides = {4, 6, 2, 2, 2, 4};
		for (int i = 0; i < 6; i++)
			assertEquals(sides[i], walls[i].getWidthInternal(), 1e-6, "wall " + i);
		FloorRegion floor = (FloorRegion) walls[0].getFloor().getFloorRegions().get(0);
		// The L is a 4 × 6 rectangle with a 2 × 2 corner removed, so the area is 24 − 4 = 20.
		assertEquals(4 * 6 - 2 * 2, floor.getArea(), 1e-6);
		frame.dispose();
	}
}
