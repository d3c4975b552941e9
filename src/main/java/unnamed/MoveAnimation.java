package unnamed;

public final class MoveAnimation {
  public long startTime;
  public int duration;
  public int delay;
  public Node target;
  public int doneCode;
  public int startX;
  public int startY;
  public int deltaX;
  public int deltaY;
  
  public MoveAnimation(int arg1, int arg2, Node arg3, int arg4, int arg5, int arg6) {
    delay = arg1;
    duration = arg2;
    startTime = System.currentTimeMillis();
    target = arg3;
    doneCode = arg4;
    startX = target.bounds.x;
    startY = target.bounds.y;
    deltaX = arg5;
    deltaY = arg6;
  }

  public final void step() {
    int i1;
    if((i1 = (int) (System.currentTimeMillis() - startTime) - delay) > duration) {
      if(doneCode > 0) {
        SceneManager.instance.handleKey(doneCode);
      }

      SceneManager.removeEffect(this);
      target.bounds.x = (short) (startX + deltaX);
      target.bounds.y = (short) (startY + deltaY);
      return;
    }

    if(i1 > 0) {
      long l;
      int i2 = FixedMath.interpolate((int) (l = ((long) i1 << 22) / duration));
      target.bounds.x = (short) (startX + (i2 * deltaX < 0 ? -(-(i2 * deltaX) >> 16) : i2 * deltaX >> 16));
      target.bounds.y = (short) (startY + (i2 * deltaY < 0 ? -(-(i2 * deltaY) >> 16) : i2 * deltaY >> 16));
    }
  }
}
