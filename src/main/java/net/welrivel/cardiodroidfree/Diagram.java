package net.welrivel.cardiodroidfree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * View plotting sample-to-sample deltas from a 500-entry ring buffer. onSample writes and onDraw
 * reads, both under the lock on fs.
 */
public class Diagram extends View implements SampleListener {

	public Diagram(Context context, AttributeSet attrs) {
		super(context, attrs);
		reset();
	}

	public Diagram(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		reset();
	}

	// samples
	private float[] fs = new float[500];
	// writeIndex
	private int wi = -1;
	// last value and intensity
	private float lastVal, intensity;

	private AsymmetricSmoother smoother = new AsymmetricSmoother();

	private Thread animThread = null;

	/**
	 * wi = -1 makes the next sample only set the baseline, so the first delta after a reset is not
	 * a jump from stale data.
	 */
	public final Diagram reset() {
		synchronized (fs) {
			wi = -1;
			smoother.reset();
		}
		return this;
	}

	public final Diagram setAnimating(boolean animate) {
		// Start the thread
		if (animate) {
			// Start animating
			if (animThread == null) {
				animThread = new Thread(new RefreshLoop(this));
				animThread.start();
			}
		}
		// Stop animating
		else if (animThread != null) {
			// Interrupt thread
			animThread.interrupt();
			animThread = null;
		}
		// Return this
		return this;
	}

	/**
	 * Sine with a 50-frame period and amplitude 50. It swings the glow radius between 100 and 200.
	 */
	private Goertzel filter = new Goertzel(50, false, 50.0, 0.0);

	// Listener updates samples
	@Override
	public final void onSample(float value, int time) {
		// Synchronize
		synchronized (fs) {
			// Initialized
			if (wi >= 0) {
				// compute delta
				float delta = value - lastVal;
				// The delta is stored, not the raw value. wi wraps back to 0 after index 499.
				fs[wi++] = delta;
				smoother.update(delta);
				wi = wi % fs.length;
				// lastVal
				lastVal = value;
				// Scales time into the glow width. For example, 17500 gives 0.5, which is half the
				// view width.
				intensity = time / 35000.0f;
			}
			// Not initialized.
			else {
				// Start writing
				wi = 0;
				lastVal = value;
				// zero intensity
				intensity = 0.0f;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draw the standard stuff
		super.onDraw(canvas);
		float[] ws;
		float sm;
		int iwi;
		float inte;
		// Synchronized read from sample array
		synchronized (fs) {
			// Clone samples
			ws = fs.clone();
			// Get index
			iwi = wi;
			sm = smoother.getValue();
			// Get intensity
			inte = intensity;
		}
		// Continue if something was written
		if (iwi >= 0) {
			// width, height and middle
			int w = getWidth(), h = getHeight(), hw = h >> 1, qh = hw >> 1;
			// Number of points to draw
			int n = iwi > 0 ? iwi : fs.length;
			// vertical scale
			float d = sm == 0.0f ? 0.0f : (qh / sm);
			Paint pnt = new Paint();
			float v = (float) (150.0 + filter.next());

			pnt.setShader(new RadialGradient(inte * w, 0.0f, v, 0xa0aaffaa, 0x0, Shader.TileMode.CLAMP));
			canvas.drawRect(0.0f, 0.0f, inte * w, h, pnt);
			pnt.setShader(null);
			for (int i = 0; i < n; ++i) {
				// alpha
				float alpha = 0.0f;
				// Fade in the most recent points
				if (i > (n - 125.0f)) {
					// The last 125 points fade in through a smoothstep. For example, i = n-1 gives
					// 124*0.008 = 0.992.
					alpha = (i - n + 125.0f) * 0.008f;
					alpha = alpha * alpha * (3.0f - 2.0f * alpha);
				}
				float r = MathUtil.lerp(1.5f, 3.5f, alpha);
				pnt.setColor(Color.rgb((int)MathUtil.lerp(100.0f, 200.0f, alpha), (int)MathUtil.lerp(255.0f, 255.0f, alpha), (int)MathUtil.lerp(100.0f, 255.0f, alpha)));
				pnt.setStrokeWidth(r);
				// Integer division spreads the 500 slots across the view width.
				canvas.drawPoint(i * w / fs.length, hw - ws[i] * d, pnt);
			}
		}
	}
}
