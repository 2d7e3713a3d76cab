package com.belretra.parkettstudio;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.X3DControl;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.generic_client.actions.DeleteRetargetAction;
import com.belretra.generic_client.actions.RedoAction;
import com.belretra.generic_client.actions.RetargetAction;
import com.belretra.generic_client.actions.UndoAction;
import com.belretra.parkettstudio.actions.RadioButtonActions$AngleSnapAction;
import com.belretra.parkettstudio.actions.RadioButtonActions$DimensioningLineAction;
import com.belretra.parkettstudio.actions.RadioButtonActions$Generate3DBarsAction;
import com.belretra.parkettstudio.actions.RadioButtonActions$GridAlignAction;
import com.belretra.parkettstudio.actions.RadioButtonActions$HideWallsConcealingFloorAction;
import com.belretra.parkettstudio.actions.RadioButtonActions$Show2DMarkerAction;
import com.belretra.parkettstudio.actions.RadioButtonActions$ShowGridAction;
import com.belretra.parkettstudio.actions.RadioButtonActions$ShowWallsAction;
import com.belretra.parkettstudio.ui.Gallery;
import com.belretra.eroom.CommandPanel;
import com.belretra.eroom.DimensioningLine;
import com.belretra.eroom.Door;
import com.belretra.eroom.EroomCameraListener;
import com.belretra.eroom.EroomListener;
import com.belretra.eroom.EroomViewer;
import com.belretra.eroom.FloorRegion;
import com.belretra.eroom.Niche;
import com.belretra.eroom.PropertiesPanel;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.Wall;
import com.belretra.eroom.Window;
import com.belretra.eroom.command.AddClosedWallGroupCmd;
import com.belretra.eroom.command.AddDimensioningLineCmd;
import com.belretra.eroom.command.AddExpansionJointCmd;
import com.belretra.eroom.command.AddOpenWallGroupCmd;
import com.belretra.eroom.command.AddRegionCmd;
import com.belretra.eroom.command.AddRoundWallGroupCmd;
import com.belretra.eroom.command.AddWallCmd;
import com.belretra.eroom.command.AddWallComponentCmd;
import com.belretra.eroom.command.AssignAccessoryCmd;
import com.belretra.eroom.command.DeleteAllCmd;
import com.belretra.eroom.undoable.DeleteObjectAction;
import com.belretra.eroom.command.DeleteSelectedCmd;
import com.belretra.eroom.command.ExchangeElementsCmd;
import com.belretra.eroom.command.UpdateLightmapsCmd;
import com.belretra.eroom.command.UpdateRegionsCmd;
import com.belretra.eroom.representation.Representation;
import com.belretra.eroom.xml.EroomLegacyFormatTransformer;
import com.belretra.eroom.xml.EroomViewerConverter;
import com.belretra.arcon.ArconConnection;
import com.belretra.arcon.ArconData;
import com.belretra.arcon.ArconObserver;
import com.belretra.assortment.TextureDatabase;
import com.belretra.license.LicenseManager;
import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.FileExtensionFilter;
import com.belretra.util.Log;
import com.belretra.x3d.shout3d.Shout3DBrowser;
import com.belretra.xml.Parser;
import com.belretra.xml.XMLUtilities;
import com.thoughtworks.xstream.XStream;

import esign.Bindable;
import esign.CatalogManager;
import esign.B3DCameraController;
import esign.CameraEvent;
import esign.ComponentGroup;
import esign.DocumentUndoManager;
import esign.DrawingPanel;
import esign.ErrorDialogs;
import esign.HsqlDatabaseManager;
import esign.ParkettActionBuilder;
import esign.ProgressMonitor;
import esign.ProgressRepainter;
import esign.Quote;
import esign.PatternInstaller;
import esign.RepositoryUpdater;
import esign.RoomWizard;
import esign.SelectWorkspaceAction;
import esign.TaskProgressBar;
import esign.TextureData;
import esign.UndoHistory;
import esign.Vector2d;
import esign.ViewCommandToolBar;
import esign.WallBuilder;
import esign.X3DWriter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.undo.UndoableEdit;

/**
 * The ParkettStudio client: the main window with the 3D view and the menus,
 * started behind the licence check.
 */
public class ParkettstudioClient extends B3DClient implements EroomListener, ArconObserver
{
    /** true: started by ArCon (-arcon) as its parquet add-on */
    public boolean standardMode;
    /**
     * Set only in standard mode, and null otherwise.
     */
    public ArconConnection arcon;
    /** the floor area ArCon handed over; the laid bars go back in it */
    public ArconData arconData;
    public JLabel statusBar;
    public TaskProgressBar progressBar;
    public HsqlDatabaseManager databaseManager;
    /** the catalog whose prices the quotes use */
    public CatalogManager priceCatalog;

    /** the camera of the 3D view */
    public B3DCameraController camera;
    public EroomViewer eroomViewer;
    public File currentFile;
    /** the photo gallery; null = no gallery */
    public Gallery gallery;
    public DocumentManager documentManager;
    /** the favourites panel; this client lists the favourites in the favourites menu */
    public Bindable favoritesPanel;
    /** saves the changes of a room that has a file every five minutes */
    public Timer autoSaveTimer = new Timer(300000, new ActionListener()
    {
        // Only a room that already has a file is saved. Without this check, save() would open a
        // save dialog every five minutes.
        public void actionPerformed(ActionEvent e)
        {
            if (currentFile != null && getUndoManager().isModified())
            {
                save();
            }
        }
    });
    /** "construction" (the room editor) or "gallery" */
    public String mode = "construction";
    /** the workspaces: the room editor and the gallery */
    public JTabbedPane workspace = new JTabbedPane();
    /** the 2D plan beside the 3D view */
    public View3D view3D;

    /**
     * The split of the 2D plan and the 3D view; maximised, the 3D view fills it.
     */
    public static class View3D extends JSplitPane
    {
        public View3D(java.awt.Component plan, java.awt.Component view)
        {
            super(JSplitPane.HORIZONTAL_SPLIT, true, plan, view);
        }

        public boolean isMaximized()
        {
            // The maximised state is read from the plan's visibility; there is no separate flag.
            return !getLeftComponent().isVisible();
        }

        public void setMaximized(boolean maximized)
        {
            getLeftComponent().setVisible(!maximized);
            // Revalidates so that the split lays out again with the plan hidden or shown.
            revalidate();
        }
    }

    public ParkettstudioClient(String[] args)
    {
        super(args);
        // The mode is fixed when the client is constructed.
        standardMode = ApplicationConfig.getArgumentIndex(args, "-arcon") >= 0;
    }

    public static void main(String[] args)
    {
        // The folders are set up before the client runs; loadPatterns and loadQuote resolve paths
        // through AppFolders.
        AppFolders.initialize();
        new ParkettstudioClient(args).start();
    }

    @Override
    public void setStatus(String s)
    {
        // Status text goes to the splash window only while there is one; otherwise it is dropped.
        if (splashWindow != null)
        {
            splashWindow.setText(s);
        }
    }

    public final void setStatusBarText(String s)
    {
        statusBar.setText(s);
    }

    @Override
    public void startApplication()
    {
        // The frame comes first, as the owner of the licence dialogs.
        createFrame();
        LicenseManager.verifyWithFrame(frame, "config/ParkettstudioClient.xdat");
        // Must be set before the room editor: AssignAccessoryCmd uses priceCatalog, and
        // createXStream uses CatalogManager.getInstance().
        CatalogManager.setInstance(priceCatalog = esign.CatalogBrowser.loadCatalog("catalog.xml.gz"));
        create3DView();
        if (!standardMode)
        {
            // The gallery must exist before createRoomEditor, which adds its tab and picks it as
            // the start workspace.
            gallery = new Gallery(this);
        }
        createMenus();
        // Needs the undo history and the action builder that createMenus creates.
        createRoomEditor();
        autoSaveTimer.start();
        restoreWindowBounds();
        showMainFrame();
        eroomViewer.setDefaultCursorPosition();
        if (standardMode)
        {
            arcon = new ArconConnection(this);
            // The ArCon connection is opened last, once the window shows.
            arcon.openConnection();
        }
    }

    /**
     * Creates the main window with its empty menu bar and status bar.
     */
    public final void createFrame()
    {
        // frame and mainFrame are the same window.
        frame = mainFrame = new JFrame(LicenseManager.getProductTitle(ApplicationConfig.instance));
        JMenuBar menuBar = new JMenuBar();
        frame.setJMenuBar(menuBar);
        menuBarGroup = new ComponentGroup(menuBar);
        statusBar = new JLabel(" ");
        progressBar = new TaskProgressBar();
        JPanel status = new JPanel(new BorderLayout());
        status.add(statusBar, BorderLayout.CENTER);
        status.add(progressBar, BorderLayout.EAST);
        frame.getContentPane().add(status, BorderLayout.SOUTH);
        // Closing goes through exit(), which asks to save and may be cancelled.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                exit();
            }
        });
    }

    /**
     * Creates the configured 3D browser with the start world and its control.
     */
    public final void create3DView()
    {
        browser = createBrowser();
        // Without a browser, panel, control and camera stay null, and the room editor skips its
        // camera links.
        if (browser != null)
        {
            panel = browser.getPanel("x3d/Start.wrl");
            frame.getContentPane().add(panel, BorderLayout.CENTER);
            if (browser instanceof Shout3DBrowser)
            {
                // the software browser loads only into a panel that shows
                restoreWindowBounds();
                frame.setVisible(true);
            }
            control = new X3DControl(browser, this);
            camera = new B3DCameraController(browser, control.viewNode);
        }
    }

    /**
     * Creates the undo history and the menus of the GenericMenuBar.
     */
    public final void createMenus()
    {
        clientDisplay = new UndoHistory()
        {
            // undo and redo follow each edit the history records
            public synchronized boolean addEdit(UndoableEdit edit)
            {
                // Refreshes undo and redo after every recorded edit, and applies the editor
                // options to the new objects.
                boolean added = super.addEdit(edit);
                updateState();
                applyEditorOptions(); // the options hold for the objects drawn now
                return added;
            }
        };
        new DocumentUndoManager(clientDisplay); // the undo manager of the actions (UndoManager.getInstance()) records into this history
        undoAction = BaseAction.create(UndoAction.class);
        redoAction = BaseAction.create(RedoAction.class);

        documentManager = new DocumentManager(this);
        actionBuilder = new ParkettActionBuilder(this);
        actionBuilder.build();
        // build must have created the menus with the ids "ViewMenu" and "EditMenu"; findById is
        // used on them below.
        menuBarGroup.refreshRecursive(true);
        initViewMenu((JMenu)menuBarGroup.findById("ViewMenu").component);
        // undo and redo are updated when the edit menu opens, too
        ((JMenu)menuBarGroup.findById("EditMenu").component).addMenuListener(new MenuListener()
        {
            public void menuSelected(MenuEvent e)
            {
                updateState();
            }

            public void menuDeselected(MenuEvent e)
            {
            }

            public void menuCanceled(MenuEvent e)
            {
            }
        });
    }

    /**
     * Creates the room editor: the 2D plan beside the 3D view, its objects
     * shown under X3DRoot, its edits in the client's undo history, and the
     * editor options of the options menu.
     */
    public final void createRoomEditor()
    {
        DrawingPanel drawingPanel = new DrawingPanel();
        eroomViewer = new EroomViewer(drawingPanel, browser);
        eroomViewer.setEroomListener(this);
        if (camera != null)
        {
            // the camera moves the 2D cursor and hides the walls between it and the room; the cursor moves the camera
            eroomViewer.addModelListener(camera.listener);
            // Walls are hidden for the camera only while walls are shown and the hide option is
            // on. Otherwise they are left as they are.
            camera.addCameraListener(new EroomCameraListener(eroomViewer)
            {
                public void cameraPlaced(CameraEvent e)
                {
                    if (isSelected(RadioButtonActions$ShowWallsAction.class) && isSelected(RadioButtonActions$HideWallsConcealingFloorAction.class))
                    {
                        super.cameraPlaced(e);
                    }
                }
            });
            camera.setCameraPlacedNotify(true);
        }
        // The room editor's edits go into the client's history, so undo and redo cover them.
        eroomViewer.setUndoManager(clientDisplay);
        eroomViewer.setPatternManager(PatternInstaller.instance);
        // loadPatterns also installs the texture database, so it must run before
        // gallery.reloadInteriors and before any room file is loaded.
        eroomViewer.setPatterns(loadPatterns());
        PropertiesPanel properties = new PropertiesPanel();
        eroomViewer.setPropertiesPanel(properties);
        CommandPanel commands = new CommandPanel();
        eroomViewer.addCommandPanel(commands);
        commands.addCommand(new AddClosedWallGroupCmd());
        commands.addCommand(new AddOpenWallGroupCmd());
        commands.addCommand(new AddWallCmd());
        commands.addCommand(new AddWallComponentCmd("Add Door", Door.class, null));
        commands.addCommand(new AddWallComponentCmd("Add Window", Window.class, null));
        commands.addCommand(new AddWallComponentCmd("Add Niche", Niche.class, null));
        commands.addCommand(new AddDimensioningLineCmd());
        commands.addCommand(new AddExpansionJointCmd());
        commands.addCommand(new AddRoundWallGroupCmd());
        // the floor's commands in a second row
        CommandPanel floorCommands = new CommandPanel();
        commands.addCommandPanel(floorCommands);
        floorCommands.addCommand(new AddRegionCmd());
        floorCommands.addCommand(new UpdateRegionsCmd());
        floorCommands.addCommand(new ExchangeElementsCmd());
        floorCommands.addCommand(new AssignAccessoryCmd(priceCatalog));
        floorCommands.addCommand(new UpdateLightmapsCmd());
        floorCommands.addCommand(new DeleteSelectedCmd());
        floorCommands.addCommand(new DeleteAllCmd());
        // Delete of the edit menu deletes the selection of the room editor
        ((RetargetAction)BaseAction.create(DeleteRetargetAction.class)).setTarget(new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                DeleteObjectAction.deleteObjects(eroomViewer.getDeletableObjects(true));
            }
        });

        drawingPanel.getContainer().setPreferredSize(new Dimension(400, 400));
        // With equal preferred sizes and a resize weight of 0.5, the plan and the 3D view start at
        // half each and share extra space equally.
        panel.setPreferredSize(new Dimension(400, 400));
        // the 3D view's canvas would keep its size as its minimum and hold the divider
        panel.setMinimumSize(new Dimension(0, 0));
        // the plan's view tool bar (select, zoom, pan, move the marker) beside the plan
        JPanel plan = new JPanel(new BorderLayout());
        plan.add(new ViewCommandToolBar(JToolBar.VERTICAL, true, eroomViewer), BorderLayout.WEST);
        plan.add(drawingPanel.getContainer(), BorderLayout.CENTER);
        JSplitPane split = view3D = new View3D(plan, panel);
        split.setResizeWeight(0.5);
        JPanel editor = new JPanel(new BorderLayout());
        editor.add(commands, BorderLayout.NORTH);
        JPanel floor = new JPanel(new BorderLayout());
        floor.add(floorCommands, BorderLayout.NORTH);
        floor.add(split, BorderLayout.CENTER);
        floor.add(properties, BorderLayout.EAST);
        editor.add(floor, BorderLayout.CENTER);
        // the properties panel is a validate root: the editor lays out anew when its fields change
        properties.editorPanel.addContainerListener(new ContainerAdapter()
        {
            public void componentAdded(ContainerEvent e)
            {
                editor.revalidate();
            }
        });
        // Tab 0 must be the editor and tab 1 the gallery; setState and the change listener rely on
        // this order.
        workspace.addTab(getString("construction"), editor);
        if (gallery != null)
        {
            gallery.reloadInteriors(); // its interiors lay the patterns and textures loaded above
            workspace.addTab(getString("GalleryMenu.text"), gallery);
        }
        workspace.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                // Index 0 is the room editor; any other index is the gallery.
                String state = workspace.getSelectedIndex() == 0 ? "construction" : "gallery";
                // the user's switch of the workspace can be undone (not the one setState makes)
                if (!state.equals(mode))
                {
                    try
                    {
                        new SelectWorkspaceAction(ParkettstudioClient.this, state).execute(true);
                    }
                    catch (Exception ex)
                    {
                        Log.d(ex);
                    }
                }
            }
        });
        frame.getContentPane().add(workspace, BorderLayout.CENTER);
        // The gallery is the start workspace when there is one.
        setState(gallery != null ? "gallery" : "construction");

        PropertyChangeListener options = new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent e)
            {
                applyEditorOptions();
            }
        };
        BaseAction.create(RadioButtonActions$AngleSnapAction.class).addPropertyChangeListener(options);
        BaseAction.create(RadioButtonActions$ShowGridAction.class).addPropertyChangeListener(options);
        BaseAction.create(RadioButtonActions$GridAlignAction.class).addPropertyChangeListener(options);
        BaseAction.create(RadioButtonActions$ShowWallsAction.class).addPropertyChangeListener(options);
        BaseAction.create(RadioButtonActions$HideWallsConcealingFloorAction.class).addPropertyChangeListener(options);
        BaseAction.create(RadioButtonActions$DimensioningLineAction.class).addPropertyChangeListener(options);
        BaseAction.create(RadioButtonActions$Show2DMarkerAction.class).addPropertyChangeListener(options);
        BaseAction.create(RadioButtonActions$Generate3DBarsAction.class).addPropertyChangeListener(options);
        // Applied once for the start state; after that, each option change applies again.
        applyEditorOptions();
        // Starts an empty room without asking to save.
        newDocument(false);
    }

    /**
     * Shows the room editor ("construction") or the gallery ("gallery") with their menus.
     */
    public final void setState(String state)
    {
        // mode is set before the tab is selected. The change listener then sees no difference and
        // records no undoable switch.
        mode = state;
        boolean construction = state.equals("construction");
        // "gallery" is only valid with a gallery, because tab 1 exists only then.
        workspace.setSelectedIndex(construction ? 0 : 1);
        ((ParkettActionBuilder)actionBuilder).setMenuVisibility(construction, !construction);
    }

    public final String getMode()
    {
        return mode;
    }

    /**
     * The construction profile is the room editor; the gallery profile is there only with a gallery.
     */
    public final boolean hasProfile(String profile)
    {
        // Any profile other than construction counts as present whenever there is a gallery.
        return profile.equals("construction") || gallery != null;
    }

    /**
     * Ends the ArCon session (standard mode): on commit the bars laid in the floor
     * regions and their textures go into the area ArCon handed over; signing off
     * hands it back, and the window goes back to ArCon.
     */
    public final void endArConfiguration(boolean cancel)
    {
        // On cancel, or without an area, the ArCon data is left unchanged, but the connection is
        // still closed.
        if (!cancel && arconData != null)
        {
            List bars = new ArrayList();
            List names = new ArrayList();
            List indices = new ArrayList();
            List regions = getFloorRegions();
            for (int i = 0; i < regions.size(); i++)
            {
                TextureData laid = ((FloorRegion)regions.get(i)).getBoden().getTextures();
                for (int k = 0; k < laid.points.length; k++)
                {
                    // A region's bar index points into that region's texture names and is mapped
                    // into the merged list. Regions A (oak, oak) and B (beech, oak) give names
                    // [oak, beech] and indices [0, 0, 1, 0].
                    String name = laid.textureNames[laid.barTextureIndex[k]];
                    if (!names.contains(name))
                    {
                        names.add(name);
                    }
                    // The point arrays are shared with the regions, not copied.
                    bars.add(laid.points[k]);
                    indices.add(new Integer(names.indexOf(name)));
                }
            }
            arconData.bars = (float[][])bars.toArray(new float[bars.size()][]);
            arconData.textureNames = (String[])names.toArray(new String[names.size()]);
            arconData.barTextureIndex = new int[indices.size()];
            for (int k = 0; k < indices.size(); k++)
            {
                arconData.barTextureIndex[k] = ((Integer)indices.get(k)).intValue();
            }
        }
        // arcon is set only in standard mode, so this call needs standard mode.
        arcon.closeConnection();
        frame.setVisible(false);
    }

    public boolean showApplication(boolean show)
    {
        frame.setVisible(show);
        return true;
    }

    public boolean processArConExit()
    {
        exit();
        return true;
    }

    /**
     * ArCon hands over a floor area: the room editor starts a room with walls around it.
     */
    public boolean processArConArea(ArconData data, boolean export)
    {
        arconData = data;
        // The outline holds the first coordinates in row 0 and the second in row 1. The area
        // {{0,0},{4,0},{4,3}} gives {{0,4,4},{0,0,3}}.
        double[][] outline = new double[2][data.floorArea.length];
        for (int i = 0; i < data.floorArea.length; i++)
        {
            outline[0][i] = data.floorArea[i][0];
            outline[1][i] = data.floorArea[i][1];
        }
        // The current room is replaced without asking to save.
        newDocument(false);
        new WallBuilder(this, outline, false).start();
        showRoom();
        return true;
    }

    public final void applyEditorOptions()
    {
        eroomViewer.setAngleSnap(isSelected(RadioButtonActions$AngleSnapAction.class));
        // The grid spacing is 0.5 by 0.5 in plan units.
        eroomViewer.setGrid(isSelected(RadioButtonActions$ShowGridAction.class), isSelected(RadioButtonActions$GridAlignAction.class), new Vector2d(0.5, 0.5));
        // The marker image is read from media/marker.gif; null hides the marker.
        eroomViewer.getGraphicsManager().setCursorImage(isSelected(RadioButtonActions$Show2DMarkerAction.class) ? new ImageIcon("media/marker.gif").getImage() : null, true);
        // walls and 3D bars in the 3D view, dimensioning lines on the plan
        for (int i = 0; i < eroomViewer.objects.size(); i++)
        {
            RoomObject object = (RoomObject)eroomViewer.objects.get(i);
            if (object instanceof Wall)
            {
                EroomCameraListener.setWallVisibility((Wall)object, isSelected(RadioButtonActions$ShowWallsAction.class));
            }
            // Floor regions switch their 3D representation and dimensioning lines their 2D one.
            // Other objects are only touched for wall visibility.
            Representation representation = object instanceof FloorRegion ? object.findRepresentation3D() : object instanceof DimensioningLine ? object.findRepresentation2D() : null;
            if (representation != null)
            {
                representation.setVisible(isSelected(object instanceof FloorRegion ? RadioButtonActions$Generate3DBarsAction.class : RadioButtonActions$DimensioningLineAction.class));
            }
        }
    }

    private static boolean isSelected(Class actionClass)
    {
        // An action whose selected value is unset counts as not selected.
        return Boolean.TRUE.equals(BaseAction.create(actionClass).getValue(Action.SELECTED_KEY));
    }

    public final List getFloorRegions()
    {
        List regions = new ArrayList();
        for (int i = 0; i < eroomViewer.objects.size(); i++)
        {
            if (eroomViewer.objects.get(i) instanceof FloorRegion)
            {
                regions.add(eroomViewer.objects.get(i));
            }
        }
        return regions;
    }

    /**
     * Starts a new room, after asking to save the changes of the current one.
     */
    public final void newDocument(boolean ask)
    {
        // The user may cancel. After a clear, the file is unset so that the next save asks for
        // one.
        if (ask && !askSave())
        {
            return;
        }
        eroomViewer.clear();
        eroomViewer.setDefaultCursorPosition();
        setCurrentFile(null);
    }

    /**
     * Starts a new room with the walls drawn by the room wizard.
     */
    public final void runWizard()
    {
        double[][] outline = RoomWizard.run(frame);
        // The wizard runs before the save question, so cancelling the wizard asks nothing.
        if (outline != null && askSave())
        {
            newDocument(false);
            new WallBuilder(this, outline, true).start();
            showRoom();
        }
    }

    /**
     * Fits the 2D plan and the 3D view to the room.
     */
    public final void showRoom()
    {
        eroomViewer.rescaleViews();
        browser.viewer.zoomToSceneBounds(false);
    }

    /**
     * Asks to save the changes; false if the user cancels.
     */
    public final boolean askSave()
    {
        if (!getUndoManager().isModified())
        {
            return true;
        }
        int rc = JOptionPane.showConfirmDialog(frame, getString("CloseAction.save.message"), getString("MESSAGE"), JOptionPane.YES_NO_CANCEL_OPTION);
        if (rc == JOptionPane.YES_OPTION)
        {
            // save may go to saveAs and be cancelled, so the modified flag is checked again.
            save();
            return !getUndoManager().isModified();
        }
        // "No" goes on without saving; cancelling or closing the question stops.
        return rc != JOptionPane.CANCEL_OPTION && rc != JOptionPane.CLOSED_OPTION;
    }

    private XStream createXStream()
    {
        XStream xstream = new XStream();
        // Only types from these package trees are allowed when reading a room.
        xstream.allowTypesByWildcard(new String[] {"com.belretra.**", "esign.**"});
        new EroomViewerConverter(eroomViewer).setupXStream(xstream);
        // the patterns laid in the floor regions, as InteriorManager stores them
        xstream.alias("pattern", esign.Appearance2.class);
        xstream.registerConverter(new esign.PatternObjectConverter());
        xstream.alias("pattern-definition", esign.Pattern.class);
        // Reads the current catalog and texture database, so both instances must be set before an
        // XStream is made.
        xstream.registerConverter(new esign.PatternConverter(CatalogManager.getInstance(),
                TextureDatabase.getInstance(), eroomViewer.getPatternManager(), null, null));
        return xstream;
    }

    /**
     * Reads the texture database and the patterns of the room editor's pattern
     * list: patterns/*.xml, each a pattern definition by its key and the
     * catalog items laid in it.
     */
    public final DefaultListModel loadPatterns()
    {
        TextureDatabase textures = new TextureDatabase();
        // The same folder that loadQuote resolves quote rooms in.
        textures.updatePaths(AppFolders.getFolder(35));
        try
        {
            textures.load(textures.textureFile);
        }
        catch (Exception e)
        {
            // After a load error, the database is still installed and the patterns are still
            // loaded.
            ErrorDialogs.showLoadError(new File(textures.textureFile), e);
        }
        // Must come before createXStream, which reads TextureDatabase.getInstance().
        TextureDatabase.setInstance(textures);
        return PatternInstaller.instance.loadPatterns("patterns", createXStream());
    }

    /**
     * Returns the name of the root element of an XML file ("eroom" for a
     * room, "flat" for an OptiAufmass measurement), or null.
     */
    public final String detectFormat(File file, Object unused)
    {
        try
        {
            BufferedReader in = new BufferedReader(new FileReader(file));
            try
            {
                int c;
                while ((c = in.read()) != -1)
                {
                    // Declarations and processing instructions are skipped by their first
                    // character. The name ends at the first character that is no Java identifier
                    // part: "<eroom version=..." gives "eroom".
                    if (c == '<' && (c = in.read()) != '?' && c != '!')
                    {
                        StringBuffer name = new StringBuffer();
                        for (; c != -1 && Character.isJavaIdentifierPart((char)c); c = in.read())
                        {
                            name.append((char)c);
                        }
                        return name.toString();
                    }
                }
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
        }
        // A read error, or a file without an element, gives null.
        return null;
    }

    /**
     * Replaces the room by the one of the file.
     */
    public final boolean loadFile(File file)
    {
        String format = detectFormat(file, null);
        // Only rooms are accepted; an OptiAufmass "flat" is rejected.
        if (!"eroom".equals(format) && !"EroomConfiguration".equals(format))
        {
            ErrorDialogs.showUnsupportedXml(file);
            return false;
        }
        // The room is cleared before reading, so a failed load leaves an empty room with no file.
        eroomViewer.clear();
        try
        {
            Reader in;
            if ("eroom".equals(format))
            {
                in = new FileReader(file);
            }
            else
            {
                // the legacy format (EroomConfiguration 1.2), transformed into the eroom format
                StringWriter xml = new StringWriter();
                EroomLegacyFormatTransformer transformer = new EroomLegacyFormatTransformer();
                transformer.setPatternReferences(new HashMap());
                transformer.transform(new Parser().parse(file.getPath()), XMLUtilities.createWriter(xml));
                in = new StringReader(xml.toString());
            }
            try
            {
                // The returned object is discarded; only the room read into eroomViewer is kept.
                createXStream().fromXML(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            ErrorDialogs.showLoadError(file, e);
            setCurrentFile(null);
            return false;
        }
        // the regions are laid again with their loaded patterns
        List regions = getFloorRegions();
        for (int i = 0; i < regions.size(); i++)
        {
            ((FloorRegion)regions.get(i)).updateParquet();
        }
        // Called after updateParquet, so the re-laying cannot be undone and does not count as a
        // change.
        cleared();
        return true;
    }

    public final boolean saveFile(File file)
    {
        try
        {
            // Uses the platform default encoding, the same one loadFile reads with through
            // FileReader.
            Writer out = new FileWriter(file);
            try
            {
                createXStream().toXML(eroomViewer, out);
            }
            finally
            {
                out.close();
            }
        }
        catch (Exception e)
        {
            ErrorDialogs.showSaveError(file, e);
            return false;
        }
        return true;
    }

    public final void openFile(File file)
    {
        // The ".rps" test ignores case. An update leaves the current room and file alone. This
        // method asks nothing; callers ask to save first.
        if (file.getName().toLowerCase().endsWith(".rps"))
        {
            // an update of the repository (ImportModuleAction)
            new RepositoryUpdater().loadUpdateRepository(file);
        }
        else if (loadFile(file))
        {
            setCurrentFile(file);
            showRoom();
        }
    }

    @Override
    public void openFile()
    {
        // The file is chosen before the save question.
        File file = chooseFile(false, "xml");
        if (file != null && askSave())
        {
            openFile(file);
        }
    }

    public final void save()
    {
        // A room without a file goes to saveAs. The modified flag is cleared only after a
        // successful write.
        if (currentFile == null)
        {
            saveAs();
        }
        else if (saveFile(currentFile))
        {
            getUndoManager().setModified(false);
        }
    }

    @Override
    public void saveAs()
    {
        File file = chooseFile(true, "xml");
        if (file != null && saveFile(file))
        {
            getUndoManager().setModified(false);
            // The file becomes current only after a successful write.
            setCurrentFile(file);
        }
    }

    /**
     * Writes the 3D scene to a VRML file.
     */
    public final void exportToVrml()
    {
        File file = chooseFile(true, "wrl");
        if (file != null)
        {
            X3DWriter.write(browser, file.getPath());
        }
    }

    private File chooseFile(boolean save, String extension)
    {
        // Starts in the last folder used, which is stored in the configuration.
        JFileChooser chooser = new JFileChooser(ApplicationConfig.instance.getPropertyM("B3DClient.currentPath"));
        chooser.setFileFilter(new FileExtensionFilter(extension));
        if ((save ? chooser.showSaveDialog(frame) : chooser.showOpenDialog(frame)) != JFileChooser.APPROVE_OPTION)
        {
            return null;
        }
        File file = chooser.getSelectedFile();
        ApplicationConfig.instance.setPropertyM("B3DClient.currentPath", file.getParent());
        // On save, the extension is added only when missing, ignoring case: "room" becomes
        // "room.xml", while "ROOM.XML" is kept.
        if (save && !file.getName().toLowerCase().endsWith("." + extension))
        {
            file = new File(file.getPath() + "." + extension);
        }
        return file;
    }

    public final void setCurrentFile(File file)
    {
        currentFile = file;
        updateTitle(file == null ? null : file.getName());
    }

    public final void updateTitle(String name)
    {
        String title = LicenseManager.getProductTitle(ApplicationConfig.instance);
        frame.setTitle(name == null ? title : title + " - " + name);
    }

    public static Locale getLocale()
    {
        return instance.locale;
    }

    /**
     * Returns a monitor that shows the progress of a task in the status bar.
     */
    public ProgressMonitor createProgressBarMonitor(boolean show)
    {
        return new ProgressRepainter(progressBar, show);
    }

    /**
     * The room was cleared or loaded: its edits can no longer be undone.
     */
    public void cleared()
    {
        // Both the client history and the undo manager are emptied; updateState then refreshes
        // undo and redo.
        clientDisplay.discardAllEdits();
        getUndoManager().clear();
        getUndoManager().setModified(false);
        updateState();
    }

    /**
     * Returns the quote database, started on first use.
     */
    public final HsqlDatabaseManager getDatabaseManager()
    {
        if (databaseManager == null)
        {
            databaseManager = new HsqlDatabaseManager();
            // Started only on first use, so onExit shuts it down only if it was started.
            databaseManager.startDatabase(2);
        }
        return databaseManager;
    }

    /**
     * A quote is loaded in place of the room: the changes of the room may be saved first.
     */
    public final boolean canLoadQuotes()
    {
        return askSave();
    }

    /**
     * Opens the room stored with the quote.
     */
    public final boolean loadQuote(Quote quote)
    {
        // A quote without a stored room opens nothing.
        if (quote.xmlFileUrl == null)
        {
            return false;
        }
        File file = new File(AppFolders.resolvePath(35, quote.xmlFileUrl));
        // A failed load leaves the room cleared.
        if (!loadFile(file))
        {
            return false;
        }
        setCurrentFile(file);
        showRoom();
        return true;
    }

    /**
     * Returns the format of the prices in the quotes.
     */
    public final DecimalFormat getPriceFormat()
    {
        // A new format on each call, so no caller shares one. E.g. 1234.5 gives "1,234.50" with
        // English symbols.
        return new DecimalFormat("#,##0.00", ApplicationConfig.getDecimalFormatSymbols());
    }

    @Override
    public void exit()
    {
        // The exit stops if the user cancels the save question.
        if (askSave())
        {
            super.exit();
        }
    }

    @Override
    public void onExit()
    {
        // Each resource is closed only if it was created.
        if (arcon != null)
        {
            arcon.closeConnection();
        }
        if (databaseManager != null)
        {
            HsqlDatabaseManager.shutdownDatabase();
        }
    }

}
