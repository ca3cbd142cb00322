package net.welrivel.cardiodroidfree;

import android.hardware.Camera;

/**
 * Reduces a frame whose luma plane is followed by alternating Cr/Cb bytes to mean R, G and B,
 * roughly 0 to 256.
 */
public class YuvFrameAverager implements FrameProcessor {
  /**
   * The same RgbMeans instance is overwritten and returned on every call.
   */
  private RgbMeans _result = new RgbMeans();
 
  @Override
  public final RgbMeans process(byte[] data, Camera camera) {
    Camera.Parameters params = camera.getParameters();
    Camera.Size s = params.getPreviewSize();
    final int width = s.width, height = s.height;
    // Each Cr/Cb pair covers a 2×2 block of luma, so odd sizes would misalign rows and chroma.
    assert((width & 0x01) == 0 && (height & 0x01) == 0) : "Odd frame width or height";
    final int np = width * height;         // Number of luminance pixels, also offset of the Cr&Cb array.
    long rc = 0, gc = 0, bc = 0;           // Color sums
    // Chroma starts right after np luma bytes; Cr comes first and Cb follows.
    int i_y = 0, i_cr = np, i_cb = i_cr + 1;
    
    for (int rowsY = height >> 1; rowsY > 0; --rowsY) { // 2 rows of Y components per iteration
      for (int colsX2 = width >> 1; colsX2 > 0; --colsX2) { // 2 pixels of Y components per iteration
        int cb = (data[i_cb] & 0xff) - 128; // Cb is the same for all four pixels
        i_cb += 2;
        int cr = (data[i_cr] & 0xff) - 128; // Cr is the same for all four pixels
        i_cr += 2;
        // Constants are 16.16 fixed point: 76293/65536 ≈ 1.164 scales luma after removing its
        // offset of 16.
        int y = ((data[i_y]  & 0xff) - 16) * 76293; // Y for the first of the pixels
        // Clamping to 0xffffff keeps each channel below 256.0 in fixed point.
        int r = y + 104581 * cr - 117 * cb; if (r < 0) r = 0; else if (r > 0xffffff) r = 0xffffff; // R with 16 fractional bits
        int g = y -  25654 * cb - 53312 * cr; if (g < 0) g = 0; else if (g > 0xffffff) g = 0xffffff; // G with 16 fractional bits
        int b = y + 132240 * cb - 82 * cr; if (b < 0) b = 0; else if (b > 0xffffff) b = 0xffffff; // B with 16 fractional bits
        // Sums are long: one pixel can add almost 2^24, so an int would overflow after about 128
        // pixels.
        rc += r; gc += g; bc += b;
        y = ((data[i_y+1] & 0xff) - 16) * 76293; // Y for the second of the pixels
        r = y + 104581 * cr - 117 * cb; if (r < 0) r = 0; else if (r > 0xffffff) r = 0xffffff;
        g = y -  25654 * cb - 53312 * cr; if (g < 0) g = 0; else if (g > 0xffffff) g = 0xffffff;
        b = y + 132240 * cb - 82 * cr; if (b < 0) b = 0; else if (b > 0xffffff) b = 0xffffff;
        rc += r; gc += g; bc += b;
        y = ((data[i_y+width]   & 0xff) -  16) * 76293; // Y for the third of the pixels
        r = y + 104581 * cr - 117 * cb; if (r < 0) r = 0; else if (r > 0xffffff) r = 0xffffff;
        g = y -  25654 * cb - 53312 * cr; if (g < 0) g = 0; else if (g > 0xffffff) g = 0xffffff;
        b = y + 132240 * cb - 82 * cr; if (b < 0) b = 0; else if (b > 0xffffff) b = 0xffffff;
        rc += r; gc += g; bc += b;
        y = ((data[i_y+width+1] & 0xff) -  16) * 76293; // Y for the fourth of the pixels.
        r = y + 104581 * cr - 117 * cb; if (r < 0) r = 0; else if (r > 0xffffff) r = 0xffffff;
        g = y -  25654 * cb - 53312 * cr; if (g < 0) g = 0; else if (g > 0xffffff) g = 0xffffff;
        b = y + 132240 * cb - 82 * cr; if (b < 0) b = 0; else if (b > 0xffffff) b = 0xffffff;
        rc += r; gc += g; bc += b;
        i_y += 2;
      }
      // The inner loop consumed two luma rows, so skip the second row already read through
      // i_y+width.
      i_y += width;
    }
    // Dividing by 65535 removes the fractional bits; a uniform frame with Y 235 and neutral chroma
    // gives about 254.95 per channel.
    final double scale = 1.0 / (np * 65535L);
    _result.pixelCount = np;
    _result.red   = (float) (scale * rc);
    _result.green = (float) (scale * gc);
    _result.blue  = (float) (scale * bc);
    return _result;
  }
  
}
