/*
 * Wraps another ProxySelector so that an HttpClient can be given an HTTP proxy directly, while
 * lookups through this selector are then told to connect without one. configureProxy asks the
 * wrapped selector about the target URL, copies the first HTTP-type proxy's host and port into the
 * client's host configuration and records it in proxy. select reads that one field for every URI.
 */
package esign;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.httpclient.HttpClient;

public final class DelegatingProxySelector extends ProxySelector {

    public ProxySelector delegate;

    public Proxy proxy = null;

    public DelegatingProxySelector(ProxySelector delegate) {
        this.delegate = delegate;
    }

    public List select(URI uri) {
        List sel = delegate.select(uri);
        if (proxy != null) {
            // the proxy is already configured on the HttpClient itself
            sel = new ArrayList(1);
            sel.add(Proxy.NO_PROXY);
        }
        return sel;
    }

    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        delegate.connectFailed(uri, sa, ioe);
    }

    public void configureProxy(HttpClient httpClient, String urlString) {

        try {
            List sel = delegate.select(new URI(urlString));
            // The reset comes only after the URI parses, so a malformed URL leaves the previously
            // recorded proxy in place. If no HTTP entry is found, proxy stays null and select
            // passes the wrapped selector's list through.
            proxy = null;
            for (Iterator it = sel.iterator(); it.hasNext(); ) {
                Proxy p = (Proxy) it.next();
                if (p.type() == Proxy.Type.HTTP) {
                    InetSocketAddress addr = (InetSocketAddress) p.address();
                    String pHost = addr.getHostName();
                    int pPort = addr.getPort();

                    httpClient.getHostConfiguration().setProxy(pHost, pPort);
                    HttpClientManager.log.info("setting proxy to " + pHost + ":" + pPort);
                    proxy = p;
                    break;
                }
            }
        } catch (Exception ex) {
            HttpClientManager.log.log(Level.SEVERE, "cannot get list of proxies", ex);
        }
    }
}
