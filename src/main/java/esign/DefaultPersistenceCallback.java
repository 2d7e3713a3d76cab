/*
 * Logs persistence failures reported through the ErrorHandler callbacks, each at SEVERE level
 * through one shared logger, with the exception attached. The read/save flag picks the message
 * wording for class-resolution and general failures.
 */
package esign;

import com.belretra.xml.DocumentVersionException;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class DefaultPersistenceCallback implements ErrorHandler
{
    private static Logger log = Logger.getLogger("com.belretra.parkettstudio.pattern.DefaultPersistenceCallback");

    @Override
    public final void onUnresolvedClass(File file, CannotResolveClassException ex, boolean isRead)
    {
        if (isRead) log.log(Level.SEVERE, "can't read " + file, ex);
        else log.log(Level.SEVERE, "can't save " + file, ex);
    }

    @Override
    public final void onVersionError(File file, DocumentVersionException ex, boolean isRead)
    {
        String msg = "unknown document version, ";
        // The above-max check wins if both hold, and when neither holds the message keeps only its
        // prefix; for example, version 3 above the maximum gives "unknown document version, 3 is
        // too new".
        if (ex.isAboveMax()) msg = msg + ex.version.version + " is too new";
        else if (ex.isBelowMin()) msg = msg + ex.version.version + " is too old";
        log.log(Level.SEVERE, msg, ex);
    }

    @Override
    public final void onFailure(File file, Exception ex, boolean isRead)
    {
        if (isRead) log.log(Level.SEVERE, "can't read " + file, ex);
        else log.log(Level.SEVERE, "can't save " + file, ex);
    }
}
