package net.welrivel.cardiodroidfree;

public interface BeatListener {
  
  /**
   * isNegative is true when the filtered value is negative.
   */
  public void onBeat(boolean isNegative);
  
}
