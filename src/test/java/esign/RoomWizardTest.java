package esign;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/** The new-room wizard turns the sides the user enters into the outline of the room's walls. */
class RoomWizardTest
{
	@Test
	void lRoomGivesItsWallOutlineAndFloorArea()
	{
		LSizer l = new LSizer();
		enter(l, 0, 5); // left side: the inner side takes the rest
		enter(l, 1, 6); // bottom: the top takes the rest
		enter(l, 3, 3); // top of the foot: the top follows, the bottom stays
		Hashtable properties = new Hashtable();
		properties.put("Shape", "L");
		properties.put("L", l);
		properties.put("Variant", "90");
		double[][] outline = RoomWizard.getOutline(properties);

		// A 5 x 6 box centred on the origin with a 3 x 3 corner cut away: 30 - 9 = 21.
		double[][] expected = {{-2.5, 2.5, 2.5, 0.5, 0.5, -2.5}, {3, 3, -3, -3, 0, 0}};
		for (int i = 0; i < 6; i++)
		{
			assertEquals(expected[0][i], outline[0][i], 1e-9, "x" + i);
			assertEquals(expected[1][i], outline[1][i], 1e-9, "y" + i);
		}
		// Wall lengths in outline order, each from point i to point i + 1, with the last wall
		// going back to the first point.
		double[] walls = {5, 6, 2, 3, 3, 3};
		double area = 0;
		for (int i = 0; i < 6; i++)
		{
			int j = (i + 1) % 6;
			assertEquals(walls[i], Math.hypot(outline[0][j] - outline[0][i], outline[1][j] - outline[1][i]), 1e-9, "wall " + i);
			// Shoelace sum; half of it is the floor area.
			area += outline[0][i] * outline[1][j] - outline[0][j] * outline[1][i];
		}
		assertEquals(21, Math.abs(area) / 2, 1e-9);
	}

	private static void enter(RoomModel model, int side, double length)
	{
		// select followed by apply(false) enters the length of one side.
		model.select(side, length);
		model.apply(false);
	}
}
