package esign;

import com.belretra.license.MaschineVerifier;
import com.belretra.util.ApplicationConfig;

/**
 * Licence state for {@link MaintenanceRunner#activateLicense(String)}. No activation number scheme
 * is known: a licence comes only through the licence dialog (license.exw), so no number activates,
 * and the status is that of the machine licence (see LicenseManager.checkLicense for the values).
 */
public final class LicenseChecker
    {
    public final boolean activate(ApplicationConfig config, int activationNumber)
        {
        return false;
        }

    public final int getActivationStatus(ApplicationConfig config)
        {
        return new MaschineVerifier().checkLicense(false);
        }
    }
