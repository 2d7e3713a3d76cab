/*
 * Wizard page where the user picks one of four rotations (0, 90, 180, 270) for an L, U or T shape.
 * Each shape has its own card of radio buttons with rotated images. The chosen angle string is
 * stored in the model's "Variant" property. createBody must run before activate, because activate
 * uses the card panel and button tables built there. A Rectangle shape has no variants, so the
 * page passes the wizard on in the direction it was already moving.
 */
package esign;

import com.belretra.generic_client.B3DClient;
import com.belretra.util.ImageUtilities;

import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;

public final class VariantWizardPage extends WizardPage implements ActionListener{
	/**
	 * Holds one card per shape key, L, U and T; activate shows the card named by the Shape
	 * property.
	 */
	public CardPanel cardPanel;

	/**
	 * Maps each shape key to a table from action command ("0", "90", "180", "270") to its radio
	 * button.
	 */
	public Hashtable buttonsBySide;

	@Override
	public final void actionPerformed(ActionEvent event) {
		// A button's action command is its angle string, so the chosen angle is stored directly as
		// Variant.
		String command = event.getActionCommand();
		this.model.properties.put("Variant", command);
	}
   
	@Override
	public final void activate() {
		super.activate();
		
      // Defaults to "0" so that a button can be preselected the first time the page appears.
      if (this.model.properties.get("Variant") == null) {
         this.model.properties.put("Variant", "0");
      }

      String shape;
      // Shape must be set before this page activates, because equals is called on it.
      if ((shape = (String)this.model.properties.get(
              "Shape")).equals("Rectangle")) {
         // forward tells which way the wizard was moving, so skipping continues in that direction.
         if (this.model.forward) {
            this.model.goNext();
         } else {
            this.model.goBack();
         }

      } else {
         // Any other shape must be L, U or T. The stored variant's button is then selected; for
         // example Shape U with Variant "180" selects the U card's 180 button.
         this.cardPanel.showCardByName(shape);
         Hashtable hashtable;
         JRadioButton button;
         (button = (JRadioButton)(
                 hashtable =
                         (Hashtable)this.buttonsBySide.get(shape)
         ).get(this.model.properties.get("Variant"))).setSelected(
                 true);
      }
   }
   
	 @Override
	 public final void setup() {
	      // The header, description and icon come from B3DClient's string table, and 80 is passed
	      // through to setContent.
	      this.setContent(B3DClient.getString("Wizard.variant.header"),
					 	      B3DClient.getString("Wizard.variant.description"),
					 	  (ImageIcon)B3DClient.icons.getIcon(
					 	  B3DClient.getString("Wizard.variant.icon")
					 	  ), 80
					       );
   }
   
   @Override
   public final JComponent createBody() {
      this.cardPanel = new CardPanel();
      JPanel panelL, panelU, panelT;
      // Each shape gets a 2x2 grid with 20-pixel gaps that holds its four rotations.
      this.cardPanel.add(panelL = new JPanel(new GridLayout(2, 2, 20, 20)), "L");
      this.buttonsBySide = new Hashtable();
      // Each shape has its own ButtonGroup, so one button per shape card can be selected at a
      // time.
      ButtonGroup group = new ButtonGroup();
      Hashtable buttonsL = new Hashtable();
		this.buttonsBySide.put("L", buttonsL);
		panelL.add(
				this.createRadioButton(group, buttonsL, "media/wizard/L", 0, "0")
        );
		panelL.add(
        		this.createRadioButton(group, buttonsL, "media/wizard/L", 90, "90")
        		);
		panelL.add(
        		this.createRadioButton(group, buttonsL, "media/wizard/L", 180, "180")
        );
		panelL.add(
        		this.createRadioButton(group, buttonsL, "media/wizard/L", 270, "270")
               );

      this.cardPanel.add(panelU = new JPanel(new GridLayout(2, 2, 20, 20)), "U");
      ButtonGroup groupU = new ButtonGroup();
      Hashtable buttonsU = new Hashtable();
		this.buttonsBySide.put("U", buttonsU);
		panelU.add(
				this.createRadioButton(groupU, buttonsU, "media/wizard/U", 0, "0")
        );
		panelU.add(
        		this.createRadioButton(groupU, buttonsU, "media/wizard/U", 90, "90")
        );
		panelU.add(
        		this.createRadioButton(groupU, buttonsU, "media/wizard/U", 180, "180")
        );
		panelU.add(
        		this.createRadioButton(groupU, buttonsU, "media/wizard/U", 270, "270")
        );

      this.cardPanel.add(panelT = new JPanel(new GridLayout(2, 2, 20, 20)), "T");
      ButtonGroup groupT = new ButtonGroup();
      Hashtable buttonsT = new Hashtable();
		this.buttonsBySide.put("T", buttonsT);
		panelT.add(
				this.createRadioButton(groupT, buttonsT, "media/wizard/T", 0, "0")
        );
		panelT.add(
        		this.createRadioButton(groupT, buttonsT, "media/wizard/T", 90, "90")
        );
		panelT.add(
        		this.createRadioButton(groupT, buttonsT, "media/wizard/T", 180, "180")
        );
		panelT.add(
        		this.createRadioButton(groupT, buttonsT, "media/wizard/T", 270, "270")
        );

      // The card panel is wrapped in a plain JPanel, whose default FlowLayout keeps it at its
      // preferred size.
      JPanel jp;
      (jp = new JPanel()).add(this.cardPanel);
      return jp;
   }

   private JRadioButton createRadioButton(ButtonGroup group,Hashtable hashtable,String imgVariant,
		   int radioButtonAngle, String actionCommand) {
	      JRadioButton button;
	      (button = new JRadioButton()).setBorder(
	    		  new EtchedBorder(1)
	      );
	      // JRadioButton does not paint its border by default, so the etched border needs this
	      // call.
	      button.setBorderPainted(true);
	      Image image = B3DClient.getImage(imgVariant + "_up.gif");

	      BufferedImage bufferedImage;
	      button.setIcon(
	    		  new ImageIcon(
	    		  bufferedImage = ImageUtilities.rotate(
	              image, radioButtonAngle)
	            )
	      );
	      Image image2 = B3DClient.getImage(imgVariant + "_dn.gif");

	      button.setSelectedIcon(
	              new ImageIcon(
	                      bufferedImage = ImageUtilities.rotate(
	                              image2, radioButtonAngle
	                      )
	              )
	      );
	      button.setActionCommand(actionCommand);
	      button.addActionListener(this);
	      group.add(button);
	      hashtable.put(actionCommand, button);
	      return button;
	   }
	}
