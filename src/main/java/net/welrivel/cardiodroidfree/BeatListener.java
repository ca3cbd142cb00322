package net.welrivel.cardiodroidfree;

public interface BeatListener {
  
  /**
   * isCovered is true when the filtered value is negative.
   */
  public void onBeat(boolean isCovered);
  
}
