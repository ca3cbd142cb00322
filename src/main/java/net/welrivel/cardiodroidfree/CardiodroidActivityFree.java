/*
 * Runs a camera-based pulse measurement screen. Each preview frame is averaged by the frame
 * processor into red and green means, and those means update the signal validator on every frame.
 * While measuring is set, each frame also starts a new high-priority thread that hands the red
 * value on together with its arrival time. The heart rate estimator calls back through this
 * activity as its progress, peak and smoothing hooks, and its smoothing hook passes each sample to
 * the pulse detector, whose beats drive the display flags and the beat sound. The surface
 * callbacks control the camera: surfaceCreated opens it, surfaceChanged configures it and starts
 * the preview, and surfaceDestroyed or onPause release it. The bell state is kept in private
 * preferences, and every sound goes through it.
 */
package net.welrivel.cardiodroidfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CardiodroidActivityFree extends Activity implements
																Camera.PreviewCallback, SurfaceHolder.Callback, BellListener,
																BeatListener, PeakListener, ProgressListener, SmoothingFunction {
	/**
	 * The processing objects only need this object as their listener, so they are wired here,
	 * before onCreate; links that need views are made later.
	 */
	public CardiodroidActivityFree() {
		heartRateEstimator = new HeartRateEstimator();
		heartRateEstimator.setProgressListener(this);
		heartRateEstimator.setSmoothingFunction(this);
		heartRateEstimator.setPeakListener(this);
		pulseDetector = new PulseDetector();
		pulseDetector.setBeatListener(this);
		signalValidator = new SignalValidator();
		signalValidator.setListener(this);
	}

	/**
	 * Non-null only between a successful open in surfaceCreated and a release; every failure path
	 * sets it back to null, so later callbacks skip the camera.
	 */
	private Camera camera = null;
	private SurfaceHolder surfaceHolder = null;
	//Views
	TextView hintView = null;
	DisplayPanel displayPanel = null;
	private ImageButton startButton = null;
	private ImageButton bellButton = null;
	private ImageButton infoButton = null;
	// Signal processing
	FrameProcessor frameAnalyzer = null;
	HeartRateEstimator heartRateEstimator = null;
	PulseDetector pulseDetector = null;
	private SignalValidator signalValidator = null;
	// Preferences
	SharedPreferences prefs = null;
	// Sound
	private SoundPool soundPool = null;
	/**
	 * Ids returned by SoundPool.load in onCreate; they stay 0 until then.
	 */
	private int startSoundId = 0;
	private int doneSoundId = 0;
	int cancelSoundId = 0;
	int bellSoundId = 0;
	private int beatSoundId = 0;
	// Measurement in progress
	boolean measuring = false;

	/**
	 * Sounds play only when the bell preference is on, so turning it off silences the start, done,
	 * beat and other cues alike; each plays at full volume on both channels, priority 1, no loop,
	 * normal rate.
	 */
	void playSound(int soundId) {
		if (isBellOn())
			soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
	}

	void showHint(String hint) {
		// Posting to the view runs the runnable on the UI thread, so callers on camera or worker
		// threads can change the hint.
		hintView.post(new SetTextRunnable(this, hint));
	}

	// Accepted preview sizes
	private final static int[][] previewSizes = {
		{ 848, 480 },
		{ 800, 480 },
		{ 720, 576 },
		{ 720, 480 },
		{ 704, 576 },
		{ 704, 480 },
		{ 768, 576 },
		{ 640, 480 },
		{ 480, 320 },
		{ 480, 270 },
		{ 400, 240 },
		{ 320, 240 },
		{ 352, 288 } };

	/**
	 * Needs an exact match of width and height against the table; for example 320x240 is accepted,
	 * while 1280x720 is not.
	 */
	private static boolean isSupportedSize(Camera.Size size) {
		for (int[] s : previewSizes) {
			if ((s[0] == size.width) && (s[1] == size.height))
				return true;
		}

		return false;
	}

	/**
	 * Used only to build log text; any code not listed yields the placeholder.
	 */
	private static String formatName(int format) {
		switch (format) {
		case ImageFormat.NV16:
			return "NV16";
		case ImageFormat.NV21:
			return "NV21";
		case ImageFormat.JPEG:
			return "JPEG";
		case ImageFormat.RGB_565:
			return "RGB_565";
		case ImageFormat.YUY2:
			return "YUV2";
		case ImageFormat.UNKNOWN:
			return "UNKNOWN";
		}
		return "???";
	}

	/**
	 * The message gets a second line from resources, and the positive button is handled by
	 * FinishDialogListener.
	 */
	private void showErrorDialog(String message) {
		// Display error dialog.
		new AlertDialog.Builder(this)
			.setTitle(R.string.problem_encountered)
			.setMessage(message + "\n" + getString(R.string.application_will_be_closed))
			.setPositiveButton(R.string.continue_, new FinishDialogListener(this)).show();
	}

	/**
	 * This smoothing hook forwards each sample to pulseDetector and returns the value
	 * unchanged, so the smoothing itself is the identity.
	 */
	@Override
	public final float apply(float value, int i) {
		pulseDetector.processSample(value, i);
		return value;
	}

	/**
	 * The two flags are always set opposite to each other, and only a light beat plays the beat
	 * sound.
	 */
	@Override
	public final void onBeat(boolean light) {
		// Set the light indicator
		displayPanel.setFlags(!light, light);
		if (light)
			playSound(beatSoundId);
	}

	/**
	 * Clears measuring so frames stop being sent for processing, then turns both flags off, clears
	 * the diagram trace and plays the done sound.
	 */
	@Override
	public final void onFinish() {
		measuring = false;
		displayPanel.setFlags(false, false);
		displayPanel.diagram.reset();
		showHint(getString(R.string.measurement_done));
		playSound(doneSoundId);
	}

	/**
	 * The validator's verdict always updates the indicator, but the hint changes only when idle,
	 * so a hint shown during a measurement is not overwritten.
	 */
	@Override
	public final void onBellChanged(boolean on) {
		// Set the button
		displayPanel.setIndicator(on);
		if (!measuring)
			showHint(on ? getString(R.string.press_start_button) : getString(R.string.close_the_lens_with_finger));
	}

	@Override
	public final void onBpmUpdated() {
		displayPanel.showNumber(heartRateEstimator.getBpm());
	}

	@Override
	public final void onBegin() {
		// Shows a fixed 888 with both flags set until the first onBpmUpdated replaces it.
		displayPanel.showNumber(888);
		displayPanel.setFlags(true, true);
		showHint(getString(R.string.wait_please_));
		playSound(startSoundId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window wnd = getWindow();
		// Full screen
		wnd.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		wnd.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Android requires window features to be requested before setContentView adds content, so
        // this call must stay above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		prefs = getSharedPreferences("cardiodroidfreeprefs", MODE_PRIVATE);
		// Find views.
		hintView = (TextView) findViewById(R.id.tvwHint);
		// Find views
		startButton = (ImageButton) findViewById(R.id.ibtnStart);
		bellButton = (ImageButton) findViewById(R.id.ibtnBell);
		infoButton = (ImageButton) findViewById(R.id.ibtnInfo);
		SurfaceView preview = (SurfaceView) findViewById(R.id.sfvwPreview);
		surfaceHolder = preview.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(this);
		// Up to five streams can play at once; each load returns the id that playSound later uses.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		startSoundId = soundPool.load(this, R.raw.soundstart, 1);
		doneSoundId = soundPool.load(this, R.raw.soundstop, 1);
		cancelSoundId = soundPool.load(this, R.raw.soundcancel, 1);
		bellSoundId = soundPool.load(this, R.raw.soundbell, 1);
		beatSoundId = soundPool.load(this, R.raw.soundbeat, 1);
		displayPanel = new DisplayPanel(this);
		// The diagram receives each detected sample; this link needs the display panel, which
		// exists only from here on.
		pulseDetector.setSampleListener(displayPanel.diagram);
	}

	@Override
	protected void onPause() {
		// Remove click listeners
		startButton.setOnClickListener(null);
		bellButton.setOnClickListener(null);
		infoButton.setOnClickListener(null);
		// With the analyzer gone, onPreviewFrame ignores any frame still delivered before the
		// camera is released; onResume builds a fresh one.
		frameAnalyzer = null;
		displayPanel.diagram.setAnimating(false);
		releaseCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Frees the sounds loaded in onCreate.
		soundPool.release();
		super.onDestroy();
	}

	// Private Methods
	private void releaseCamera() {
		if (camera != null) {
			// Stop callback and preview
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
			Log.v("CardiodroidActivityFree", "Camera released");
		}
	}

	// This is called immediately after each frame is displayed.
	@Override
	public void onPreviewFrame(byte[] data, Camera c) {
		// The time is taken before the frame is averaged, so processing time does not shift it.
		long now = System.currentTimeMillis();
		// Only while a frame analyzer is active.
		if (frameAnalyzer != null) {
			// Average components of the frame.
			RgbMeans means = frameAnalyzer.process(data, c);
			// Check components.
			if (means != null) {
				// Update signal tracker.
				signalValidator.update(means.red, means.green);
				// While measuring...
				if (measuring) {
					// ...process the red component on a separate thread.
					Thread processor = new Thread(new UpdateRunnable(this, means.red, now));
					// Each frame gets its own thread started at maximum priority, and the captured
					// time travels with the red value.
					processor.setPriority(Thread.MAX_PRIORITY);
					processor.start();
				}
			} else {
				// Alert and close; later frames are not analyzed again.
				frameAnalyzer = null;
				showErrorDialog(getString(R.string.wrong_data_format));
			}
		}
	}

	@Override
	protected void onResume() {
		// Each resume starts from a known state: display reset, bell light taken from preferences,
		// diagram animation on, a new analyzer, no measurement, and the click listeners that
		// onPause removed attached again.
		super.onResume();
		displayPanel.reset();
		displayPanel.setLight(isBellOn());
		displayPanel.diagram.setAnimating(true);
		frameAnalyzer = new CameraFrameProcessor(this);
		measuring = false;
		startButton.setOnClickListener(new ToggleClickListener(this));
		bellButton.setOnClickListener(new ResetClickListener(this));
		infoButton.setOnClickListener(new InfoClickListener(this));
	}

	/**
	 * Checked in this order, so fixed focus wins over infinity; if the camera supports neither,
	 * its default focus mode stays.
	 */
	private final static String[] focusModes = { Camera.Parameters.FOCUS_MODE_FIXED, Camera.Parameters.FOCUS_MODE_INFINITY };
	/**
	 * Checked in this order, so NV21 wins when present; if none is supported, configuration fails
	 * through the catch below.
	 */
	private final static int[] previewFormats = { ImageFormat.NV21, ImageFormat.NV16, ImageFormat.RGB_565, ImageFormat.YUY2 };

	/**
	 * The surface size passed in is not used; every setting is chosen from what the camera
	 * reports.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null) {
			try {
				Camera.Parameters params = camera.getParameters();
				List<String> supportedFocusModes = params.getSupportedFocusModes();
				Log.v("CardiodroidActivityFree", "Camera.Parameters.getSupportedFocusModes() done");
				// Use the first acceptable focus mode.
				for (String fm : focusModes)
					if (supportedFocusModes.contains(fm)) {
						params.setFocusMode(fm);
						Log.v("CardiodroidActivityFree", "Camera.Parameters.setFocusMode(" + fm + ") done");
						break;
					}
				List<Integer> supportedFormats = params.getSupportedPreviewFormats();
				Log.v("CardiodroidActivityFree", "Camera.Parameters.getSupportedPreviewFormats() done");
				String formatNames = "Supported formats are: ";
				for (Integer sf : supportedFormats)
					formatNames += formatName(sf) + " ";
				Log.v("CardiodroidActivityFree", formatNames);
				boolean formatSet = false;
				for (int fmt : previewFormats) {
					// Check format.
					if (supportedFormats.contains(fmt)) {
						params.setPreviewFormat(fmt);
						Log.v("CardiodroidActivityFree", "Camera.Parameters.setPreviewFormat(" + formatName(fmt) + ") done");
						formatSet = true;
						break;
					}
				}
				if (!formatSet)
					throw new RuntimeException("Camera does not support any acceptable preview format");
				List<Integer> supportedFps = params
					.getSupportedPreviewFrameRates();
				Log.v("CardiodroidActivityFree", "Camera.Parameters.getSupportedPreviewFrameRates() done");
				// Finds the lowest and highest reported rates before a rate is chosen.
				int minFps = Integer.MAX_VALUE;
				int maxFps = Integer.MIN_VALUE;
				Iterator<Integer> iter = supportedFps.iterator();
				while (iter.hasNext()) {
					int fps = iter.next();
					if (minFps > fps)
						minFps = fps;
					if (maxFps < fps)
						maxFps = fps;
				}
				// Prefer the lowest frame rate of at least 30 fps.
				if (maxFps < 30) {
					// No rate reaches 30, so the highest one is used; for 15 and 24 that is 24.
					params.setPreviewFrameRate(maxFps);
					Log.v("CardiodroidActivityFree", "Camera.Parameters.SetPreviewFrameRate(" + maxFps + ") done");
				} else if (minFps <= 30) {
					// maxFps only moves down to rates of at least 30, so it ends at the smallest
					// such rate; for 15, 24, 30 and 60 it goes from 60 to 30.
					for (int fps : supportedFps)
						if (fps < maxFps && fps >= 30)
							maxFps = fps;
					params.setPreviewFrameRate(maxFps);
					Log.v("CardiodroidActivityFree", "Camera.Parameters.SetPreviewFrameRate(" + maxFps + ") done");
				} else {
					// Every rate is above 30, so the lowest one is used; for 45 and 60 that is 45.
					params.setPreviewFrameRate(minFps);
					Log.v("CardiodroidActivityFree", "Camera.Parameters.SetPreviewFrameRate(" + minFps + ") done");
				}
				List<Camera.Size> supportedSizes = params.getSupportedPreviewSizes();
				Log.v("CardiodroidActivityFree", "Camera.Parameters.getSupportedPreviewSizes() done");
				List<Camera.Size> preferredSizes = new ArrayList<Camera.Size>();
				for (Camera.Size s : supportedSizes)
					if (isSupportedSize(s))
						preferredSizes.add(s);
				// Only sizes from the accepted table are considered; if none remain, the exception
				// ends configuration through the catch.
				if (preferredSizes.isEmpty())
					throw new RuntimeException("Camera doesn't support any acceptable preview size");
				// Pick the smallest accepted size.
				Camera.Size bestFit = preferredSizes.get(0);
				// Compares by area; with 640x480 (307200) and 320x240 (76800) available, 320x240
				// is chosen.
				long minSize = bestFit.height * bestFit.width;
				for (Camera.Size s : preferredSizes) {
					long currSize = s.height * s.width;
					if (currSize < minSize) {
						minSize = currSize;
						bestFit = s;
					}
				}
				params.setPreviewSize(bestFit.width, bestFit.height);
				Log.v("CardiodroidActivityFree", "Camera.Parameters.setPreviewSize(" + bestFit.width + "," + bestFit.height
					+ ") done");
				// Apply selected parameters.
				camera.setParameters(params);
				Log.v("CardiodroidActivityFree", "Camera.setParameters(params) done");
				Log.v("CardiodroidActivityFree", "params: " + params.flatten());
			} catch (Exception e) {
				// Any failure while configuring releases the camera, logs the message, shows the
				// dialog and returns before the preview starts.
				camera.release();
				camera = null;
				Log.e("CardiodroidActivityFree", "adjustCamera() failed");
				Log.e("CardiodroidActivityFree", "Fail message: "
					+ (e.getMessage() != null ? e.getMessage() : "unknown"));
				showErrorDialog(getString(R.string.camera_wasn_t_properly_configured));
				return;
			}
			// The callback and preview start only after the parameters are applied, so frames
			// arrive in the chosen format and size.
			camera.setPreviewCallback(this);
			Log.v("CardiodroidActivityFree", "Camera.setPreviewCallback() done");
			camera.startPreview();
			Log.v("CardiodroidActivityFree", "Capera.startPreview() done");
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Try to open the camera several times.
		int tries = 10;
		// Camera.open throws when the camera can't be opened; each failure waits 300 ms, so ten
		// attempts wait about three seconds in total.
		while (tries > 0) {
			try {
				camera = Camera.open();
			} catch (RuntimeException e) {
				// Wait.
				try {
					// Wait for a while
					Thread.sleep(300);
				} catch (InterruptedException iex) {
				}
				tries--;
				continue;
			}
			break;
		}
		// If setPreviewDisplay fails, the camera is dropped with a dialog, and surfaceChanged
		// then skips configuration because camera is null.
		if (camera != null) {
			Log.v("CardiodroidActivityFree", "Camera.open() done");
			try {
				camera.setPreviewDisplay(holder);
				Log.v("CardiodroidActivityFree", "Camera.setPreviewDisplay(holder) done");
			} catch (IOException exception) {
				Log.e("CardiodroidActivityFree", "Camera.setPreviewDisplay(holder) fails");
				camera.release();
				camera = null;
				showErrorDialog(getString(R.string.camera_wasn_t_properly_configured));
			}
		} else
			showErrorDialog(getString(R.string.camera_isn_t_present));
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Release happens here and in onPause, whichever comes first; releaseCamera does nothing
		// when the camera is already null.
		releaseCamera();
	}

	final boolean isBellOn() {
		// Defaults to on while no choice has been stored.
		return prefs.getBoolean("bell_state", true);
	}

	// Toggle the bell state, store it and show it on the display.
	final CardiodroidActivityFree toggleBell() {
		boolean on = !isBellOn();
		// commit writes the new state to storage before returning.
		prefs.edit().putBoolean("bell_state", on).commit();
		displayPanel.setLight(on);
		return this;
	}
}
