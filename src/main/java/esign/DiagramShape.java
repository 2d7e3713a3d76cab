package esign;

import java.awt.Image;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Base class for shapes with an id, a position, a size, an outline and a transform region.<br>
 * It also holds logical attributes like the reference segment.<br>
 * The Shape object is also a listenable node container.
 */
public abstract class DiagramShape extends ContainerNode
{
	/** Static identifier for grounds.*/
	public static String groundId = "_ground";


	/** Returns whether this shape is a ground or not*/
	public final boolean isGround()
	{
		return groundId.equals(id);
	}

	/**
	 * Returns a new image from the given filepath.
	 * @param filepath the path of the image file
	 * @return an image for the given file, or null if it could not be read
	 */
	public static Image createImage(String filepath)
	{
		BufferedImage img = null;
		try
		{
			img = ImageIO.read(new File(filepath));
		}
		catch(IOException ioe) { }
		return img;
	}

  /** Short ID String for this shape object*/
	public String id;
  /** Position of the shape object.*/
	private Position position = new Position(0,0);;
  /** The dimension of the shape*/
	private Dimension2 size = new Dimension2(50,50);
  /** the transform region of this shape*/
	public PolygonRegion transform;
  private static Column[] propertyDescriptors = new Column[] {
							  new PropertyColumn("Shape.xPos", "X"),
							  new PropertyColumn("Shape.yPos", "Y"),
							  new PropertyColumn("Shape.Width", "Width"),
							  new PropertyColumn("Shape.Height", "Height"),
							  new PropertyColumn("Shape.Filled", "Opaque"),
							  new PropertyColumn("Shape.RefSegment", "Reference Segment"),
                new PropertyColumn("Shape.AutoAlignment", "Automatic Alignment")
  };

	/** Outline of the base shape without any transformations applied.<br>
	 updateOutline() builds the transform region from it.*/
	public Shape outline;
  /** Defines if the shape is opaque*/
	public boolean opaque = true;
  /** Defines the reference segment of the shape.*/
	public int referenceSegment = 0;
  /** Defines whether the shape edges are aligned automatically*/
  public boolean automaticAlignment = false;

	/**
	 * Returns the position of the shape object.
	 * @return the position as a new Position object
	 */
	public Position getPosition()
	{
		return new Position(position);
	}

	/**
	 * Sets the position of the shape.
	 * @param position the new position of the shape
	 */
	public void setPosition(Position position)
	{
		if(position == null) throw new IllegalArgumentException();
		this.position.copyFrom(position);
		firePropertyChange("Shape.Location", null, this.position);
	} 

	/**
	 * Returns the current size of the shape object.
	 * @return the size as a new Dimension2 object
	 */
	public Dimension2 getSize()
	{
		return new Dimension2(size);
	}

	/**
	 * Sets the size of the shape.
	 * @param size the new size for the shape
	 */
	public void setSize(Dimension2 size)
	{
		if(size == null) return;
		this.size.copyFrom(size);
		firePropertyChange("Shape.Size", null, this.size);
	}

	/**
	 * Sets the shape to opaque.<br>
	 * This value indicates whether the shape is filled or not.
	 * @param opaque the opaque value
	 */
	public final void setOpaque(boolean opaque)
	{
		this.opaque = opaque;
        firePropertyChange("Shape.Filled", null, new Boolean(opaque));
	}

	/**
	 * Returns the reference segment number of this shape.
	 * @return the segment number
	 */
	public final int getReferenceSegment()
	{
		return referenceSegment;
	}

	/**
	 * Sets the reference segment of the shape.
	 * @param refSegment the segment number
	 */
	public final void setReferenceSegment(final int refSegment)
	{
		referenceSegment = refSegment;
        firePropertyChange("Shape.RefSegment", null, new Integer(referenceSegment));
	}

	/**
	 * Returns the flag for the automatic alignment.
	 * @return the current value
	 */
	public final boolean isAutomaticAlignment()
	{
		return automaticAlignment;
	}

	/**
	 * Sets the flag for automatic alignment of the edges.
	 * @param alignment the new value
	 */
	public final void setAutomaticAlignment(final boolean alignment)
	{
		automaticAlignment = alignment;
        firePropertyChange("Shape.AutoAlignment", null, new Boolean(automaticAlignment));
	}

	/** Returns whether the parquet is aligned to the reference segment. */
	public final boolean isReferenceEnabled()
	{
		return automaticAlignment;
	}

	/**
	 * Returns the properties of this shape.
	 * @return a set of properties describing this shape
	 */
	@Override
	public final Column[] getPropertyDescriptors()
	{
		return propertyDescriptors;
	}

	/**
	 * Returns a value determined by its name.
	 * @param name the name of the property value to return
	 * @return the string representation of the value
	 */
	@Override
	public Object getPropertyValue(Object name)
	{
		if("Shape.xPos".equals(name))
		{
			return Integer.toString(this.getPosition().x);
		}
		else if("Shape.yPos".equals(name))
		{
			return Integer.toString(this.getPosition().y);
		}
		else if ("Shape.Height".equals(name))
		{
        	return Integer.toString(this.getSize().height);
		}
    	else if ("Shape.Width".equals(name))
    	{
        	return Integer.toString(this.getSize().width);
    	}
    	else if ("Shape.Filled".equals(name))
    	{
        	return Boolean.toString(this.opaque);
    	}
    	else if ("Shape.RefSegment".equals(name))
    	{
        	return Integer.toString(this.referenceSegment);
    	}
        	else if ("Shape.AutoAlignment".equals(name))
    	{
        	return Boolean.toString(this.automaticAlignment);
    	}
    	else
    	{
        	return super.getPropertyValue(name);
    	}
	}

	/**
	 * Sets a new value for the specified property.
	 * @param name the name of the property to set
	 * @param value the new value of the property
	 */
	@Override
	public void setPropertyValue(Object name, Object value)
	{
		if("Shape.xPos".equals(name))
        {
        
        	int x = Integer.parseInt((String)value);
        	Position pos = new Position(x, this.getPosition().y);
			this.setPosition(pos);
		}
    	else if ("Shape.yPos".equals(name))
    	{
        	int y = Integer.parseInt((String)value);
        	Position pos = new Position(this.getPosition().x, y);
        	this.setPosition(pos);
    	}
    	else if ("Shape.Height".equals(name))
    	{
        	int y = Integer.parseInt((String)value);
        	Dimension2 dim = new Dimension2(this.getSize().width, y);
        	this.setSize(dim);
    	}
    	else if ("Shape.Width".equals(name))
    	{
        	int x = Integer.parseInt((String)value);
        	Dimension2 dim = new Dimension2(x, this.getSize().height);
        	this.setSize(dim);
    	}
    	else if ("Shape.Filled".equals(name))
    	{
        	this.setOpaque(Boolean.parseBoolean((String)value));
    	}
    	else if ("Shape.RefSegment".equals(name))
    	{
        	this.setReferenceSegment(Integer.parseInt((String)value));
    	}
			else if ("Shape.AutoAlignment".equals(name))
    	{
        	this.setAutomaticAlignment(Boolean.parseBoolean((String)value));
    	}
    	else
    	{
        	super.setPropertyValue(name, value);
    	}     
	}

	/**
	 * Get the transformation polygon region for this shape.
	 * @return the transformation polygon region
	 */
  	public final PolygonRegion getTransform() { return this.transform; }

	/**
	 * Set the transformation polygon region of the shape.
	 * @param transform the new polygon region
	 */
  	public final void setTransform(PolygonRegion transform) { this.transform = transform; }

	/**
	 * Rebuilds the transformation region from the outline of the shape.
	 */
	public final void updateOutline()
	{
		this.transform = outline != null ? BoundsCodec.toRegion(outline) : null;
	}

	/**
	 * Updates the transforms of the children and of this shape.<br>
	 * The combined transforms of the children are stored in the transform.
	 */
	public final void propagateTransforms()
	{
		PolygonRegion ptransform;

		updateOutline();
		if(children.size() == 0) return;

		// combine the transform of each child into all children before it
		DiagramShape child, above;
		for(int i = children.size()-1; i>0; i--)
		{
			child = (DiagramShape) children.get(i);
			ptransform=child.transform;
			for(int j=i-1; j>=0; j--)
	  		{
				above = (DiagramShape) children.get(j);
				PolygonRegion aboveTransform = above.getTransform();
	  			above.setTransform(PolygonRegion.combine(aboveTransform,  ptransform, 2));
	  		}
		}
  
  		// merge the transforms of the children into this shape's transform
  		PolygonRegion ctransform, transform=this.transform;
  		for(DiagramShape ds : (List<DiagramShape>)children)
	  	{
	    		child = ds;
	    		ctransform = child.transform;
        // add the child's transform
	    		if(ctransform != null) transform = PolygonRegion.combine(transform, ctransform, 2);
        // add the transforms of opaque sub shapes
	    		for(DiagramShape sub : (List<DiagramShape>)child.children)
  	  		{
  	    			if(!sub.opaque) continue;
  	      			ctransform = sub.transform;
  	      			if(ctransform != null) transform = PolygonRegion.combine(transform, ctransform, 2);
  	    		}
	  	}
		this.transform = transform;
    
	}

	/**
	 * Copies the attributes of this shape to the given node.
	 * @param dest the node to copy to
	 */
	@Override
	public void copyTo(ContainerNode dest)
	{
		super.copyTo(dest);
		if(dest instanceof DiagramShape)
		{
			DiagramShape destination = (DiagramShape)dest;
			destination.id = id;
			destination.position = new Position(position);
			destination.size = new Dimension2(size);
			destination.transform = transform != null ? transform.normalize() : null;
			destination.outline = outline != null ? BoundsCodec.cloneShape(outline) : null;
			destination.opaque = opaque;
			destination.referenceSegment = referenceSegment;
			destination.automaticAlignment = automaticAlignment;
		}
	}
}
