package unnamed;

public final class Settings {
  // The aim outline is drawn in Around the Clock as in the other modes.
  public static boolean showAimGuide = true;
}
