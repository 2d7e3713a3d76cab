/*
 * Models a window set into a wall, adding window and frame textures and colours to WallComponent
 * and reading niche settings from ApplicationConfig. Texture choices come from one static file
 * list built on the first construction and shared by every instance, and the choice methods map
 * list indices to the stored texture paths. Each texture or colour setter calls
 * updateRepresentations. writeAttributes and parseAttributes carry the four look attributes
 * through XML around the WallComponent ones.
 */
package com.belretra.eroom;

import com.belretra.eroom.undoable.ReshapeWallComponentUndoableEdit;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.KeyValuePair;
import com.belretra.util.Log;
import com.belretra.xml.XMLWriter;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class Window extends WallComponent
{
  private String windowTexture = null;
  private String frameTexture = null;
  private Color windowColor = Color.WHITE;
  private Color frameColor = Color.WHITE;
  /**
   * Shared by all windows and filled only once, by the first constructor call. Each entry is a
   * KeyValuePair whose key is the file path and whose value is the child directory name passed to
   * addTextureFiles, null here.
   */
  private static Vector textureFiles = null;
  
  public Window(double width, double height, double groundDistance)
  {
    super(width, height, Color.darkGray);
    frontShape.y = groundDistance;
    String prop = null;
    // Each config value, when present, replaces the WallComponent niche setting: index 1 holds the
    // front niche depth and index 0 the back one. Double.valueOf throws NumberFormatException if a
    // property is not a number.
    if ((prop = ApplicationConfig.getProperty("Window.frontNiche")) != null)
    {
      nicheDepths[1] = Double.valueOf(prop).doubleValue();
    }
    if ((prop = ApplicationConfig.getProperty("Window.backNiche")) != null)
    {
      nicheDepths[0] = Double.valueOf(prop).doubleValue();
    }
    if ((prop = ApplicationConfig.getProperty("Window.nicheHeight")) != null)
    {
      nicheHeightInternal = Double.valueOf(prop).doubleValue();
    }
    if (textureFiles == null)
    {
      textureFiles = new Vector();
      addTextureFiles(textureFiles, "media/door", null);
    }
    // If the directory listing was empty or missing, both textures stay null and writeAttributes
    // omits them. Otherwise both default to the first listed file, whose position depends on
    // File.list order.
    if (windowTexture == null && textureFiles.size() > 0)
    {
      KeyValuePair kvp = (KeyValuePair)textureFiles.get(0);
      windowTexture = kvp.key.toString();
    }
    if (frameTexture == null && textureFiles.size() > 0)
    {
      KeyValuePair kvp = (KeyValuePair)textureFiles.get(0);
      frameTexture = kvp.key.toString();
    }
    ParameterGroup group = new ParameterGroup("ParameterGroup");
    group.setPrefix("Window.param.");
    group.setControllType(2);
    parameters.add(group);
    group.add(new Parameter("PositionX"));
    group.add(new Parameter("PositionY"));
    group.add(new Parameter("Width", ReshapeWallComponentUndoableEdit.class));
    group.add(new Parameter("Height", ReshapeWallComponentUndoableEdit.class));
    group.add(new Parameter("FrontNiche"));
    group.add(new Parameter("BackNiche"));
    group.add(new Parameter("NicheHeight"));
    
    group = new ParameterGroup("LookGroup", 1);
    group.setPrefix("Window.param.");
    group.setControllType(1);
    parameters.add(group);
    group.add(new Parameter("WindowTextures"));
  }
  
  public Window()
  {
    // Defaults are width 1.0, height 0.5 and ground distance 0.5. Each Window.* config property
    // then overrides its value after the main constructor has run, so with Window.width=1.2 the
    // window is 1.2 wide and still 0.5 high.
    this(1.0, 0.5, 0.5);
    String prop = null;
    if ((prop = ApplicationConfig.getProperty("Window.width")) != null)
    {
      frontShape.width = Double.valueOf(prop).doubleValue();
    }
    if ((prop = ApplicationConfig.getProperty("Window.height")) != null)
    {
      frontShape.height = Double.valueOf(prop).doubleValue();
    }
    if ((prop = ApplicationConfig.getProperty("Window.groundDistance")) != null)
    {
      frontShape.y = Double.valueOf(prop).doubleValue();
    }
  }

  public String getXMLTagName()
  {
    return "Window";
  }

  private static void addTextureFiles(List list, String dirName, String childDirName)
  {
    // File.list returns null when the directory does not exist or cannot be read, which leaves the
    // list unchanged. Subdirectory names are added as entries too.
    String[] files = new File(dirName).list();
    if (files != null)
    {
      for (int i = 0; i < files.length; i++)
      {
        list.add(new KeyValuePair(dirName + "/" + files[i], childDirName));
      }
    }
  }

  public String getWindowTexture()
  {
    return windowTexture;
  }

  /**
   * Setting the window texture also resets the frame texture to the same path, so a separate frame
   * texture must be set afterwards.
   */
  public void setWindowTexture(String windowTexture)
  {
    this.windowTexture = windowTexture;
    this.frameTexture = windowTexture;
    updateRepresentations();
  }
  
  public String getFrameTexture()
  {
    return frameTexture;
  }

  public void setFrameTexture(String frameTexture)
  {
    this.frameTexture = frameTexture;
    updateRepresentations();
  }
  
  public void writeAttributes(XMLWriter writer) throws IOException
  {
    super.writeAttributes(writer);
    // Colours are written as the decimal form of getRGB, which includes alpha, so Color.WHITE
    // becomes -1.
    if (windowTexture != null && windowTexture.length() > 0)
    {
      writer.writeAttribute("windowTexture", windowTexture);
    }
    if (windowColor != null)
    {
      writer.writeAttribute("windowColor", "" + windowColor.getRGB());
    }
    if (frameTexture != null && frameTexture.length() > 0)
    {
      writer.writeAttribute("frameTexture", frameTexture);
    }
    if (frameColor != null)
    {
      writer.writeAttribute("frameColor", "" + frameColor.getRGB());
    }
  }

  public boolean parseAttributes(Hashtable attributes)
  {
    String attribute;
    // A texture is applied only if its path exists on disk, with relative paths resolved against
    // the working directory. windowTexture is read before frameTexture because setWindowTexture
    // overwrites the frame texture, and the later frameTexture attribute restores it.
    if ((attribute = (String) attributes.get("windowTexture")) != null)
    {
      File textureFile = new File(attribute);
      if (textureFile.exists())
      {
        setWindowTexture(attribute);
      }
      else
      {
        Log.log("Window: windowTexture file " + textureFile + " cannot be opened, ignoring.");
      }
    }
    if ((attribute = (String) attributes.get("windowColor")) != null)
    {
      // Color(int) drops the alpha byte and makes the colour opaque, so -1 reads back as white. A
      // non-numeric value throws NumberFormatException.
      setWindowColor(new Color(new Integer(attribute).intValue()));
    }
    if ((attribute = (String) attributes.get("frameTexture")) != null)
    {
      File textureFile = new File(attribute);
      if (textureFile.exists())
      {
        setFrameTexture(attribute);
      }
      else
      {
        Log.log("Window: frameTexture file " + textureFile + " cannot be opened, ignoring.");
      }
    }
    if ((attribute = (String) attributes.get("frameColor")) != null)
    {
      setFrameColor(new Color(new Integer(attribute).intValue()));
    }
    return super.parseAttributes(attributes);
  }

  /**
   * Returns collection of KeyValuePairs of windows textures. Key value is
   * file name of windows texture.
   */
  public Vector getWindowTextures()
  {
    return textureFiles;
  }

  public int getWindowTexturesChoice()
  {
    // Returns the index of the first entry whose key equals the current window texture, or -1 when
    // the texture is null or not in the list.
    int choice = -1;
    int size = textureFiles.size();
    for (int i = 0 ; i < size ; ++i)
    {
      KeyValuePair kvp = (KeyValuePair)textureFiles.elementAt(i);
      if (kvp.key.equals(windowTexture))
      {
        choice = i;
        break;
      }
    }
    return choice;
  }
  
  public void setWindowTexturesChoice(int choice)
  {
    // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside the list,
    // including the -1 the getter can return.
    KeyValuePair kvp = (KeyValuePair)textureFiles.elementAt(choice);
    setWindowTexture((String)kvp.key);
  }

  /**
   * Returns collection of KeyValuePairs of windows textures. Key value is
   * file name of windows texture.
   */
  public Vector getFrameTextures()
  {
    return textureFiles;
  }

  public int getFrameTexturesChoice()
  {
    int choice = -1;
    int size = textureFiles.size();
    for (int i = 0 ; i < size ; ++i)
    {
      KeyValuePair kvp = (KeyValuePair)textureFiles.elementAt(i);
      if (kvp.key.equals(frameTexture))
      {
        choice = i;
        break;
      }
    }
    return choice;
  }
  
  public void setFrameTexturesChoice(int choice)
  {
    KeyValuePair kvp = (KeyValuePair)textureFiles.elementAt(choice);
    setFrameTexture((String)kvp.key);
  }
  
  public Color getWindowColor()
  {
    return windowColor;
  }

  public void setWindowColor(Color windowColor)
  {
    this.windowColor = windowColor;
    updateRepresentations();
  }

  public Color getFrameColor()
  {
    return frameColor;
  }

  public void setFrameColor(Color frameColor)
  {
    this.frameColor = frameColor;
    updateRepresentations();
  }
}
