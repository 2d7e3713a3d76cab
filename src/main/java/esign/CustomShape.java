/*
 * Traces each loop of a polygon region into the inherited path as its own closed subpath; a null
 * region gives an empty shape.
 */
package esign;

/**
 * The outline of a polygon region as a shape.
 */
public class CustomShape extends CoordinatePath
{
	public CustomShape(PolygonRegion region)
	{
		if (region == null) return;
		double[][][] loops = region.toArrays();
		for (int i = 0; i < loops.length; i++)
		{
			for (int j = 0; j < loops[i].length; j++)
			{
				// Each point is an x, y pair at indexes 0 and 1.
				if (j == 0) path.moveTo(loops[i][j][0], loops[i][j][1]);
				else path.lineTo(loops[i][j][0], loops[i][j][1]);
			}
			if (loops[i].length > 0) path.closePath();
		}
	}
}
