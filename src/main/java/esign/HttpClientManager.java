/*
 * Hands out HTTP clients that share one multithreaded connection manager and one HttpState, and
 * downloads URLs to files with optional resume. The constructor, normally reached once through
 * getInstance, turns on system proxies and installs a DelegatingProxySelector as the JVM default.
 * It also starts a thread that checks every 30000 ms for idle connections. download creates a
 * client and a GET method. transferFile configures the proxy through the stored selector, sends
 * the request, decides from the status code whether and how to write the body, and releases the
 * connection on every path.
 */
package esign;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProxySelector;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.StatusLine;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.auth.CredentialsProvider;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.util.IdleConnectionTimeoutThread;

/**
 * This class is a factory for HttpClient instances
 *
 */
public final class HttpClientManager
{
    static Logger log = Logger.getLogger("com.belretra.webdav.HttpClientManager");

    private HttpConnectionManager connectionManager;

    private HttpState httpState;

    /**
     * switch System property java.net.useSystemProxies to
     * "true".
     **/
    public static void enableSystemProxies()
    {
        System.setProperty( "java.net.useSystemProxies", "true" );
    }

    public HttpClientManager()
    {
        HttpClientManager.enableSystemProxies();

        // Only one manager may install the delegating selector: a second construction in the same
        // JVM finds it already the default and throws instead of wrapping it again.
        if( ProxySelector.getDefault() instanceof DelegatingProxySelector )
        {
            throw new RuntimeException( "There already is a HttpClientManager instance which has seta DelegatingProxySelector as default" );
        }
        else
        {
            proxySelector = new DelegatingProxySelector( ProxySelector.getDefault() );
            ProxySelector.setDefault( proxySelector );
        }

        connectionManager = new MultiThreadedHttpConnectionManager();

        IdleConnectionTimeoutThread ict = new IdleConnectionTimeoutThread();
        ict.addConnectionManager( connectionManager );
        ict.setTimeoutInterval( 30000 );
        ict.start();

        // Shared by every client from createClient, so cookies and credentials gathered by one
        // request are seen by later ones.
        httpState = new HttpState();
    }

    public static HttpClientManager instance;

    public static HttpClientManager getInstance()
    {
        if( instance == null )
            instance = new HttpClientManager();
        return instance;
    }

    private HttpClient createClient()
    {
        return createClient( 5 * 1000, 8 * 1000 );
    }

    private HttpClient createClient( int connectionTimeout,
                                     int soTimeout )
    {
        HttpClient client = new HttpClient( connectionManager );

        // The connection timeout goes into the shared connection manager's parameters, so it
        // applies to every client built on that manager; the socket timeout is per client.
        client.getHttpConnectionManager().getParams().setConnectionTimeout( connectionTimeout );
        client.getParams().setSoTimeout( soTimeout );
        client.setState( httpState );

        return client;
    }

    public final boolean download( String urlStr,
                                   File downFile,
                                   boolean resume,
                                   String statusFormat,
                                   ProgressMonitor monitor,
                                   CredentialsProvider credentialsProvider,
                                   StatusLine[] optStatusLine )
            throws HttpException, IOException
    {
        HttpClient httpClient = getInstance().createClient();
        HttpMethodBase method = new GetMethod( urlStr );
        boolean okThusFar = transferFile( httpClient, method, downFile, resume, statusFormat, monitor, credentialsProvider );
        // optStatusLine is an optional out-parameter: when a non-empty array is passed, its first
        // slot receives the response status line.
        if( optStatusLine != null && optStatusLine.length > 0 )
        {
            optStatusLine[ 0 ] = method.getStatusLine();
        }
        return okThusFar;
    }

    private boolean transferFile( HttpClient httpClient,
                                  HttpMethodBase method,
                                  File downFile,
                                  boolean resume,
                                  String statusFormat,
                                  ProgressMonitor monitor,
                                  CredentialsProvider credentialsProvider )
            throws HttpException, IOException
    {
        long oldLength = 0;
        boolean okThusFar = false;

        // Resume applies only to a non-empty existing file. For example, 1000 bytes on disk sends
        // "Range: bytes=1000-"; otherwise oldLength stays 0.
        if( resume && ( oldLength = downFile.length() ) > 0 )
        {
            method.addRequestHeader( "Range", "bytes=" + oldLength + "-" );
        }

        BufferedOutputStream out = null;

        try
        {
            URI uri = method.getURI();
            String hostName = uri.getHost();

            String uriPath = uri.getPath();
            int slashPos = uriPath.lastIndexOf( '/' );
            if( slashPos != -1 )
            {
                uriPath = uriPath.substring( slashPos + 1 );
            }
            Object[] args = new Object[]{hostName, uriPath};
            String status = statusFormat != null ? MessageFormat.format( statusFormat, args ) : "";
            monitor.beginTask( status, -1 );

            proxySelector.configureProxy( httpClient, uri.toString() );

            if( credentialsProvider != null )
            {
                method.setDoAuthentication( true );
                httpClient.getParams().setParameter( CredentialsProvider.PROVIDER, credentialsProvider );
            }

            boolean isGetCommandOkay = false;
            int statusCode = httpClient.executeMethod( method );

            final long contentLength = method.getResponseContentLength();

            switch( statusCode )
            {
                // A 200 answer to a range request means the server sent the whole file. If its
                // length equals what is already on disk, the file is taken as complete. Otherwise
                // oldLength is zeroed so the file is overwritten from the start.
                case HttpStatus.SC_OK:
                    if( oldLength > 0 && contentLength == oldLength )
                    {
                        isGetCommandOkay = false;   // no need
                        okThusFar = true;
                        log.log( Level.INFO, "Assuming file has been downloaded completely from '" + method.getURI() + "' to '" + downFile + "'" );
                    }
                    else
                    {
                        isGetCommandOkay = true;
                        oldLength = 0;      // range has been ignored by server
                    }
                    break;
                case HttpStatus.SC_PARTIAL_CONTENT:
                    isGetCommandOkay = true;
                    break;
                // A 416 on a resume request means the range starts at or past the end, so the
                // existing file is treated as complete.
                case HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE:
                    isGetCommandOkay = false; // file has already finished downloading
                    okThusFar = true;
                    log.log( Level.INFO, "Assuming file has been downloaded completely from '" + method.getURI() + "' to '" + downFile + "' (Status: " + method.getStatusLine() + ")" );
                    break;
                default:
                    isGetCommandOkay = false;
                    log.log( Level.WARNING, "Method failed for '" + method.getURI() + "': to '" + method.getStatusLine() );
            }

            InputStream in = method.getResponseBodyAsStream();

            // Completed or failed requests abort instead of reading the body, so nothing is
            // written to the file.
            if( okThusFar || !isGetCommandOkay )
            {
                method.abort();
            }
            else
            {
                if( in != null )
                {
                    // Total work includes bytes already on disk. A 206 with 500 remaining bytes
                    // and 1000 on disk gives a total of 1500, starting at 1000. An unknown length
                    // (-1) keeps the task indeterminate.
                    monitor.beginTask( status, contentLength >= 0 ? (int)( contentLength + oldLength ) : -1 );
                    if( oldLength > 0 )
                    {
                        monitor.worked( (int)oldLength );
                    }

                    out = new BufferedOutputStream( new FileOutputStream( downFile, oldLength > 0 ) );
                    byte[] buffer = new byte[ 4 * 1765 ];   // 7060
                    int n;

                    while( ( n = in.read( buffer ) ) > 0 )
                    {
                        out.write( buffer, 0, n );

                        monitor.worked( n );

                        // Cancellation is checked only after a chunk is written, so the file holds
                        // every byte read so far and a later resume can continue from its length.
                        if( monitor.isCanceled() )
                        {
                            method.abort();
                            break;
                        }
                    }
                    // A cancelled transfer returns false even though the partial data stays on
                    // disk.
                    okThusFar = !monitor.isCanceled();
                }
            }
            monitor.done();
        }
        finally
        {
            if( method != null )
            {
                // Runs even when executeMethod or the read loop throws. A failure closing the file
                // is logged rather than thrown, so it does not replace the result or the original
                // exception.
                method.releaseConnection();
            }
            if( out != null )
            {
                try
                {
                    out.close();
                }
                catch( IOException ex )
                {
                    log.log( Level.SEVERE, "Error while closing '" + downFile + "'", ex );
                }
            }
        }
        return okThusFar;
    }

    public DelegatingProxySelector proxySelector;
}
