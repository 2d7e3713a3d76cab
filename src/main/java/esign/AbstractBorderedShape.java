package esign;

import java.awt.Color;

/** Defines the general behaviour of all shapes which can be (de)selected. */
public abstract class AbstractBorderedShape extends AbstractEditPart {
    /** Constructor. */
    public AbstractBorderedShape() {
        init();
    }


    /** @return the border color of Figure */
    public final Color getBorderColor() {
        return isFocused()? Colors.white : Colors.black;
    }


    /** @return the inner color of Figure */
    public final Color getBackgroundColor() {
        return isFocused()? Colors.black:Colors.white;
    }


    /**
     * Inits AbstractBorderedShape.
     * Called by the constructor.
     */
    public final void init() {
        setSize(new Dimension2(7, 7));
    }


    /** @return whether it is selected or not */
    public final boolean isFocused() {
        return (model.getDepth()==2)?true:false;
    }


    /** Overwritten to paint an selection-border. */
    @Override
    public final void paint(Graphics2 g) {
        IntRect rectangle = getBounds();
        rectangle.grow(-1,-1);

        try{
            g.setBackgroundColor(getBackgroundColor());
            g.fillRect(rectangle.x, rectangle.y,rectangle.width,rectangle.height);
            g.setForegroundColor(getBorderColor());
            g.drawRect(rectangle.x, rectangle.y,rectangle.width,rectangle.height);
        }
        finally{
            rectangle.grow(1,1);
        }
    }

}
