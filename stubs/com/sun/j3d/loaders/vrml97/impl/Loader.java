// Part of a small working replacement of Sun's Java 3D VRML97 loader (com.sun.j3d.loaders.vrml97, not served by any
// registry here), with the (obfuscated) member names the project calls.
package com.sun.j3d.loaders.vrml97.impl;

import java.net.URL;

/** Shared state of the nodes a loader creates: the URL relative names are resolved against. */
public class Loader {
    public URL base;
}
