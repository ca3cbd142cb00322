package net.welrivel.cardiodroidfree;

/**
 * onStart on the first sample, onBpmUpdated after each peak search, onFinish after the final one.
 */
public interface ProgressListener {
  
  public void onStart();
  public void onBpmUpdated();
  public void onFinish();
  
}
