/*
 * Collects info, warning and error messages as markers that hold an int "severity" (0, 1 or 2) and
 * a "message" that is a String or a Throwable. Every AssortmentSource callback and every add
 * method funnels into the private addMessage, so entries are kept in insertion order. The entries
 * are read back in three ways: filtered by severity and type, replayed to another AssortmentSource
 * by dispatchTo, or rendered as tab-separated text by format. All state is the public messages
 * list.
 */
package esign;

import com.belretra.util.Marker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Logs information and dispatches it to an {@link AssortmentSource}.
 * Messages are kept as markers with a severity and a message attribute.
 */
public final class MessageLog implements AssortmentSource {
  /**
   * The loops below cast every entry to Marker, so anything else added directly to this list
   * causes a ClassCastException.
   */
  public List messages = new ArrayList();

  // --------------------------------------------------------------------------
  public MessageLog() {}

  /**
   * Keeps the caller's list itself, so new messages appear in it and clear() empties it too.
   */
  public MessageLog(List markers) {
    messages = markers;
  }

  // --------------------------------------------------------------------------
  // Severity: 0 info, 1 warning, 2 error.

  private void addMessage(int severity, Object message) {
    Marker marker = new Marker("com.belretra.util.problemmarker");
    marker.setIntAttribute("severity", severity);
    marker.setAttribute("message", message);
    messages.add(marker);
  }

  @Override
  public final void reportInfo(Throwable info) { addMessage(0, info); }

  @Override
  public final void showMessage(String message) { addMessage(0, message); }

  @Override
  public final void reportError(Throwable error) { addMessage(2, error); }

  @Override
  public final void showError(String error) { addMessage(2, error); }

  @Override
  public final void showWarning(String warning) { addMessage(1, warning); }

  @Override
  public final void reportWarning(Throwable warning) { addMessage(1, warning); }

  /**
   * The call resolves to the private (int, Object) overload, not recursively to itself.
   */
  public final void addMessage(String message) { addMessage(0, message); }

  public final void addWarning(String warning) { addMessage(1, warning); }

  public final void addError(String error) { addMessage(2, error); }

  // --------------------------------------------------------------------------
  private List filterMessages(int severity, boolean exceptionFilter) {
    ArrayList errorMessages = new ArrayList();
    for(Iterator markers = messages.iterator(); markers.hasNext(); ) {
      Marker marker = (Marker)markers.next();
      Object message = marker.getAttribute("message");
      // A missing severity defaults to 0 (info). Example: filterMessages(2, false) keeps error
      // strings but drops error Throwables.
      if(marker.getIntAttribute("severity", 0) == severity
        && (message instanceof Throwable) == exceptionFilter) {
        
        // The result holds the message objects rather than the markers, in a new list that is
        // separate from the log.
        errorMessages.add(message);
      }
    }
    return errorMessages;
  }

  /**
   * Returns all error messages that are not exceptions.
   * 
   * @return All error messages
   */
  public final List getErrorMessages() {
    return filterMessages(2, false);
  }

  // --------------------------------------------------------------------------
  /**
   * Returns the number of buffered messages
   * since the last clear().
   */
  public final int size() {
    return messages.size();
  }

  /**
   * Removes all logs in the buffer.
   */
  public final void clear() {
    messages.clear();
  }

  /**
   * Send all log entries to the {@code target}.
   */
  public final void dispatchTo(AssortmentSource target) {
    for(Iterator i = messages.iterator(); i.hasNext(); ) {
      Marker marker = (Marker)i.next();
      int severity = marker.getIntAttribute("severity", 0);
      Object message = marker.getAttribute("message");
      // Markers are replayed in insertion order. A severity outside 0 to 2 matches no case and is
      // skipped silently.
      switch(severity) {
        case 0: {
          if(message instanceof Throwable) {
            target.reportInfo((Throwable) message);
          }
          else {
            // Any message that is not a Throwable is cast to String, so other types fail here.
            target.showMessage((String) message);
          }
          break;
        }
        case 2: {
          if(message instanceof Throwable) {
            target.reportError((Throwable) message);
          }
          else {
            target.showError((String) message);
          }
          break;
        }
        case 1: {
          if(message instanceof Throwable) {
            target.reportWarning((Throwable) message);
          }
          else {
            target.showWarning((String) message);
          }
          break;
        }
      }
    }
  }

  /**
   * Formats the output into human readable form.
   */
  public final StringBuffer format() {
    StringBuffer buffer = new StringBuffer();
    for(Iterator markers = messages.iterator(); markers.hasNext(); ) {
      Marker marker = (Marker)markers.next();
      int severity = marker.getIntAttribute("severity", 0);
      // An unknown severity gets no prefix, but its message is still appended.
      switch(severity) {
        case 0: {
          buffer.append("Info\t"); break;
        }
        case 1: {
          buffer.append("Warning\t");  break;
        }
        case 2: {
          buffer.append("Error\t"); break;
        }
      }
      // append(Object) uses String.valueOf, so a Throwable prints its toString() and null prints
      // "null". Example line: "Warning\tDisk low\n".
      buffer.append(marker.getAttribute("message"));
      buffer.append('\n');
    }
    return buffer;
  }
}
