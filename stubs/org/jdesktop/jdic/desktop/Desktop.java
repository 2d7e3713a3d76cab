// Stands in for JDIC's org.jdesktop.jdic.desktop.Desktop (not served by any registry here): hands on to java.awt.Desktop.
// java.awt.Desktop can't attach files; the caller falls back to writing a mail file.
package org.jdesktop.jdic.desktop;

import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

public class Desktop {
    public static void browse(URL url) throws Exception {
        java.awt.Desktop.getDesktop().browse(url.toURI());
    }

    /**
     * Cc, bcc and attachments are dropped, unlike in JDIC.
     */
    public static void mail(Message message) throws Exception {
        StringBuffer to = new StringBuffer();
        for (Iterator i = message.getToAddrs(); i.hasNext();)
            to.append(to.length() > 0 ? "," : "").append(i.next());
        java.awt.Desktop.getDesktop().mail(new URI("mailto:" + to + "?subject=" + enc(message.getSubject())
                + "&body=" + enc(message.getBody())));
    }

    private static String enc(String s) throws Exception {
        return s == null ? "" : URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }
}
