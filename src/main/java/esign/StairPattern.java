package esign;

import com.belretra.parquet.pattern.InstallableItem;
import com.belretra.util.Log;
import com.belretra.x3d.X3DBrowser;

import java.awt.Color;

/**
 * Mustergenerator für Treppenmuster.
 */
public final class StairPattern extends Layer {
	
	private int barsPerStep;
	private int sideBars;
	/** Step geometry: [0] gap after a step, [1] height of the straight part. */
	public double[] section = new double[2];
	
	public StairPattern(X3DBrowser renderer, InstallableItem item) {
		super(renderer, item);
		new Color( 1,1,1);
		sideBars=2;
	}

	/**
	 * The straight part is snapped to whole bars, with at least one. For example, a height of 100
	 * with a bar width of 30 gives 3 bars, and section[1] becomes 90.
	 */
	@Override
	public final TransformNode2 createGroup(ProgressMonitor progressObserver) {
		label = "Treppe";

		// Anzahl der Stäbe im geraden Teil der Stufe...
		barsPerStep = Math.max( 1, Math.round( ((float)section[1])/(float)barWidth[0]));

		// ... daher Platz nach Bedarf anpassen...
		section[1] = barsPerStep*barWidth[0];
		
		// Bereich für eine volle Stufe...
		final double dx = sideBars*barWidth[1] + section[0];
		final double dy = section[1];
		final double dz = -(sideBars*barWidth[1])/2.0;	
	
		initStart( new Vector2d( dz, 0), true, new Double( dx));
		rotateLayout( -angle);

		final Vector2d nextStart = new Vector2d( startPoint.x, startPoint.y);

		// Breite der Stufen ist zu groß -> Startpunkt soweit zurückverlegen,
		//  dass die erste Reihe GANZ links im Raum beginnt...
		if( startPoint.x > bounds.minX) {
			int i = (int)((float)(startPoint.x - bounds.minX) / dx)+1;
			nextStart.x -= (i*dx);
		}

		// wir haben eine zu lange Stufe (Höhe)... -> Startpunkt soweit zurückverlegen,
		//   dass die erste Reihe GANZ oben im Raum beginnt...
		if( startPoint.y > bounds.minY) {
			// Adds two rows instead of one, so drawing starts one full step height above the row
			// that would first reach minY.
			int i = (int)((float)(startPoint.y - bounds.minY) / dy) + 2;
			nextStart.y -= (i*dy);
		}

		int i = 1;
		final int n = (int)((bounds.maxY - nextStart.y) / dy) + 1;

		if( progressObserver != null)
			progressObserver.start( "", n);
		
		double x = nextStart.x, y = nextStart.y;
		double dky = section[1]/2.;

		while( y <= bounds.maxY) {

			if( Log.isEnabled( 8L)) {
				Log.log( 8L, "----------------------------");
				Log.log( 8L, "------ Reihe "+i+" --------");
				Log.log( 8L, "----------------------------");
			}
		
			i++;
			// Each row places at least one step, even when x already exceeds maxX.
			do {
				//1. seitlicher Teil der Stufe...
				for( int k=0; k<sideBars; k++) {
				  // Odd side bars are shifted down by half a step height.
				  int mm = k%2 == 0 ? 0 : 1;
					addWholeBar( x + k*barWidth[1], y + mm*dky, true, 1, 4);
				}
				
				//2. gerader Teil der Stufe...
				x += sideBars*barWidth[1];
				for( int k=0; k<barsPerStep; k++)
					addWholeBar( x, y + k*barWidth[0], false, 0, 4);

				//4. Lücke für Lambri nach rechts verschieben...
				x += section[0];

			// fliesen solange wiederholen, bis wir rechts aus dem Raum herausgeflossen sind...
			} while( x <= bounds.maxX);
		
			// nächste Reihe nach unten verschieben...
			y += dy;
			// Gives every row the same horizontal phase as the first. A start offset of 250 with
			// dx 100 gives x = minX - 50.
			x = bounds.minX + ((startPoint.x - bounds.minX) % dx - dx);

			if( progressObserver != null)
				progressObserver.worked( 1);
		}

		if( progressObserver != null)
			progressObserver.done();

        return toModel(angle);
	}

}
