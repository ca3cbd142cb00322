/*
 * Turns one raw camera preview frame into mean colour values.
 */
package net.welrivel.cardiodroidfree;

import android.hardware.Camera;

public interface FrameProcessor {
  public RgbMeans process(byte[] data, Camera camera);
}
