/*
 * Turns a stream of samples into filtered values and beat events. Each call counts as one 10 ms
 * step. The first call after reset() only creates a fresh low-pass filter, configures a window and
 * records the input's sign. For the next 5000 ms, inputs are scaled by the window gain before
 * filtering and no beats are reported. After that, a beat fires once the filtered sign has stayed
 * the same for three further steps after changing, and each filtered value is passed to the sample
 * listener.
 */
package net.welrivel.cardiodroidfree;

public final class PulseDetector {
  private int _time = -1;
  private IirFilter _lowpassFilter = null;
  private WindowFunction _windowFunction = new BlackmanWindow();
  private boolean _wasNegative = false;
  private int _holdTime = 0;
  private BeatListener _beatListener = null;
  private SampleListener _sampleListener = null;
  
  public final PulseDetector reset() {
    _time = -1;
    return this;
  }
  
  public final PulseDetector processSample(float x, int t) {
    if (_time >= 0) {
      boolean isNegative; float y;
      if (_time < 5000) {
        y = _lowpassFilter.apply((float) (_windowFunction.getGain() * x));
        isNegative = y < 0;
      } else {
        y = _lowpassFilter.apply(x);
        isNegative = y < 0;
        if (isNegative == _wasNegative) {
          // A sign change resets the hold to 0. Each following same-sign step adds 10, and onBeat
          // fires only at exactly 30, so once per run. Example: signs +,−,−,−,− fire on the fifth
          // sample.
          if (_holdTime < 30) {
            _holdTime += 10;
            if (_holdTime == 30 && _beatListener != null) _beatListener.onBeat(isNegative);
          }
        } else _holdTime = 0;
      }
      _wasNegative = isNegative;
      if (_sampleListener != null) _sampleListener.onSample(y, t);
      _time += 10;
    } else {
      _time = 0;
      _lowpassFilter = new IirFilter();
      _windowFunction.configure(1000);
      _wasNegative = x < 0;
      _holdTime = 0;
    }
    return this;
  }
  
  public final void setBeatListener(BeatListener bl) { _beatListener = bl; }
  public final void setSampleListener(SampleListener sl) { _sampleListener = sl; }
  
}
