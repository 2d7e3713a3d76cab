package com.belretra.license;

/**
 * A verifier that the <code>LicenseManager</code> creates by name (setting <code>LicenseVerifier</code>)
 * and asks whether the application is licensed.
 */
public interface LicenseVerifier
{
    /**
     * @param showDialogs whether the verifier may ask the user
     * @return <code>1</code> if licensed, <code>0</code> if not, <code>2</code> if revoked, <code>3</code> if expired
     */
    int checkLicense(boolean showDialogs);

    /**
     * @return the value of the option <code>name</code>, or <code>null</code> if this verifier has none
     */
    String getOption(String name);

    /**
     * @return the part of the <code>LicenseDialog</code> in which this verifier requests a licence
     */
    RequestPanel createRequestPanel();
}
