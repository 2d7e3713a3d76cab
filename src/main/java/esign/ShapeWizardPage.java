/*
 * Builds the wizard page where the user sizes a room of the shape chosen earlier. createBody
 * stacks one DimensionPanel per shape in a CardPanel, each pairing a sizer model, a picture and a
 * segment array. activate shows the card named by the model's "Shape" property, puts the sizers
 * into the model's properties under the card names, and makes the chosen sizer fire
 * segmentsChanged. createBody must run before activate, which uses the cards and sizer fields it
 * fills.
 */
package esign;

import com.belretra.generic_client.B3DClient;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class ShapeWizardPage extends WizardPage {

	public CardPanel cards;
	
	public RectShape rectangleSizer;
	public LSizer lSizer;
	public USizer uSizer;
	public FourSideLayout tSizer;

	
	/**
	 * Setup card layout
	 */
	@Override
	public final void activate() {
		super.activate();
		String shape = (String)model.properties.get("Shape");
		// The "Shape" value must be one of the four card names, or the lookup below finds nothing.
		cards.showCardByName(shape);
		// Register the sizers if none is registered for the chosen shape
		if (model.properties.get(shape) == null) {
			// All four are stored at once, so on later activations every shape already has a sizer
			// and this block is skipped.
			model.properties.put("Rectangle", rectangleSizer);
			model.properties.put("L", lSizer);
			model.properties.put("U", uSizer);
			model.properties.put("T", tSizer);
		}
		// The stored value is cast to RoomModel, so anything else put under a shape key fails
		// here.
		RoomModel sizer = (RoomModel)model.properties.get(shape);
		sizer.fireSegmentsChanged();
	}
	
	@Override
	public final void setup() {
		setContent(B3DClient.getString("Wizard.size.header"), 
				B3DClient.getString("Wizard.size.description"), 
				(ImageIcon) B3DClient.icons.getIcon(B3DClient.getString("Wizard.size.icon")), 
				80);
	}

	@Override
	public final JComponent createBody() {
		JPanel c = new JPanel();
		cards = new CardPanel();

		// Rectangular sizer
		int [] seg = {
				268, 110, 133, 10, 
		};
		rectangleSizer = new RectShape();
		Image image = B3DClient.getImage("media/wizard/rectangle.gif");
		DimensionPanel dim = new DimensionPanel(rectangleSizer, image, seg);
		// This card name is also the key under which activate stores and looks up this sizer.
		cards.add(dim, "Rectangle");
		
		// L - Shape sizer,  fixed geometry
		int [] segments = {
				0, 110, 133, 212, 268, 160, 
				200, 110, 133, 60, 60, 10, 
		};
		lSizer = new LSizer();
		image = B3DClient.getImage("media/wizard/L.gif");
		dim = new DimensionPanel(lSizer, image, segments);
		cards.add(dim, "L");

		// U - Shape sizer,  fixed geometry
		int [] u_segments = {
				0,110, 133, 212, 268,  110 ,223, 10, 178, 60 ,133 ,110 ,88 ,60 ,43 ,10 ,
		};
		uSizer = new USizer();
		image = B3DClient.getImage("media/wizard/U.gif");
		dim = new DimensionPanel(uSizer, image, u_segments);
		cards.add(dim, "U");
		
		// T - Shape sizer
		int [] t_segments = {
				0,60,43 ,111 ,88 ,160 ,133 ,212 ,178 ,160 ,223 ,111 ,268 ,60 ,133 ,10 ,
		};
		tSizer = new FourSideLayout();
		image = B3DClient.getImage("media/wizard/T.gif");
		dim = new DimensionPanel(tSizer, image, t_segments);
		cards.add(dim, "T");
		
		c.add(cards);
		return c;
	}
}
