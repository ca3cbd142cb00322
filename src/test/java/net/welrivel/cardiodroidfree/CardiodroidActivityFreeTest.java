/*
 * Robolectric tests that drive CardiodroidActivityFree through what a user does: start-up and
 * camera setup, finger detection from preview frames, a measurement from start to final rate,
 * cancelling, the bell setting, the info page, and pause and resume. Each test calls start() to
 * build the activity and fire its surface callbacks. It then injects frames through the shadow
 * camera, or pulse samples through UpdateRunnable, and idles the main looper so posted UI work
 * runs before the asserts. Private fields are read by reflection, and the screen is read back from
 * the resource ids of the drawables it shows.
 */
package net.welrivel.cardiodroidfree;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.SoundPool;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** The jobs of the app, each run from its start as a user meets it. */
@RunWith(RobolectricTestRunner.class)
public class CardiodroidActivityFreeTest {
  /**
   * The buttons whose listeners are removed on pause and set again on resume.
   */
  private static final int[] BUTTONS = { R.id.ibtnStart, R.id.ibtnBell, R.id.ibtnInfo };
  private ActivityController<CardiodroidActivityFree> controller;
  private CardiodroidActivityFree activity;

  /** Camera parameters outlive a test in ShadowCamera's static map; each test starts from the defaults. */
  @Before
  public void clearCameraParameters() {
    ((Map<?, ?>) ReflectionHelpers.getStaticField(ShadowCamera.class, "cameraParameters")).clear();
  }

  /** Sets the camera's parameters before the app opens it: key, value, key, value... */
  private static void cameraOffers(String... keyValues) {
    Camera c = Camera.open();
    Camera.Parameters p = c.getParameters();
    // Arguments must come in pairs; a later duplicate key overwrites an earlier one.
    for (int i = 0; i < keyValues.length; i += 2) p.set(keyValues[i], keyValues[i + 1]);
    c.setParameters(p);
    // The parameters are set before release, so the activity's own Camera.open sees them through
    // the shadow's static map.
    c.release();
  }

  /** Starts the activity and drives its surface as Android does. */
  private void start() {
    // setup() takes the activity through create, start and resume and makes it visible.
    controller = Robolectric.buildActivity(CardiodroidActivityFree.class).setup();
    activity = controller.get();
    ShadowSurfaceView.FakeSurfaceHolder holder =
        shadowOf((SurfaceView) activity.findViewById(R.id.sfvwPreview)).getFakeSurfaceHolder();
    // Creation is reported before the size, as Android does; the camera is configured only after
    // these callbacks, as the preference test checks.
    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
      callback.surfaceCreated(holder);
      callback.surfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
    }
    // Runs whatever the callbacks posted to the main looper before a test reads the screen.
    idle();
  }

  private static void idle() { shadowOf(getMainLooper()).idle(); }

  /**
   * Reads a private field by name, so renaming the field breaks these tests.
   */
  private Camera camera() { return ReflectionHelpers.getField(activity, "camera"); }

  private SoundPool sounds() { return ReflectionHelpers.getField(activity, "soundPool"); }

  private boolean played(int rawId) { return shadowOf(sounds()).wasResourcePlayed(rawId); }

  /** An NV21 frame of the preview size filled with one colour. */
  private byte[] frame(int y, int cr, int cb) {
    // Sized from the configured preview so the frame matches what the activity expects: 320x240
    // gives 76800 luma bytes and 115200 bytes in all.
    Camera.Size s = camera().getParameters().getPreviewSize();
    int np = s.width * s.height;
    byte[] data = new byte[np * 3 / 2];
    java.util.Arrays.fill(data, 0, np, (byte) y);
    // NV21 puts the chroma after the luma as interleaved Cr, Cb pairs, one pair for each 2x2 block
    // of pixels.
    for (int i = np; i < data.length; i += 2) { data[i] = (byte) cr; data[i + 1] = (byte) cb; }
    return data;
  }

  private void preview(byte[] data) {
    shadowOf(camera()).invokePreviewCallback(data);
    idle();
  }

  /** A finger on the lens: red about 203, green about 3. */
  private byte[] fingerFrame() { return frame(70, 216, 98); }

  private int image(int viewId) {
    Bitmap b = ((BitmapDrawable) ((ImageView) activity.findViewById(viewId)).getDrawable()).getBitmap();
    // Identifies the image by the resource its bitmap was decoded from, so this works only for
    // bitmaps loaded from resources.
    return shadowOf(b).getCreatedFromResId();
  }

  private char digit(int viewId) {
    int res = image(viewId);
    // Relies on d0 to d9 having consecutive ids, with dm read as blank; for example res equal to
    // d0 + 7 gives '7'.
    return res == R.drawable.dm ? ' ' : (char) ('0' + res - R.drawable.d0);
  }

  /** The digits as they read: "888", " 72", or blank. */
  private String digits() {
    // The hundreds digit comes first, so ivwDigit2 is the most significant.
    return "" + digit(R.id.ivwDigit2) + digit(R.id.ivwDigit1) + digit(R.id.ivwDigit0);
  }

  private String hint() { return ((TextView) activity.findViewById(R.id.tvwHint)).getText().toString(); }

  private void click(int viewId) {
    activity.findViewById(viewId).performClick();
    idle();
  }

  /** A red mean that rises and falls bpm times a minute, fed as onPreviewFrame hands it on. */
  private void feedPulse(int bpm, long fromMs, long toMs) {
    // Steps of 33 ms give about 30 samples a second, the 30 fps that start-up selects.
    for (long t = fromMs; t < toMs; t += 33) {
      // Amplitude 2 around 200: at 72 bpm the period is about 833 ms, so t = 208 gives a peak near
      // 202.
      float red = 200f + 2f * (float) Math.sin(2 * Math.PI * bpm / 60.0 * t / 1000.0);
      // Runs the update directly on the test thread, so no camera frame is needed; the idle below
      // flushes anything it posted.
      new UpdateRunnable(activity, red, t).run();
    }
    idle();
  }

  private String dialogMessage() {
    // Only the newest dialog is examined.
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull(dialog);
    return shadowOf(dialog).getMessage().toString();
  }

  private boolean redrawnWithin(int ms) throws InterruptedException {
    View diagram = activity.findViewById(R.id.vwDia);
    idle();
    // Clearing after the first idle means only invalidations made during the wait count.
    shadowOf(diagram).clearWasInvalidated();
    // A wall-clock wait, since idling the looper does not advance time for another thread; the
    // idle after it runs any invalidations posted meanwhile.
    Thread.sleep(ms);
    idle();
    return shadowOf(diagram).wasInvalidated();
  }

  @Test
  public void startOpensFullScreenAndConfiguresThePreview() throws Exception {
    start();
    Window window = activity.getWindow();
    assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
    assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    // Three blanks: no digit is shown before a measurement.
    assertEquals("   ", digits());
    assertEquals(R.drawable.h00, image(R.id.ivwHeart));
    assertEquals(R.drawable.b1, image(R.id.ivwBell));
    // The diagram keeps being redrawn while the activity is resumed.
    assertTrue(redrawnWithin(150));
    for (int id : BUTTONS)
      assertTrue(activity.findViewById(id).hasOnClickListeners());
    // Robolectric's camera offers NV21 and JPEG, 10, 15 and 30 fps, 320x240 and 640x480.
    Camera.Parameters p = camera().getParameters();
    assertEquals(android.graphics.ImageFormat.NV21, p.getPreviewFormat());
    // 30 is offered, so it is taken.
    assertEquals(30, p.getPreviewFrameRate());
    // 320x240 is picked over 640x480.
    assertEquals(320, p.getPreviewSize().width);
    assertEquals(240, p.getPreviewSize().height);
    assertTrue(shadowOf(camera()).isPreviewing());
  }

  @Test
  public void surfaceChangedPicksByPreference() {
    cameraOffers("focus-mode-values", "auto,infinity,fixed", "preview-format-values", "rgb565,yuv422sp,jpeg",
        "preview-frame-rate-values", "15,24,60,120", "preview-size-values", "1920x1080,640x480,352x288,176x144");
    start();
    Camera.Parameters p = camera().getParameters();
    // fixed is chosen while auto and infinity are also offered.
    assertEquals(Camera.Parameters.FOCUS_MODE_FIXED, p.getFocusMode());
    // rgb565 and jpeg are passed over, and yuv422sp is the NV16 format.
    assertEquals(android.graphics.ImageFormat.NV16, p.getPreviewFormat());
    // 60 is taken, not the faster 120 nor the 15 and 24 that fall short of 30.
    assertEquals(60, p.getPreviewFrameRate());
    assertEquals(352, p.getPreviewSize().width);
    // No rate reaches 30: the fastest.
    clearCameraParameters();
    cameraOffers("preview-frame-rate-values", "10,24,15");
    start();
    assertEquals(24, camera().getParameters().getPreviewFrameRate());
  }

  @Test
  public void cameraWithoutAcceptedSizeShowsDialogThatFinishes() {
    // Only sizes larger than any the activity accepts.
    cameraOffers("preview-size-values", "1920x1080,1280x720");
    start();
    assertEquals("Camera wasn't properly configured.\nApplication will be closed.", dialogMessage());
    // The positive button closes the activity.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void fingerCheckFollowsTheFrames() {
    start();
    // Red about 203 over green about 3 is a ratio near 68, above the 50 that SignalValidator
    // needs.
    preview(fingerFrame());
    assertEquals(R.drawable.f1, image(R.id.ivwFinger));
    assertEquals("Press start button", hint());
    // Grey has equal red and green, a ratio of 1, so it is not a finger.
    preview(frame(128, 128, 128));
    assertEquals(R.drawable.f0, image(R.id.ivwFinger));
    assertEquals("Close the lens with finger", hint());
  }

  @Test
  public void frameInAnotherFormatShowsDialog() {
    // With the preview format set to NV16, the frame below is refused.
    cameraOffers("preview-format-values", "yuv422sp");
    start();
    preview(frame(128, 128, 128));
    assertEquals("Wrong data format.\nApplication will be closed.", dialogMessage());
  }

  @Test
  public void measurementShowsProvisionalThenFinalRate() {
    start();
    click(R.id.ibtnStart);
    assertTrue(activity.measuring);
    // A single sample at t = 0 starts the measurement, and 888 fills the digits until a rate
    // exists.
    feedPulse(72, 0, 1);
    assertEquals("888", digits());
    assertEquals(R.drawable.h11, image(R.id.ivwHeart));
    assertEquals("Wait please…", hint());
    assertTrue(played(R.raw.soundstart));
    // About 5 s in, a provisional rate within the estimator's range is shown.
    feedPulse(72, 33, 5100);
    int provisional = Integer.parseInt(digits().trim());
    assertTrue(provisional >= HeartRateEstimator.MIN_BPM && provisional <= HeartRateEstimator.MAX_BPM);
    // Thirty more seconds at 72 bpm, 35.1 s in all; the final reading must be within 2 of 72.
    feedPulse(72, 5100, 35100);
    int rate = Integer.parseInt(digits().trim());
    assertTrue("read " + rate, Math.abs(rate - 72) <= 2);
    assertEquals("Measurement done", hint());
    assertTrue(played(R.raw.soundstop));
    assertFalse(activity.measuring);
  }

  @Test
  public void startPressedAgainCancels() {
    start();
    click(R.id.ibtnStart);
    // Six seconds, past the detector's quiet first five, so beats are already under way when the
    // measurement is cancelled.
    feedPulse(72, 0, 6000);
    click(R.id.ibtnStart);
    assertFalse(activity.measuring);
    // Cancelling blanks the digits and clears both heart flags.
    assertEquals("   ", digits());
    assertEquals(R.drawable.h00, image(R.id.ivwHeart));
    assertEquals("Measurement canceled", hint());
    assertTrue(played(R.raw.soundcancel));
  }

  @Test
  public void beatsFlipFlagsAfterFiveSecondsAndReachTheDiagram() {
    start();
    Diagram diagram = (Diagram) activity.findViewById(R.id.vwDia);
    Canvas before = new Canvas();
    diagram.onDraw(before);
    // Nothing is drawn before a measurement starts.
    assertEquals(0, shadowOf(before).getRectPaintHistoryCount());
    click(R.id.ibtnStart);
    // Up to 4.9 s no beat sound plays, matching the detector's silent first 5 s.
    feedPulse(72, 0, 4900);
    assertFalse(played(R.raw.soundbeat));
    Canvas during = new Canvas();
    diagram.onDraw(during);
    // A measurement in progress draws one rectangle.
    assertEquals(1, shadowOf(during).getRectPaintHistoryCount());
    feedPulse(72, 4900, 15000);
    // 72 a minute: about 12 beats in 10 s.
    int beats = shadowOf(sounds()).getResourcePlaybacks(R.raw.soundbeat).size();
    // From 5 s to 15 s at 1.2 Hz there are about 12 beats; a margin of 2 allows for the edges.
    assertTrue("beats " + beats, beats >= 10 && beats <= 14);
    int flags = image(R.id.ivwHeart);
    // After the beats exactly one of the two heart flags is set.
    assertTrue(flags == R.drawable.h01 || flags == R.drawable.h10);
  }

  @Test
  public void bellTogglesStoredSettingAndMutesSounds() {
    start();
    click(R.id.ibtnBell);
    // The read defaults to true, so false proves the setting was written.
    assertFalse(activity.getSharedPreferences("cardiodroidfreeprefs", 0).getBoolean("bell_state", true));
    assertEquals(R.drawable.b0, image(R.id.ivwBell));
    click(R.id.ibtnStart);
    feedPulse(72, 0, 1);
    click(R.id.ibtnStart);
    // With the bell off, start, cancel and the bell sound itself stay silent.
    for (int sound : new int[] { R.raw.soundbell, R.raw.soundstart, R.raw.soundcancel })
      assertFalse(played(sound));
    click(R.id.ibtnBell);
    // This read defaults to false, so true proves the write.
    assertTrue(activity.getSharedPreferences("cardiodroidfreeprefs", 0).getBoolean("bell_state", false));
    assertEquals(R.drawable.b1, image(R.id.ivwBell));
    assertTrue(played(R.raw.soundbell));
  }

  @Test
  public void infoButtonOpensInfoPage() {
    start();
    click(R.id.ibtnInfo);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(InfoActivityFree.class.getName(), intent.getComponent().getClassName());
    // The info page is built from the started intent in a separate activity.
    InfoActivityFree info = Robolectric.buildActivity(InfoActivityFree.class, intent).setup().get();
    String page = shadowOf((WebView) info.findViewById(R.id.wvwInfo)).getLastLoadDataWithBaseURL().data;
    // Checks the HTML text that was loaded, not how it renders.
    assertTrue(page.contains("Cover the camera lens with a fingertip"));
  }

  @Test
  public void pauseDetachesAndReleasesResumeRewires() throws Exception {
    start();
    Camera camera = camera();
    // Digits are shown first so that the reset on resume can be seen.
    activity.displayPanel.showNumber(72);
    controller.pause();
    assertTrue(shadowOf(camera).isReleased());
    // No redraws happen while the activity is paused.
    assertFalse(redrawnWithin(150));
    for (int id : BUTTONS)
      assertFalse(activity.findViewById(id).performClick());
    controller.resume();
    idle();
    // Resume clears the number shown before the pause.
    assertEquals("   ", digits());
    for (int id : BUTTONS)
      assertTrue(activity.findViewById(id).hasOnClickListeners());
  }

  @Test
  public void showNumberBlanksLeadingZerosAndClamps() {
    start();
    int[] values = { 105, 7, 0, -3, 1234 };
    // Values below zero show 0 and values above 999 show 999; leading zeros are blank, but a lone
    // 0 is still shown.
    String[] shown = { "105", "  7", "  0", "  0", "999" };
    for (int i = 0; i < values.length; ++i) {
      activity.displayPanel.showNumber(values[i]);
      idle();
      assertEquals(shown[i], digits());
    }
  }
}
