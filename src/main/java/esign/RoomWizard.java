package esign;

import com.belretra.generic_client.B3DClient;

import java.awt.Frame;
import java.awt.GridLayout;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The new-room wizard: the user picks the shape of the room (rectangle, L, U or T), its variant
 * (turned by 0, 90, 180 or 270 degrees) and the lengths of its sides; the result is the outline of its walls.
 */
public final class RoomWizard {

	public static final String[] SHAPES = {"Rectangle", "L", "U", "T"};

	/**
	 * Shows the wizard.
	 * @return the corners of the walls in metres ({x...}, {y...}), or null if the user cancelled
	 */
	public static double[][] run(Frame parent) {
		WizardDialog dialog = new WizardDialog(parent, B3DClient.getString("Wizard.title"), true);
		dialog.addPanel(new WizardPage() {
			@Override
			public final void setup() {
				setContent(B3DClient.getString("Wizard.shape.header"),
						B3DClient.getString("Wizard.shape.description"),
						(ImageIcon) B3DClient.icons.getIcon(B3DClient.getString("Wizard.shape.icon")), 80);
			}

			@Override
			public final JComponent createBody() {
				JPanel body = new JPanel(new GridLayout(2, 2, 20, 20));
				ButtonGroup group = new ButtonGroup();
				for (final String shape : SHAPES) {
					JRadioButton button = new JRadioButton(B3DClient.getString("Wizard.shape." + shape), shape == SHAPES[0]);
					button.addActionListener(e -> model.properties.put("Shape", shape));
					group.add(button);
					body.add(button);
				}
				return body;
			}
		});
		ShapeWizardPage sizes = new ShapeWizardPage();
		dialog.addPanel(new VariantWizardPage());
		dialog.addPanel(sizes);
		dialog.properties.put("Shape", SHAPES[0]);
		dialog.properties.put("Variant", "0");
		dialog.properties.put("Rectangle", sizes.rectangleSizer);
		dialog.properties.put("L", sizes.lSizer);
		dialog.properties.put("U", sizes.uSizer);
		dialog.properties.put("T", sizes.tSizer);
		dialog.showDialog();
		return dialog.isCanceled() ? null : getOutline(dialog.properties);
	}

	/** The outline of the chosen shape with its sides, turned by its variant. */
	public static double[][] getOutline(Hashtable properties) {
		RoomModel model = (RoomModel) properties.get(properties.get("Shape"));
		model.computeWallPolygon();
		model.rotate(Double.parseDouble((String) properties.get("Variant")));
		return model.coordinates;
	}
}
