package net.welrivel.cardiodroidfree;

/**
 * Maps an interpolated input sample and its time to the value fed to the frequency analysis.
 */
public interface SmoothingFunction {
  
  /**
   * t is the grid time, a multiple of 10 counted from the first update.
   */
  public float apply(float x, int t);
  
}
