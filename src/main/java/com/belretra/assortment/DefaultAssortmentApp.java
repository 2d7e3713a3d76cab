/*
 * Starts a Swing desktop application that shows a configured assortment of table panels in tabs,
 * backed by a texture database. The constructor fills in missing system properties, reads the
 * command-line flags and then runs initApplication. initApplication runs in a fixed order:
 * logging, locale, look and feel, an optional splash screen, the window with its menus and
 * actions, panels built from the "Assortment" config document, undo history, textures, the onReady
 * hook, and finally window bounds and display. Later calls reach the shared state (the static
 * instance, assortment, textures and the focused table) through getTables and setFocusedComponent,
 * and every focus or tab change refreshes the enabled state of the actions. exitApplication saves
 * textures, table column order and window bounds, rotates the config slots and stops the VM; with
 * -nogui the frame, splash, menus and window listener steps are skipped.
 */
package com.belretra.assortment;

import com.belretra.assortment.action.AbstractMenuAction;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.component.DefaultAssortmentPanel;
import com.belretra.assortment.component.DefaultAssortmentTable;
import com.belretra.assortment.component.IAssortmentPanel;
import com.belretra.assortment.model.Assortment;
import com.belretra.assortment.model.AssortmentTableColumn;
import com.belretra.assortment.model.AssortmentTableModel;
import com.belretra.assortment.model.ColumnDependence;
import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.ApplicationConfigBuilder;
import com.belretra.util.LocaleProperties;
import com.belretra.util.Log;
import com.belretra.xml.Document;
import com.belretra.xml.Element;
import com.belretra.xml.Node;

import esign.AwtUtilities;
import esign.ComponentGroup;
import esign.SplashScreen;
import esign.UndoHistory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.Collator;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;

/**
 * Acts as the application controller and as the listener for focus changes and for tab selection
 * changes of its own tabbed pane.
 */
public class DefaultAssortmentApp implements AssortmentConstants,FocusListener,ChangeListener
// ------------------------------------------------------------------------
{
    /**
     * Logs failures to create panels, load or save textures and set the look and feel.
     */
    private static Logger log = Logger.getLogger("com.belretra.assortment.DefaultAssortmentApp");

    /**
     * Set by initWindow, so it refers to the app only after that step of initApplication has run.
     */
    public static DefaultAssortmentApp instance;
    /** object used for texturecontainer. */
    public TextureDatabase textures;
    
    /**
     * Created in initUI from the first Assortment element of the config; stays null if the config
     * has no such element.
     */
    public Assortment assortment;

    /** object used to simplify the creation of menu items and buttons. */
    public ActionBuilder actionBuilder;

    public JFrame frame;
    
    /** the default locale. */
    public Locale locale;
    
    /**
     * Wraps the menu bar; stays null under -nogui because initMenuBar only runs when a GUI is
     * built.
     */
    public ComponentGroup menuManager = null;
    
    /**
     * Created lazily by getCollator and not reset by applyLocale, so it keeps the locale that was
     * active at its first use.
     */
    private Collator collator;
    
    /**
     * Rebuilt by applyLocale for the chosen locale and also published to Utilities.decimalSymbols.
     */
    public DecimalFormatSymbols symbols;
    
    /**
     * Tracked by setFocusedComponent; focusedTable changes only when the new component is an
     * assortment table, so it can lag behind focusedComponent.
     */
    public JComponent focusedComponent;
    public AbstractAssortmentTable focusedTable;

    /**
     * Holds one tab per panel that isTabHidden does not exclude; this app listens to it, so
     * changing the selection calls stateChanged.
     */
    public JTabbedPane tabbedPane;
    
    /**
     * Bounded undo history; its unchanged flag decides whether confirmClose asks before exiting.
     */
    public UndoHistory undoManager;
    
    /**
     * Set from the -nogui flag by parseArguments before initApplication reads it.
     */
    public boolean noGui;
    
    /**
     * True when isFinished reports false at the end of initWindow; the base isFinished always
     * returns true, so this is false unless a subclass overrides it.
     */
    public boolean deferred;

    //
	// CONSTRUCTOR
    //
    /**
     * Create an DefaultAssortmentApp.
     */
    public DefaultAssortmentApp()
    {
    }
    
    /**
     * Create an DefaultAssortmentApp.
     */
    public DefaultAssortmentApp(
            String[] args
            )
    {
        // The defaults are written only when the properties are absent, so values given with -D on
        // the command line take precedence.
        if (System.getProperty("ApplicationConfigBuilder")==null)
        {
            System.setProperty("ApplicationConfigBuilder", "default");
        }
        if (System.getProperty("ApplicationConfigBuilder.baseName")==null)
        {
            // The base name is the simple class name, so a subclass automatically gets its own
            // config base name.
            System.setProperty("ApplicationConfigBuilder.baseName", getApplicationName());
        }
        // Folders are initialized before argument parsing and setup; loadTextures later checks
        // isInitialized before it uses them.
        AppFolders.initialize();

        // Arguments must be parsed first because initApplication reads noGui and the default
        // locale set here.
        parseArguments(args);
        initApplication();
    }
    //
    // INTERNAL CALLBACK METHODS
    //
    /**
     * Parse the command line arguments and set appropriate settings.
     */
    public final void parseArguments(String[] args)
    // --------------------------------------------------------------------
    {
        // The -defaultlocale value is split at its first underscore: "de_CH" becomes language
        // "de", country "CH"; "fr" becomes a language-only locale.
        String value;
        int indexUS;
        Locale lc;

        if ((value=ApplicationConfig.getArgument(args, "-defaultlocale"))!=null)
        {
            if ((indexUS=value.indexOf("_"))!=-1)
            {
                // Everything after the first underscore becomes the country, so "a_b_c" gives
                // country "b_c".
                lc=new Locale(value.substring(0, indexUS), value.substring(indexUS+1));
            }
            else
            {
                lc=new Locale(value);
            }
            // Only the JVM default locale is changed here; applyLocale later decides the
            // application locale from the resource bundle or the supported locales.
            Locale.setDefault(lc);
            System.out.println("Setting default locale to "+Locale.getDefault());
        }
        // The mere presence of -nogui anywhere in the arguments disables the GUI; its absence
        // explicitly resets the flag.
        if (ApplicationConfig.getArgumentIndex(args, "-nogui")!=-1)
        {
            noGui=true;
        }
        else
        {
            noGui=false;
        }
    }

    /**
     * The default implementation of this function displays the splash
     * screen, initializes the config, creates the ui and textures, 
     * loads application config and loads templates.
     */
    public final void initApplication()
    // --------------------------------------------------------------------
    {
        Image iconImage;
        SplashScreen splashScreen;
        String value;
        
        // initialize logging with default level
        initLogging();
        
        // initialize language
        applyLocale(null);
        
        // change the look and feel of swing components
        applyLookAndFeel();

        // Null defaults keep the later splash and icon checks valid when no GUI is built.
        iconImage=null;
        splashScreen=null;
        if (!noGui)
        {
            // load the icons image
            if ((value=ApplicationConfig.getProperty("DefaultAssortmentApp.iconImage"))!=null)
            {
                iconImage=AwtUtilities.getImage(value);
            }
    
            // create the splash window
            splashScreen=showSplashScreen(iconImage);
        }
        
        // initialize the main window
        if (splashScreen!=null) splashScreen.setText(Utilities.getString("DefaultAssortmentApp.init"));
        // The window, menus and action builder must exist before initUI so the tabbed pane can be
        // added to the frame's content pane.
        initWindow(splashScreen);

        // initialize the user interface
        if (splashScreen!=null) splashScreen.setText(Utilities.getString("DefaultAssortmentApp.initUI"));
        // initUI creates the assortment that loadTextures and the focus handling below depend on.
        initUI();

        // initialize the undo manager
        initUndoManager();

        // load the texture container
        if (splashScreen!=null) splashScreen.setText(Utilities.getString("DefaultAssortmentApp.initTextures"));
        // Texture trees are built from the table models created by initUI, so this must follow it.
        loadTextures();

        // initialize assortment table
        if (splashScreen!=null) splashScreen.setText(Utilities.getString("DefaultAssortmentApp.initAssortment"));
        // An empty hook by default; subclasses can override it to finish setup before the window
        // is shown.
        onReady();

        if (!noGui)
        {
            // update menu enabled states.
            if (menuManager!=null) menuManager.refreshRecursive(true);
            // Focuses the first table so menu and toolbar actions start with a table context.
            setFocusedComponent(assortment.getTables()[0]);

            // dispose of the splash window
            splashScreen.setVisible(false);

            // DO THIS AFTER HIDING SPLASH SCREEN
            // the icons image has been loaded?
            if (iconImage!=null)
            {
                frame.setIconImage(iconImage);
            }

            // Bounds are restored after the content exists, because restoreWindowBounds packs the
            // frame to get default sizes.
            restoreWindowBounds();

            // show the main window
            frame.setVisible(true);
            // Raises the window above the splash screen and other windows once it becomes visible.
            frame.toFront();
        }
    }

    /**
     * Supplies the list that initUI passes to every panel's load call in turn; the base version
     * returns a new empty list, and subclasses can return a prefilled one.
     */
    public List createPanelList()
    // --------------------------------------------------------------------
    {
        return new ArrayList();
    }
    
    /**
     * Builds the assortment and its panels from the "Assortment" config document, adds visible
     * panels as tabs, restores column order and displays each panel.
     */
    public final void initUI()
    // --------------------------------------------------------------------
    {
        Element config;
        Element assortmentElement;
        Assortment assortment;
        Vector elements;
        Element panelElement;
        IAssortmentPanel page;
        String packagePrefix;
        int i;
        List panels;
        
        // The tabbed pane is created even when no Assortment element exists, so the frame always
        // receives a content component.
        tabbedPane=new JTabbedPane();
        tabbedPane.setPreferredSize(new Dimension(800, 600));
        // Registering this app makes tab switches move the focused table via stateChanged.
        tabbedPane.addChangeListener(this);
        
        // Only the first Assortment element below the document element is used; if none exists,
        // assortment remains null and the panel steps are skipped.
        config=ApplicationConfig.instance.getDocumentElement("Assortment");
        
        packagePrefix="";

        if ((elements=config.getElementsByTagName("Assortment")).size()>0)
        {
            assortmentElement=(Element)elements.elementAt(0);

            // The assortment-level package prefix, used as the base when resolving each panel's
            // class.
            packagePrefix=Utilities.getPackageName(assortmentElement, packagePrefix);

            elements=assortmentElement.getChildren();
            // The assortment is sized to the number of child elements, and panel i is stored at
            // index i.
            assortment=new Assortment(elements.size());
            this.assortment=assortment;
            
            // read the assortment configuration
            assortment.id=assortmentElement.getAttribute("id");
            // The version attribute is stored as the assortment's definition version.
            assortment.setDefinitionVersion(assortmentElement.getAttribute("version"));
            
            // create the panel list
            panels=createPanelList();
            
            // create the assortment pages
            for (i=0; i<elements.size(); i++)
            {
                // Each child element describes one panel through its id and class attributes.
                panelElement=(Element)elements.elementAt(i);

                // create the panel
                page=(IAssortmentPanel)createPanel(panelElement.getAttribute("id"), panelElement.getAttribute("class"), Utilities.getPackageName(panelElement, packagePrefix));
                // Stored before the tab check, so hidden panels still belong to the assortment and
                // contribute tables.
                assortment.setPanel(page, i);

                // add the page to the tabbed pane unless it is hidden.
                if (!isTabHidden(panelElement.getAttribute("id")))
                {
                    // The tab title is the localized string for the key "<id>.text", for example
                    // "prices.text" for id "prices".
                    tabbedPane.addTab(Utilities.getString(panelElement.getAttribute("id")+".text"), (JPanel)page);
                }

                // initialize the panel
                page.load(panels, panelElement, packagePrefix);
            }

            // update the frame title
            assortment.file=null;
            // A new assortment has no file, so the title shows the untitled text.
            updateTitle(null);

            // Column order is restored after every panel has loaded its tables, because the tables
            // are looked up by id.
            loadTableConfiguration();
            
            // Panels are displayed only after configuration is applied, so they show the restored
            // column order.
            initPanels(assortment);
        }
                
        // set the tabbed pane as the content of the frame
        if (frame!=null) frame.getContentPane().add(tabbedPane);
    }
    
    /**
     * A hook that lets subclasses keep a panel out of the tabs by id; the panel is still created
     * and loaded.
     */
    public boolean isTabHidden(String id)
    // --------------------------------------------------------------------
    {
        return false;
    }

    /**
     * Calls display on every panel in index order, passing the whole assortment.
     */
    public void initPanels(Assortment assortment)
    {
        int i;
        IAssortmentPanel[] panels;
        
        // The array already holds one panel for every child element of the Assortment config.
        panels=assortment.panels;
        for (i=0; i<panels.length; i++)
        {
            panels[i].display(assortment);
        }
    }
    
    /**
     * Creates an object from the supplied class name.
     */
    public static Object createPanel(String id, String className, String packagePrefix)
	// ----------------------------------------------------------------
	{
		// Builds a panel from its configured class name; a missing, empty or
		// "DefaultAssortmentPanel" name yields the built-in panel.
		Class clazz;
		Object object;
		
		// The built-in panel is matched by its short name before any prefix is applied.
		if (className==null || className.length()==0 || className.equals("DefaultAssortmentPanel")) {
		    object=new DefaultAssortmentPanel(id);
		}
		else {
		    if (packagePrefix!=null && packagePrefix.length()>0) {
		        // A prefix "com.x" and class "MyPanel" give "com.x.MyPanel"; an empty prefix
		        // leaves the name as given.
		        className=packagePrefix+"."+className;
		    }
	
		    try
		    {
		        clazz=Class.forName(className);
		        
		        // The class must have a public constructor that takes the panel id as a single
		        // String argument.
		        object=clazz.getConstructor(new Class[]{String.class}).newInstance(new Object[]{id});
		    }
		    catch (ClassNotFoundException cause)
		    {
		        // Missing classes are logged as warnings and produce a null result instead of an
		        // exception.
		        log.warning("class '"+className+"' not found.");
		        object=null;
		    }
		    catch (Exception cause)
		    {
		        // Any other reflection or constructor failure is logged as severe and also returns
		        // null.
		        log.log(Level.SEVERE, "error while creating action object '"+className+"'.");
		        object=null;
		    }
		}
		
		// Callers receive either a panel instance or null.
		return object;
	}

    /**
     * Initialize the Log-Output components.
     */
    public void initLogging()
    // --------------------------------------------------------------------
    {
        // Instance hook that delegates to the static configuration so subclasses can extend it.
        configureLogging();
    }
    
    /**
     * Configures the logging.
     */
    public static void configureLogging()
    // --------------------------------------------------------------------
    {
        // Reads LOG_LEVEL from the application config, enables console and file output, then
        // initializes and starts the Log.
        String propLogLevel;
        
        // LOG LEVEL
        propLogLevel=ApplicationConfig.instance.getStringProperty("LOG_LEVEL");
        
        // Without a LOG_LEVEL entry a numeric default level is applied; otherwise the level is set
        // by its name.
        if (propLogLevel==null) {
            Log.setLevel(7L);
        }
        else {
            Log.setLevelName(propLogLevel);
        }
        Log.setConsoleOutput(true);
        Log.setFileOutput(true);
        
        // Output targets and level must be set before init and start so they take effect.
        Log.init();
        Log.start();
    }
    
    /**
     * Creates the localized strings repository.
     */
    public final void applyLocale(Locale value)
    // --------------------------------------------------------------------
    {
        // When no locale is given, it is taken from an already loaded resource bundle or, failing
        // that, chosen from the supported locales for this application name.
        LocaleProperties strings;
        Vector supportedLocales;
        
        if (value==null)
        {
            strings=ApplicationConfig.instance.getResourceBundle();
            if (strings==null)
            {
                // Supported locales are looked up by the application name, so a subclass uses its
                // own list.
                supportedLocales=ApplicationConfig.instance.getSupportedLocales(getApplicationName());
                value=ApplicationConfig.instance.initializeLocalisation(getApplicationName(), supportedLocales);
            }
            else
            {
                value=strings.locale;
            }
        }
        
        // The locale is stored first because showSplashScreen and the format symbols both read it.
        locale=value;
        symbols=new DecimalFormatSymbols(locale);
        // Shares the symbols with Utilities so code that has no reference to this app formats
        // numbers the same way.
        Utilities.decimalSymbols=symbols;
    }

    /**
     * Changes the look and feel to the system look and feel
     */
    public static void applyLookAndFeel()
    // --------------------------------------------------------------------
    {
        // Switches Swing to the platform look and feel; any failure is only logged and the default
        // look and feel stays active.
        try // replace the look and feel of the swing components
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception cause)
        {
            log.log(Level.SEVERE, "error setting look and feel", cause);
        }
    }
    
    /**
     * Create and show the splash window.
     */
    public final SplashScreen showSplashScreen(Image iconImage)
    // --------------------------------------------------------------------
    {
        // Builds the splash window from a localized background image and an optional text position
        // read from the config.
        SplashScreen splashScreen;

        String propSplashImage, propSplashX, propSplashY, fileSplashImage;
        Image splashImage;
        int splashTextX, splashTextY;
        
        // resolve the splash screen background image location
        propSplashImage=ApplicationConfig.getProperty("DefaultAssortmentApp.splashWindow.image");
        // The image path is localized with the locale string, so applyLocale must have run before
        // this.
        fileSplashImage=Utilities.localizePath(propSplashImage, locale.toString());
        splashImage=AwtUtilities.getImage(fileSplashImage);
        
        // create the splash window
        splashScreen=new SplashScreen(splashImage, "", iconImage);
        
        // -1 marks an unset coordinate; an empty or missing property leaves it at -1.
        splashTextX=-1;
        if ((propSplashX=ApplicationConfig.getProperty("DefaultAssortmentApp.splashWindow.textx"))!=null)
        {
            if (propSplashX.length()>0)
            {
                // A value that is not numeric makes parseInt throw NumberFormatException, which
                // aborts startup.
                splashTextX=Integer.parseInt(propSplashX);
            }
        }
        splashTextY=-1;
        if ((propSplashY=ApplicationConfig.getProperty("DefaultAssortmentApp.splashWindow.texty"))!=null)
        {
            if (propSplashY.length()>0)
            {
                splashTextY=Integer.parseInt(propSplashY);
            }
        }
        
        // The text position is applied only when both coordinates are configured.
        if ((splashTextX!=-1) && (splashTextY!=-1))
        {
            splashScreen.setPosition(splashTextX, splashTextY);
        }
        
        // show the splash window
        splashScreen.setVisible(true);
        // Raised so it appears above other windows while startup continues.
        splashScreen.toFront();
        
        return splashScreen;
    }

    /**
     * Initialize the main application window
     */
    public void initWindow(SplashScreen splashScreen)
    // --------------------------------------------------------------------
    {
        // Published first so code that runs during UI construction can reach the app through the
        // static field.
        instance=this;

        if (!noGui)
        {
            // Under -nogui no frame, menu bar, toolbar or action builder is created.
            frame=new AssortmentFrame(Utilities.getString("DefaultAssortmentApp.title"));
            
            // create the menubar
            initMenuBar();

            // create the toolbar
            initToolBar();
            
            // create actions, menubar and toolbar items
            actionBuilder=createActionBuilder(this);
            // Runs after the menu bar and toolbar exist, because updateMenuState later reads the
            // action maps of both.
            actionBuilder.buildUi();
        }
        
        // The base isFinished returns true, so deferred is false unless a subclass reports
        // unfinished state.
        deferred=!isFinished();
    }
    
    /**
     * Create the menubar.
     */
    public final void initMenuBar()
    // --------------------------------------------------------------------
    {
        JMenuBar menuBar;

        menuBar=new JMenuBar();
        frame.setJMenuBar(menuBar);
        // Wraps the menu bar so initApplication can refresh its items recursively once setup is
        // done.
        menuManager=new ComponentGroup(menuBar);
    }

    /**
     * Create the toolbar.
     */
    public final void initToolBar()
    // --------------------------------------------------------------------
    {
        JToolBar toolBar;

        toolBar=new JToolBar(JToolBar.HORIZONTAL);
        // Rollover makes the toolbar buttons highlight when the mouse passes over them.
        toolBar.setRollover(true);

        ((AssortmentFrame)frame).setToolBar(toolBar);
        
        new ComponentGroup(toolBar);
    }

    /**
     * Create the action builder.
     */
    public static ActionBuilder createActionBuilder(DefaultAssortmentApp frame)
    // --------------------------------------------------------------------
    {
        return new ActionBuilder(frame);
    }

    /**
     * Create the undo manager.
     */
    public final void initUndoManager()
    // --------------------------------------------------------------------
    {        
        // After each recorded edit the menu and toolbar actions are re-evaluated, so undo and redo
        // enable immediately.
        undoManager=new UndoHistory() {
            @Override
            public final void undoableEditHappened(UndoableEditEvent e)
            {
                super.undoableEditHappened(e);
                updateMenuState();
            }
        };
        // At most 100 edits are kept in the history.
        undoManager.setLimit(100);
    }
    
    public void onReady()
    // --------------------------------------------------------------------
    {
    }
    
    /**
     * Creates the texture database and its texture trees.
     */
    public final void loadTextures()
    // --------------------------------------------------------------------
    {
        // Creates a fresh database, one texture tree per distinct set of dependency columns, and
        // then loads the texture file.
        this.textures=new TextureDatabase();
        // Storage paths are updated only when AppFolders was initialized, which the main
        // constructor does.
        if (AppFolders.isInitialized())
        {
            textures.updatePaths(AppFolders.getFolder(35));
        }
        
        AbstractAssortmentTable[] tables;
        AssortmentTableModel model;
        Vector properties;
        Texture tempTexture;
        TextureTree tree;
        List subsetProperties;
        int i, u, w;
        List dependences;
        
        // search the textureTree instances 
        tables=getTables();
        for (i=0; i<tables.length; i++)
        {
            // if the tab has components then create a texturetree
            model=tables[i].getAssortmentModel();

            // Tables without texture columns need no tree and are skipped.
            if ((properties=model.getTextureColumnNames()).size()==0) continue;

            tempTexture=new Texture();
            subsetProperties=new ArrayList();
            
            // collect the dependent columns of all columns
            for (u=0; u<properties.size(); u++)
            {
                // Each texture column contributes the columns it depends on.
                dependences=model.getTableColumn(model.getColumnIndex((String)properties.get(u))).dependencies;
                for (w=0; w<dependences.size(); w++)
                {
                    subsetProperties.add(((ColumnDependence)dependences.get(w)).column);
                    // Builds a probe texture whose property names are the dependency columns, all
                    // with null values, used only to look up a matching tree.
                    tempTexture.setProperty(((ColumnDependence)dependences.get(w)).column, null);
                }
            }

            // if no columntexturetree exists this subset then create one 
            if ((tree=textures.findTreeFor(tempTexture))==null)
            {
                // If no existing tree matches the probe, a new tree is made with the model's tree
                // name and the collected columns, so tables with the same dependency set share one
                // tree.
                tree=new TextureTree(model.treeName, subsetProperties);
                this.textures.addTree(tree);
            }
        }
        
        // Loading happens after every tree is registered.
        loadTextureDatabase();
    }
    
    /**
     * Loads the texture database.
     */
    public final void loadTextureDatabase()
    // --------------------------------------------------------------------
    {
        // Clears cached images and textures so a reload never mixes old and new entries.
        textures.clearImageCache();
        textures.removeAllTextures();

        try
        {
            textures.load(textures.textureFile);
            // The modified flag is reset only after a successful load; on failure the error is
            // logged and startup continues with an empty database.
            textures.modified=false;
        }
        catch (FileNotFoundException cause)
        {
            log.severe("TextureDatabase file "+textures.textureFile+" not found");
        }
        catch (IOException cause)
        {
            log.log(Level.SEVERE, "error while loading textures", cause);
        }
        
        // initialize the table cellrenderers
        initTableRenderers();

        // preload the texture images once the window has been opened.
        if (!noGui)
        {
            // Image preloading is deferred until the window first opens, so it does not delay
            // startup.
            frame.addWindowListener(new WindowAdapter()
            {
                @Override
                public final void windowOpened(WindowEvent e)
                {
                    // The listener removes itself, so preloading runs only on the first open.
                    frame.removeWindowListener(this);
                    onWindowOpened(DefaultAssortmentApp.this);
                }
            });
        }
    }
    
    /**
     * Calls getImage on every texture in a background thread to warm the image cache.
     */
    private void preloadTextureImages()
    // -------------------------------------------------------------------------
    {
        Thread preloadThread;
        
        // Iterates the live texture view; no lock is taken here.
        preloadThread=new Thread(new Runnable() {
            @Override
            public final void run()
            {
                Texture texture;

                for (Iterator it=textures.texturesView.iterator(); it.hasNext(); )
                {
                    texture=(Texture)it.next();
                    texture.getImage();
                }
            }
        });
        // A daemon thread does not keep the JVM alive if the application exits while preloading.
        preloadThread.setDaemon(true);
        preloadThread.start();
    }
    
    /**
     * Saves the texture database.
     */
    public static void saveTextures()
    // --------------------------------------------------------------------
    {
        // Uses TextureDatabase.getInstance rather than an app field, so it works as a static call.
        TextureDatabase textures;
        
        try
        {
            // Saves to the database's own texture file and clears modified only after a successful
            // save.
            textures=TextureDatabase.getInstance();
            textures.save(textures.textureFile);
            textures.modified=false;
        }
        catch (FileNotFoundException cause)
        {
            // A missing target file is logged with the exception message; other failures are
            // logged with their stack trace.
            log.severe(cause.getMessage());
        }
        catch (Exception cause)
        {
            log.log(Level.SEVERE, "error while saving textures", cause);
        }
    }

	/**
	 * Loads the texture choices into the cell editors of all table columns.
	 */
	public final void initTableRenderers()
	// ----------------------------------------------------------------
	{
	    // Fills the cell editor of every texture column in every table with the current texture
	    // choices.
	    AbstractAssortmentTable[] tables;
	    AssortmentTableModel model;
	    Vector properties;
	    AssortmentTableColumn column;
	    int i, u;
        
	    tables=getTables();
        for (i=0; i<tables.length; i++)
        {
            model=tables[i].getAssortmentModel();

            if ((properties=model.getTextureColumnNames()).size()==0) continue;
            
            // load the texture choices of each column editor
            for (u=0; u<properties.size(); u++)
            {
                column=model.getTableColumn(model.getColumnIndex((String)properties.get(u)));
                // Passes the column and its cell editor with two zero arguments to the table,
                // which loads the choices.
                tables[i].loadTextureChoices(column, column.getCellEditor(), 0, 0);
            }
        }
	}
	
   /**
     * Deletes the textures that are not referenced by any assortment table
     * and have an owner.
	 */
	public final void removeUnusedTextures()
	// ------------------------------------------------------------------------
	{
		// Deletes unreferenced textures that have a non-empty owner, then removes unused files
		// only if at least one entry was deleted.
		List unusedTexturesView;
		int count;

		// list all unused textures n the list
		if ((unusedTexturesView=findUnusedTextures()).size()>0)
		{
			// delete all unused texture references
			count=deleteTextures(unusedTexturesView, true);

			// delete the unused files
			if (count>0)
			{
				// Reached only when count is above zero, so nothing is removed from disk when no
				// entry was deleted.
				this.textures.deleteUnusedFiles();
			}
		}
	}

	/**
	 * Compares the texture references in the assortment tables with the texture database to find unused textures.
	 * 
	 * @return A list of unused textures
	 */
	public final List findUnusedTextures()
	// ------------------------------------------------------------------------
	{
		// Collects every value found in texture columns, then returns the textures from the
		// database view that are not among them, in view order.
		HashSet referencedTextures;
		AbstractAssortmentTable[] tables;
		AssortmentTableModel model;
		Vector properties;
		List texturesView;
		Texture texture;
		int i, u, v, w, col;
        
		// put all referenced textures in a set
        referencedTextures=new HashSet();
        tables=getTables();
        for (i=0; i<tables.length; i++)
        {
            model=tables[i].getAssortmentModel();

            if ((properties=model.getTextureColumnNames()).size()==0) continue;
            
            // collect the textures of every cell of each column
            for (u=0; u<properties.size(); u++)
            {
            	// The column index comes from the texture column name in the same model.
            	col=model.getColumnIndex((String)properties.get(u));
            	for (v=0; v<model.getRowCount(); v++)
            	{
            		texture=(Texture)model.getValueAt(v, col);
            		// Every cell value goes into the set, nulls included, so each texture is
            		// counted once however often it is referenced.
            		referencedTextures.add(texture);
            	}
            }
        }

        // put all unused textures in a list
        texturesView=textures.texturesView;
        // The initial list capacity is an estimate: 50 textures with 40 distinct references give
        // 10.
        w=texturesView.size()-referencedTextures.size();
        // The estimate can be negative when the set holds values not in the view, for example null
        // or foreign textures, so 10 is used then.
        if (w<0) w=10;
        ArrayList undefined=new ArrayList(w);
        for (i=0; i<texturesView.size(); i++)
        {
        	texture=(Texture)texturesView.get(i);
        	// Membership uses the set, so the check depends on Texture's equals and hashCode.
        	if (!referencedTextures.contains(texture))
        	{
        		undefined.add((Texture)texture);
        	}
        }
        
        return undefined;
	}

	/**
	 * Delete the textures that are in the toDelete list from the texture database.
	 * When selectUnused is true only textures that have an owner are deleted.
	 * 
	 * @param toDelete
	 * @param selectUnused
	 * @return The number of deleted textures
	 */
	public final int deleteTextures(List toDelete, boolean selectUnused)
	// ------------------------------------------------------------------------
	{
		// Removes the listed textures from the database and returns how many were removed.
		int i, count;
		Texture texture;

		count=0;
		
		// remove each selected texture from the textures
		for (i=0; i<toDelete.size(); i++)
		{
			texture=(Texture)toDelete.get(i);
			// With selectUnused true, only textures with a non-empty owner are removed; with
			// false, every listed texture is removed.
			if ((texture.owner!=null && texture.owner.length()>0) || !selectUnused)
			{
                // remove it from the textures property
                textures.removeTexture(texture);
                // The count lets callers skip file cleanup when nothing was removed.
                count++;
			}
		}
		
		return count;
	}

	/**
     * Restores the stored window bounds, limited to the screen size.
     */
    public final void restoreWindowBounds()
    // --------------------------------------------------------------------
    {
        // Starts from packed, centered bounds, overrides them with stored values, then clamps the
        // result to the screen.
        Rectangle windowBounds;
        Dimension screenSize;
        int maximized;

        // pack and center the frame
        frame.pack();
        // Packing and centering give the defaults used when no bounds are stored.
        AwtUtilities.centerWindow(frame, null);
        windowBounds=frame.getBounds();
        
        // Each stored value replaces its default; non-numeric values make parseInt throw.
        windowBounds.width=getIntegerProperty("DefaultAssortmentApp.bounds.width", windowBounds.width);
        windowBounds.height=getIntegerProperty("DefaultAssortmentApp.bounds.height", windowBounds.height);
        windowBounds.x=getIntegerProperty("DefaultAssortmentApp.bounds.x", windowBounds.x);
        windowBounds.y=getIntegerProperty("DefaultAssortmentApp.bounds.y", windowBounds.y);
        
        // test the position values with the current screen dimensions
        screenSize=Toolkit.getDefaultToolkit().getScreenSize();
        // Width and height are clamped first so the position corrections below can always fit the
        // window.
        if (windowBounds.width>screenSize.width)
        {
            windowBounds.width=screenSize.width;
        }
        if (windowBounds.height>screenSize.height)
        {
            windowBounds.height=screenSize.height;
        }
        // Shifts left so the right edge stays on screen: with screen width 1920, x 1000 and width
        // 1000, the overflow is 81 and x becomes 919.
        if ((maximized=windowBounds.x+windowBounds.width-screenSize.width+1)>0)
        {
            windowBounds.x-=maximized;
        }
        // A negative position left by the shift or by stored values is moved to 0.
        if (windowBounds.x<0)
        {
            windowBounds.x=0;
        }
        // The vertical check applies the same shift and floor, using the height.
        if ((maximized=windowBounds.y+windowBounds.height-screenSize.height+1)>0)
        {
            windowBounds.y-=maximized;
        }
        if (windowBounds.y<0)
        {
            windowBounds.y=0;
        }
        frame.setBounds(windowBounds);

        // check window maximized information
        if ("true".equalsIgnoreCase(ApplicationConfig.instance.getStringProperty("DefaultAssortmentApp.bounds.maximized")))
        {
            // Adds the maximized bits to the current state so any other state bits are kept.
            maximized=frame.getExtendedState();
            maximized|=Frame.MAXIMIZED_BOTH;
            frame.setExtendedState(maximized);
        }
    }
    
    /**
     * Returns the stored integer for the key, or the default when the key is absent; a non-numeric
     * value throws NumberFormatException.
     */
    public static int getIntegerProperty(String property, int defaultValue)
    // ---------------------------------------------------------------------
    {
        int value;
        String textValue;
        
        value=defaultValue;
        if ((textValue=ApplicationConfig.instance.getStringProperty(property))!=null)
        {
            // The value is parsed without trimming, so surrounding spaces also make it fail.
            value=Integer.parseInt(textValue);
        }
        
        return value;
    }

	/**
     * Stores the maximized state and, for a normal frame, the window bounds.
     */
    public final void saveWindowBounds()
    // --------------------------------------------------------------------
    {
        Rectangle windowBounds;
        boolean maximized;

        // Only the both-directions maximized bits are tested.
        maximized=((frame.getExtendedState()&Frame.MAXIMIZED_BOTH)!=0);
        // Stored as the string "true" or "false", which restoreWindowBounds compares without
        // regard to case.
        ApplicationConfig.instance.setStringProperty("DefaultAssortmentApp.bounds.maximized", ""+maximized);
        
        // store the window bounds, only if frame has a normal state
        if (!maximized)
        {
            // Bounds are saved only in normal state, so a maximized window keeps the last normal
            // size for the next start.
            windowBounds=frame.getBounds();
    
            ApplicationConfig.instance.setStringProperty("DefaultAssortmentApp.bounds.x", Integer.toString(windowBounds.x));
            ApplicationConfig.instance.setStringProperty("DefaultAssortmentApp.bounds.y", Integer.toString(windowBounds.y));
            ApplicationConfig.instance.setStringProperty("DefaultAssortmentApp.bounds.width", Integer.toString(windowBounds.width));
            ApplicationConfig.instance.setStringProperty("DefaultAssortmentApp.bounds.height", Integer.toString(windowBounds.height));
        }
    }

	/**
	 * Applies the stored table configuration to the tables.
	 */
	public final void loadTableConfiguration()
	// --------------------------------------------------------------------
	{
		// Reads the TableConfiguration element and lets each default table restore its column
		// order from the child named by its table id.
		AbstractAssortmentTable[] tables;
		Element documentElement;
		Element configElement;
		Element tableElement;
		int i;
		
		tables=getTables();

		// The stored document holds a TableConfiguration element below its document element; when
		// it is absent, the tables keep their built-in order.
		documentElement=ApplicationConfig.instance.getDocumentElement("TableConfiguration");
		
		// read the configuration if it exists
		if ((configElement=(Element)documentElement.getChildElement("TableConfiguration"))!=null)
		{
			for (i=0; i<tables.length; i++)
			{
				// apply the configuration of each table
				if ((tableElement=(Element)configElement.getChildElement(tables[i].getTableId()))!=null)
				{
					// Only DefaultAssortmentTable instances can restore column order; other tables
					// are skipped.
					if (tables[i] instanceof DefaultAssortmentTable)
					{
						((DefaultAssortmentTable)tables[i]).restoreColumnOrder(tableElement);
					}
				}
			}
		}
	}

	/**
	 * Stores the configuration of the tables.
	 */
	public final void saveTableConfiguration()
	// --------------------------------------------------------------------
	{
		// Rewrites the TableConfiguration element from scratch with the current column order of
		// each default table.
		AbstractAssortmentTable[] tables;
		DefaultAssortmentTable table;
		Element documentElement;
		Document document;
		Element configElement;
		Element tableElement;
		int i;
		Vector children;
		
		tables=getTables();

		documentElement=ApplicationConfig.instance.getDocumentElement("TableConfiguration");
		// New elements must be created by the owning document before they are appended.
		document=documentElement.ownerDocument;
		
		// create the main element if it does not exist
		if ((configElement=(Element)documentElement.getChildElement("TableConfiguration"))==null)
		{
			configElement=document.createElement("TableConfiguration");
			documentElement.appendChild(configElement);
		}
		else
		{
			// remove all existing child nodes
			for (children=configElement.getChildren(), i=children.size()-1; i>=0; i--)
			{
				// Children are removed from last to first, so the remaining indices stay valid
				// even if the vector reflects each removal.
				configElement.removeChild((Node)children.get(i));
			}
		}
		
		// write the configuration of each table
		for (i=0; i<tables.length; i++)
		{
			if (tables[i] instanceof DefaultAssortmentTable)
			{
				// add the table element only if it has content
				tableElement=document.createElement(tables[i].getTableId());
				table=(DefaultAssortmentTable)tables[i];
				// The element is kept only when the table wrote at least one entry, so tables
				// without saved order leave no empty element.
				if (table.saveColumnOrder(tableElement)>0)
				{
					configElement.appendChild(tableElement);
				}
			}
		}
	}

    /**
     * A hook that decides whether exitApplication saves the textures; the base version always
     * saves.
     */
    public boolean isSaveOnExit()
    // --------------------------------------------------------------------
    {
        return true;
    }
    
	/**
	 * Checks if it is allowed to leave this application.
	 * 
	 * If changes have been made the user is asked for confirmation (Yes/No)
	 * 
	 * @return false when the user answers no, true otherwise
	 */
	public boolean confirmClose()
	// --------------------------------------------------------------------
	{
		// Returns true when closing may proceed: unchanged history, or the user answering Yes.
		int result;
        
		result=JOptionPane.YES_OPTION;
		// The dialog appears only when the undo history reports changes.
		if (!undoManager.isUnchanged())
        {
            result=JOptionPane.showConfirmDialog(frame, Utilities.getString("CloseAction.save.confirmation"), Utilities.getString("MESSAGE"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        }
        // Both No and closing the dialog count as refusal; every other result allows the close.
        return (result!=JOptionPane.NO_OPTION && result!=JOptionPane.CLOSED_OPTION);
	}

	/**
	 * Saves the textures and settings and exits the application.
	 */
	public void exitApplication()
	// --------------------------------------------------------------------
	{
	    // Textures are saved first; table configuration and window bounds are saved in every case.
	    if (isSaveOnExit())
	    {
	        // save the texture file
	        saveTextures();
	    }
        
	    // save the table configuration
        saveTableConfiguration();
		
		// save the window bounds
		saveWindowBounds();
        
        // rotate slots
        new ApplicationConfigBuilder();
        // The slot files are named after the application, for example
        // "config/DefaultAssortmentApp_user.xdat" and "config/DefaultAssortmentApp.xdat".
        ApplicationConfigBuilder.rotateSlots(ApplicationConfig.instance, "config/"+getApplicationName()+"_user.xdat", "config/"+getApplicationName()+".xdat");
		
		// shutdown the Java VM
		System.exit(0);
	}
	
    /**
     * Re-evaluates the enabled state of every menu action found in the menu bar and toolbar action
     * maps.
     */
    public final void updateMenuState()
    // --------------------------------------------------------------------
    {
        ActionMap[] actionMaps;
        ActionMap actionMap;
        Action action;
        Object[] keys;
        int i, j;
        
        // Both the menu bar and the toolbar must exist, so this only works when a GUI has been
        // built.
        actionMaps=new ActionMap[] {
            frame.getJMenuBar().getActionMap(),
            ((AssortmentFrame)frame).toolBar.getActionMap()
        };
        
        for (i=0; i<actionMaps.length; i++)
        {
            actionMap=actionMaps[i];
            if (actionMap!=null && (keys=actionMap.keys())!=null)
            {
                for (j=0; j<keys.length; j++)
                {
                    // Only AbstractMenuAction entries know how to update themselves; other actions
                    // are left as they are.
                    if ((action=actionMap.get(keys[j])) instanceof AbstractMenuAction)
                    {
                        ((AbstractMenuAction)action).updateEnabled();
                    }
                }
            }
        }
    }

    /**
     * A hook read by initWindow to set deferred; the base version always reports finished.
     */
    public boolean isFinished()
    // --------------------------------------------------------------------
    {
        return true;
    }

    public boolean isAllowed()
    // --------------------------------------------------------------------
    {
        return true;
    }

	/**
	 * Delegates to the assortment, so it needs initUI to have created one.
	 */
	public final AbstractAssortmentTable[] getTables()
	// ----------------------------------------------------------------
	{
		return assortment.getTables();
	}
	
	public final AbstractAssortmentTable getTable(String index)
	// ----------------------------------------------------------------
	{
		return assortment.getTable(index);
	}

	/**
	 * @return the simple class name of this application
	 */
	public final String getApplicationName()
	// ----------------------------------------------------------------
	{
		String name;
        
		// "com.belretra.assortment.DefaultAssortmentApp" yields "DefaultAssortmentApp"; a subclass
		// yields its own simple name.
		name=getClass().getName();
		name=name.substring(name.lastIndexOf(".")+1);
		
		return name;
	}

	/**
	 * @return the collator for the current locale
	 */
	public final Collator getCollator()
	// ----------------------------------------------------------------
	{
		// Created on first call for the current locale and then reused.
		if (collator==null)
		{
			collator=Collator.getInstance(locale);
		}
		return collator;
	}
	
	/**
	 * Cancel any editing that may be happening.
	 */
	public final void cancelEditing()
	// --------------------------------------------------------------------
	{
		// Delegates to the assortment, so pending edits in its tables are abandoned rather than
		// committed.
		assortment.cancelEditing();
	}

	/**
	 * Update the title of the main frame.
	 */
	public void updateTitle(File file)
	// --------------------------------------------------------------------
	{
		String fileName;
		String title;
		
        // Without a file the localized untitled text is shown instead of a path.
        if (file!=null)
        {
            fileName=file.toString();
        }
        else
        {
            fileName=Utilities.getString("DefaultAssortmentApp.untitled_file");
        }
		title=Utilities.getString("DefaultAssortmentApp.title");
		if (frame!=null) frame.setTitle(title+" - "+fileName);
	}


	@Override
	public void focusGained(FocusEvent e)
	// --------------------------------------------------------------------
	{
	    // Any focused JComponent becomes the focused component; other event sources are ignored.
	    if (e.getSource() instanceof JComponent)
	    {
	        setFocusedComponent((JComponent)e.getSource());
	    }
	}


	@Override
	public void focusLost(FocusEvent e)
	// --------------------------------------------------------------------
	{
	}
    
	@Override
	public void stateChanged(ChangeEvent e)
	// --------------------------------------------------------------------
	{
	    Component selected;
	    IAssortmentPanel panel;
	    AbstractAssortmentTable[] tables;
	    
	    // Only selection changes of the app's own tabbed pane are handled.
	    if (e.getSource().equals(tabbedPane))
	    {
	        selected=tabbedPane.getSelectedComponent();
	        if (selected instanceof IAssortmentPanel)
	        {
	            panel=(IAssortmentPanel)selected;
	            // The first table of the newly selected panel becomes focused; panels without
	            // tables leave the focus as it was.
	            if ((tables=panel.getTables())!=null && tables.length>0)
	            {
	                setFocusedComponent(panel.getTables()[0]);
	            }
	        }
	    }
	}

	private void setFocusedComponent(JComponent component)
	// --------------------------------------------------------------------
	{
	    // Returning early for the same component avoids redundant action refreshes.
	    if (focusedComponent==component) return;
	    if (component==null)
	    {
	        // A null component clears both the focused component and the focused table without
	        // refreshing menus.
	        focusedTable=null;
	        focusedComponent=null;
	        return;
	    }
        focusedComponent=component;
        // A component that is not an assortment table leaves the previous focusedTable in place.
        if (component instanceof AbstractAssortmentTable)
        {
            focusedTable=(AbstractAssortmentTable)component;
            focusedTable.refreshActions();
        }
        // Runs after the focus fields change so the actions are evaluated against the new focus.
        updateMenuState();
	}
	
    /**
     * The main program.
     * @param args The command line arguments
     */
    public static void main(String[] args)
    // --------------------------------------------------------------------
    {
        // The constructor performs the whole startup, including showing the window.
        new DefaultAssortmentApp(args);
    }

    public static void onWindowOpened(final DefaultAssortmentApp app)
    // ------------------------------------------------------------
    {
        // Static entry point for the one-time window-opened listener; it starts the texture image
        // preloading.
        app.preloadTextureImages();
    }
}
