package net.welrivel.cardiodroidfree;

/**
 * Sign-based beat detector; time advances 10 per sample regardless of the caller's t.
 */
public final class PulseDetector {
  private int _t0 = -1;
  private IirFilter _lowpassFilter = null;
  private WindowFunction _windowFunction = new BlackmanWindow();
  private boolean _wasCovered = false;
  private int _heartBeats = 0;
  private BeatListener _beatListener = null;
  private SampleListener _sampleListener = null;
  
  /**
   * The next sample then rebuilds the filter and window state instead of being filtered.
   */
  public final PulseDetector reset() {
    _t0 = -1;
    return this;
  }
  
  public final PulseDetector processSample(float x, int t) {
    if (_t0 >= 0) {
      boolean isCovered; float y;
      // The first 5000 (500 samples) are windowed and never report beats.
      if (_t0 < 5000) {
        y = _lowpassFilter.apply((float) (_windowFunction.getGain() * x));
        isCovered = y < 0;
      } else {
        y = _lowpassFilter.apply(x);
        isCovered = y < 0;
        // A beat fires once the new sign has held for three more samples; the counter stops at 30,
        // so one report per run.
        if (isCovered == _wasCovered) {
          if (_heartBeats < 30) {
            _heartBeats += 10;
            if (_heartBeats == 30 && _beatListener != null) _beatListener.onBeat(isCovered);
          }
        } else _heartBeats = 0;
      }
      _wasCovered = isCovered;
      if (_sampleListener != null) _sampleListener.onSample(y, t);
      _t0 += 10;
    } else {
      // This first sample only initialises state and is not filtered or reported.
      _t0 = 0;
      _lowpassFilter = new IirFilter();
      _windowFunction.configure(1000);
      _wasCovered = x < 0;
      _heartBeats = 0;
    }
    return this;
  }
  
  public final void setBeatListener(BeatListener bl) { _beatListener = bl; }
  public final void setSampleListener(SampleListener sl) { _sampleListener = sl; }
  
}
