/*
 * Unit tests of the signal chain below the activity, each on its own input. They cover colour
 * means from an NV21 frame, the red-to-green ratio that decides whether a finger covers the lens,
 * the band-pass filter's response at the pulse rate, at slow drift and at a constant level, and
 * the detector's beat and sample reports. The known inputs are synthetic: split-colour frames and
 * sine waves sampled 100 times a second.
 */
package net.welrivel.cardiodroidfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The rules that the jobs rest on: colour means, finger threshold, band-pass, beat rule. */
@RunWith(RobolectricTestRunner.class)
public class SignalRulesTest {
  @Test
  public void yuvFrameAveragerGivesColourMeans() {
    ((Map<?, ?>) ReflectionHelpers.getStaticField(ShadowCamera.class, "cameraParameters")).clear();
    Camera camera = Camera.open();
    Camera.Size s = camera.getParameters().getPreviewSize();
    int np = s.width * s.height;
    // An NV21 buffer holds the luma plane followed by half as many bytes of interleaved chroma.
    byte[] data = new byte[np * 3 / 2];
    // Left half white (Y 235), right half red (Y 70, Cr 216, Cb 98): the means are the halves' average.
    for (int i = 0; i < np; ++i) data[i] = (byte) (i % s.width < s.width / 2 ? 235 : 70);
    for (int i = np; i < data.length; i += 2) {
      // A chroma row is as many bytes as the frame is wide, so the offset modulo width splits it
      // at the same half as the luma.
      boolean left = (i - np) % s.width < s.width / 2;
      data[i] = (byte) (left ? 128 : 216);
      data[i + 1] = (byte) (left ? 128 : 98);
    }
    RgbMeans means = new YuvFrameAverager().process(data, camera);
    // Every pixel is counted.
    assertEquals(np, means.pixelCount);
    // 203.35 is the red of Y 70, Cr 216, Cb 98; both halves are the same size, so each mean is the
    // midpoint of the two colours.
    assertEquals((254.95f + 203.35f) / 2, means.red, 0.1f);
    assertEquals((254.95f + 3.02f) / 2, means.green, 0.1f);
    assertEquals((254.95f + 2.22f) / 2, means.blue, 0.1f);
  }

  @Test
  public void signalValidatorNotifiesChangesAboveRatioFifty() {
    final List<Boolean> heard = new ArrayList<Boolean>();
    SignalValidator validator = new SignalValidator();
    validator.setListener(new BellListener() {
      @Override
      public void onBellChanged(boolean valid) { heard.add(valid); }
    });
    validator.update(100f, 2f); // exactly 50: not a finger
    validator.update(101f, 2f);
    validator.update(200f, 1f); // still valid: no news
    validator.update(0f, 0f);   // NaN counts invalid
    // Three notices: false from the first update, true when the ratio passes 50, false at NaN; the
    // repeated valid update adds none.
    assertEquals(Arrays.asList(false, true, false), heard);
  }

  private static float peak(IirFilter filter, double hz, int settle, int count) {
    float peak = 0f;
    for (int n = 0; n < settle + count; ++n) {
      // A unit-amplitude sine sampled 100 times a second.
      float y = filter.apply((float) Math.sin(2 * Math.PI * hz * n / 100.0));
      // Only samples after settle count, so the filter's start-up transient is left out.
      if (n >= settle) peak = Math.max(peak, Math.abs(y));
    }
    return peak;
  }

  @Test
  public void iirFilterPassesPulseRateAndStopsDrift() {
    // 100 samples a second: 72 a minute is 1.2 Hz, a slow drift 0.05 Hz.
    assertEquals(1f, peak(new IirFilter(), 1.2, 1000, 500), 0.1f);
    // Drift is cut to below a tenth of its amplitude.
    assertTrue(peak(new IirFilter(), 0.05, 2000, 4000) < 0.1f);
    IirFilter filter = new IirFilter();
    float y = 0f;
    for (int n = 0; n < 3000; ++n) y = filter.apply(200f);
    // A constant 200 settles to 0, so the level itself does not pass.
    assertEquals(0f, y, 0.01f);
  }

  @Test
  public void pulseDetectorReportsABeatOnceASignHoldsThreeSamples() {
    final List<Boolean> beats = new ArrayList<Boolean>();
    final int[] samples = { 0 };
    PulseDetector detector = new PulseDetector();
    detector.setBeatListener(new BeatListener() {
      @Override
      public void onBeat(boolean isNegative) { beats.add(isNegative); }
    });
    detector.setSampleListener(new SampleListener() {
      @Override
      public void onSample(float value, int time) { samples[0]++; }
    });
    // A 72 a minute pulse at 100 samples a second for 15 s.
    for (int n = 0; n <= 1500; ++n) {
      // Timestamps are in milliseconds, 10 apart.
      detector.processSample((float) (200.0 + Math.sin(2 * Math.PI * 1.2 * n / 100.0)), n * 10);
      // The first 5 s (500 filtered samples after the first) report no beat.
      if (n == 500) assertTrue(beats.isEmpty());
    }
    // The first sample only primes the detector, so 1500 of the 1501 are reported.
    assertEquals(1500, samples[0]);
    // 10 s of 1.2 Hz: 12 periods, a beat at each sign change, covered and not in turn.
    assertTrue("beats " + beats.size(), beats.size() >= 23 && beats.size() <= 25);
    for (int i = 1; i < beats.size(); ++i) assertTrue(beats.get(i) != beats.get(i - 1));
  }
}
