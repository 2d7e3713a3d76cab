/*
 * Builds one shared instance at class load that turns the "LicenseVerifier" configuration property
 * into groups of verifier objects created by reflection, and then decides through checkLicense
 * whether the application is licensed. Within a group any passing verifier is enough, while every
 * group must pass. verifyWithFrame runs the interactive form of the check and sets, for its
 * duration, the frame that error dialogs use as parent. The demo flag and other settings are
 * shared through ApplicationConfig properties. Fatal conditions end in closeApplication, which
 * logs and exits the JVM when exitOnClose is set.
 */
package com.belretra.license;

import com.belretra.util.ApplicationConfig;
import com.belretra.util.ApplicationConfigBuilder;
import com.belretra.util.Log;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Creates and manages the configured <code>LicenseVerifiers</code>.
 */
 public class LicenseManager {

  /**
   * Holds one inner Vector per '&'-separated group, and each inner vector holds the verifiers
   * named by its '|'-separated tokens, in configuration order.
   */
  private Vector verifierGroups = new Vector();

  public LicenseManager$RevokeHandler revokeHandler = null;

  /**
   * showError falls back to this frame when it is given no parent.
   */
  public Frame parentFrame;
  /**
   * Set by verifyWithFrame; when non-null, closeApplication passes it to
   * ApplicationConfigBuilder.rotateSlots before closing.
   */
  private String message;
  private static LicenseManager instance;
  private Vector listeners;

  /**
   * When false, closeApplication only logs and returns, so callers keep running after a fatal
   * license condition.
   */
  public static boolean exitOnClose = true;

  static {
    init();
  }

  /**
   * Parses the verifier specification, e.g. "TimeVerifier|MaschineVerifier&KeyVerifier" gives the
   * groups [TimeVerifier, MaschineVerifier] and [KeyVerifier]; a missing property means the single
   * group [MaschineVerifier].
   */
  private LicenseManager() {
    setDemo(false);

    ApplicationConfig.setProperty("TimeVerifier.licensed", "false");

    File dir = new File(".");
    if (!dir.canWrite()) {
      // The instance is not yet assigned here, so the dialog has no parent; with exitOnClose
      // false, construction continues after closeApplication.
      showError(null, "<html>" + "You are not allowed to write to this Directory:<BR>" + dir.getAbsolutePath());
      closeApplication();
    }

    String licenseVerifierText = ApplicationConfig.getProperty("LicenseVerifier");
    if (licenseVerifierText == null) {
      licenseVerifierText = "MaschineVerifier";
    }
    licenseVerifierText = licenseVerifierText.trim();
    // Matched in any case; it leaves verifierGroups empty, which checkLicense treats as licensed.
    if (licenseVerifierText.equalsIgnoreCase("NOVERIFICATION")) {
      return;
    }

    // Empty tokens are skipped, so no group is empty; only the whole text is trimmed, so spaces
    // inside it stay part of the class names.
    StringTokenizer st0 = new StringTokenizer(licenseVerifierText, "&");
    while (st0.hasMoreTokens()) {
      Vector verifierGroup = new Vector();
      verifierGroups.addElement(verifierGroup);
      StringTokenizer st1 = new StringTokenizer(st0.nextToken(), "|");
      while (st1.hasMoreTokens()) {
        // On failure createVerifier returns null, which is stored as is.
        LicenseVerifier verifier = createVerifier(st1.nextToken());
        verifierGroup.addElement(verifier);
      }
    }

    printVerifiers();
  }

  public static LicenseManager getInstance() {
    return instance;
  }

  /**
   * A name without a dot is resolved in this package, so "KeyVerifier" loads
   * com.belretra.license.KeyVerifier; any exception while loading, instantiating or casting is
   * logged and closes the application.
   */
  private LicenseVerifier createVerifier(String name) {
    LicenseVerifier verifier = null;
    try {
      if (name.indexOf(".") < 0) {
        name = "com.belretra.license." + name;
      }
      Class verifierClass = Class.forName(name);
      verifier = (LicenseVerifier) verifierClass.newInstance();

    } catch (Exception e) {
      Log.d(e);
      closeApplication();
    }
    return verifier;
  }

  public final void closeApplication() {
    if (message != null) {
      new ApplicationConfigBuilder();
      ApplicationConfigBuilder.rotateSlots(ApplicationConfig.instance,null,message);
    }

    LicenseEvent event = new LicenseEvent(this);
    for (int i = 0; listeners != null && i < listeners.size(); i++) {
      listeners.elementAt(i);
    }

    Log.error("Application closed by LicenseManager");
    if (exitOnClose) System.exit(0);
  }

  public static String getProductTitle(ApplicationConfig cfg) {

    String title = null;
    String productID;
    // For installed ID 7 the key "Product7.title" is tried first; without a title there,
    // "Application.title" is used with " (7)" appended, while a missing or empty ID gives the
    // plain application title, or null if none exists.
    if ((productID = cfg.getPropertyM("License.installedProductID")) != null && productID.length() > 0) {
      title = cfg.getLocalizedStringM("Product" + productID + ".title",true);
    }
    if (title == null) {
      if ((title = cfg.getLocalizedStringM("Application.title")) != null && productID != null && productID.length() > 0) {
        title += " (" + productID + ")";
      }
    }
    return title;
  }


  /**
   * Creates the shared <code>LicenseManager</code> instance.
   */
  public static void init() {
    instance = new LicenseManager();
  }

  /**
   * Runs the interactive check, where a failure opens the license dialog instead of an error
   * message; message stays set afterwards, so later calls to closeApplication still use it.
   */
  public static void verifyWithFrame(Frame frame, String message) {
    instance.parentFrame = frame;
    instance.message = message;
    instance.checkLicense(true);
    instance.parentFrame = null;
  }

  /**
   * Returns an option for the given <code>name</code> if available.
   * Tries to find an option of the <code>LicenseVerifiers</code>.
   * Returns the first option found or <code>null</code> if there is no option.
   *
   * @param name the name of the desired option
   * @see LicenseVerifier#getOption
   */
  public static String getOption(String name) {
    String value = null;
    for (int i = 0; i < instance.verifierGroups.size(); i++) {
      Vector verifierGroup = (Vector) instance.verifierGroups.elementAt(i);
      for (int j = 0; j < verifierGroup.size(); j++) {
        LicenseVerifier verifier = (LicenseVerifier) verifierGroup.elementAt(j);
        if ((value = verifier.getOption(name)) != null) {
          return value;
        }
      }
    }
    return value;
  }

  public final void setDemo(boolean d) {
    // Stored as the text "true" or "false".
    ApplicationConfig.setProperty("LicenseManager.isDemo", "" + d);
  }

  public static void showError(Component parent, String message) {
    showError(parent, message, null);
  }

  /**
   * errorCode is appended to the localized title with no separator, so a title T and code 42 give
   * "T42"; the only button offered is OK.
   */
  public static void showError(Component parent, String message, String errorCode) {
    Log.log(message);
    // the instance does not exist yet while it is being constructed
    if (parent == null && getInstance() != null) {
      parent = getInstance().parentFrame;
    }

    String title = getString("ERROR");
    if (errorCode != null) {
      title += errorCode;
    }

    JOptionPane.showOptionDialog(parent,
        message,
        title,
        JOptionPane.YES_NO_OPTION,
        JOptionPane.ERROR_MESSAGE,
        null,
        new Object[]{getString("OK")},
        getString("OK")
    );
  }

  public static String getString(String key) {
    return ApplicationConfig.getLocalizedString(key);
  }

  /**
   * Checks whether the application is properly licensed by the corresponding <code>LicenseVerifiers</code>.
   *
   * @return <code>1</code> if verified, <code>0</code> if not verified, <code>2</code> if the license was revoked
   * or <code>3</code> if the license has expired
   * @see LicenseVerifier
   */
  public final int checkLicense(boolean isDemo) {
    // With no verifiers the final-date check is also skipped.
    if (verifierGroups.size() == 0) {
      Log.debug("Licensing disabled");
      return 1;
    }

    int summaryState = 1;
    try {
      long time = System.currentTimeMillis();
      String finalDateText = ApplicationConfig.getProperty("LicenseManager.finalDate");
      // The date is read in the US short form (month/day/year); a date in the past or an
      // unparseable value both give state 0.
      if (finalDateText != null && finalDateText.trim().length()>0) {
        try {
          Log.debug("final date: " + finalDateText);
          DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
          Date date = df.parse(finalDateText);
          long fTime = date.getTime();
          if (fTime < time) {
            summaryState = 0;
          }
        } catch (Exception e) {
          Log.debug("Invalid Date Format");
          Log.f(e);
          summaryState = 0;
        }
      }
      if (summaryState != 1) {
        showError(null, getString("LicenseManager.finalDate.message"));
        closeApplication();
      } else {
        Vector requestPanels = new Vector();
        for (int g = 0; g < verifierGroups.size(); g++) {
          Vector verifierGroup = (Vector) verifierGroups.elementAt(g);
          // Keeps the last non-zero state in the group, while a state of 1 ends the group at once;
          // every verifier that did not return 1 is queued for the request dialog.
          int groupState = 0;
          for (int v = 0; v < verifierGroup.size(); v++) {
            LicenseVerifier verifier = (LicenseVerifier) verifierGroup.elementAt(v);
            int state = verifier.checkLicense(!isDemo);
            Log.debug("LV" + g + "." + v + ": " + state);
            if (state != 0) {
              groupState = state;
            }
            if (state == 1) {
              break;
            }
            requestPanels.addElement(verifier);
          }

          // A group that did not reach 1 sets the overall state, and the loop then stops, so later
          // groups are neither checked nor queued for the dialog.
          if (groupState != 1 &&
              (
                  groupState != 0 ||
                  (summaryState != 3 && summaryState != 2)
              )
              ) {
            summaryState = groupState;
          }

          if (summaryState != 1) {
            break;
          }
        }

        // Only the interactive form opens the dialog; the messages below are shown only by the
        // non-interactive form.
        if (isDemo && summaryState != 1) {
          showLicenseDialog(requestPanels);
        }

        Log.debug("LIZENSIERT: " + summaryState);
      }
      // After an expired final date, when exitOnClose is false, the no-valid-license message
      // follows as well.
      if (summaryState == 0 && !isDemo) {
        showError(null, getString("LicenseManager.noValidLicense.message"));
      } else if (summaryState == 2 && !isDemo) {
        showError(null, getString("LicenseManager.revokedLicense.message"));
      } else if (summaryState == 3 && !isDemo) {
        showError(null, getString("LicenseManager.expiredLicense.message"));
      }

    } catch (Exception e) {
      Log.d(e);
      showError(null, "Error in licensing module");
      closeApplication();
    }
    return summaryState;
  }

  /**
   * Adds one panel per queued verifier, in the order they were checked.
   */
  private static void showLicenseDialog(Vector requestPanels) {
    LicenseDialog dialog = new LicenseDialog();
    for (int i = 0; i < requestPanels.size(); i++) {
      dialog.addRequestPanel(((LicenseVerifier) requestPanels.elementAt(i)).createRequestPanel());
    }
    dialog.open();
  }

  /**
   * Prints to standard output each class name followed by '|' and each group followed by '&'.
   */
  private void printVerifiers() {
    for (int i = 0; i < verifierGroups.size(); i++) {
      Vector verifierGroup = (Vector) verifierGroups.elementAt(i);
      for (int j = 0; j < verifierGroup.size(); j++) {
        System.out.print(verifierGroup.elementAt(j).getClass().getName() + "|");
      }
      System.out.print("&");
    }
    System.out.println();
  }
}
