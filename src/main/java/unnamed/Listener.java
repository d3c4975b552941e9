package unnamed;

public interface Listener {
  
  public void handleEvent(Panel panel, Wrapper wrapper);
  public void handleToggle(Panel panel, boolean newState);
  
}
