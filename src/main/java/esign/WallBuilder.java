package esign;

import com.belretra.eroom.Wall;
import com.belretra.eroom.RepresentationFactory;
import com.belretra.eroom.undoable.AddWallAction;
import com.belretra.parkettstudio.ParkettstudioClient;
import com.belretra.util.Log;
import com.belretra.util.UndoableActionGroup;

/**
 * Builds a closed ring of walls in the client's room editor along an outline: wall i runs
 * from corner i to corner i + 1. Closing the ring gives the group its floor.
 */
public class WallBuilder {

	public ParkettstudioClient client;

	/** The corners: {x...}, {y...}. */
	public double[][] coordinates;

	/** If set, the walls are one step of their own in the undo history. */
	public boolean undoStep;

	public Wall[] walls;

	public WallBuilder(ParkettstudioClient client, double[][] coordinates, boolean undoStep) {
		this.client = client;
		this.coordinates = coordinates;
		this.undoStep = undoStep;
	}

	/** Builds the walls, then calls {@link #stop()}. */
	public void start() {
		UndoableActionGroup undo = new UndoableActionGroup(ParkettstudioClient.getString("WallBuilder.undo"));
		if (undoStep)
			undo.begin();
		int n = coordinates[0].length;
		walls = new Wall[n];
		try {
			for (int i = 0; i < n; i++) {
				walls[i] = new Wall();
				RepresentationFactory.getInstance().createRepresentations(walls[i]);
				new AddWallAction(client.eroomViewer, walls[i]).execute(true);
				walls[i].movePoint(0, coordinates[0][i], coordinates[1][i]);
				walls[i].movePoint(1, coordinates[0][(i + 1) % n], coordinates[1][(i + 1) % n]);
				if (i > 0)
					walls[i].connectTo(walls[i - 1], 0);
			}
			walls[0].connectTo(walls[n - 1], 0);
			if (undoStep) {
				undo.end();
				undo.execute(true);
			}
		} catch (Exception e) {
			Log.d(e);
		}
		stop();
	}

	public void stop() {
	}

	public Wall[] getWalls() {
		return walls;
	}
}
