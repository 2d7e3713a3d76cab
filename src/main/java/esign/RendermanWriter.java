package esign;

import com.belretra.jdbc.CSVReader;
import com.belretra.parquet.pattern.InstallableItem;
import com.belretra.util.Utilities;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

/**
 * export a set of 3D objects to a RenderMan file
 */
public final class RendermanWriter
{
  private static Logger       log              = Logger.getLogger("com.belretra.photo_fx.RendermanWriter");
  /** The width of the image to be rendered */
  public int                  width;
  /** The height of the image to be rendered */
  public int                  height;
  /** The current view transformation */
  public float[]              transform        = new float[16];
  /** The current vertical field-of-view */
  public double               fieldOfView      = 60.0f;
  // TODO: the above transform or width and height do not take into account
  // the viewport.
  /** A progress monitor, if any */
  public ProgressMonitor      progress;
  /** The complete model data */
  public TextureData[]        parts            = null;
  /** The output file, or "null" to write to the current output stream */
  public File                 outputFile;
  /** The output stream, System.out by default */
  public PrintStream          out              = System.out;
  /** Whether the result is shown in a framebuffer window */
  public boolean              framebufferDisplay;
  /** Display the result in this image file, and/or "null" for no file display */
  public File                 imageFile;
  /** Whether there is an alpha channel, or not */
  public boolean              alphaChannel;
  /** Where to place the extracted texture files as JPGs */
  public File                 textureDir;
  /** Where to place any custom shader files */
  public File                 shaderDir;
  /** Whether to generate image passes for the lighs separately */
  public boolean              lightPasses;
  /** Final pixel sampling (null leaves the setting commented out) */
  public String               pixelSamples     = null;
  /** Shading rate setting to use (null leaves the setting commented out) */
  public String               shadingRate      = null;
  /** Any extra lines of text to write into the RenderMan file */
  public List                 extraLines       = null;
  /** Available material properties */
  public HashMap              materials        = null;
  /** Available light sources */
  public ArrayList            lights           = null;

  // //////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * transfer frame information from a SceneRenderer to this class
   * 
   * @param renderer
   *               the view used to get information; any current rotation must already have been
   *               applied
   */
  public final void applyImage(SceneRenderer renderer)
  {
    this.width = renderer.getWidth();
    this.height = renderer.getHeight();
    // Note: this actually is the total width/height of the image and not of the
    // viewport/cutout that is to be rendered just now! I'm not aware of any way
    // how to
    // produce output like this from RenderMan (you could only emulate it by
    // rendering the
    // complete image and then cutting out through some image manipulation
    // program).

    this.transform = renderer.modelViewMatrix;
    fieldOfView = renderer.fieldOfView;

    // This renderer does not support a viewport/cutout from the orignal frame!
    // you could
    // only emulate it by rendering the complete image and then cutting out
    // through some
    // image manipulation program, or by rendering several different images and
    // fusing them
    // through image manipulation!
    if (renderer.viewport != null)
    {
      log.severe("The image is tiled/a cut out. This is not supported in RenderMan!");

      if ((renderer.viewport.width <= width) || (renderer.viewport.height <= height))
        log.severe("The cut out is not smaller than the original image!");

      if ((renderer.viewport.x < 0) || (renderer.viewport.y < 0))
        log.severe("The cut out is outside of the original image' area!");
    }
  }

  // //////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Load the material shader parameter table from the given file.
   * 
   * @param file
   *               the file to load from
   */
  public final void loadMaterials(File file)
  {
    if (!file.exists())
    {
      log.warning("Material file '" + file + "' does not exist. Cannot load properties.");
      return;
    }

    // The table is replaced only when the file exists; rows read before a failing row stay in it,
    // since an exception ends loading.
    materials = new HashMap();

    CSVReader reader = null;
    boolean ignoreLines;
    try
    {
      ignoreLines = false;
      reader = new CSVReader(file.getAbsolutePath(), ';', '"', ignoreLines, false);

      // read properties until the end of the file
      String[] columns = reader.columnNames;
      int count;
      // Fewer than eight columns are only logged; missing columns read as empty text and so as 0.
      if ((count = columns.length) < 8) // the number of mandatory columns in
                                        // the table
    	log.log(Level.SEVERE, new StringBuilder("Material properties table is missing some columns, only ").append(count).append(" of ").append(8).append(" are available").toString());
      String column;
      MaterialProperties material;
      while (reader.next())
      {
        material = new MaterialProperties();

        // get the item identifier (required)
        column = count > 0 ? reader.getValue(0) : "";

        // as well as all other properties (optional)
        String grooveLeftRight = count > 1 ? reader.getValue(1) : "";
        String bottomLeftRight = count > 2 ? reader.getValue(2) : "";
        String grooveTopBottom = count > 3 ? reader.getValue(3) : "";
        String bottomTopBottom = count > 4 ? reader.getValue(4) : "";
        String depth = count > 5 ? reader.getValue(5) : "";
        String bumpiness = count > 6 ? reader.getValue(6) : "";
        String innerGrooves = count > 7 ? reader.getValue(7) : "";

        // convert all to real numbers
        material.grooveLeftRight = parseDoubleOr(grooveLeftRight, 0.0);
        material.bottomLeftRight = parseDoubleOr(bottomLeftRight, 0.0);
        material.grooveTopBottom = parseDoubleOr(grooveTopBottom, 0.0);
        material.bottomTopBottom = parseDoubleOr(bottomTopBottom, 0.0);
        material.depth = parseDoubleOr(depth, 0.0);
        material.bumpiness = parseDoubleOr(bumpiness, 0.0);
        // innerGrooves must be an integer; "2.5" throws and ends loading at this row.
        material.innerGrooves = parseInt(innerGrooves, 0);

        // remember the properties for this material
        materials.put(column, (Object) material);
      }
    }
    catch (Exception e)
    {
      log.log(Level.SEVERE, "Cannot load material properties table from '" + file + "'", e);
    }
    finally
    {
      if (reader != null)
        reader.close();
    }
  }

  /**
   * Convert a text to a real number, using a default value, when the text is empty.
   * 
   * @param text
   *               the text to convert to a number
   * @param dflt
   *               the default number to return, if the text is empty
   * @return the text as number
   * @exception NumberFormatException
   *                                    when the text cannot be converted to a real number
   */
  private static double parseDoubleOr(String text, double dflt)
    throws NumberFormatException
  {
    // Only empty text takes the default; null text throws a NullPointerException.
    if (text.length() > 0)
      return Double.parseDouble(text);
    else
      return dflt;
  }

  /**
   * Convert a text to an integer number, using a default value, when the text is empty.
   * 
   * @param text
   *               the text to convert to a number
   * @param dflt
   *               the default number to return, if the text is empty
   * @return the text as number
   * @exception NumberFormatException
   *                                    when the text cannot be converted to an integer number
   */
  private static int parseInt(String text, int dflt)
    throws NumberFormatException
  {
    if (text.length() > 0)
      return Integer.parseInt(text);
    else
      return dflt;
  }

  /**
   * Look up the set of parameter for a given material id.
   * 
   * @param id
   *             the material id t know the parameter for
   * @return fuge and bump data for the material, or "null", if not available
   */
  private MaterialProperties findMaterial(String id)
  {
    MaterialProperties material = null;

    // normally, they should now already be loaded
    if (materials != null)
    {
      // find the properties that exactly match the material id
      if ((material = (MaterialProperties) materials.get(id)) == null)
      {
        // fall back to a default properties table is available
        material = (MaterialProperties) materials.get("*");
      }
    }

    return material;
  }

  // //////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Load the ligt sources to use from the given file.
   * 
   * @param file
   *               the file to load from
   * @param source
   *               the name of the ProductItem containing all the light sources available
   */
  public final void loadLights(File file, String source)
  {
    if (!file.exists())
    {
      log.warning("Light source file '" + file + "' does not exist. Cannot load light source properties.");
      return;
    }
    // Lights are reset first, so a file without the requested key leaves them null and the default
    // lights apply.
    lights = null;
    FileReader reader = null;
    XMLInputFactory factory = XMLInputFactory.newInstance();
    // External entities are not resolved while reading the light file.
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    XMLStreamReader xml = null;
    try
    {
      // create a parser to read the file
      reader = new FileReader(file);
      xml = factory.createXMLStreamReader(reader);

      // scan for the ProductItem with the requested key
      String line;
      BufferedReader lineReader;
      int lineNo;
      String tag = null;
      while (xml.hasNext())
      {
        // The key is matched ignoring case, and only the first matching ProductItem is used.
        if (xml.isStartElement() && "ProductItem".equals(xml.getLocalName()) && source.equalsIgnoreCase(xml.getAttributeValue(null, "key")))
        {
          // getElementText needs text-only content; a ProductItem with child elements throws
          // before lights is set, so the default lights apply.
          tag = xml.getElementText();
          lights = new ArrayList();

          // parse the section's lines
          lineReader = new BufferedReader(new StringReader(tag));
          lineNo = 0;
          while ((line = lineReader.readLine()) != null)
          {
            // remember every line except empty ones at the beginning
            line = line.trim();
            // Only an empty first line is dropped; later empty lines are kept, since lineNo counts
            // every line read, and are written as blank lines.
            if ((lineNo > 0) || (line.length() > 0))
              lights.add(line);

            lineNo++;
          }
          lineReader.close();
          break;
        }
        xml.next();
      }
    }
    catch (Exception e)
    {
      log.log(Level.SEVERE, "Cannot load light source properties from '" + file + "'", e);
    }
    finally
    {
      if (xml != null)
      {
        try
        {
          xml.close();
          reader.close();
        }
        catch (Exception e)
        {
          log.log(Level.SEVERE, "Error while closing file", e);
        }
      }
    }
  }

  // //////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * write the given data to a RenderMan file using the previously defined parameters
   * 
   * @param parts
   *                the model to display
   */
  public final void write(TextureData[] parts)
  {
    this.parts = parts;

    // open the output stream, if there is any
    if (outputFile != null)
    {
      try
      {
        // From here on out writes to the file; the file's directory must already exist.
        this.out = new PrintStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
      }
      catch (FileNotFoundException e)
      {
        log.log(Level.SEVERE, "cannot find file", e);
        return;
      }
    }

    // create the view
    display();

    // close the output stream again, if there was an output file
    if (outputFile != null)
      out.close();
  }

  /**
   * write the previously prepared model as a RenderMan file
   */
  private void display()
  {
    out.println("#RIB export generated by Floorstudio PhotoFx");
    out.println();
    out.println("#increase texture memory (required by Aqsis)");
    out.println("Option \"limits\" \"integer texturememory\" 64000");
    if (shaderDir != null)
    {
      out.println("#shaders may also be placed in the directory " + shaderDir);
      // In the search path "&" stands for the previous path, so this directory is searched after
      // it.
      out.println("Option \"searchpath\" \"string shader\" [\"&:" + shaderDir + "\"]");
    }
    out.println();

    if (framebufferDisplay)
    {
      // Open a frame buffer, named after the output file, if there is one.
      String outputName;

      if (outputFile != null)
        outputName = outputFile.getName();
      else
        outputName = "stdout.rib";

      // Without an output file the framebuffer is named "stdout.rib".
      out.println("Display \"" + outputName + "\" \"framebuffer\" \"rgb\"");
    }

    // if requested, make the RenderMan program write some files containing the
    // resulting image
    if (imageFile != null)
    {
      // additional file to dump the image into
      String channels = alphaChannel ? "rgba" : "rgb";
      // A display name starting with "+" adds a further display instead of replacing the
      // framebuffer display written above.
      String option = framebufferDisplay ? "Display \"+" : "Display \"";
      out.println(option + imageFile + "\" \"file\" \"" + channels + "\" \"string compression\" \"lzw\"");

      if (lightPasses)
      {
        // generate an additional image with the light contributions

        File file;
        String name;

        name = imageFile.getName();
        // The image file name must contain a dot; "render.tif" gives "render_lights.tiff" in the
        // same directory.
        name = name.substring(0, name.lastIndexOf('.'));
        file = new File(imageFile.getParent(), name + "_lights.tiff");
        out.println("Display \"+" + file + "\" \"file\" \"color CiFactor\" \"string compression\" \"lzw\" # \"quantize\" [0 0 0 0]");
      }
    }
    out.println("Format " + width + " " + height + " 1");
    // Integer division gives a one-fifth preview size, e.g. 1024 x 768 becomes 204 x 153.
    out.println("#Format " + (Math.abs(width / 5)) + " " + (Math.abs(height / 5)) + " 1");
    out.println();

    out.println("#uncomment the next line for high quality (slow)");
    if (pixelSamples != null)
      out.println("PixelSamples " + pixelSamples);
    else
      out.println("#PixelSamples 8 8");
    out.println();

    out.println("#uncomment the next line for really crisp and clean texture filtering (very slow)");
    if (shadingRate != null)
      out.println("ShadingRate " + shadingRate);
    else
      out.println("#ShadingRate 0.1");
    out.println();

    if ((extraLines != null) && (extraLines.size() > 0))
    {
      // Each extra line must be a String and is written verbatim before the projection.
      for (Iterator i = extraLines.iterator(); i.hasNext(); out.println((String) i.next()));
      out.println();
    }

    out.println("Projection \"perspective\" \"fov\" " + fieldOfView);

    // Only portrait frames get an explicit window; for 600 x 800 it is -0.75 0.75 -1 1, keeping
    // the vertical extent at -1..1 so fieldOfView stays vertical, as it is for landscape frames
    // where the height is the shorter side.
    if (width < height)
    {
      double aspect = (double) width / (double) height;
      out.println("ScreenWindow -" + aspect + " " + aspect + " -1 1");
    }
    out.println();
    out.println("#apply a negative scale to get a right-handed coordinate system for the camera transform");
    out.println("Scale 1 1 -1");
    out.println("#this is only required for the primitive orientation");
    out.println("Orientation \"rh\"");

    out.println();
    StringBuffer buf = new StringBuffer();
    // The 16 matrix entries are written in array order.
    for (int i = 0; i < transform.length; i++)
      buf.append(transform[i]).append(' ');
    out.println("ConcatTransform [ " + buf + " ]");
    out.println();

    int i, j, done;
    StringBuffer data;
    StringBuffer data_j;
    float[] part;
    int sectionLength, sectionBegin;
    float x, y, z;
    float s, t;
    String name;

    String last = null;
    int current;

    // babysitting a slow routine
    ProgressMonitor progress = this.progress;
    int workLeft = 0;
    int progressStep = 0;
    if (progress != null)
    {
      for (i = 0; i < parts.length; i++)
        if (parts[i].points != null)
          workLeft += parts[i].points.length;
      // With 300 polygons the step is 10 and advance(1) runs every 10 faces; with fewer than 30
      // the step is 0, the countdown starts below zero and advance() is never called.
      progressStep = workLeft / 30; // report the progress in about 30 steps
    }
    int remaining = progressStep;

    // prepare material properties: get all textures used on this model
    HashMap textures = new HashMap(); // texture file name -> TX file path
    HashMap maps = new HashMap(); // texture file name -> median image brightness
    String path = null;
    MaterialProperties properties = null;
    TextureData data_i;
    int _size = parts.length;
    for (int _i = 0; _i < _size; _i++)
    {
      // the textures are copied relative to the directory of the output file
      File _parent = outputFile != null ? outputFile.getParentFile() : null;

      data_i = parts[_i];

      // write out all the textures used on this model
      int _length = data_i.textureNames.length;
      for (int _j = 0; _j < _length; _j++)
      {
        name = data_i.textureNames[_j];

        // has this texture been MADE TEXTURE, already?
        if (!textures.containsKey(name))
        {
          File file = new File(name);
          name = file.getName();
          int n;
          // The extension is stripped only when the dot is neither first nor last, and the parent
          // directory name is prefixed, so "wood/oak.jpg" becomes "wood_oak"; the texture name
          // must therefore include a directory.
          if (((n = name.lastIndexOf('.')) > 0) && (n < (name.length() - 1)))
            name = name.substring(0, n);
          name = file.getParentFile().getName() + "_" + name;

          // calculate the path during rendering time
          File textureJPGFile = new File(textureDir, name + ".jpg");
          File textureTxFile = new File(textureDir, name + ".tx");

          // calculate the full path during saving time
          File textureJPGPath = new File(_parent, textureJPGFile.getPath());
          File textureTxPath = new File(_parent, textureTxFile.getPath());

          // The map is keyed by the original texture name; the stored TX path is relative to
          // textureDir and is what the RIB references at render time.
          textures.put(data_i.textureNames[_j], textureTxFile.getPath());

          // the conversion is only commented out, if the TX file is not older than the texture
          path = "MakeTexture \"" + textureJPGFile.getPath() + "\" \"" + textureTxFile.getPath() + "\" \"clamp\" \"clamp\" \"box\" 1 1 \"compression\" \"deflate\"";
          // The MakeTexture line is commented out when the TX file beside the output is at least
          // as new as the source image; otherwise the source is copied again so MakeTexture can
          // rebuild it.
          if ((textureTxPath.exists()) && (file.lastModified() <= textureTxPath.lastModified()))
          {
            out.println("#" + path);
          }
          else
          {
            out.println(path);

            // create the output directory structure before writing any textures
            File parentFile;
            // With no textureDir the files go straight into the output file's directory, which is
            // not created here.
            if ((textureDir != null) && ((parentFile = textureJPGPath.getAbsoluteFile().getParentFile()) != null) && (!parentFile.exists()))
            {
              parentFile.mkdirs();
            }

            // the TX file is out-of-date already. copy the original
            // texture to where MakeTexture expects it
            try
            {
              Utilities.copyFile(file, textureJPGPath);
            }
            catch (IOException e)
            {
              log.log(Level.SEVERE, "cannot copy " + '"' + file + '"' + " to " + '"' + textureJPGPath + '"', e);
            }
          }
        }
      }
    }

    // finally, start the export
    out.println("WorldBegin");
    out.println();

    if (lights == null)
      log.warning("There are no lights defined for this scene; assuming default light sources");

    // Null lights fall back to one ambient and one distant light; an empty list read from the file
    // writes no lights at all.
    for (Iterator e = lights != null ? lights.iterator() : (new ArrayList(Arrays.asList(new String[]{"LightSource \"ambientlight\" 1 \"intensity\" 0.8", "LightSource \"distantlight\" 2 \"intensity\" 0.6 \"from\" [4 4 4] \"to\" [-4 0 -4]"}))).iterator(); e.hasNext(); out.println((String) e.next()))
      ;
    out.println();

    for (j = 0; j < parts.length; j++)
    {
      data_i = parts[j];

      int[] usedTexture = data_i.textureNames == null ? null : new int[data_i.textureNames.length];
      // Resetting these per part makes the first face of every part write its Surface and, when a
      // material matches, its Displacement again.
      done = -1;
      properties = null;
      last = null;

      if (data_i.points != null)
      {
        // DUMP THE ACTUAL SCENE

        for (i = 0; i < data_i.points.length; i++)
        {
          // watch the progress and count a little less
          if (progress != null)
          {
            // This break only leaves the current part; every later part breaks on its first face,
            // so the remaining parts write no polygons while WorldEnd is still written.
            if (progress.isCanceled())
              break;

            // don't update that often
            if (--remaining == 0)
            {
              progress.advance(1);
              remaining = progressStep;
            }
          }

          // before every surface, turn on the fuge material
          if (data_i.entries != null)
          {
            InstallableItem item = ((PatternRegion) data_i.entries.get(i)).item;

            // a new material section requires the fuge shader to be adjusted
            if ((last == null) || (!last.equals(item.getKey())))
            {
              // find the parameter for the currently active mosaic
              if ((properties = findMaterial(item.getKey())) != null)
              {
                // compute all the RenderMan displacement parameters that
                // correspond to that
                // model item
                double sBorder, sBottom, tBorder, tBottom;
                // The 0.0005 defaults only show up in the comment line; sBottom and tBottom stay 0
                // unless the bottom columns are positive.
                double fuge_left = 0, fuge_right = 0.0005f, fuge_top = 0, fuge_bottom = 0.0005f, mosaic_height = 0;

                String shape = "fuge";

                // Table values are divided by 1000, so a groove value of 3 on an item width of 0.1
                // gives sBorder 0.003 / 0.1 = 0.03.
                fuge_left = properties.grooveLeftRight / 1000.0;
                fuge_top = properties.grooveTopBottom / 1000.0;
                mosaic_height = properties.depth / 1000.0; // height of the tiles

                // 0..1/0..1 with of one particular stone type
                sBorder = fuge_left / item.getWidth(); // width relative to one tile
                tBorder = fuge_top / item.getDepth(); // length relative to one tile

                sBottom = tBottom = 0;
                if (properties.bottomLeftRight > 0)
                {
                  fuge_right = properties.bottomLeftRight / 1000.0;
                  sBottom = fuge_right / item.getWidth();
                }
                if (properties.bottomTopBottom > 0)
                {
                  fuge_bottom = properties.bottomTopBottom / 1000.0;
                  tBottom = fuge_bottom / item.getDepth();
                }
                
                // optionally supported by some mosaic materials
                String innerGrooves = properties.innerGrooves < 1 ? "" : new StringBuilder(" \"float innerGrooves\" ").append(properties.innerGrooves).toString();

                // When both bottom values are 0 the short form leaves sBottom and tBottom out, so
                // the shader's own defaults apply.
                if ((sBottom != 0) || (tBottom != 0))
                {
                  out.println("# sBorder=grooveLeftRight/itemWidth=" + fuge_left + "/" + item.getWidth() + ", sBottom=bottomLeftRight/itemWidth="
                              + fuge_right + "/" + item.getWidth() + ", tBorder=grooveTopBottom/itemLength=" + fuge_top + "/"
                              + item.getDepth() + ", tBottom=bottomTopBottom/itemLength=" + fuge_bottom + "/"
                              + item.getDepth());
                  out.println("Displacement \"" + shape + "\" \"float sBorder\" " + sBorder + " \"float sBottom\" " + sBottom
                              + " \"float tBorder\" " + tBorder + " \"float tBottom\" " + tBottom + " \"float depth\" " + mosaic_height + innerGrooves);
                }
                else
                {
                  out.println("# sBorder=grooveLeftRight/itemWidth=" + fuge_left + "/" + item.getWidth()
                              + ", tBorder=grooveTopBottom/itemLength=" + fuge_top + "/" + item.getDepth());
                  out.println("Displacement \"" + shape + "\" \"float sBorder\" " + sBorder + " \"float tBorder\" " + tBorder + " \"float depth\" "
                              + mosaic_height + innerGrooves);
                }
                out.println();
              }
              last = item.getKey();
            }
          }

          // generate a different material section, if the texture is
          // different compared to the previous face
          current = data_i.barTextureIndex[i];
          // Surface is written only when the texture index changes from the previous face of this
          // part.
          if (current != done)
          {
            name = (String) textures.get(data_i.textureNames[current]);

            // the fuge shader is needed for bumpiness or separate light passes
            boolean bump = (properties != null) && (properties.bumpiness != 0.0f);
            // The fuge variant of the shader is needed both for bumpiness and for separate light
            // passes.
            String shader = lightPasses || bump ? "paintedplastic_fuge" : "paintedplastic";
            path = "Surface \"" + shader + "\" \"texturename\" \"" + name + "\" \"Kd\" 1 \"Ks\" 1";

            if (bump)
            {
              Double float_list_value;

              // finalimage is set only when no separate light passes are rendered.
              if (!lightPasses)
                path = path + " \"float finalimage\" 1";
              path = path + " \"float bumpiness\" " + properties.bumpiness;

              // use the texture's median brightness to compensate the bumpiness effect
              float_list_value = (Double) maps.get(data_i.textureNames[current]);
              if (float_list_value == null)
              {
                // The original texture path is measured, and the result is cached per texture
                // name, including -1 for unreadable images, so each image is read only once.
                float_list_value = new Double(medianIntensity(data_i.textureNames[current]));
                maps.put(data_i.textureNames[current], float_list_value);
              }

              // -1 marks an unreadable image; the averageintensity parameter is then left out.
              if (float_list_value.doubleValue() != -1.0f)
                path = path + " \"float averageintensity\" " + float_list_value;
            }
            out.println(path);
            done = current;
          }
          usedTexture[current]++;

          // save the polygon
          part = data_i.points[i];
          // Each vertex takes five floats, x y z s t, so 20 floats give 4 vertices; floats past
          // the last full group of five are ignored.
          sectionLength = part.length / 5;
          data = new StringBuffer();
          data_j = new StringBuffer();
          sectionBegin = 0;

          for (int p = 0; p < sectionLength; p++)
          {
            x = part[sectionBegin++];
            y = part[sectionBegin++];
            z = part[sectionBegin++];

            s = part[sectionBegin++];
            t = part[sectionBegin++];

            data_j.append(s).append(' ').append(t).append(' ');
            // The model's y and z are swapped in the written point, so the model's y becomes the
            // third RenderMan coordinate.
            data.append(x).append(' ').append(z).append(' ').append(y).append(' ');
          }
          out.println("Polygon \"P\" [ " + data + " ] \"st\" [ " + data_j + " ]");
        }
      }
    }
    out.println();
    out.println("WorldEnd");
  }

  /**
   * Estimate the median of all pixel values in the given image.
   * 
   * @param file
   *               the image file to calculate the values for
   * @return the pixel value in the middle (0 for dark pixels, 1 for bright pixels), or -1 if the
   *         image cannot be read
   */
  private static double medianIntensity(String file)
  {
    BufferedImage reader = null;
    try
    {
      reader = ImageIO.read(new File(file));
      if (reader == null)
      {
        log.severe("Can't read " + file);
        return -1.0;
      }
    }
    catch (IOException e)
    {
      log.log(Level.SEVERE, "Can't read " + file, e);
      return -1.0;
    }

    WritableRaster raster = reader.getRaster();

    int w = reader.getWidth();
    int h = reader.getHeight();

    byte[] element = new byte[raster.getNumDataElements()];
    int i, j, k, count;

    // read all the pixels in the image
    int r, g, b;
    int gray;
    k = 0;
    // One double per pixel is kept and sorted, so a 2000 x 2000 image holds four million values.
    double[] sortedgrays = new double[count = w * h];
    for (i = 0; i < w; i++)
      for (j = 0; j < h; j++)
      {
        // Data elements are read into a byte array, so the raster must store bytes; one- and
        // two-element pixels use the first element for all three channels.
        raster.getDataElements(i, j, element);

        // store the brightness of every pixel
        r = element[0] & 0xFF;
        g = element.length > 2 ? element[1] & 0xFF : r;
        b = element.length > 2 ? element[2] & 0xFF : r;

        // use the intensity only, ignore the color components here
        gray = r + g + b;
        // Integer division truncates: 255, 254 and 254 give 763 / 3 = 254.
        gray /= 3;

        sortedgrays[k++] = gray;
      }

    Arrays.sort(sortedgrays);

    // find the median value in the sorted array
    double median;
    // For an even count the two middle values are averaged: grays 10, 20, 30, 40 give 25, returned
    // as 25 / 255, about 0.098.
    int indexM = k / 2;
    if ((k % 2) == 0)
      median = (sortedgrays[indexM - 1] + sortedgrays[indexM]) / 2.0;
    else
      median = sortedgrays[indexM];

    return median / 255.0;
  }

  // //////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * All values that are known for a single fuge material.
   */
  private static class MaterialProperties
  {
    /** model dimension: horizontal border size left and right */
    public double grooveLeftRight;
    /** model dimension: horizontal bottom size left and right */
    public double bottomLeftRight;
    /** model dimension: vertical border size top and bottom */
    public double grooveTopBottom;
    /** model dimension: vertical bottom size top and bottom */
    public double bottomTopBottom;
    /** model dimension: how far up the surface will be lifted */
    public double depth;
    /** texture dimension: how many extra grooves? */
    public int innerGrooves;
    /** texture dimension: how bumpy is the surface? */
    public double bumpiness;
  }
}
