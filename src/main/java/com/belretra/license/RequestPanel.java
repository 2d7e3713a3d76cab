package com.belretra.license;

import java.awt.Component;

/**
 * The part of the <code>LicenseDialog</code> that belongs to one <code>LicenseVerifier</code>.
 */
public interface RequestPanel
{
    void setDialog(LicenseDialog dialog);

    Component getComponent();

    /**
     * Called when the user confirms the dialog.
     */
    void accept();
}
