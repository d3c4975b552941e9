/*
 * Moves a node from its position at construction by a fixed offset over a duration, after a delay,
 * along an eased curve; on finishing it snaps the node to the exact end, removes itself from
 * SceneManager and sends its command if positive.
 */
package unnamed;

public final class MoveAnimation {
  public long startTime;
  public int duration;
  public int delay;
  public Node target;
  public int command;
  public int startX;
  public int startY;
  public int deltaX;
  public int deltaY;
  
  public MoveAnimation(int delayMillis, int durationMillis, Node node, int doneCommand, int moveX, int moveY) {
    delay = delayMillis;
    duration = durationMillis;
    startTime = System.currentTimeMillis();
    target = node;
    command = doneCommand;
    startX = target.bounds.x;
    startY = target.bounds.y;
    deltaX = moveX;
    deltaY = moveY;
  }

  public final void step() {
    int time;
    if((time = (int) (System.currentTimeMillis() - startTime) - delay) > duration) {
      if(command > 0) {
        SceneManager.instance.handleCommand(command);
      }

      SceneManager.removeEffect(this);
      target.bounds.x = (short) (startX + deltaX);
      target.bounds.y = (short) (startY + deltaY);
      return;
    }

    // Until the delay has passed, time is not positive and nothing moves.
    if(time > 0) {
      long progress;
      int eased = FixedMath.sin((int) (progress = ((long) time << 22) / duration));
      // Negative products are negated before the 16-bit shift and negated back, so both directions
      // truncate toward zero.
      target.bounds.x = (short) (startX + (eased * deltaX < 0 ? -(-(eased * deltaX) >> 16) : eased * deltaX >> 16));
      target.bounds.y = (short) (startY + (eased * deltaY < 0 ? -(-(eased * deltaY) >> 16) : eased * deltaY >> 16));
    }
  }
}
