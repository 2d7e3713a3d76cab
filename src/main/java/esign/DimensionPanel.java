/*
 * Lays out one numeric field per room segment over the shape image, and keeps the fields and the
 * RoomModel in step both ways. A committed field value selects its segment in the model, is
 * applied, and is followed by a segments-changed notice. setValues writes an event's length into
 * the field of the segment it names.
 */
package esign;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the image of a room shape with a field for each side, placed at the given positions
 * (x, y per segment); the fields edit the segments of a {@link RoomModel} and follow its changes.
 */
public final class DimensionPanel extends JPanel implements ActionListener {

	public RoomModel model;

	public NumericField[] fields;

	public DimensionPanel(RoomModel model, Image image, int[] positions) {
		// The null layout lets the setBounds calls below place each field exactly.
		super(null);
		this.model = model;
		// Positions holds x, y pairs, so six values give three fields.
		fields = new NumericField[positions.length / 2];
		Dimension size = new Dimension();
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new NumericField(4);
			fields[i].liveValidation = false;
			fields[i].commitOnFocusLost = true;
			fields[i].setDecimalPlaces(3);
			fields[i].setValue(model.getSegment(i).scale);
			fields[i].addActionListener(this);
			Dimension d = fields[i].getPreferredSize();
			// Field i is placed at positions[2i] and positions[2i+1]; field 1, for example, uses
			// positions[2] and positions[3].
			fields[i].setBounds(positions[2 * i], positions[2 * i + 1], d.width, d.height);
			size.width = Math.max(size.width, positions[2 * i] + d.width);
			size.height = Math.max(size.height, positions[2 * i + 1] + d.height);
			add(fields[i]);
		}
		// The image is added after the fields, so Swing paints the fields on top of it.
		JLabel shape = new JLabel(new ImageIcon(image));
		Dimension d = shape.getPreferredSize();
		shape.setBounds(0, 0, d.width, d.height);
		add(shape);
		// The preferred size covers both the image and the farthest field edge.
		setPreferredSize(new Dimension(Math.max(size.width, d.width), Math.max(size.height, d.height)));
		model.addListener(this);
	}

	public final void setValues(ChangeEvent2 event) {
		fields[event.quantity].setValue(event.length);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (!"New Value".equals(e.getActionCommand()))
			return;
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] == e.getSource()) {
				model.select(i, fields[i].value);
				model.apply(false);
			}
		}
		// The notice is sent once after the loop, even when no field matched the source.
		model.fireSegmentsChanged();
	}
}
