package esign;

/**
 * Configuration that holds lazily created settings.
 */
public final class SettingsHolder extends ConfigBase {

  private Settings2 settings;

  /**
   * Returns the settings. If none are initialized, uses default ones.
   */
  public final Settings2 getSettings() {
    if (settings == null) {
      setSettings(new Settings2(true));
    }
    return settings;
  }

  /**
   * Always throws, not implemented.
   */
  public static void notImplemented() {
    throw new RuntimeException("not implemented");
  }

  private void setSettings(Settings2 s) {
    settings = s;
    delegate.applySettings(settings);
  }

}
