/*
 * Holds a frame's pixel count and mean red, green and blue.
 */
package net.welrivel.cardiodroidfree;

public final class RgbMeans {
  public int pixelCount;
  public float red, green, blue;
}
