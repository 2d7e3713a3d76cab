/*
 * Callback type stored in LicenseManager.revokeHandler; onRevoke receives a license string.
 */
package com.belretra.license;

public interface LicenseManager$RevokeHandler {
    public boolean onRevoke(String license);
  }
