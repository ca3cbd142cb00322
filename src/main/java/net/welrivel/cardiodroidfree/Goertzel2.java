package net.welrivel.cardiodroidfree;

/**
 * Bank of single-frequency detectors: the complex state is rotated by a fixed angle each sample
 * and the input is added, so power reflects that frequency.
 */
public final class Goertzel2 {
  /*
   * The current complex state value.
   */
  private float _stateRe, _stateIm;
  
  /*
   * The real and imaginary parts of the rotation factor.
   */
  private final float _cosStep, _sinStep;
  
  /*
   * The scale factor for power calculation.
   */
  private final float _scale;
  
  public Goertzel2(double freqHz) {
    reset();
    assert freqHz > 0 && freqHz < 50 : "Wrong arguments";
    // The step angle assumes 100 samples per second; 1.5 Hz gives w = 2π·1.5/100 ≈ 0.094 rad.
    final double w = 2 * Math.PI * freqHz / 100;
    _cosStep = (float) Math.cos(w);
    _sinStep = (float) Math.sin(w);
    _scale = 1e-4f;
  }
  
  public final float power() { return _scale * (_stateRe * _stateRe + _stateIm * _stateIm); }
  
  public final Goertzel2 step(float x) {
    // Both parts use the old state, so reTemp must not be stored before imTemp is computed.
    float reTemp = _stateRe * _cosStep - _stateIm * _sinStep + x;
    float imTemp = _stateRe * _sinStep + _stateIm * _cosStep;
    _stateRe = reTemp;
    _stateIm = imTemp;
    return this;
  }
  
  public final Goertzel2 reset() {
    _stateIm = _stateRe = 0;
    return this;
  }
  
}
