package unnamed;

public final class VectorUtil {
  
  public final static int vectorLength(int[] v) {
    long mag = ((long)v[0] * v[0] >> 16) 
        + ((long)v[1] * v[1] >> 16);
    if (mag <= 16L)  return 0; // magnitude too small -> return zero length
    
    if (mag < (1 << 21)) { // magnitude small, scale vector up, calculate more precise length and scale back down
      mag = ((long)(v[0] < 0 ? -(-v[0] << 5) : v[0] << 5) 
          * (v[0] < 0 ? -(-v[0] << 5) : v[0] << 5) >> 16) 
          + ((long)(v[1] < 0 ? -(-v[1] << 5) : v[1] << 5) 
              * (v[1] < 0 ? -(-v[1] << 5) : v[1] << 5) >> 16);
      return FixedMath.sqrt((int)mag) >> 5;
    }
    
    if (mag > Integer.MAX_VALUE) { // magnitude large, scale vector down, calculate, scale back up
      mag = ((long)(v[0] < 0 ? -(-v[0] >> 8) : v[0] >> 8) 
          * (v[0] < 0 ? -(-v[0] >> 8) : v[0] >> 8) >> 16) 
          + ((long)(v[1] < 0 ? -(-v[1] >> 8) : v[1] >> 8) 
              * (v[1] < 0 ? -(-v[1] >> 8) : v[1] >> 8) >> 16);
      return FixedMath.sqrt((int)mag) << 8;
    }
    
    return FixedMath.sqrt((int)mag);
  }
  
}
