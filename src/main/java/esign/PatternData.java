package esign;

import java.util.Vector;

/**
 * Container für generierte Verlegemuster-Daten.
 */
public final class PatternData {

	public BarModel figure;
	public Vector vertices, edges, faces;
	
	public PatternData( BarModel figure, Vector vertices, Vector edges, Vector faces) {
		this.figure = figure;
		this.vertices = vertices;
		this.edges = edges;
		this.faces = faces;
	}
}
