/*
 * Estimates heart rate from irregularly timed samples. It resamples them onto a 10 ms grid by
 * linear interpolation, optionally smooths them, and feeds two differently windowed copies into
 * two banks of Goertzel2 resonators, one per whole BPM from 45 to 220. Goertzel2 assumes 100
 * samples per second, which matches the 10 ms grid. Every 500 grid samples, the intermediate
 * bank's strongest BPM is published; after 3500 samples (35 s), the main bank's peak becomes the
 * final result and onFinish is called. reset() only marks the estimator as uninitialised, and the
 * next update does the actual re-initialisation.
 */
package net.welrivel.cardiodroidfree;

public final class HeartRateEstimator {
  /**
   * Inclusive range, giving 176 resonators per bank. The highest rate, 220 BPM, is about 3.67 Hz,
   * well inside Goertzel2's required 0..50 Hz.
   */
  static final int MIN_BPM = 45, MAX_BPM = 220;
  
  /**
   * Compared against the grid-sample count and also used as the window length, so 3500 samples at
   * 10 ms is 35 seconds.
   */
  static final int MAIN_INTEGRATION_TIME = 3500;
  static final int MAIN_UPDATE_INTERVAL  = 10;
  
  static final int INTERMEDIATE_INTEGRATION_TIME = 500;
  static final int INTERMEDIATE_UPDATE_INTERVAL  = 500;
  
  /**
   * _lastTime is the next grid point in ms since _t0. _lastSampleTime and _lastSampleValue hold
   * the previous real sample used for interpolation.
   */
  private int _lastTime;
  private int _lastSampleTime;
  /**
   * A negative value means the next update is treated as the first and re-initialises all state.
   */
  private long _t0 = -1;
  private float _lastSampleValue;
  private int _sampleCount;
  private WindowFunction _mainWindowFunction = new HanningWindow();
  private WindowFunction _intermediateWindowFunction = new HanningWindow();
  private Goertzel2[] _mainAgents = new Goertzel2[MAX_BPM - MIN_BPM + 1];
  private Goertzel2[] _intermediateAgents = new Goertzel2[MAX_BPM - MIN_BPM + 1];
  private SmoothingFunction _smoothingFunction = null;
  private PeakListener _peakListener = null;
  private ProgressListener _progressListener = null;
  
  /**
   * Linear scan for the resonator with the greatest power. The earliest index wins ties, and the
   * index is shifted back to BPM, so index 0 maps to 45.
   */
  private int peakBpm(Goertzel2[] agents) {
    float maxPower = agents[0].power();
    int maxIndex = 0;
    for (int i = 1; i < agents.length; ++i) {
      float power = agents[i].power();
      if (power > maxPower) { maxPower = power; maxIndex = i; }
    }
    return maxIndex + MIN_BPM;
  }
  
  public HeartRateEstimator() {
    for (int i = 0; i < _mainAgents.length; ++i) {
      // Divides by 60: index 0 is 45 BPM, which is 0.75 Hz, and index 15 is 60 BPM, which is 1 Hz.
      final double freq = (i + MIN_BPM) * 0.0166666666667; // Beats per minute to Hz
      _mainAgents[i] = new Goertzel2(freq);
      _intermediateAgents[i] = new Goertzel2(freq);
    }
  }
  
  public final HeartRateEstimator reset() {
    _t0 = -1;
    return this;
  }
  
  /**
   * @param t Sample timestamp
   */
  public final HeartRateEstimator update(float x, long t) {
    // The first sample only sets the time origin and becomes the interpolation start point. It is
    // not fed to the resonators until the grid reaches it.
    if (_t0 < 0) { // Perform first update
      _t0 = t;
      _lastTime = 0;
      _lastSampleTime = 0;
      _lastSampleValue = x;
      _sampleCount = 0;
      _bpm = 0;
      _mainWindowFunction.configure(MAIN_INTEGRATION_TIME);
      _intermediateWindowFunction.configure(INTERMEDIATE_INTEGRATION_TIME);
      for (Goertzel2 agent : _mainAgents) agent.reset();
      for (Goertzel2 agent : _intermediateAgents) agent.reset();
      if (_progressListener != null) _progressListener.onBegin();
    } else {
      final int time = (int) (t - _t0);
      // Samples whose time is not later than the previous one are dropped. This skips duplicate or
      // backward timestamps and keeps coeff from dividing by zero.
      if (time > _lastSampleTime) {
        final float coeff = 1f / (time - _lastSampleTime);
        // Emits every grid point up to the new sample by linear interpolation. Example: the
        // previous sample is 2 at 0 ms, the new one is 7 at 25 ms, and coeff is 1/25. At 10 ms,
        // (2·15 + 10·7)/25 = 4; at 20 ms, (2·5 + 20·7)/25 = 6. The next grid point, 30 ms, waits
        // for a later sample.
        while (_lastTime <= time) { // While sampling has passed over the next sample
          float xInt = (_lastSampleValue * (time - _lastTime) + (_lastTime - _lastSampleTime) * x) * coeff;
          if (_smoothingFunction != null) xInt = _smoothingFunction.apply(xInt, _lastTime);
          
          // Each grid point takes exactly one getGain call from each window, so both windows
          // advance in step with the grid.
          final float xWin =(float) (xInt * _mainWindowFunction.getGain()); // Windowed at the main integration window
          final float xWin2 =(float) (xInt * _intermediateWindowFunction.getGain()); // Windowed at the intermediate integration window
          for (Goertzel2 agent : _mainAgents) agent.step(xWin);
          for (Goertzel2 agent : _intermediateAgents) agent.step(xWin2);
          // With counts below 3500, the intermediate peak is published at 500, 1000, … 3000, which
          // is six times.
          if (++_sampleCount < MAIN_INTEGRATION_TIME) {
            if (_sampleCount % INTERMEDIATE_UPDATE_INTERVAL == 0) {
              _bpm = peakBpm(_intermediateAgents);
              if (_progressListener != null) {
                _progressListener.onBpmUpdated();
              }
            }
            _lastTime += MAIN_UPDATE_INTERVAL;
            continue;
          }
          // The final search returns immediately, so this sample's remaining grid points are left
          // unprocessed and _lastSampleTime keeps its previous value.
          _bpm = peakBpm(_mainAgents);
          if (_progressListener != null) {
            _progressListener.onBpmUpdated();
            _progressListener.onFinish();
          }
          return this;
        }
        _lastSampleTime = time;
        _lastSampleValue = x;
      }
    }
    return this;
  }
  
  public final HeartRateEstimator setPeakListener(PeakListener pl) { _peakListener = pl; return this; }
  public final HeartRateEstimator setProgressListener(ProgressListener pl) { _progressListener = pl; return this; }
  public final HeartRateEstimator setSmoothingFunction(SmoothingFunction sf) { _smoothingFunction = sf; return this; }
  
  /**
   * Stays 0 from the first update until the first intermediate peak search.
   */
  private int _bpm = 0;
  public final int getBpm() { return _bpm; }

}
