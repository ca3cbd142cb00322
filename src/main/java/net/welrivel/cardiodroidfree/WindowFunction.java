package net.welrivel.cardiodroidfree;

/**
 * Callers configure once per measurement, then call getGain once per sample in order.
 */
public interface WindowFunction {
  
  /**
   * Returns the gain coefficient of the window function for this time offset
   */
  public double getGain();
  
  /**
   * Configure the window function for operation. Resets the state
   */
  public void configure(int timeWindow);
  
}
