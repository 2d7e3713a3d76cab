package com.belretra.util;

import com.belretra.xml.Document;
import com.belretra.xml.Element;
import com.belretra.xml.Node;
import com.belretra.xml.XMLWriter;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* The ApplicationConfig is used to administer application configuration
* settings.
*<p>
* The ApplicationConfig uses the CompositeConfiguration as persistence
* mechanism. The configuration may contain licensing sections
* (LicenseManager, LicenseVerifier, TimeVerifier, MaschineVerifier, License,
* DesignImporter) which are merged by the ApplicationConfigBuilder.
*/

public class ApplicationConfig implements Serializable {


  /**
  * Singleton instance of the ApplicationConfig that shall be used in an
  * application. In case you need an other type of ApplicationConfig you
  * need to create it and set the instance field accordingly.
  */

  public static ApplicationConfig instance = new ApplicationConfig();
  
  /**
  * The configuration
  */
  
  private CompositeConfiguration configuration = new CompositeConfiguration();
  
  
  static {
    ApplicationConfigBuilder builder           = null; 
    String                   builderClassName;
    
    if ((builderClassName = System.getProperty("ApplicationConfigBuilder"))
              != null) {
      if (builderClassName.equals("default"))
        builder = new ApplicationConfigBuilder();
      else {
        Class c;

        try {
          builder = (ApplicationConfigBuilder)(c = Class.forName(
                            builderClassName)).newInstance();
        }
        catch(Exception ex) {
          System.out.println("Unable to create ApplicationConfigBuilder: " + ex);
          ex.printStackTrace();
        }
      }
    }
    
    if (builder != null)
      builder.configure(instance);
  }
  
  /**
  * Default Locale
  */
  
  private Locale defaultLocale = Locale.getDefault();
  
  /**
  * Static Application Resourcebundle and localised Formats.
  */
  
  private LocaleProperties localisation;
  
  /**
  * The DecimalFormat for the default locale.
  */
  
  private DecimalFormat decimalFormat;  

  /**
  * The DecimalFormatSymbols for the default locale.
  */

  private DecimalFormatSymbols decimalFormatSymbols;
  
  /**
  * Base URL (directory) of the application.
  */
  
  private URL codeBase;
  
  /**
  * Flag indicating whether the codeBase has already been resolved (to the
  * current "user.dir").
  */
  
  private boolean codeBaseResolved;
  
  /**
  * This flag indicates if search for resources using the resource protocol in
  * getResource.
  */
  
  private boolean useResourceProtocol = false;
  
  
  /**
  * The property key of the currency printed for numbers
  */
  
  private String currencyPropertyKey = "CURRENCY"; 
  
  /**
  * Returns the Configuration of the ApplicationConfig. The Configuration
  * contains all settings.
  */
  
  public CompositeConfiguration getConfiguration() {
    return configuration;
  }

  /**
  * Set the value of a key that is stored in the configuration. The value
  * is only set if it differs from the current one.
  * @return the previous value assigned to the specified key
  */
  
  public String setPropertyM(String key, String value) {
    String previousValue = getPropertyM(key);

    if (!Utilities.equals(value, previousValue))
      configuration.setProperty(key,value);
  
    return previousValue;
  }
  
  /**
  * Static Version.
  */

  public final static void setProperty(String key, String value) {
    instance.setPropertyM(key, value);
  }
  

  /**
  * Stores the RGB value of the given color under the given key in the
  * configuration.
  */

  public void setPropertyM(String key, Color color) {
    setPropertyM(key, color.getRGB() + "");
  }
  
  /**
  * Static Version.
  */

  public final static void setProperty(String key, Color color) {
    instance.setPropertyM(key, color);
  }
  
  /**
  * Gets a Property from the Configuration.
  */
  
  public String getPropertyM(String key) {
    return configuration.getProperty(key);
  }

  /**
  * Static Version.
  */

  public final static String getProperty(String key) {
    return instance.getPropertyM(key);
  }
  
  /**
  * Gets a given XML-Configuration Element.
  */
  
  public Element getXMLElement(String key) {
    return configuration.findElement(key, 0);
  }  
  
  /**
  * Returns the Configuration DocumentElement of the configuration contaning
  * the given Path (Key). If the Configuration Path could not be found, the
  * user configuration (first entry) will be returned.
  */
  
  public Element getDocumentElement(String key) {
    Node node;
    
    if ((node = configuration.findElement(key, 0)) != null)
      return node.ownerDocument.getDocumentElement(); 
    else
      return configuration.getDocument(0).getDocumentElement();
  }

  /**
  * Get an XML Font Property as Font
  */
  
  public Font getFontPropertyM(String key) {
    String      fontDescription; 
    // for example: Helvetica,BOLD,9
    String      fontName; 
    // for example: Helvetica;
    Font        font          = null;
    int         fontStyle     = 0;
    int         fontSize;
    StringTokenizer st; 

    if ((fontDescription = getPropertyM(key)) != null) { 
      st = new StringTokenizer(fontDescription, ",");
      fontName = st.nextToken();
      String tmp = st.nextToken();
      if (tmp.equalsIgnoreCase("BOLD"))
        fontStyle = Font.BOLD;
      else if (tmp.equalsIgnoreCase("ITALIC"))
        fontStyle = Font.ITALIC ;
      else if (tmp.equalsIgnoreCase("BOLDITALIC"))
        fontStyle = Font.BOLD + Font.ITALIC;
      fontSize = Integer.parseInt(st.nextToken());
        
      font = new Font(fontName, fontStyle, fontSize);
    }

    return font;
  }

  /**
  * Set the font in the configuration.
  */
  
  public void setFontProperty(String key, Font font) {
    int styleConstant = font.getStyle();
    String style = "PLAIN";
    if (styleConstant == Font.BOLD)
      style = "BOLD";
    else if (styleConstant == Font.ITALIC)
      style = "ITALIC";
    else if (styleConstant == (Font.BOLD + Font.ITALIC))
      style = "BOLDITALIC";
    setPropertyM(key, font.getName()+","+style+","+font.getSize()) ;
  }
  
  /**
  * Static Version of getFontPropertyM
  */
  
  public final static Font getFontProperty(String key) {
    return instance.getFontPropertyM(key);
  }

  /**
  * Get an XML Color Property as Color.
  */
  
  public Color getColorPropertyM(String key) {
    // for example: 0,127,214
    return ColorUtilities.parseColor(getPropertyM(key));
  }

  /**
  * Set the color in the configuration.
  */
  
  public void setColorProperty(String key, Color color) {
    setPropertyM(key, color.getRed() + "," + color.getGreen() + "," +
      color.getBlue()) ;
  }

  /**
  * Static Version of getColorPropertyM
  */
  
  public final static Color getColorProperty(String key) {
    return instance.getColorPropertyM(key);
  }

  /**
  * Returns a String property out of the configuration, issues a warning if
  * it is not defined. A warning is only issued in case it is not null. 
  */
  
  public String getStringPropertyM(String key, String warning) {
    String        value;
    
    if ((value = getPropertyM(key)) != null) 
      value = value.trim();
    else 
      if (warning != null)
        Log.warn(warning);
        
    return value;
  }
  
  /**
  * Static Version.
  */

  public final static String getStringProperty(String key, String warning) {
    return instance.getStringPropertyM(key,warning);
  }

  /**
  * Returns a String property out of the configuration without warning.
  */
  
  public String getStringProperty(String key) {
    return getStringPropertyM(key, null);
  }

  /**
  * Sets a String property in the configuration.
  */
  
  public void setStringProperty(String key, String value) {
    setPropertyM(key, value);
  }

  /**
  * Returns a double property previously stored with the configuration.
  */  
  
  public double getDoublePropertyM(String key, String warning) {
    String value;
    
    if ((value = getPropertyM(key)) == null) {
      if (warning != null)
        Log.warn(warning);
      
      return 0;
    }
    else
      return Double.valueOf(value).doubleValue();
  }
  
  /**
  * Static Version.
  */

  public final static double getDoubleProperty(String key, String warning) {
    return instance.getDoublePropertyM(key, warning);
  }
  
  /**
  * Gets an Array of doubles stored as a double-Array-Property. <br>
  * The property value is Comma Separated Text which is converted
  * into an array of doubles.
  */
  
  public double[] getDoubleArrayPropertyM(String key, String warning) {
    String value;
    
    if ((value = getPropertyM(key)) == null) {
      if (warning != null)
        Log.warn(warning);
      
      return null;
    }
    else {
      int i         = 0; 
      StringTokenizer st        = new StringTokenizer(value, ",");
      int tokenCount = st.countTokens();
      double[] doubleArray = new double[tokenCount];
      while (st.hasMoreTokens()) {
        doubleArray[i++] = Double.valueOf(st.nextToken()).doubleValue();
      }
      
      return doubleArray;
    }
  }
  
  /**
  * Static Version.
  */

  public final static double[] getDoubleArrayProperty(String key, 
                                                      String warning) {
    return instance.getDoubleArrayPropertyM(key,warning);
  }
  
  /**
  * Returns a comma separated property as a Vector of Strings.
  */  
  
  public Vector getStringVectorPropertyM(String key, String warning) {
    String value = getPropertyM(key);
    Vector vector = new Vector();
    
    if (value == null) {
      if (warning != null)
        Log.warn(warning);
      
      return null;
    }
    else {
      StringTokenizer st = new StringTokenizer(value, ",");
      while(st.hasMoreTokens())
        vector.addElement(st.nextToken());
    }

    return vector;
  }

  /**
  * Static Version.
  */

  public final static Vector getStringVectorProperty(String key, String warning) {
    return instance.getStringVectorPropertyM(key, warning);
  }
  
  /**
  *  Creates a new empty Configuration with the given rootName
  */
  
  public void init(String rootName) {
    Document d = new Document();
    Element root = d.createElement(rootName);
    d.appendChild(root);
    configuration = new CompositeConfiguration();
    configuration.addDocument(d);
  }

  /**
  * Loads a Document illustrating a Configuration.
  * @return boolean true in case a configuration was loaded
  *                 false otherwise
  */

  public boolean load(String fileName) {
    return configuration.loadDocument(fileName);    
  }

  /**
  * Saves the Configuration into the file specified by fileName.
  */  
  
  public void save(String fileName) {
    configuration.save(fileName);
  }
  
  /**
  * Saves the Configuration into the file specified by fileName.
  */  

  public void save(String fileName, boolean pretty) {
    configuration.saveDocument(fileName, 0, pretty);
  }
  
  
  /**
  * Get the Argument for the Option <I>key</I> or null if the Option was not
  * used.
  */

  public static String getArgument(String[] args, String key) {
    int            i;

    if ((i = getArgumentIndex(args, key)) >= 0) {
      if (i+1 < args.length)
        return getArgumentAt(args, i+1);
      else {
        Log.log(31L,"You must specify a Parameter to Option '"+key+"'");
      }
    }
      
    return null;
  }

  /**
  * Returns an argument at the given Position.
  */
  
  public static String getArgumentAt(String[] args, int pos) {
    return args[pos];
  }
  
  /**
  * Get the index for the given Option.
  */
  
  public static int getArgumentIndex(String[] args, String key) {
    int i;
    
    if (args == null)
      return -1;
      
    for (i = 0; i < args.length; i++) {
      if (args[i].equals(key)) {
        return i;
      }
    }

    return -1;
  }

  /**
  * Gets the DecimalFormat for the default locale.
  */  
  
  public DecimalFormat getDecimalFormatM() {
    return decimalFormat;
  }

  /**
  * Static Version.
  */

  public static final DecimalFormat getDecimalFormat() {
    return instance.getDecimalFormatM();
  }

  /**
  * Gets the DecimalFormatSymbols for the default locale.
  */  

  public DecimalFormatSymbols getDecimalFormatSymbolsM() {
    return decimalFormatSymbols;
  }

  /**
  * Static Version.
  */

  public static final DecimalFormatSymbols getDecimalFormatSymbols() {
    return instance.getDecimalFormatSymbolsM();
  }  

  /**
  * Initialises the Localisation for a Locale with Language and Country by
  * using the ResourceBundle defined as <i>bundleName</i>. 
  */  
  
  public void initializeLocalisationM(String bundleName, Locale supportedLocale) {
    localisation = new LocaleProperties(bundleName, supportedLocale);
    decimalFormat = (DecimalFormat)(NumberFormat.getNumberInstance(Locale.
      getDefault()));
    decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
  }
  
  /**
  * Returns the Localisation set for this application.
  */  
  
  public LocaleProperties getLocalisation() {
    return localisation;
  }
  
  /**
  * Sets the localisation to be used for this application.
  */  
  
  public void setLocalisation(LocaleProperties localisation) {
    this.localisation = localisation;
    decimalFormat = (DecimalFormat)(NumberFormat.getNumberInstance(
                                        localisation.locale));
    decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
  }

  /**
  * Static Version.
  */

  public static void initializeLocalisation(String bundleName, 
                                                       Locale supportedLocale) {
    instance.initializeLocalisationM(bundleName, supportedLocale);
  }

  /**
  * Initializes LocaleProperties by using the given base name and the supported
  * locales. A locale specification will be obtained from the "LANGUAGE"
  * and "COUNTRY" properties defined in the configuration. If no language
  * is defined the default Locale is used and all resources will 
  * be searched in the "config" folder of the resources. This method returns
  * the Locale that has been used for initialisation.
  */  
  
  public Locale initializeLocalisation(String baseName, Vector supportedLocales) {
    Locale        locale;
    String        language = getPropertyM("LANGUAGE");
    String        country;
    if ((country = getPropertyM("COUNTRY")) == null)
      country = "";
    
    locale = null;
    
    /*
    * Evaluate Locale Property and try to use that.
    */
    
    if (language == null) {
      KeyValuePair f;

      /*
      * If no Language was specified - use the default. If the supported
      * Locales does not contain the default Locale we will use a locale
      * with no country setting. If this is not supported as well, the
      * first supported Locale is used.
      */
      
      locale = Locale.getDefault();
      Log.log(8L, "Default Locale is: "+locale); 
      if (!KeyValuePair.contains(supportedLocales,locale)) {
        locale = new Locale(locale.getLanguage(), "");
        if (!KeyValuePair.contains(supportedLocales,locale)) {
          f         = (KeyValuePair)supportedLocales.elementAt(0);
          locale    = (Locale)f.key;
          Log.log(8L, "Using first supported Locale: "+locale); 
        }
      }
    }
    
    else
      locale = new Locale(language, country);
      
    Log.log(8L, "Selected Locale is : "+locale); 
    
    /*
    * Initialise the Localisation with the selected Locale.
    */
    
    initializeLocalisationM("config/"+baseName, locale);
    return locale;
  }

  /**
  * Returns a Vector that holds KeyValuePairs for resolution of a Locale to
  * its corresponding Name as "KeyValuePair". This array is loaded form
  * a file that has the same base name as the given baseName suffixed by
  * ".locales". 
  */  

  public Vector getSupportedLocales(String baseName) {
    Vector       v = new Vector();
  
    try {
      InputStream                 fis;
      BufferedReader              br;        
      String                      s;
      String                      key;
      int                         i;
      int                         j;
      String                      language;
      String                      country;
      Locale                      locale;
  
      fis = Utilities.getResourceAsStream("config/" + baseName + ".locales");
      br = new BufferedReader(new InputStreamReader(fis));

      s = br.readLine();
      while (s != null) {
        if (!s.startsWith("#") && s.length() != 0) {
          /*
          * Get key
          */
          
          i = s.indexOf("=");
          key = s.substring(0, i);
          if ((j = key.indexOf("_")) != -1) {
            language  = key.substring(0, j);
            country   = key.substring(j + 1);
          }
          else {
            language  = key.substring(0, i);
            country   = "";
          }
          locale      = new Locale(language, country);
          
          /*
          * Get value
          */
          
          v.addElement(new KeyValuePair(locale, s.substring(i + 1)));
        }
  
        s = br.readLine();
      }
      br.close();
      fis.close();
    }
    catch (Exception ex) {
      Log.log(1L, ex);
    }
  
    return v;
  }
  
  /**
  * Returns the localized String for the given key from the initialized
  * localisation.
  * @param key the name of the resource
  * @exception RuntimeException in case the localisation is not initialized
  *                             or the resource is missing.
  * @see #getResourceBundle
  */

  public String getLocalizedStringM(String key) {
    return getLocalizedStringM(key, false);
  }

  
  /**
  * Static Version.
  */

  public final static String getLocalizedString(String key) {
    return instance.getLocalizedStringM(key);
  }
  
  /**
  * Returns the localized String for the given key from the initialized
  * localisation.
  * @param key the name of the resource
  * @param optional if true this resource may be missing - otherwise in case
  *                 the resource is missing an exception will be thrown
  * @exception RuntimeException in case the localisation is not initialized
  *                             or a required resource is missing.
  * @see #getResourceBundle
  */

  public String getLocalizedStringM(String key, boolean optional) {
    String value;
    
    if (localisation == null)
      throw new RuntimeException("Localisation is NOT initialized!");
    
    if ((value = localisation.getString(key)) == null) {
      if (!optional)
        throw new RuntimeException("Missing Resource: "+key);
      else if (Log.isEnabled(8L))
        Log.debug("Missing Resource: "+key);
    }
    
    return value;
  }
  
  /**
  * Static Version.
  */

  public final static String getLocalizedString(String key, boolean optional) {
    return instance.getLocalizedStringM(key, optional);
  } 
  
  /**
  * Sets the String value for the specified key in the localisation
  */
  
  public Object setLocalizedString(String key, String value) {
    if (localisation == null)
      throw new RuntimeException("Localisation is NOT initialized!");
    
    return localisation.setProperty(key, value);
  }

  /**
  * Returns the LocaleProperties previously initialized or installed using
  * the setLocalisation method, or null if none has been set.
  */
  
  public LocaleProperties getResourceBundle() {
    return localisation;
  }  
  
  /**
  * Sets the "default" Locale for the application (or user).
  */  
  
  public void setDefaultLocaleM(Locale locale) {
    defaultLocale = locale;
  }
  
  /**
  * Static version of setDefaultLocaleM.
  */
  
  public static final void setDefaultLocale(Locale locale) {
    instance.setDefaultLocaleM(locale);
  }
  
  /**
  * Returns the "default" Locale for the application.
  */  
  
  public Locale getDefaultLocaleM() {
    return defaultLocale;
  }

  /**
  * Static version of getDefaultLocaleM.
  */

  public static final Locale getDefaultLocale() {
    return instance.getDefaultLocaleM();
  } 
  
  /**
  * Returns the base URL of the application. Unless set explicitly it is
  * resolved to the current "user.dir".
  */
  
  public URL getCodeBase() {
    if (codeBase == null) {
      try {
        String          strProperties;
        String          strProtocol="file:";
        
        strProperties = System.getProperty("user.dir").replace('\\','/');
        Log.log(8L,strProperties);
        if (!File.separator.equals("/"))
          strProtocol += "///";
        codeBase = new URL(strProtocol + strProperties + "/");
        Log.log(8L,"CodeBase set to: " + codeBase);
        codeBaseResolved = true;
      } 
      catch (Exception ex) {
        Log.logException(ex);
      }
    }
    
    return codeBase;
  }  

  /**
  * Sets the base URL of the application.
  */
  
  public void setCodeBase(URL codeBase) {
    this.codeBase = codeBase;
  }
  
  /**
  * Implements the getResource Method similar to the definition in the class
  * Class. If the codeBase has already been resolved (to the property
  * "user.dir") and useResourceProtocol is set, the "resource" URL protocol
  * is used for the given name. Otherwhise it will be looked up in
  * the codeBase.
  */
  
  public URL getResource(String name) {
    URL result;
    
    /*
    * Get CodeBase.
    */
    
    result = getCodeBase();
    
    /*
    * Try to append the name.
    */
    
    try {
      if (name.startsWith("/"))
        name = name.substring(1);
        
      if (useResourceProtocol && codeBaseResolved)
        result = new URL("resource","","/"+name);
      else
        result = new URL(result.toString() + name);
      
      Log.debug("URL: "+result);    
    }
    catch (Exception ex) {
    }
    
    return result;
  }

  /**
  * If this value is "true" getResource uses the URL-protocol "resource" if
  * the codeBase has already been resolved (to the property "user.dir").
  * Otherwise resources are looked up relative to the codeBase.
  */
  
  public void setUseResourceProtocol(boolean enable) {
    useResourceProtocol = enable;
  }
  
  /**
  * Returns the value of the useResourceProtocol flag.
  */
  
  public boolean isUseResourceProtocol() {
    return useResourceProtocol;
  }
  
  /**
  * Gets the currency used globally in the application. In case no explicit
  * currency has been set as application property, the currency depending
  * on the default Locale will be returned.
  */
  
  public String getCurrency() {
    return getCurrency(Locale.getDefault());
  }
  
  /**
  * Returns the Currency based on the given Locale unless an explicit
  * currency has been set as application property.
  */
  
  public String getCurrency(Locale locale) {
    String    currency;
    if ((currency = getPropertyM(currencyPropertyKey)) == null ||
         currency.length() == 0) {
      Currency    c;
      
      c = Currency.getInstance(locale);
      currency = c.getCurrencyCode();
    }
    
    return currency;
  }
  
  /**
  * Sets the global Currency for this application. This Currency overrides
  * all Currency values that depend on Locales. A null value indicates
  * to use the Currency of the Locale.
  */
  
  public void setCurrency(String currency) {
    setPropertyM(currencyPropertyKey, currency);
  }
  
  /**
  * Returns the Localized File for pathname. This method takes the name of 
  * pathname and an optional suffix (separated by a '_') and looks for a file 
  * with a complete localized pathname. First the passed Locale and its
  * "parent" Locale(s) are searched, then the default Locale. When no such
  * file is found the name portion of the pathname will be used without a
  * suffix. Returns null if no file exists.
  * @param pathname the pathname including the extension
  * @param locale the Locale to be used 
  * @param suffix the suffix to be used after the base name and before the
  *               locale suffix.
  */
  
  public static File getLocalizedFile(String pathname, Locale locale, 
                                      String suffix) {
    File          file;  
    String        name;
    String        extension;
    int           i;
    file          = new File(pathname);
    
    /*
    * Get extension and remove from base.
    */
    
    name = file.getName();
    extension = null;
    if ((i = name.indexOf('.')) != -1) {
      extension   = name.substring(i+1);
      pathname    = pathname.substring(0, (pathname.length() - 
                                          (name.length() - i)));
    } 
    
    return getLocalizedFile(pathname, extension, locale, suffix);
  }
  
  /**
  * Returns the localized File with the specified baseName, extension and
  * suffix - searched for the given Locale. This means all baseName / extension
  * combinations will be expanded by the Locale and the suffix specification.
  */
  
  public static File getLocalizedFile(final String baseName, 
                                        final String extension, 
                                        final Locale locale, 
                                        final String suffix) {
    File          file;  
    Iterator      it;
    
    it = new Iterator() {
        private boolean defaultLocaleUsed = false;
        private boolean exhausted         = false;
        
        private Locale  currentLocale;
        private Locale  baseLocale;
        private String  localeSuffix;
        private String  suffixPart;
        
        {
          this.baseLocale     = locale;
          this.currentLocale  = locale;
          if (locale.equals(Locale.getDefault()))
            this.defaultLocaleUsed = true;
            
          this.localeSuffix = '_' + locale.toString();
          
          /*
          * The Suffix Part is already the "next" Part.
          */
          
          if (suffix == null)
            suffixPart    = null;
          else
            suffixPart    = ('_' + suffix);
        }
    
        @Override
        public final String next() throws NoSuchElementException {
          String file;
          int i;
          
          if (localeSuffix == null)
            throw new NoSuchElementException();
          
          /*
          * Get the next Locale Part.
          */
          
          if (suffixPart == null)
            file = localeSuffix; 
          else
            file = suffixPart + localeSuffix;
            
          /*
          * "Increment" the Locale.
          */
          
          if ((i = localeSuffix.lastIndexOf('_')) == 0) {
            if (exhausted)
              reset();
            else {
              exhausted     = true;
              localeSuffix  = "";
            }
          }
          else 
            if (i == -1) {
              if (defaultLocaleUsed)
                reset();
              else {
                defaultLocaleUsed = true;
                currentLocale     = Locale.getDefault();
                localeSuffix      = ('_' + currentLocale.toString());
              }
            }
            else
              localeSuffix = localeSuffix.substring(0, i);
          
          return file;
        }
        
        /**
        * Restarts with the complete base locale and the next shorter suffix
        * part, or ends the iteration if no suffix part is left.
        */
        
        private void reset() {
          int i;
          
          if (suffixPart != null) {
            localeSuffix = '_' + baseLocale.toString();
            if ((i = suffixPart.lastIndexOf('_')) == 0)
              suffixPart = null;
            else
              suffixPart = suffixPart.substring(0, i);
              
            exhausted = false;
          }
          else
            localeSuffix = null;
        }
    
        @Override
        public boolean hasNext() {
          if (localeSuffix != null)
            return true;
          else
            return false;
        }
    
        @Override
        public void remove() throws UnsupportedOperationException {
          throw new UnsupportedOperationException();
        }
      
    };
    
    file = null; 
    
    while (it.hasNext() && file == null) {
      String localePart;
      String pathname;
      File   tmp;
      
      localePart = (String)it.next();
      
      /*
      * If an extension was specified, use it.
      */
      
      if (extension != null)
        pathname = (baseName + localePart + '.' + extension); 
      else
        pathname = (baseName + localePart);
        
      if ((tmp = new File(pathname)).exists())
        file = tmp;
    }
    
    return file;
  }

  /**
  * Main Method. Lists the content of a configuration file specified by the
  * "-f" option or defaults to "system.dat".
  * Additionally add (-add String value) or remove (-remove String) properties.
  * Additionally use "-p" to print the content. The result is saved with the
  * extension ".xdat".
  */
  
  public static void main(String args[]) {
    try {
      String                fileName;
      Element               element;
      int                   i;
      
      fileName          = "system.dat";
      
      if ((i = getArgumentIndex(args,"-f")) != -1) {
        fileName = getArgumentAt(args,++i);
      }
      
      /*
      * Convert XML configuration data to xdat.
      */
      
      if (getArgumentIndex(args,"-c") != -1) {
        ApplicationConfigBuilder.convertXmlToXdat(fileName);
        System.exit(0);
      }
      
      instance.load(fileName);
      
      if (getArgumentIndex(args,"-p") != -1 || args.length == 0) {
        System.out.println("Listing content of '"+fileName+"':");
        
        XMLWriter              writer;
        writer = new XMLWriter(System.out);
        instance.getConfiguration().getDocument(0).getDocumentElement().
          writeXML(writer);
      }
      
      if (getArgumentIndex(args,"--help") != -1 ||
          getArgumentIndex(args,"/?") != -1 ||
          getArgumentIndex(args,"-h") != -1)
        printUsage();
        
      if ((i = getArgumentIndex(args,"-add")) != -1) {
        ApplicationConfig.setProperty(getArgumentAt(args,++i), 
                                      getArgumentAt(args,++i));
      }
      
      if ((i = getArgumentIndex(args,"-remove")) != -1) {
        Node                  node;
        String                key;
        
        key       = getArgumentAt(args, ++i);
        element   = instance.getDocumentElement(key).getElementByPath(key);
        node      = (Node)element;
        node.parent.removeChild(element);
      }

      String        baseFileName;
      baseFileName = fileName.substring(0, fileName.lastIndexOf("."));
      fileName  = baseFileName + ".xdat";  
      
      instance.save(fileName);
      System.exit(0);
    }
    catch (Exception ex) {
      Log.logException(ex);
    }
    
    printUsage();    
  }
  
  private static void printUsage() {
      System.out.println("");
      System.out.println("Syntax:");
      System.out.println("[-f filename] [-p] [-add key value] [-remove key] " +
                        "[-h | --help | /?]");
  }
}
