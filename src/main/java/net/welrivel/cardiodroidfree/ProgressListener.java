package net.welrivel.cardiodroidfree;

/**
 * onBegin on the first sample, onBpmUpdated after each peak search, onFinish after the final one.
 */
public interface ProgressListener {
  
  public void onBegin();
  public void onBpmUpdated();
  public void onFinish();
  
}
