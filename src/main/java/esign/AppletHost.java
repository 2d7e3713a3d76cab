/*
 * Acts as both stub and context for applets registered by name, so each applet gets its
 * parameters, base URLs and shared streams from this one object. Parameters, applets and streams
 * sit in three maps, filled by registerApplet, setParameter and setStream; lookups of unknown
 * names return null. Document and code base both resolve to the working directory, and resize,
 * document and status requests are ignored.
 */
package esign;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Runs applets inside the application: their stub and context, with the parameters set here.
 */
public final class AppletHost implements AppletStub, AppletContext {

    private final HashMap parameters = new HashMap();
    private final HashMap applets = new HashMap();
    private final HashMap streams = new HashMap();

    public final void registerApplet(String name, Applet applet) {
        applets.put(name, applet);
        // setStub makes this host answer the applet's getParameter and getAppletContext calls;
        // registering again under the same name replaces the earlier applet in the map.
        applet.setStub(this);
    }

    public final void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    @Override
    public final String getParameter(String name) {
        return (String) parameters.get(name);
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final URL getDocumentBase() {
        try {
            // The user.dir system property becomes a file URL; if a MalformedURLException occurs,
            // null is returned.
            return new File(System.getProperty("user.dir")).toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    @Override
    public final URL getCodeBase() {
        return getDocumentBase();
    }

    @Override
    public final AppletContext getAppletContext() {
        return this;
    }

    @Override
    public final void appletResize(int width, int height) {
    }

    @Override
    public final AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    @Override
    public final Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    @Override
    public final Applet getApplet(String name) {
        return (Applet) applets.get(name);
    }

    @Override
    public final Enumeration getApplets() {
        return Collections.enumeration(applets.values());
    }

    @Override
    public final void showDocument(URL url) {
    }

    @Override
    public final void showDocument(URL url, String target) {
    }

    @Override
    public final void showStatus(String status) {
    }

    @Override
    public final void setStream(String key, InputStream stream) {
        streams.put(key, stream);
    }

    @Override
    public final InputStream getStream(String key) {
        return (InputStream) streams.get(key);
    }

    @Override
    public final Iterator getStreamKeys() {
        // The iterator runs over the HashMap's key set view, so calling setStream during iteration
        // makes it throw ConcurrentModificationException.
        return streams.keySet().iterator();
    }
}
