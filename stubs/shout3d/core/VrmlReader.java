// Plain stand-in for the Shout3D 2.x engine (proprietary, not served by any registry): it keeps the scene
// objects and calls the observers, so that the project's Shout3D backend compiles and runs; it draws nothing.
package shout3d.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/** Reads the nodes of a VRML97 file into the engine's node classes (their public fields); other nodes are skipped. */
public class VrmlReader {
    private final StreamTokenizer in;
    private final HashMap defs = new HashMap();

    VrmlReader(String text) {
        in = new StreamTokenizer(new StringReader(text));
        in.resetSyntax();
        in.wordChars(33, 255);
        in.whitespaceChars(0, ' ');
        in.whitespaceChars(',', ',');
        in.ordinaryChar('{');
        in.ordinaryChar('}');
        in.ordinaryChar('[');
        in.ordinaryChar(']');
        in.quoteChar('"');
        in.commentChar('#');
    }

    /** The top nodes of the file at the URL (or path). */
    public static Node[] read(String url) throws IOException {
        InputStream s = url.indexOf(':') > 1 ? new URL(url).openStream() : new java.io.FileInputStream(url);
        try {
            VrmlReader r = new VrmlReader(new String(s.readAllBytes(), "UTF-8"));
            ArrayList nodes = new ArrayList();
            while (r.in.nextToken() != StreamTokenizer.TT_EOF) {
                Node n = r.node();
                if (n != null)
                    nodes.add(n);
            }
            return (Node[]) nodes.toArray(new Node[nodes.size()]);
        } finally {
            s.close();
        }
    }

    /** The node starting at the current token (DEF, USE or a type). */
    private Node node() throws IOException {
        String def = null;
        if ("USE".equals(in.sval)) {
            in.nextToken();
            return (Node) defs.get(in.sval);
        }
        if ("DEF".equals(in.sval)) {
            in.nextToken();
            def = in.sval;
            in.nextToken();
        }
        Node node = null;
        try {
            node = (Node) Class.forName("shout3d.core." + in.sval).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // a node the engine's classes don't hold
        }
        in.nextToken(); // {
        while (in.nextToken() != '}') {
            java.lang.reflect.Field f = null;
            try {
                f = node == null ? null : node.getClass().getField(in.sval);
            } catch (NoSuchFieldException e) {
            }
            in.nextToken();
            Object value = value(f == null ? null : ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0]);
            if (f != null && value != null) {
                try {
                    ((Field) f.get(node)).setValue(value);
                } catch (IllegalAccessException e) {
                }
            }
        }
        if (node != null && def != null) {
            node.setDEFName(def);
            defs.put(def, node);
        }
        return node;
    }

    /** The value at the current token, as the field's type (null: skipped). */
    private Object value(Type type) throws IOException {
        ArrayList items = new ArrayList();
        boolean list = in.ttype == '[';
        if (list)
            in.nextToken();
        do {
            if (in.ttype == ']')
                break;
            if (in.ttype == '"' || type == String.class || type == String[].class) {
                items.add(in.sval);
            } else if (in.ttype == StreamTokenizer.TT_WORD && Character.isLetter(in.sval.charAt(0))
                    && !in.sval.equals("TRUE") && !in.sval.equals("FALSE")) {
                items.add(node());
            } else {
                items.add(in.sval);
            }
        } while (list && in.nextToken() != ']' || !list && (type == null || !single(type)) && next());
        if (type == null)
            return null;
        if (type == Node.class)
            return items.get(0);
        if (type == Node[].class)
            return items.toArray(new Node[items.size()]);
        if (type == String.class)
            return items.get(0);
        if (type == String[].class)
            return items.toArray(new String[items.size()]);
        if (type == Boolean.class)
            return Boolean.valueOf(items.get(0).equals("TRUE"));
        if (type == Float.class)
            return Float.valueOf((String) items.get(0));
        if (type == Integer.class)
            return Integer.valueOf((String) items.get(0));
        if (type == int[].class) {
            int[] v = new int[items.size()];
            for (int i = 0; i < v.length; i++)
                v[i] = Integer.parseInt((String) items.get(i));
            return v;
        }
        float[] v = new float[items.size()];
        for (int i = 0; i < v.length; i++)
            v[i] = Float.parseFloat((String) items.get(i));
        return v;
    }

    private static boolean single(Type type) {
        return type != float[].class && type != int[].class;
    }

    /** Moves on while the next token is a number of the same (unbracketed) value. */
    private boolean next() throws IOException {
        in.nextToken();
        if (in.ttype == StreamTokenizer.TT_WORD && (Character.isDigit(in.sval.charAt(0)) || in.sval.charAt(0) == '-' || in.sval.charAt(0) == '.'))
            return true;
        in.pushBack();
        return false;
    }
}
