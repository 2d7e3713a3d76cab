package com.belretra.generic_client;

import com.belretra.util.ApplicationConfig;
import com.belretra.util.LocaleProperties;
import com.belretra.util.Log;
import com.belretra.util.ProgressEvent;
import com.belretra.x3d.X3DBrowser;
import com.belretra.x3d.java3d.Java3DViewerPanel;

import esign.AwtUtilities;
import esign.ClientListener;
import com.belretra.util.ProgressListener;
import esign.SplashScreen;
import esign.UndoHistory;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.UIManager;

public abstract class AbstractB3DClient
{
    private static Logger log=Logger.getLogger(AbstractB3DClient.class.getName() );
    public X3DControl control;
    public ActionBuilder actionBuilder;
    public JFrame frame;
    public X3DBrowser browser;
    public Image iconImage;
    public Panel panel;
    public SplashScreen splashWindow;
    public UndoHistory clientDisplay;
    public Locale locale;
    public Vector clientListeners;
    public ProgressListener progressListener;
    
  static public String getSplashImagePath()
  {
    String splashImagePath = null;

    splashImagePath = ApplicationConfig.instance.getPropertyM("B3DClient.splashWindow.image");

    if (splashImagePath != null)
    {
      // see if there is a product specific splash image
      File imageFile = null;      

      Object[] arguments = new Object[2];
      arguments[0] = ApplicationConfig.instance.getResourceBundle().locale.getLanguage();
      arguments[1] = ""; // will be filled below as necessary
        
      // attempt 1: use the product code from the license
      String productCode = ApplicationConfig.instance.getPropertyM("License.installedProductID"); 
      if (productCode != null && productCode.length() > 0)
      {
        if (productCode.equals("0031")) { productCode = "0060"; }

        arguments[1] = productCode;
        imageFile    = new File(MessageFormat.format(splashImagePath, arguments));
      }

      if (imageFile != null && imageFile.exists())
      {
        // We were able to find an image file for this product...
        splashImagePath = imageFile.getPath();
      }
      else
      {
        // Use the basic splash image
        arguments[1] = "";
        splashImagePath = MessageFormat.format(splashImagePath, arguments);
      }
    }

    return splashImagePath;
  }
    
  public abstract void setStatus(String s);
  
  /**
   * Display the splash window when it is defined.
   */
  public final void showSplash()
  {
    String versionString = ApplicationConfig.instance.getPropertyM("VERSION");
  
    Image splashImage = null;

    String splashImagePath = getSplashImagePath();
    if (splashImagePath != null)
    {
      splashImage = AwtUtilities.getImage(splashImagePath);
      if (splashImage==null)
      {
        int w=500;
        int h=300;
        splashImage = new BufferedImage(w,h, BufferedImage.TYPE_INT_RGB);
        Graphics g=splashImage.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0,0,splashImage.getWidth(null), splashImage.getHeight(null));
        g.dispose();
      }
      
      
      splashWindow = new SplashScreen(splashImage, getString("Application.title"),iconImage);
      splashWindow.setFont(new Font("Helvetica", Font.BOLD, 9));
      splashWindow.setForeground( new Color(0,0,0));
      {
        int xpos = Integer.parseInt(ApplicationConfig.instance.getPropertyM("B3DClient.splashWindow.version.xpos"));
        int ypos = Integer.parseInt(ApplicationConfig.instance.getPropertyM("B3DClient.splashWindow.version.ypos"));
        splashWindow.setVersionText("v" + versionString, xpos, ypos);
      }

      int textx = -1;
      String textxString = ApplicationConfig.instance.getPropertyM("B3DClient.splashWindow.textx");
      if (textxString != null && textxString.length() > 0)
      {
        textx = Integer.parseInt(textxString);
      }

      int texty = -1;
      String textyString = ApplicationConfig.instance.getPropertyM("B3DClient.splashWindow.texty");
      if (textyString != null && textyString.length() > 0)
      {
        texty = Integer.parseInt(textyString);
      }

      if (textx != -1 && texty != -1)
      {
        splashWindow.setTextPosition(textx,texty);
      }
      splashWindow.setVisible(true);
    }
  }  
  
  public final void loadIconImage()
  {
    String iconImagePath = ApplicationConfig.instance.getPropertyM("B3DClient.iconImage");
    if (iconImagePath != null)
    {
      iconImage = AwtUtilities.getImage(iconImagePath);
    }
  }
  
  static public   void setLookAndFeel() 
  {
      try {
          UIManager.setLookAndFeel(
              UIManager.getSystemLookAndFeelClassName());
      } catch (Exception exc) {
         log.log(Level.SEVERE,"error setting look and feel",exc);
      }
  }
  
  public void onPreStart()
  {
    // to be overridden by subclasses
  }
  
  public void showMainFrame()
  {
    // Hide the splash screen if it is visible
    if (splashWindow != null)
    {
      splashWindow.setVisible(false);
      splashWindow = null;
    }
    
    if (iconImage != null)
    {
      frame.setIconImage(iconImage);
    }
    
    // Show the opening screen
    frame.setVisible(true);
    frame.toFront();
    
  }
  
  static public void initLogging()
  {
    // Get the logging level
    String logLevel = ApplicationConfig.instance.getPropertyM("LOG_LEVEL");
    if (logLevel == null)
    {
      Log.setLogLevel(7L);
    }
    else
    {
      Log.setLogLevelName(logLevel);
    }
    
    Log.setUseNames(true);
    Log.setShortNames(true);

    Log.init();
    Log.start();
    
  }
  
  /**
   * Return the simple class name of the application.
   */
  public final String getSimpleClassName()
  {
    String className = getClass().getName();
    int class_start  = className.lastIndexOf(".")+1;
    return className.substring(class_start);
  }

 
  public void processArguments(final String[] args)
  {
    // Find out the language that is being used
    String language = ApplicationConfig.getArgument(args, "-l");
    if (language != null)
    {
      ApplicationConfig.setProperty("LANGUAGE", language);
    }

    // Find out the country that is being used
    String country = ApplicationConfig.getArgument(args, "-c");
    if (country != null)
    {
      ApplicationConfig.setProperty("COUNTRY", country);
    }

    // Find out the default locale that is being used
    String defaultLocaleArg = ApplicationConfig.getArgument(args, "-defaultlocale");
    if (null != defaultLocaleArg)
    {
      Locale defaultLocale = null;
      int    separatorIdx = defaultLocaleArg.indexOf("_");
      if (separatorIdx != -1)
      {
        // Exact locale specified (language and country).
        String langShrt = defaultLocaleArg.substring(0, separatorIdx);
        String countrShrt = defaultLocaleArg.substring(separatorIdx + 1);
        defaultLocale = new Locale(langShrt, countrShrt);
      }
      else
      {
        // Only language specified.
        defaultLocale = new Locale(defaultLocaleArg);
      }

      Locale.setDefault(defaultLocale);
      log.info("Setting default locale to " + Locale.getDefault());
    }

    // Get the logging level
    String logLevel = ApplicationConfig.getArgument(args, "-loglevel");
    if (logLevel != null)
    {
      ApplicationConfig.setProperty("LOG_LEVEL", logLevel);
    }
  }

  /**
   * Get the current locale
   */
  public final void initLocalisation()
  {
    LocaleProperties localeProps = ApplicationConfig.instance.getResourceBundle();
    if (localeProps==null)
    {
      Vector supportedLocales = getSupportedLocales();
      locale = ApplicationConfig.instance.initializeLocalisation(getSimpleClassName(),supportedLocales);
    }
    else
    {
      locale = localeProps.locale;
    }
      
  }
 
  public Vector getSupportedLocales()
  {
     return ApplicationConfig.instance.getSupportedLocales(getSimpleClassName());
  }
  
  public final Rectangle getUsableBounds(GraphicsConfiguration gc)
  {
    // Will enclose the complete screen rectangle and the outer insets
    Rectangle bounds = frame.getGraphicsConfiguration().getBounds();

    // Get the insets of the screen
    Toolkit tk = Toolkit.getDefaultToolkit();
    Insets rIns = tk.getScreenInsets(gc);
    
    // Add left and top insets to top left.
    bounds.x += rIns.left;
    bounds.y += rIns.top;
    
    // Reduce width and height by insets
    bounds.width  -= (rIns.left + rIns.right);
    bounds.height -= (rIns.top + rIns.bottom);
    return bounds;
  }
  
  /**
   * Restore the bounds of the window from saved properties.
   */
  public final void restoreWindowBounds()
  {
    Frame       win  = frame;
    GraphicsConfiguration gc = win.getGraphicsConfiguration();
    Rectangle screen = getUsableBounds(gc);
    
    // use inset rect in case all space is being used
    int dx = (int)(screen.width * 0.05);
    int dy = (int)(screen.height * 0.05);
    Rectangle r = new Rectangle(screen.x + dx, screen.y + dy, screen.width - 2*dx, screen.height - 2*dy);
    
    r.width  = getIntegerProperty("B3DClient.bounds.width",  r.width);
    r.height = getIntegerProperty("B3DClient.bounds.height", r.height);
    r.x      = getIntegerProperty("B3DClient.bounds.x",      r.x);
    r.y      = getIntegerProperty("B3DClient.bounds.y",      r.y);
    
    if (r.width > screen.width)
    {
      r.width = screen.width;
    }
    if (r.height > screen.height)
    {
      r.height = screen.height;
    }

    int exceedingRight = r.x + r.width + 1 - screen.width; // for some reason we need +1
    if (exceedingRight > 0)
    {
      r. x -= exceedingRight;
    }
    if (r.x < screen.x)
    {
      r.x = screen.x;
    }
    int exceedingBottom = r.y + r.height + 1 - screen.height; // for some reason we need +1
    if (exceedingBottom > 0)
    {
      r. y -= exceedingBottom;
    }
    if (r.y < screen.y)
    {
      r.y = screen.y;
    }
    
    win.setBounds(r);
    
    String maximized = ApplicationConfig.instance.getPropertyM("B3DClient.bounds.maximized");
    if ("true".equalsIgnoreCase(maximized))
    {
      int state = win.getExtendedState();
      win.setExtendedState(state | Frame.MAXIMIZED_BOTH);
    }
  }
  
  static public int getIntegerProperty(String key, int def)
  {
    int retval = def;

    String propStr = ApplicationConfig.instance.getPropertyM(key);
    if (propStr != null)
    {
      retval = Integer.parseInt(propStr);
    }

    return retval;
  }
  /**
   * Save the bounds of the window to saved properties.
   */
  public final void saveWindowBounds()
  {
    Frame f = frame;
    boolean isMaximized = ((f.getExtendedState() & Frame.MAXIMIZED_BOTH) != 0);
    ApplicationConfig.instance.setPropertyM("B3DClient.bounds.maximized", "" + isMaximized);
    if (!isMaximized)
    {
      Rectangle r = f.getBounds();
      ApplicationConfig.instance.setPropertyM("B3DClient.bounds.x",      Integer.toString(r.x));
      ApplicationConfig.instance.setPropertyM("B3DClient.bounds.y",      Integer.toString(r.y));
      ApplicationConfig.instance.setPropertyM("B3DClient.bounds.width",  Integer.toString(r.width));
      ApplicationConfig.instance.setPropertyM("B3DClient.bounds.height", Integer.toString(r.height));
    }
  }
  
  /**
   * Substitute resource specific strings (such as $language$) with their actual values.
   *
   * @param  str            the string that may have placeholders for variable data.
   * @return the parameter string with every instance of $language$ substituted with the
   *         current language.
   */
  public final String substitute(String str)
  {
    String holder = "$language$";
    String value  = locale.getLanguage();

    int idx;
    do
    {
      idx =str.indexOf(holder);
      if (idx != -1)
      {
        String tmp = str.substring(0, idx);
        tmp += value;
        tmp += str.substring(idx + holder.length());
        str  = tmp;
      }
    }
    while (idx != -1);
    return str;
  }
  
  /**
   * Helper function for getting a localized string.
   *
   * @param  id             the id of the string that should be retrieved
   * @return the localized string.
   */
  static public String getString(String id)
  {
    String str = ApplicationConfig.getLocalizedString(id);
    return str;
  }

  /**
   * Obtains an Image object for the given resource id.
   *
   * @param resourceID The resource's ID, pointing to the file to be recovered.
   * @return The requested Image or null if it cannot be loaded.
   */
  static public Image getImage(String resourceID)
  {
    return AwtUtilities.getImage(resourceID);
  }
  
  public  ActionBuilder createActionBuilder(B3DClient client)
  {
      return new ActionBuilder(client);
  }
  public final void setFrameCursor(Cursor c)
  {
    frame.setCursor(c);
  }
  
  public void onExit()
  {
    
  }
  /**
   * Create the browser to use.
   *
   * @return the configured browser, or null if it cannot be created.
   */
  static public X3DBrowser createBrowser()
  {
    X3DBrowser newBrowser = null;

    try
    {
      // Set the renderer if it is defined
      String rendererStr = ApplicationConfig.getProperty("Setup3D.selectedBrowser");
      if (rendererStr != null)
      {
        // Check to see if a renderer has already been set.
        String currentRenderer = System.getProperty("j3d.rend"); // ogl for opengl or d3d for directx

        if (currentRenderer == null)
        {
          int rendererCode = Integer.parseInt(rendererStr);
          if (rendererCode == 1)
          {
            currentRenderer = "ogl"; // opengl
            System.setProperty("j3d.rend", currentRenderer);
          }
          else if (rendererCode == 2)
          {
            currentRenderer = "d3d";  // directx
            System.setProperty("j3d.rend", currentRenderer);
          }
        }
            
        if (currentRenderer != null && log.isLoggable(Level.INFO))
        {
          log.info("Renderer property set: j3d.rend=" + currentRenderer);
        }
        
        log.severe("Java3D properties:" + Java3DViewerPanel.getJava3DInfo());
      }

      String browserClassName = ApplicationConfig.instance.getPropertyM("X3DControl.browser");
      if (browserClassName == null)
      {
        browserClassName = "com.belretra.x3d.blaxxun.BlaxxunBrowser";
      }
      Class browserClass = Class.forName(browserClassName);
      newBrowser         = (X3DBrowser)browserClass.newInstance();
    }
    catch (Exception exc)
    {
      log.log(Level.SEVERE,"cannot create Browser",exc);
    }
    
    return newBrowser;
  }
  
  public final void setBackgroundColor(Color c)
  {
    control.setBackgroundColor(c);
  }
  
  
  
  
  
     
  public abstract void startApplication();
    
  public final void fireProgress(int loadState, int messageID)
  {
    ProgressEvent progressEvent;
    progressEvent = new ProgressEvent(this, loadState, messageID, -1);
    if (loadState == 1)
    {
      if (progressListener != null)  progressListener.progressStarted(progressEvent);
    }
    else
    if (loadState == 3)
    {
      if (progressListener != null)        progressListener.progressEnded(progressEvent);
    }
    else
    if (loadState == 2)
    {
      if (progressListener != null)    progressListener.progressChanged(progressEvent);
    }
  
  }
   
  
  /**
   * Add a ClientListener to the system.
   *
   * @param  listener       the ClientListener that should be added.
   */
  public final void addClientListener(ClientListener listener)
  {
    if (clientListeners == null)
    {
      clientListeners = new Vector();
    }
    clientListeners.addElement(listener);
    
  }
  
  
  public void start()
  {
    startApplication();
  }
  
  
  public AbstractB3DClient()
  {
  }
  
  public AbstractB3DClient(String[] args)
  {
  
    // Make sure that the property based application configuration is being used.
    if (System.getProperty("ApplicationConfigBuilder") == null)
    {
       System.setProperty("ApplicationConfigBuilder", "default");
    }
    if (System.getProperty("ApplicationConfigBuilder.baseName") == null)
    {
       System.setProperty("ApplicationConfigBuilder.baseName", getSimpleClassName());
    }
    
    processArguments(args);
    
    // Initialise logging so we can see what happens from here on.
    initLogging();
    initLocalisation();
    
    
    setLookAndFeel();
        
    // Load the icon image
    loadIconImage();

    showSplash();
    setStatus(getString("B3DClient.init"));
  
  }
    
  
  
}
