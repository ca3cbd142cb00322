/*
 * Smooths a float series asymmetrically: each update moves toward a higher input at rate 0.2 and
 * toward a lower one at only 0.001, starting from 0.
 */
package net.welrivel.cardiodroidfree;

final class AsymmetricSmoother {
  private float _value = 0;
  private float _upRate = 0.2f;
  private float _downRate = 0.001f;
  
  public final float getValue() { return _value; }
  
  /**
   * Equal input leaves the value unchanged, and the same instance is returned so calls can be
   * chained.
   */
  public final AsymmetricSmoother update(float v) {
    if (v > _value) _value = MathUtil.lerp(_value, v, _upRate);
    else if (v < _value) _value = MathUtil.lerp(_value, v, _downRate);
    return this;
  }
  
  public final AsymmetricSmoother reset() {
    _value = 0;
    return this;
  }
  
}
