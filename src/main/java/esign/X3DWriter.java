/*
 * Serializes the browser's root node tree as VRML 2.0 text, written either to a local file or to
 * the output stream of a URL connection. The static write method builds a writer and calls
 * writeTo, which opens the stream and hands it to writeScene and writeNodes. writeNode prints DEF
 * or USE, the type and braces, then dispatches on the type string to a per-type field writer, and
 * those writers recurse back into writeNode through writeOptionalNode and writeNodeArray. Two
 * pieces of state are shared along that path: the indent string, which follows the brace depth,
 * and a name-to-node table that is created once per scene and passed down.
 */
package esign;

import com.belretra.util.Log;
import com.belretra.util.Utilities;
import com.belretra.x3d.NavigationInfo;
import com.belretra.x3d.X3DBrowser;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

/**
 * Each instance serves one write call and carries mutable indent state, so an instance must not
 * write two streams at the same time.
 */
public final class X3DWriter {
  public X3DBrowser browser;
  /**
   * When false, indent stays empty at every depth while blockSize is still counted.
   */
  public boolean useIndent = true;
  /**
   * Current brace nesting depth. Every increaseIndent call in writeNode is paired with a
   * decreaseIndent call, so the depth returns to zero after each root node.
   */
  public int blockSize = 0;
  /**
   * Derived from blockSize by updateIndent and prefixed to every field line and every closing
   * brace.
   */
  public String indent = "";
  
  /**
   * Private, so writers are only created through the static write method.
   */
  private X3DWriter(X3DBrowser browser) {
    this.browser = browser;
  }

  private void increaseIndent() {
    blockSize++;
    updateIndent();
  }

  private void decreaseIndent() {
    blockSize--;
    updateIndent();
  }

  /**
   * Rebuilds the string from scratch, so it never drifts from blockSize. For example, blockSize 2
   * gives two tabs, and zero or a negative depth gives an empty string.
   */
  private void updateIndent() {
    indent = "";
    if (useIndent) {
      for (int i = 0; i < blockSize; i++) {
        indent += "\t";
      }
    }
  }

  /**
   * Treats the target as a URL when Utilities says so and as a file path otherwise. Any failure is
   * logged and swallowed, so the caller gets no signal that the write failed.
   */
  private void writeTo(String filename) {
    try {
      OutputStream out = null;

      if (!Utilities.isUrl(filename)) {
        out = new FileOutputStream(Utilities.toAbsolutePath(filename));
      } else {
        URL url = new URL(filename);
        URLConnection connection = url.openConnection();
        // URLConnection refuses getOutputStream unless output has been enabled first, so this call
        // must come before the next line.
        connection.setDoOutput(true);
        out = connection.getOutputStream();
      }
      BufferedOutputStream bout = new BufferedOutputStream(out);
      PrintStream pout = new PrintStream(bout);
      writeScene(pout);
      // Closing flushes the buffered stream. Without it, the tail of the scene could stay in the
      // buffer and never be written.
      pout.close();
    } catch (Exception e) {
      Log.error("error writing " + filename);
      Log.exception(e);
    }
  }

  private void writeScene(PrintStream out) {
    writeNodes(browser.getRootNodes(), out);
  }

  /**
   * The header is written even when nodes is null, so an empty scene still produces a valid
   * one-line file.
   */
  private void writeNodes(TypedNamed[] nodes, PrintStream out) {
    // write header
    out.println("#VRML V2.0 utf8");

    // Maps each DEF name to the node last written under it. It is shared by every root node and
    // all their descendants, so a node defined under one root can be reused later under another.
    Hashtable lastNodes = new Hashtable();

    // write nodes
    if (nodes != null) {
      for (int i = 0; i < nodes.length; i++) {
        writeNode(nodes[i], out, lastNodes);
      }
    }
  }

  /**
   * A null node is skipped without output. A named node is written as USE only when its name
   * currently maps to an equal node. Otherwise it gets a DEF and replaces the mapping, so a later
   * USE of that name refers to the newest node.
   */
  private void writeNode(TypedNamed node, PrintStream out, Hashtable lastNodes) {
    if (node == null) return;

    String name = node.getName();
    if (name != null) {
      TypedNamed lastNode = (TypedNamed) lastNodes.get(name);
      if ((lastNode != null) && lastNode.equals(node)) {
        // write USE
        out.println("USE " + name);
        return;
      } else {
        // write DEF
        out.print("DEF " + name + " ");
        // update lastNodes
        lastNodes.put(name, node);
      }
    }

    // Printed without indent because the caller has already printed the indent and field label on
    // this line, or it is a root node at depth zero.
    out.println(node.getType());
    out.println(indent + "{");
    // Fields are written one level deeper than the braces that enclose them.
    increaseIndent();
    writeFields(node, out, lastNodes);
    decreaseIndent();
    out.println(indent + "}");
  }

  /**
   * Matches the exact type string. An unknown type is logged and leaves an empty pair of braces in
   * the output.
   */
  private void writeFields(TypedNamed node, PrintStream out, Hashtable lastNodes) {
    String type = node.getType();
    if (type.equals("Appearance")) {
      writeAppearance(node, out, lastNodes);
    } else if (type.equals("Background")) {
      writeBackground(node, out, lastNodes);
    } else if (type.equals("Coordinate")) {
      writeCoordinate(node, out, lastNodes);
    } else if (type.equals("DirectionalLight")) {
      writeDirectionalLight(node, out, lastNodes);
    } else if (type.equals("Group")) {
      writeGroup(node, out, lastNodes);
    } else if (type.equals("ImageTexture")) {
      writeImageTexture(node, out, lastNodes);
    } else if (type.equals("IndexedFaceSet")) {
      writeIndexedFaceSet(node, out, lastNodes);
    } else if (type.equals("IndexedLineSet")) {
      writeIndexedLineSet(node, out, lastNodes);
    } else if (type.equals("Material")) {
      writeMaterial(node, out, lastNodes);
    } else if (type.equals("NavigationInfo")) {
      writeNavigationInfo(node, out, lastNodes);
    } else if (type.equals("Shape")) {
      writeShape(node, out, lastNodes);
    } else if (type.equals("Switch")) {
      writeSwitch(node, out, lastNodes);
    } else if (type.equals("TextureCoordinate")) {
      writeTextureCoordinate(node, out, lastNodes);
    } else if (type.equals("TouchSensor")) {
      writeTouchSensor(node, out, lastNodes);
    } else if (type.equals("Transform")) {
      writeTransform(node, out, lastNodes);
    } else if (type.equals("Viewpoint")) {
      writeViewpoint(node, out, lastNodes);
    } else {
      Log.error("Can't write fields for X3DNode, type '" + type + "' is unkown");
    }
  }

  /**
   * writeOptionalNode ends its own line, so the println after each field adds a blank line after
   * the nested node or NULL.
   */
  private void writeAppearance(TypedNamed node, PrintStream out, Hashtable lastNodes) {
    BoundaryHolder appearance = (BoundaryHolder) node;
    out.print(indent + "material ");
    writeOptionalNode(appearance.getMaterial(), out, lastNodes);
    out.println();
    out.print(indent + "texture ");
    writeOptionalNode(appearance.getTexture(), out, lastNodes);
    out.println();
  }

  private void writeBackground(TypedNamed node, PrintStream out, Hashtable lastNodes) {
    ColoredUrlItem background = (ColoredUrlItem) node;
    out.print(indent + "backUrl ");
    // The single URL is wrapped in a one-element array so writeStringArray prints it bare, while a
    // null URL becomes an empty bracket pair.
    String[] backUrl = null;
    if (background.getUrl() != null) {
      backUrl = new String[1];
      backUrl[0] = background.getUrl();
    }
    writeStringArray(backUrl, out);
    out.println();
    out.print(indent + "skyColor ");
    writeColor(background.getColor(), out);
    out.println();
  }

  private void writeCoordinate(TypedNamed node, PrintStream out, Hashtable lastNodes) {
    FloatArrayHolder coordinate = (FloatArrayHolder) node;
    out.print(indent + "point ");
    writeVec3Array(coordinate.getValues(), out);
    out.println();
  }

  private void writeDirectionalLight(TypedNamed node, PrintStream out, Hashtable lastNodes) {
    LightNode light = (LightNode) node;
    out.print(indent + "color ");
    writeColor(light.getColor(), out);
    out.println();
    out.print(indent + "direction ");
    writeVector3(light.getDirection(), out);
    out.println();
    out.print(indent + "intensity ");
    // The intensity field takes its value from getMinIntensity.
    out.print(light.getMinIntensity());
    out.println();
    out.print(indent + "on ");
    writeBoolean(light.isOn(), out);
    out.println();
  }

  private void writeGroup(TypedNamed node, PrintStream out, Hashtable lastNodes) {
    GroupNode2 group = (GroupNode2) node;
    out.print(indent + "children ");
    writeNodeArray(group.getChildren(), out, lastNodes);
    out.println();
  }

  private void writeImageTexture(TypedNamed node, PrintStream out, Hashtable lastNodes) {
    ImageLink imageTexture = (ImageLink) node;
    out.print(indent + "url ");
    String[] url = null;
    if (imageTexture.getUrl() != null) {
      url = new String[1];
      url[0] = imageTexture.getUrl();
    }
    writeStringArray(url, out);
    out.println();
  }

  private void writeIndexedFaceSet(TypedNamed node, PrintStream out, Hashtable lastNodes) {
    FaceSetAccessor faceSet = (FaceSetAccessor) node;
    out.print(indent + "coord ");
    writeOptionalNode(faceSet.getCoord(), out, lastNodes);
    out.println();
    out.print(indent + "texCoord ");
    writeOptionalNode(faceSet.getTexCoord(), out, lastNodes);
    out.println();
    // ccw, creaseAngle, solid and the index arrays follow the nested nodes. Each index array is
    // printed bracketed, or bare when it has exactly one element.
    out.print(indent + "ccw ");
    writeBoolean(faceSet.isCcw(), out);
    out.println();
    out.print(indent + "coordIndex ");
    writeIntArray(faceSet.getCoordIndex(), out);
    out.println();
    out.print(indent + "creaseAngle ");
    out.print(faceSet.getCreaseAngle());
    out.println();
    out.print(indent + "solid ");
    writeBoolean(faceSet.isSolid(), out);
    out.println();
    out.print(indent + "texCoordIndex ");
    writeIntArray(faceSet.getTexCoordIndex(), out);
    out.println();
  }

  private void writeIndexedLineSet(TypedNamed node, PrintStream out, Hashtable lastNodes) {
    IndexedGeometryNode lineSet = (IndexedGeometryNode) node;
    out.print(indent + "coord ");
    writeOptionalNode(lineSet.getCoord(), out, lastNodes);
    out.println();
    out.print(indent + "coordIndex ");
    writeIntArray(lineSet.getCoordIndex(), out);
    out.println();
  }

  private void writeMaterial(TypedNamed node, PrintStream out, Hashtable lastNodes) {
    // diffuseColor comes from the fill color and emissiveColor from the line color.
    ColoredItem material = (ColoredItem) node;
    out.print(indent + "diffuseColor ");
    writeColor(material.getFillColor(), out);
    out.println();
    out.print(indent + "emissiveColor ");
    writeColor(material.getLineColor(), out);
    out.println();
    out.print(indent + "transparency ");
    out.print(material.getTransparency());
    out.println();
  }

  private void writeNavigationInfo(TypedNamed node, PrintStream out, Hashtable lastNodes) {
    NavigationInfo navigationInfo = (NavigationInfo) node;
    out.print(indent + "headlight ");
    // The headlight flag is taken from isEnabled.
    writeBoolean(navigationInfo.isEnabled(), out);
    out.println();
  }

  private void writeShape(TypedNamed node, PrintStream out, Hashtable lastNodes) {
    ShapeNode shape = (ShapeNode) node;
    out.print(indent + "appearance ");
    writeOptionalNode(shape.getAppearance(), out, lastNodes);
    out.println();
    out.print(indent + "geometry ");
    writeOptionalNode(shape.getGeometry(), out, lastNodes);
    out.println();
  }

  private void writeSwitch(TypedNamed node, PrintStream out, Hashtable lastNodes) {
    PointSource switcher = (PointSource) node;
    out.print(indent + "whichChoice ");
    // Printed exactly as returned, without a range check against the number of choices.
    out.print(switcher.getWhichChoice());
    out.println();
    out.print(indent + "choice ");
    writeNodeArray(switcher.getChoices(), out, lastNodes);
    out.println();
  }

  private void writeTextureCoordinate(TypedNamed node, PrintStream out, Hashtable lastNodes) {
    FloatArrayNode textureCoord = (FloatArrayNode) node;
    out.print(indent + "point ");
    writeVec2Array(textureCoord.getValues(), out);
    out.println();
  }

  private void writeTouchSensor(TypedNamed node, PrintStream out, Hashtable lastNodes) {
    TouchSensing sensor = (TouchSensing) node;
    out.print(indent + "enabled ");
    writeBoolean(sensor.getEnabled(), out);
    out.println();
  }

  private void writeTransform(TypedNamed node, PrintStream out, Hashtable lastNodes) {
    TransformNode2 transform = (TransformNode2) node;
    out.print(indent + "center ");
    writeVector3(transform.getCenter(), out);
    out.println();
    out.print(indent + "rotation ");
    writeRotation(transform.getRotation(), out);
    out.println();
    out.print(indent + "scale ");
    writeVector3(transform.getScale(), out);
    out.println();
    out.print(indent + "scaleOrientation ");
    writeRotation(transform.getScaleOrientation(), out);
    out.println();
    out.print(indent + "translation ");
    writeVector3(transform.getTranslation(), out);
    out.println();
    out.print(indent + "children ");
    writeNodeArray(transform.getChildren(), out, lastNodes);
    out.println();
  }

  private void writeViewpoint(TypedNamed node, PrintStream out, Hashtable lastNodes) {
    ViewNode viewpoint = (ViewNode) node;
    out.print(indent + "fieldOfView ");
    out.print(viewpoint.getFieldOfView());
    out.println();
    out.print(indent + "orientation ");
    writeRotation(viewpoint.getOrientation(), out);
    out.println();
    out.print(indent + "position ");
    writeVector3(viewpoint.getPosition(), out);
    out.println();
    out.print(indent + "description ");
    out.print("\"" + viewpoint.getDescription() + "\"");
    out.println();
  }

  private static void writeBoolean(boolean value, PrintStream out) {
    out.print(value ? "TRUE" : "FALSE");
  }

  /**
   * Scales 0–255 components into 0–1 floats. For example, (255, 128, 0) prints as "1.0 0.5019608
   * 0.0".
   */
  private static void writeColor(Color color, PrintStream out) {
    float red = (float) (color.getRed() / 255.0);
    float green = (float) (color.getGreen() / 255.0);
    float blue = (float) (color.getBlue() / 255.0);
    out.print(red + " " + green + " " + blue);
  }

  private void writeOptionalNode(TypedNamed node, PrintStream out, Hashtable lastNodes) {
    // NULL ends its line just as a written node's closing brace does, so callers handle both
    // results the same way.
    if (node == null) {
      out.println("NULL");
    } else {
      writeNode(node, out, lastNodes);
    }
  }

  private static void writeRotation(Vector4f rotation, PrintStream out) {
    // Axis components are printed first, then the angle in alpha.
    out.print(rotation.x + " " + rotation.y + " " + rotation.z + " " + rotation.alpha);
  }

  private static void writeVector3(Vector3f2 vector, PrintStream out) {
    out.print(vector.x + " " + vector.y + " " + vector.z);
  }

  /**
   * Exactly one element prints bare, such as " 7". Null or empty prints "[ ]", and {1, 2} prints
   * "[ 1 2 ]".
   */
  private static void writeIntArray(int[] intArray, PrintStream out) {
    int arrayLength = 0;
    if (intArray != null) arrayLength = intArray.length;
    if (arrayLength != 1) {
      out.print("[");
    }
    for (int i = 0; i < arrayLength; i++) {
      out.print(" " + intArray[i]);
    }
    if (arrayLength != 1) {
      out.print(" ]");
    }
  }

  /**
   * A single node is written inline after the field label. Any other count opens a bracket on its
   * own line, prefixes each node with the current indent and closes with "]" at that same indent.
   */
  private void writeNodeArray(TypedNamed[] nodeArray, PrintStream out, Hashtable lastNodes) {
    int arrayLength = 0;
    if (nodeArray != null) arrayLength = nodeArray.length;
    if (arrayLength != 1) {
      out.println("[");
    }
    for (int i = 0; i < arrayLength; i++) {
      if (arrayLength != 1) {
        out.print(indent);
      }
      writeNode(nodeArray[i], out, lastNodes);
    }
    if (arrayLength != 1) {
      out.print(indent + "]");
    }
  }

  /**
   * Uses the same bracket rule as writeIntArray. Each string is wrapped in double quotes as it
   * stands.
   */
  private static void writeStringArray(String[] stringArray, PrintStream out) {
    int arrayLength = 0;
    if (stringArray != null) arrayLength = stringArray.length;
    if (arrayLength != 1) {
      out.print("[");
    }
    for (int i = 0; i < arrayLength; i++) {
      out.print(" ");
      out.print("\"" + stringArray[i] + "\"");
    }
    if (arrayLength != 1) {
      out.print(" ]");
    }
  }

  private static void writeVec2Array(float[] vec2Array, PrintStream out) {
    int arrayLength = 0;
    // Integer division drops a trailing odd float. For example, a length of 5 yields two pairs.
    if (vec2Array != null) arrayLength = vec2Array.length / 2;
    String brace = " ";
    if (arrayLength != 1) {
      brace = ", ";
      out.print("[ ");
    }
    for (int i = 0, index = 0; i < arrayLength; i++, index += 2) {
      // Each pair is followed by ", ", including the last one, so {0, 0, 1, 0} prints "[ 0.0 0.0,
      // 1.0 0.0, ]". A single pair prints "0.0 0.0 " with no brackets.
      out.print(vec2Array[index] + " " + vec2Array[index + 1] + brace);
    }
    if (arrayLength != 1) {
      out.print("]");
    }
  }

  private static void writeVec3Array(float[] vec3Array, PrintStream out) {
    int arrayLength = 0;
    // Only complete triples are written. For example, 7 floats yield two points and the last value
    // is ignored.
    if (vec3Array != null) arrayLength = vec3Array.length / 3;
    String brace = " ";
    if (arrayLength != 1) {
      brace = ", ";
      out.print("[ ");
    }
    for (int i = 0, index = 0; i < arrayLength; i++, index += 3) {
      // Applies the same separator rule as writeVec2Array: ", " after each point when bracketed,
      // and a single trailing space for one point.
      out.print(vec3Array[index] + " " + vec3Array[index + 1] + " " + vec3Array[index + 2] + brace);
    }
    if (arrayLength != 1) {
      out.print("]");
    }
  }

  // public static methods

  public static void write(X3DBrowser browser, String filename) {
    (new X3DWriter(browser)).writeTo(filename);
  }
}
