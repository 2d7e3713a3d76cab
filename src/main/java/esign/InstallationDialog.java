package esign;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import com.belretra.parkettstudio.ParkettstudioClient;
import com.belretra.parkettstudio.ui.Gallery;
import com.belretra.util.ApplicationConfig;

/**
 * Edits the installation of the floor shapes of the gallery's photo: which
 * shapes get a laying of their own; the others are laid with their parent.
 */
public final class InstallationDialog extends OkCancelDialog {

    public Gallery gallery;

    public JCheckBox[] boxes;

    public InstallationDialog(Frame owner, Gallery gallery) {
        super(owner, getString("InstallationDialog.title"), true);
        this.gallery = gallery;
    }

    /** @return whether the licence allows editing installations and the photo has floor shapes */
    public final boolean canEdit(ParkettstudioClient client) {
        if (!Boolean.valueOf(ApplicationConfig.getProperty("License.enable_rp")).booleanValue()) {
            return false;
        }
        if (gallery.items.isEmpty()) {
            JOptionPane.showMessageDialog(client.frame, getString("InstallationDialog.noShapes"));
            return false;
        }
        return true;
    }

    public final JComponent createContent() {
        JPanel panel = new JPanel(new GridLayout(0, 1));
        boxes = new JCheckBox[gallery.items.size()];
        for (int i = 0; i < boxes.length; i++) {
            Gallery.ShapeItem item = (Gallery.ShapeItem) gallery.items.get(i);
            boxes[i] = new JCheckBox(getString("InstallationDialog.shape") + " " + (i + 1)
                    + (item.product != null ? " (" + item.product.value + ")" : ""), item.isActive());
            panel.add(boxes[i]);
        }
        return panel;
    }

    public final void okPressed() {
        for (int i = 0; i < boxes.length; i++) {
            ((Gallery.ShapeItem) gallery.items.get(i)).active = boxes[i].isSelected();
        }
        super.okPressed();
    }
}
