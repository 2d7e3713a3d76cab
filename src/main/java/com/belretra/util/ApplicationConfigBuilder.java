package com.belretra.util;

import com.belretra.xml.Document;
import com.belretra.xml.Element;
import com.belretra.xml.Node;
import com.belretra.xml.XMLUtilities;

import java.util.HashSet;
import java.util.Set;

/**
* Builder for ApplicationConfigs. The ApplicationConfigBuilder is responsible
* for initializing the ApplicationConfigs used in the Application. The
* ApplicationConfigBuilder.configure(ApplicationConfig) method needs to 
* be called to populate the passed ApplicationConfig with its content.<br>
* The following System.properties are queried to configure the
* ApplicationConfigBuilder:<br>
* <table>
*   <tr>
*     <td>ApplicationConfigBuilder</td>
*     <td>specifies the class for the ApplicationConfigBuilder that shall
*         be used. If set to "default" the ApplicationConfigBuilder is used
*         directly. If passed a specific class name this needs to be a subclass
*         of ApplicationConfigBuilder that provides
*         a default constructor.</td>
*   </tr>
*   <tr>
*     <td>ApplicationConfigBuilder.baseName</td>
*     <td>the basename used to load the configuration and localisation<br>
*   </tr>
* </table>
*/

public class ApplicationConfigBuilder {


/**
* Default constructor
*/

public ApplicationConfigBuilder() {
}

/**
* Configures an ApplicationConfig using a baseName that is queried from
* the "ApplicationConfigBuilder.baseName" System property.
*/

public final void configure(ApplicationConfig config) {
  String             baseName;
  
  if ((baseName = System.getProperty("ApplicationConfigBuilder.baseName")) 
                    == null)
    throw new RuntimeException("no baseName has been specified");
  
  loadConfiguration(config, baseName); 
}

/**
* Loads the Configuration for the ApplicationConfig using the given
* baseName.<br>
* The following documents are loaded:<br/>
* <table border="0">
*   <tr>
*     <td>config/&lt;basename&gt;_user.xdat</td>
*     <td>the last user configuration that has been saved (resolved via
*         AppFolders)</td>
*   </tr>
*   <tr>
*     <td>config/&lt;basename&gt;.xdat</td>
*     <td>the system default configuration (resolved via AppFolders)</td>
*   </tr>
*   <tr>
*     <td>config/&lt;basename&gt;.xml</td>
*     <td>an XML configuration</td>
*   </tr>
* </table>
* <br>
* If the system default configuration could not be loaded and the
* application runs from an "out" directory, the licensing sections of the
* XML configuration are merged into it. Otherwise the application exits.<br>
* Additionally the ApplicationConfig is initialised with the Locales listed
* in "config/&lt;basename&gt;.locales".
*/

public static void loadConfiguration(ApplicationConfig config, String baseName) {
  boolean loaded;
  boolean fromOutput;
  String  codeBase;
  int     i;
  
  /*
  * Initialize an XML or resource configuration depending on the location
  * of the root directory.
  */
  
  codeBase = config.getCodeBase().toString();
  if ((i = codeBase.indexOf("/out")) == codeBase.length() - 5 ||
      i == codeBase.length() - 4)
    fromOutput = true;
  else
    fromOutput = false;
    
  config.getConfiguration().loadDocument(
            AppFolders.resolvePath(35,
                                      "config/" + baseName + "_user.xdat"));
  loaded = 
    config.getConfiguration().loadDocument(
            AppFolders.resolvePath(35,
                                      "config/" + baseName + ".xdat"));

  /*
  * Load XML.
  */
  
  config.getConfiguration().loadDocument("config/" + baseName + ".xml");
  
  CompositeConfiguration.ConfigurationSelector  selector;
  
  selector = 
          new CompositeConfiguration.ConfigurationSelector() {
            public int targetIndex = 1;
            public Set tagNames;
            
            {
              tagNames = new HashSet();
              tagNames.add("LicenseManager");
              tagNames.add("LicenseVerifier");
              tagNames.add("TimeVerifier");
              tagNames.add("MaschineVerifier");
              tagNames.add("License");
              tagNames.add("DesignImporter");
            }
            
            @Override
            public final Document selectDocument(CompositeConfiguration
                                                    configuration,
                                                  CompositeConfiguration.Path
                                                    path) {
              if (path.getSegmentCount() > 0 && 
                    tagNames.contains(path.getSegment(0)))
                return configuration.getDocument(targetIndex);
              else
                return null;
            }
            public final void mergeConfiguration(CompositeConfiguration
                                                  configuration,
                                                 int i) {
              Document        d;
              Document        dc;
              Element         e;
              Element         ec;
              Node            n;
              String          s;
              Element         n2;
              
              /*
              * Merge i into Composite.
              */
              
              d   = configuration.getDocument(i);
              dc  = configuration.getDocument(targetIndex);
              e   = d.getDocumentElement();
              ec  = dc.getDocumentElement();
              
              /*
              * Merge the licensing sections of d into dc.
              */
              
              for (int j = 0; j < e.getChildCount(); j++) {
                if ((n = e.getChild(j)) instanceof Element) {
                  s = ((Element)n).getTagName();
                  if (tagNames.contains(s)) {
                    /*
                    * Add component to content.
                    */
                    
                    if ((n2 = ec.getChildElement(s)) == null) {
                      n.setOwnerDocument(dc);
                      ec.appendChild(n);
                    }
                    else
                      /*
                      * Merge component n with the existing element n2.
                      */
                      
                      XMLUtilities.mergeNode(n, n2);
                  }
                }
              }              
            }

          };

  /*
  * Set selector.
  */
  
  config.getConfiguration().selector = selector;
  if (!loaded) {
    /*
    * Merge default configurations out of resources directory.
    */
    
    if (fromOutput)
      selector.mergeConfiguration(config.getConfiguration(), 2);
    else {
      System.out.println("resource");
      System.exit(-1);
    }
  }
    
  /*
  * Load Localisation.
  */
  
  config.initializeLocalisation(baseName, config.getSupportedLocales(baseName));
}

/**
* Saves the slots of the ApplicationConfig:<br/>
* The slots - starting from 0 - are defined respectively to the Configuration
* mechanism. If more than 2 slots exist, slot 0 is saved to <i>primary</i>
* and slot 1 to <i>secondary</i>. Otherwise slot 0 is saved to
* <i>secondary</i>. Both paths are resolved via AppFolders.
*/

public static void rotateSlots(ApplicationConfig config, String primary, 
                                String secondary) {
  int                 count;
  int                 i;
  
  count = config.getConfiguration().getDocumentCount();
    
  if (count > 2) {
    if (primary != null)
      config.getConfiguration().saveDocument(
        AppFolders.resolvePath(35, primary), 0);
    i = 1;
  }
  else
    i = 0;
                    
  if (i < count) {
    if (secondary != null)
      config.getConfiguration().saveDocument(
        AppFolders.resolvePath(35, secondary), i);
  }
}

/**
* Convert a xml file to xdat file using the basename specified by param
* fileName.
*/

public static void convertXmlToXdat(String fileName) {
  CompositeConfiguration  config;
  int                     i;  
  
  
  /*
  * Load all Configuration Files.
  */
  
  config = new CompositeConfiguration();
  config.addDocument(CompositeConfiguration.createEmptyDocument());
  config.loadDocument(fileName);
    
        
  CompositeConfiguration.ConfigurationSelector  selector;
  
  selector = 
          new CompositeConfiguration.ConfigurationSelector() {
            public int targetIndex = 0;
            public Set tagNames;
            
            {
              tagNames = new HashSet();
              tagNames.add("LicenseManager");
              tagNames.add("LicenseVerifier");
              tagNames.add("TimeVerifier");
              tagNames.add("MaschineVerifier");
              tagNames.add("License");
              tagNames.add("DesignImporter");
            }

            @Override
            public final Document selectDocument(CompositeConfiguration
                                                    configuration,
                                                  CompositeConfiguration.Path
                                                    path) {
              if (path.getSegmentCount() > 0 && 
                    tagNames.contains(path.getSegment(0)))
                return configuration.getDocument(targetIndex);
              else
                return null;
            }
            
            public final void mergeConfiguration(CompositeConfiguration
                                                  configuration,
                                                 int i) {
              Document        d;
              Document        dc;
              Element         e;
              Element         ec;
              Node            n;
              String          s;
              Element         n2;
              
              /*
              * Merge i into Composite.
              */
              
              d   = configuration.getDocument(i);
              dc  = configuration.getDocument(targetIndex);
              e   = d.getDocumentElement();
              ec  = dc.getDocumentElement();
              
              /*
              * Merge the licensing sections of d into dc.
              */
              
              for (int j = 0; j < e.getChildCount(); j++) {
                if ((n = e.getChild(j)) instanceof Element) {
                  s = ((Element)n).getTagName();
                  if (tagNames.contains(s)) {
                    /*
                    * Add component to content.
                    */
                    
                    if ((n2 = ec.getChildElement(s)) == null) {
                      n.setOwnerDocument(dc);
                      ec.appendChild(n);
                    }
                    else
                      /*
                      * Merge component n with the existing element n2.
                      */
                      
                      XMLUtilities.mergeNode(n, n2);
                  }
                }
              }              
            }
          };
            
  /*
  * Merge Licensing.
  */
  
  selector.mergeConfiguration(config, 1);
  
  /*
  * Save xConfig to File.
  */
  
  String        baseFileName;
  baseFileName = fileName;
  if ((i = fileName.toLowerCase().lastIndexOf(".xml")) != -1)
    baseFileName = baseFileName.substring(0, i);
    
  config.saveDocument(baseFileName + ".xdat", 0);
}

}
