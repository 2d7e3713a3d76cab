/*
 * Plain holder of a generated figure together with its vertex, edge and face vectors; the
 * constructor keeps the given references without copying them.
 */
package esign;

import java.util.Vector;

/**
 * Container für generierte Verlegemuster-Daten.
 */
public final class PatternData {

	public TransformNode2 figure;
	public Vector vertices, edges, faces;
	
	public PatternData( TransformNode2 figure, Vector vertices, Vector edges, Vector faces) {
		this.figure = figure;
		this.vertices = vertices;
		this.edges = edges;
		this.faces = faces;
	}
}
