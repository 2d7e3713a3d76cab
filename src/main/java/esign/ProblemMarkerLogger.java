/*
 * Turns warnings, errors and messages, given as text or as throwables, into problem markers. Their
 * severity is 0 for info, 1 for warning and 2 for error, and they go out through the inherited
 * publish method. When asyncEnabled is set and the caller is off the Swing event dispatch thread,
 * publishing is deferred to that thread.
 */
package esign;

import com.belretra.util.IMarker;
import com.belretra.util.Log;
import com.belretra.util.Marker;

import javax.swing.SwingUtilities;

/**
 * Reports problems in an application as problem-markers.
 */
public class ProblemMarkerLogger extends MessageListModel implements AssortmentSource
{

 /**
  * Set to false to publish on the calling thread, whichever thread that is.
  */
 public boolean asyncEnabled = true;

 public ProblemMarkerLogger()
 {
  super();
 }

 @Override
 public final void showWarning( String message )
 {
  addMarker( 1, message );
 }

 @Override
 public final void reportWarning( final Throwable exception )
 {
  addMarker( 1, exception );
 }

 @Override
 public final void showError( String message )
 {
  addMarker( 2, message );
 }

 @Override
 public final void reportError( final Throwable exception )
 {
  addMarker( 2, exception );
 }

 @Override
 public final void showMessage( String message )
 {
  addMarker( 0, message );
 }

 @Override
 public final void reportInfo( Throwable exception )
 {
  addMarker( 0, exception );
 }

 private void addMarker( int severity, Object message )
 {
  // The message attribute holds either the text or the throwable object itself, unconverted.
  Marker m = new Marker( "com.belretra.util.problemmarker" );
  m.setIntAttribute( "severity", severity );
  m.setAttribute( "message", message );
  postMarker( m );
 }

 /**
  * Publishes the marker on the event dispatch thread when asynchronous posting is enabled.
  */
 private void postMarker( final IMarker marker )
 {
  if( !asyncEnabled || SwingUtilities.isEventDispatchThread() )
  {
   publish( marker );
  }
  else
  {
   try
   {
    // Queues the publish, so the marker appears after this method returns rather than within it.
    SwingUtilities.invokeLater( new Runnable()
    {
     @Override
     public void run()
     {
      publish( marker );
     }
    } );
   }
   catch( Exception e )
   {
    // A failure to queue is only logged, and the marker is not published.
    Log.d( e );
   }
  }
 }

}
