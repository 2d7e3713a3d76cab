/*
 * A scene node that turns OpenGL polygon smoothing on or off during tessellation, then runs the
 * base tessellation.
 */
package esign;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLUtesselator;

/**
 * Polygon antialias state change
 */
public final class PolygonSmoothingState extends SceneNode
{
	public boolean smoothing=true;

	@Override
	public final void tessellate(SceneRenderer renderer,GLUtesselator gluTess)
	{
		if(smoothing)
			renderer.gl.glEnable(GL.GL_POLYGON_SMOOTH);
		else
			renderer.gl.glDisable(GL.GL_POLYGON_SMOOTH);
		// Runs after the switch, so the base tessellation sees the new setting.
		super.tessellate(renderer,gluTess);
	}
}
