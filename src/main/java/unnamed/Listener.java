/*
 * Callback interface receiving a Panel for events and screen state changes.
 */
package unnamed;

public interface Listener {
  
  public void handleEvent(Panel panel, Wrapper wrapper);
  public void showScreen(Panel panel, boolean newState);
  
}
