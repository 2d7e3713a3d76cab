package esign;

import com.belretra.util.ApplicationConfig;

import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public final class ViewCommandToolBar
        extends JToolBar implements ActionListener {
    
   
    /** viewController member */
    public Scene2 viewController;
    /** button for the select view command */
    public AbstractButton selectButton;
    /** button for the zoom view command */
    public AbstractButton zoomButton;
    /** button for the pan view command */
    public AbstractButton panButton;
    /** button for the move cursor view command */
    public AbstractButton moveButton;

    /** flag for showing tooltips (hints) */
    public boolean showToolTips = false;



    /**
     * Creates a ViewCommandToolBar
     * @param orient an int for orientation
     * @param showToolTips a boolean to set tooltips
     * @param viewController
     */
    public ViewCommandToolBar(final int orient, final boolean showToolTips,
            final Scene2 viewController) {
        super(orient);
        this.viewController = viewController;
        this.showToolTips = showToolTips;
        setRollover(true);
        create();
    }//construct().



    /**
     * create the buttons
     */
    private void create() {
        final ButtonGroup group = new ButtonGroup();
        selectButton = createButton("Select Object");
        group.add(selectButton);
        add(selectButton);
        zoomButton = createButton("Zoom View");
        group.add(zoomButton);
        add(zoomButton);
        panButton = createButton("Pan View");
        group.add(panButton);
        add(panButton);
        moveButton = createButton("Move Cursor");
        group.add(moveButton);
        add(moveButton);
        group.setSelected(selectButton.getModel(), true);
        viewController.setDefaultViewCommand(3);
    }//create().



   /**
    * handler for clicking button
    * @param e a ActionEvent
    */
   @Override
   public final void actionPerformed(final ActionEvent e) {
       if (e.getSource() == selectButton) {
           viewController.setDefaultViewCommand(3);
       } else if (e.getSource() == zoomButton) {
           viewController.setDefaultViewCommand(1);
       } else if (e.getSource() == panButton) {
           viewController.setDefaultViewCommand(2);
       } else if (e.getSource() == moveButton) {
           viewController.setDefaultViewCommand(0);
       }
   }//actionPerformed().



    /**
     * create button from Resources and add to Panel
     * @param label
     * @return new button
     */
    private AbstractButton createButton(final String label) {
        final String key = label.replace(' ', '_');
        final String path = "media/" + key.toLowerCase();
        final ImageIcon normal = new ImageIcon(path + ".gif");
        final Image normalImage = normal.getImage();
        final Image fadedImage = ImageTools.fade(normalImage);
        final ImageIcon rollover = new ImageIcon(fadedImage);
        final Image ximg = normal.getImage();        
        final Image gimg = GrayFilter.createDisabledImage(ximg);
        final ImageIcon disabled = new ImageIcon(gimg);
        final AbstractButton b = new JToggleButton(rollover);
        b.setDisabledIcon(disabled);
        b.setRolloverIcon(normal);
        b.setSelectedIcon(normal);
        if (showToolTips) {            
            b.setToolTipText(ApplicationConfig.getLocalizedString("ViewCommandPanel." + key));
        }
        b.setMargin(new Insets(0, 0, 0, 0));
        b.setOpaque(false);
        b.addActionListener(this);
        return b;
    }//createButton().



}//class ViewCommandToolBar.
