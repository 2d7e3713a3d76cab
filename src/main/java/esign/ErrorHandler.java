package esign;

import com.belretra.xml.DocumentVersionException;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;

import java.io.File;

/*
 *    ErrorHandler
 *      - callback interface for reporting document file errors to a caller
 *->
 */

public interface ErrorHandler
{
    /*
     *  onUnresolvedClass
     *
     *      Reports (and enables the caller to handle) unresolved class errors
     *
     *  Arguments:
     *
     *      whichFile - the file with the problem
     *      cnrce - the resolution error
     *      isDocVersion2ErrorIfConfused - flag supplied by the loader
     *<-
     */

    public abstract void onUnresolvedClass(File whichFile,
        CannotResolveClassException cnrce, boolean isDocVersion2ErrorIfConfused);

    /*
     *  onVersionError
     *
     *      Reports (and enables the caller to handle) wrong file version
     *
     *  Arguments:
     *
     *      whichFile - the file with the problem
     *      dve - the version error
     *      isDocVersion2ErrorIfConfused - flag supplied by the loader
     *<-
     */

    public abstract void onVersionError(File whichFile,
        DocumentVersionException dve, boolean isDocVersion2ErrorIfConfused);

    /*
     *  onFailure
     *
     *      Reports general load failures.
     *
     *  Arguments:
     *
     *      whichFile - the file with the problem
     *      salient - the exception that caused the failure
     *      isDocVersion2ErrorIfConfused - flag supplied by the loader
     *<-
     */

    public abstract void onFailure(File whichFile, Exception salient,
        boolean isDocVersion2ErrorIfConfused);
}
