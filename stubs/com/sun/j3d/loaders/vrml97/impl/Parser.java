// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

import com.sun.j3d.loaders.ParsingErrorException;
import java.util.ArrayList;
import java.util.HashMap;

/** Reads the VRML97 subset of nodes this package knows (no PROTO; ROUTEs are skipped). */
public class Parser {
    private final String s;
    private int pos;
    private final Loader loader;
    private final Scene scene = new Scene();
    private final HashMap defs = new HashMap();

    public Parser(Loader loader, String text) {
        this.loader = loader;
        s = text;
    }

    public Scene a() {
        while (peek() != null) {
            // Each ROUTE is read as the three tokens after it (source, TO, target) and dropped, so
            // no events pass between nodes here, whereas VRML97 routes them from field to field.
            if (accept("ROUTE")) {
                next();
                next();
                next();
            } else {
                BaseNode n = node();
                if (n != null)
                    scene.aF.add(n);
            }
        }
        return scene;
    }

    BaseNode node() {
        String t = next();
        if (t.equals("NULL"))
            return null;
        if (t.equals("USE")) {
            String name = next();
            BaseNode n = (BaseNode) defs.get(name);
            if (n == null)
                throw new ParsingErrorException("USE of undefined " + name);
            return n;
        }
        String def = null;
        if (t.equals("DEF")) {
            def = next();
            t = next();
        }
        Node n;
        try {
            n = (Node) Class.forName(Parser.class.getPackage().getName() + "." + t).getConstructor(Loader.class).newInstance(loader);
        } catch (Exception e) {
            throw new ParsingErrorException("Unknown node type " + t);
        }
        if (def != null) {
            n.Y = def;
            defs.put(def, n);
            if (!scene.l.containsKey(def))
                scene.l.put(def, n);
        }
        expect("{");
        while (!accept("}")) {
            String name = next();
            if (name.equals("ROUTE")) {
                next();
                next();
                next();
                continue;
            }
            Field f = n.b(name);
            if (f == null)
                throw new ParsingErrorException("Unknown field " + t + "." + name);
            f.parse(this);
        }
        n.a_7();
        if (n instanceof Viewpoint)
            scene.Q.add(n);
        else if (n instanceof NavigationInfo)
            scene.aG.add(n);
        return n;
    }

    boolean bool() {
        return next().equals("TRUE");
    }

    float number() {
        String t = next();
        try {
            return t.startsWith("0x") || t.startsWith("0X") ? Integer.parseInt(t.substring(2), 16) : Float.parseFloat(t);
        } catch (NumberFormatException e) {
            throw new ParsingErrorException("Number expected: " + t);
        }
    }

    void numbers(float[] v) {
        for (int i = 0; i < v.length; i++)
            v[i] = number();
    }

    /** @return the values of a multiple field: one value of the given width, or a list in brackets */
    float[] floats(int width) {
        if (!accept("[")) {
            float[] v = new float[width];
            numbers(v);
            return v;
        }
        ArrayList l = new ArrayList();
        while (!accept("]"))
            l.add(Float.valueOf(number()));
        float[] v = new float[l.size()];
        for (int i = 0; i < v.length; i++)
            v[i] = ((Float) l.get(i)).floatValue();
        return v;
    }

    String string() {
        String t = next();
        if (!t.startsWith("\""))
            throw new ParsingErrorException("String expected: " + t);
        return t.substring(1);
    }

    boolean accept(String token) {
        if (token.equals(peek())) {
            next();
            return true;
        }
        return false;
    }

    private void expect(String token) {
        String t = next();
        if (!token.equals(t))
            throw new ParsingErrorException(token + " expected, not " + t);
    }

    private String next() {
        String t = peek();
        if (t == null)
            throw new ParsingErrorException("Unexpected end of file");
        pos = end;
        return t;
    }

    private int end;

    /** @return the next token (strings start with a quote, which the value leaves out), or null at the end */
    private String peek() {
        int n = s.length();
        while (pos < n) {
            char c = s.charAt(pos);
            if (c == '#')
                while (pos < n && s.charAt(pos) != '\n' && s.charAt(pos) != '\r')
                    pos++;
            else if (Character.isWhitespace(c) || c == ',')
                pos++;
            else
                break;
        }
        if (pos >= n)
            return null;
        char c = s.charAt(pos);
        if ("{}[]".indexOf(c) >= 0) {
            end = pos + 1;
            return String.valueOf(c);
        }
        if (c == '"') {
            StringBuffer b = new StringBuffer("\"");
            int i = pos + 1;
            for (; i < n && s.charAt(i) != '"'; i++) {
                if (s.charAt(i) == '\\' && i + 1 < n)
                    i++;
                b.append(s.charAt(i));
            }
            end = i + 1;
            return b.toString();
        }
        int i = pos;
        while (i < n && !Character.isWhitespace(s.charAt(i)) && ",{}[]\"#".indexOf(s.charAt(i)) < 0)
            i++;
        end = i;
        return s.substring(pos, i);
    }
}
