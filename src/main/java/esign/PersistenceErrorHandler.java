/*
 * Reports persistence problems to the user and to the log. Each of the three callbacks uses
 * isReadException to choose between read and save wording, shows a dialog through ErrorDialogs and
 * logs the error at SEVERE level with the file in the message. The exception is passed to both the
 * dialog and the log, so its stack trace is recorded.
 */
package esign;

import com.belretra.xml.DocumentVersionException;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class PersistenceErrorHandler implements ErrorHandler {
    /**
     * Static, so every handler instance writes to the same named logger.
     */
    private static Logger log = Logger.getLogger("com.belretra.parkettstudio.xml.PatternManagerPersistenceCallback");

    @Override
    public final void onUnresolvedClass(File file, CannotResolveClassException error, boolean isReadException) {
        // True selects the load dialog and "can't read"; false selects the save dialog and "can't
        // save".
        if(isReadException) {
            ErrorDialogs.showLoadError(file,error);
            log.log(Level.SEVERE,"can't read "+file,error);
        }else {
            ErrorDialogs.showSaveError(file,error);
            log.log(Level.SEVERE,"can't save "+file,error);
        }
    }


    @Override
    public final void onVersionError(File file, DocumentVersionException error, boolean isReadException) {
        // Both branches show the same version dialog; only the log text depends on the flag.
        if(isReadException) {
            ErrorDialogs.showVersionError(file,error);
            log.log(Level.SEVERE,"can't read "+file,error);
        }else {
            ErrorDialogs.showVersionError(file,error);
            log.log(Level.SEVERE,"can't save "+file,error);
        }
    }


    @Override
    public final void onFailure(File file, Exception error, boolean isReadException) {
        // The flag changes only the log text here; both branches call showLoadError.
        if(isReadException) {
            ErrorDialogs.showLoadError(file,error);
            log.log(Level.SEVERE,"can't read "+file,error);
        }else {
            ErrorDialogs.showLoadError(file,error);
            log.log(Level.SEVERE,"can't save "+file,error);
        }
    }

}
