package com.quavivel.oldphonedialer;

/**
 * Generally useful position/momentum simulator.
 */
public abstract class MomentumAnimator {
  protected float position;
  protected float velocity;
  protected float maxBound;
  protected float minBound;
  protected long lastTime = 0;
  
  public MomentumAnimator() {
    // Unbounded by default, so getOverscroll returns 0 until bounds are set.
    maxBound = Float.MAX_VALUE;
    minBound = -Float.MAX_VALUE;
  }

  public float getPosition() {
    return position;
  }

  public void setMaxBound(float bound) {
    maxBound = bound;
  }

  /**
   * Initialize position momentum and time.
   */
  public void start(float pos, float velocity, long currentTime) {
    this.velocity = velocity;
    this.position = pos;
    this.lastTime = currentTime; 
  }
  
  protected abstract void onStep(int dt);
  
  public void update(long time) {
    // Steps are capped at 50 ms.
    int dt = (int) (time - lastTime);
    onStep((dt > 50) ? 50 : dt);
    lastTime = time;
  }

  /**
   * @return whether the speed is below {@code minSpeed} and the position is
   *         more than {@code diffSize} inside both bounds.
   */
  public boolean canContinue(float minSpeed, float diffSize) {
    return Math.abs(velocity) < minSpeed
        && !(position - diffSize >= maxBound || position + diffSize <= minBound);
  }

  public float getVelocity() {
    return velocity;
  }
  
  public void setMinBound(float bound) {
    minBound = bound;
  }

  /**
   * Signed distance back inside the bounds. Example: max 100 and position 120 give -20.
   */
  protected float getOverscroll() {
    if (position > maxBound) {
      return maxBound - position;
    } else if (position < minBound) {
      return minBound - position;
    }
    return 0;
  }  
}
