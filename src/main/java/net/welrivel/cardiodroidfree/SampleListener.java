/*
 * Receives each filtered value together with the caller's timestamp.
 */
package net.welrivel.cardiodroidfree;

public interface SampleListener {
  
  public void onSample(float value, int time);
  
}
