// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97;

import com.sun.j3d.loaders.ParsingErrorException;
import com.sun.j3d.loaders.Scene;
import com.sun.j3d.loaders.vrml97.impl.Loader;
import com.sun.j3d.loaders.vrml97.impl.Parser;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Reads VRML97 files into live Java 3D nodes. */
public class VrmlLoader {
    /** state shared by the nodes of this loader */
    public Loader a = new Loader();

    public VrmlLoader(boolean flag) {
    }

    public Scene load(URL url) throws FileNotFoundException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            InputStream in = url.openStream();
            in.transferTo(b);
            in.close();
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new ParsingErrorException(e.toString());
        }
        a.base = url;
        return new VrmlScene(new Parser(a, new String(b.toByteArray(), java.nio.charset.StandardCharsets.UTF_8)).a());
    }

    /** Begins a load of nodes only (kept for the callers; nothing to do here). */
    public void hH() {
    }

    /** Ends a load of nodes only. */
    public void hI() {
    }
}
