/*
 * Connects a single WebdavResource to a WebDAV collection, creates collection paths, empties
 * folders and uploads single files or whole local directory trees, turning every failure into a
 * localized message shown through the handler's dav client. connect fills the shared httpURL and
 * resource fields, and disconnect or a failed connect clears them, so the other operations need a
 * successful connect first. An upload of a tree goes from uploadTree into uploadRecursive. For
 * each remote collection, uploadRecursive lists what already exists and puts local files that are
 * missing, newer or of another size, unless overwriteAll is set. It then creates missing
 * subfolders and recurses into them, stepping the progress monitor and stopping when it is
 * cancelled.
 */
package esign;

import com.belretra.assortment.dialog.InteractiveWebDAVHandler;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.webdav.lib.WebdavResource;

public final class WebDavClient {

    /**
     * URL that points to the current collection.
     **/
    private HttpURL httpURL;

    private PrintStream out = System.out;
    private int debugLevel = 0;
    private WebdavResource resource = null;
    public boolean overwriteAll;
    public InteractiveWebDAVHandler handler;

    /**
     * A null handler is rejected before any state is set. The constructor also changes JVM-wide
     * settings: the default protocol charset and the javax.net.ssl.trustStore property, which then
     * apply to every later SSL connection in the process, not only to this client.
     */
    public WebDavClient( InteractiveWebDAVHandler handler ) {

        File currentDirectory = new File( "." );
        overwriteAll = false;

        if ( handler == null ) {
            throw new NullPointerException( "IWebDAVHandler must be specified" );
        }

        this.handler = handler;

        try {
            // DefaultCharsetChanged is swallowed so that construction carries on with the new
            // charset.
            URI.setDefaultProtocolCharset( "ISO-8859-1" );
        } catch ( URI.DefaultCharsetChanged dcc ) {
            // ignored
        }

        // Use the truststore file in the working directory
        String trustStoreLocation = new File( "truststore" ).getAbsolutePath();

        System.setProperty( "javax.net.ssl.trustStore", trustStoreLocation );
    }

    /**
     * Returns 0 on success, the HTTP reason code for an HttpException, and -1 for any other
     * exception. Both fields are nulled on failure so later calls see the client as not connected.
     * A url without a trailing '/' only prints a note and is still used.
     */
    public final int connect( String url, String username, String password, String proxyHost, int proxyPort ) {
        int code = 0;

        try {
            if ( !url.endsWith( "/" ) ) {
                System.out.println( "Note: Collection path must end with '/'" );
            }
            httpURL = createURL( url );
            // Credentials go into the URL only for a non-empty user name, and the password may be
            // null.
            if ( username != null && username.length() > 0 ) {
                httpURL.setUserinfo( username, password );
            }
            // The first connect builds the resource with the proxy. Later connects close it and
            // re-point the same object at the new proxy and URL.
            if ( resource == null ) {
                resource = new WebdavResource( httpURL, proxyHost, proxyPort );
                resource.setDebug( debugLevel );
                // overwrite existing resources on PUT
                resource.setOverwrite( true );
            } else {
                resource.close();
                resource.setProxy( proxyHost, proxyPort );
                resource.setHttpURL( httpURL );
            }
        }
        catch ( HttpException he ) {
            code = he.getReasonCode();
            reportError( he );
            httpURL = null;
            resource = null;
        }
        // Catch all exceptions
        catch ( Exception e ) {
            code = -1;
            reportError( e );
            resource = null;
            httpURL = null;
        }
        return code;
    }

    /**
     * The fields are nulled in finally, so the client counts as disconnected even when close fails
     * with an IOException.
     */
    public final void disconnect() {
        try {
            resource.close();
        } catch ( IOException ioe ) {
            // ignored
        } finally {
            httpURL = null;
            resource = null;
        }
    }

    /**
     * Builds a reason from the code when the server gives none, e.g. 405 becomes "405 Method Not
     * Allowed".
     */
    private static String statusText( int code ) {
        String text = HttpStatus.getStatusText( code );
        return code + " " + text;
    }

    /**
     * Maps an exception to a message key. For an HttpException, 405 gives not_webdav_enabled, 401
     * gives unauthorized and any other code gives general_http_exception. Other IOExceptions give
     * general_io_exception, and anything else gives fatal_exception plus a stack trace to out.
     * HttpException is tested first because it is a subclass of IOException.
     */
    private void reportError( Exception e )

    {
        if ( e instanceof HttpException ) {
            HttpException he = (HttpException) e;

            if ( he.getReasonCode() == HttpStatus.SC_METHOD_NOT_ALLOWED ) {
                String reason = he.getReason();

                if ( reason == null ) {
                    reason = statusText( he.getReasonCode() );
                }
                String s = handler.getMessageResources().getMessage( "WebDAV.error.not_webdav_enabled", reason );
                handler.getDavClient().showError( s );
            } else if ( he.getReasonCode() == HttpStatus.SC_UNAUTHORIZED ) {
                String reason = he.getReason();

                if ( reason == null ) {
                    reason = statusText( he.getReasonCode() );
                }

                String s = handler.getMessageResources().getMessage( "WebDAV.error.unauthorized", reason );
                handler.getDavClient().showError( s );
            } else {
                String reason = he.getReason();

                if ( reason == null ) {
                    reason = statusText( he.getReasonCode() );
                }

                String s = handler.getMessageResources().getMessage( "WebDAV.error.general_http_exception", reason );
                handler.getDavClient().showError( s );
            }
        } else {
            // ioexceptions
            if ( e instanceof IOException ) {
                String cause = e.getMessage();
                String sb = handler.getMessageResources().getMessage( "WebDAV.error.general_io_exception", cause );
                handler.getDavClient().showError( sb );
            } else {
                // unexpected exceptions
                String cause = e.getMessage();
                String sb = handler.getMessageResources().getMessage( "WebDAV.error.fatal_exception", cause );
                handler.getDavClient().showError( sb );
                e.printStackTrace( out );
            }
        }
    }

    private static HttpURL createURL( String url ) throws URIException {
        if ( url.startsWith( "https" ) ) {
            return new HttpsURL( url.toCharArray() );
        }
        return new HttpURL( url.toCharArray() );
    }

    /**
     * If filePath is an absolute Webdav server path, it is returned.
     * Otherwise, it is merged with the current resource path and returned.
     * A null filePath yields the current resource path.
     **/
    private String resolvePath( String filePath ) throws IOException {
        if ( resource == null ) {
            throw new IOException( "Not connected yet." );
        }

        if ( filePath == null ) {
            filePath = resource.getPath();
        }

        // The resource path is prepended with no separator, so /dav/ and docs/a.txt give
        // /dav/docs/a.txt.
        if ( !filePath.startsWith( "/" ) ) {
            filePath = resource.getPath() + filePath;
        }

        return filePath;
    }

    /**
     * Creates every level of filePath in turn, from the shortest prefix up. For example, "a/b/c"
     * with base /dav/ makes /dav/a/, then /dav/a/b/, then /dav/a/b/c. An absolute "/x/y/" starts
     * after its leading slash and makes /x/ and then /x/y/. The first thrown error ends the walk
     * and is reported against the whole filePath.
     */
    public final void makeCollections( String filePath )

    {
        try {
            String basePath = resource.getPath();
            int n;
            int lastPos = 0;
            boolean relative = true;

            if ( filePath.startsWith( "/" ) ) {
                lastPos = 1;
                relative = false;
            }

            // lastPos moves one past each '/', or to the end of the string. The loop stops once a
            // prefix covering the whole string has been sent.
            while ( true ) {
                if ( ( n = filePath.indexOf( '/', lastPos ) ) == -1 ) {
                    // we point at end of string
                    lastPos = filePath.length();
                } else {
                    // points one char further from '/'
                    lastPos = n + 1;
                }

                String testPath = filePath.substring( 0, lastPos );

                if ( relative ) {
                    testPath = basePath + testPath;
                }

                makeCollection( testPath );

                // above call may throw HttpException
                if ( lastPos >= filePath.length() ) {
                    break;
                }
            }
        } catch ( HttpException he ) {
            String reason = he.getReason();

            if ( reason == null ) {
                reason = statusText( he.getReasonCode() );
            }

            String s = handler.getMessageResources().getMessage( "WebDAV.error.mkcol", filePath, reason );
            handler.getDavClient().showError( s );
        } catch ( IOException ioe ) {
            String reason = ioe.getMessage();

            String s = handler.getMessageResources().getMessage( "WebDAV.error.mkcol", filePath, reason );
            handler.getDavClient().showError( s );
        }
    }

    /**
     * MKCOL is always sent with a trailing slash. A WebDAV server answers 405 when the collection
     * already exists, so that status counts as success. Any other refusal is shown but not thrown,
     * so makeCollections still goes on to deeper levels.
     */
    private void makeCollection( String filePath ) throws HttpException, IOException {
        String cp = resolvePath( filePath );

        if ( !cp.endsWith( "/" ) ) {
            cp = cp + "/";
        }

        boolean result = resource.mkcolMethod( cp );

        if ( !result ) {
            // skip error code 405 (Method Not Allowed)
            if ( resource.getStatusCode() == HttpStatus.SC_METHOD_NOT_ALLOWED ) {
                return;
            }

            String reason = resource.getStatusMessage();

            if ( reason == null ) {
                reason = statusText( resource.getStatusCode() );
            }

            String s = handler.getMessageResources().getMessage( "WebDAV.error.mkcol", cp, reason );
            handler.getDavClient().showError( s );
        }
    }

    /**
     * Empties a remote collection: deletes it with its contents and creates it again.
     */
    public final void clearFolder( String folder )
            throws HttpException, IOException
    {
        // The result of the delete is not checked. Re-creation goes through makeCollections, which
        // reports its own errors.
        resource.deleteMethod( resolvePath( folder ) );
        makeCollections( folder );
    }

    public final void uploadTree( File fileOrDir, String toDir )
            throws HttpException, IOException
    {
        // uploadRecursive re-points the resource at each remote folder, so the original path is
        // saved here and put back afterwards.
        String saveCurrentDir = resource.getPath();

        String cp = resolvePath( toDir );

        if ( !cp.endsWith( "/" ) ) {
            cp = cp + "/";
        }

        if ( fileOrDir.exists() ) {
            uploadRecursive( fileOrDir, cp );
        }

        // restore saved dir
        resource.setPath( saveCurrentDir );
    }

    private void uploadRecursive( File currentDir, String remoteDir ) throws HttpException, IOException {
        try {
            // Points the resource's URL at remoteDir so the listing below reads that collection. A
            // failure is only shown, and the listing still runs.
            resource.getHttpURL().setPath( remoteDir );
        } catch ( HttpException he ) {
            String reason = he.getReason();

            if ( reason == null ) {
                reason = statusText( he.getReasonCode() );
            }

            String s = handler.getMessageResources().getMessage( "WebDAV.error.set_path", remoteDir, reason );
            handler.getDavClient().showError( s );
        } catch ( IOException ioe ) {
            String reason = ioe.getMessage();

            String s = handler.getMessageResources().getMessage( "WebDAV.error.set_path", remoteDir, reason );
            handler.getDavClient().showError( s );
        }

        // get all resource properties of the remote dir
        WebdavResource[] remoteResources = resource.listWebdavResources();
        Map resourceDescriptions = new HashMap();

        // map the remote resources with the resource name
        for ( int i = remoteResources.length - 1; i >= 0; i-- ) {
            // Remote entries are keyed by display name. The loop runs backwards, so if two entries
            // share a name, the earlier one in the listing wins.
            resourceDescriptions.put( remoteResources[ i ].getDisplayName(), remoteResources[ i ] );
        }

        ProgressMonitor proMon = handler.getDialogWrapper();
        boolean doUpload;

        List subfolders = new ArrayList();
        // Upload files and collect subfolders
        File[] files = currentDir.listFiles();
        // listFiles gives null when currentDir is not a readable directory. That case is treated
        // as an empty folder.
        if ( files == null ) {
            files = new File[ 0 ];
        }
        for ( int i = 0; i < files.length; i++ ) {
            if ( files[ i ].isDirectory() ) {
                subfolders.add( files[ i ] );
            } else {
                File localFile = files[ i ];
                doUpload = false;

                // HTTP PUT the file if overwriteAll is turned on
                if ( overwriteAll ) {
                    doUpload = true;
                }
                // Otherwise upload only if the remote file is missing, older or of a different size
                else {
                    // Without overwriteAll, a file is put if it has no remote entry, if its local
                    // time is later than the remote last-modified time, or if its length differs.
                    // For example, local 2048 bytes against remote 1024 bytes is uploaded even
                    // with equal times.
                    WebdavResource resourceDescription = (WebdavResource) resourceDescriptions.get( localFile.getName() );
                    // remote doesnt exist yet
                    if ( resourceDescription == null ) {
                        doUpload = true;
                    } else if ( localFile.lastModified() > resourceDescription.getGetLastModified() ) {
                        System.out.println( localFile + ": Modified date is older " );
                        doUpload = true;
                    } else if ( localFile.length() != resourceDescription.getGetContentLength() ) {
                        doUpload = true;
                    }

                }

                if ( doUpload ) {
                    // remoteDir always ends with '/', because uploadTree and the subfolder loop
                    // both ensure it, so a plain concatenation forms the remote name.
                    String newRemoteFile = remoteDir + localFile.getName();
                    boolean resp = resource.putMethod( newRemoteFile, localFile );
                    if ( !resp ) {
                        String reason = resource.getStatusMessage();
                        if ( reason == null ) {
                            reason = statusText( resource.getStatusCode() );
                        }

                        String s = handler.getMessageResources().getMessage( "WebDAV.error.put", localFile, reason );
                        handler.getDavClient().showError( s );
                    }
                }
                // The monitor advances once for every local file, uploaded or skipped. Cancelling
                // returns at once, leaving the remaining files and all subfolders of this level
                // unvisited.
                proMon.increment( 1 );
                if ( proMon.isCanceled() ) {
                    return;
                }
            }
        }

        // Create missing subfolders and upload into them
        for ( int i = 0; i < subfolders.size(); i++ ) {
            File folder = (File) subfolders.get( i );
            String name = remoteDir + folder.getName() + "/";
            WebdavResource resourceDescription = (WebdavResource) resourceDescriptions.get( folder.getName() );
            // Any existing remote entry with the folder's name skips MKCOL. A failed MKCOL is
            // shown, but the recursion into the folder still runs.
            if ( resourceDescription == null ) {
                // make the directories
                boolean resp = resource.mkcolMethod( name );
                if ( !resp ) {
                    String reason = resource.getStatusMessage();
                    if ( reason == null ) {
                        reason = statusText( resource.getStatusCode() );
                    }

                    String s = handler.getMessageResources().getMessage( "WebDAV.error.mkcol", name, reason );
                    handler.getDavClient().showError( s );
                }
            }
            // then expand the directory
            uploadRecursive( folder, name );
            // Stop processing
            if ( proMon.isCanceled() ) {
                // A cancelled inner call only returns from its own level, so this check passes the
                // stop up to the callers.
                return;
            }
        }
    }

    /**
     * @return true if the file was uploaded, otherwise false.
     */
    public final boolean uploadFile( File fileOrDir, String toFile )
    {
        // Returns the put result, and false when the file does not exist or when any exception,
        // including "Not connected yet.", is reported through reportError.
        String cp;
        boolean result = false;

        try {
            if ( fileOrDir.exists() ) {
                cp = resolvePath( toFile );
                result = resource.putMethod( cp, fileOrDir );

                if ( !result ) {
                    String reason = resource.getStatusMessage();

                    if ( reason == null ) {
                        reason = statusText( resource.getStatusCode() );
                    }

                    String s = handler.getMessageResources().getMessage( "WebDAV.error.put", fileOrDir, reason );
                    handler.getDavClient().showError( s );
                }
            }
            // The progress step happens for missing files too, but is skipped when an exception is
            // thrown before it.
            handler.getDialogWrapper().increment( 1 );
        } catch ( Exception e ) {
            reportError( e );
        }

        return result;
    }

}
