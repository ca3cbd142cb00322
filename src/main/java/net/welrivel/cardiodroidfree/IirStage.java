package net.welrivel.cardiodroidfree;

/**
 * A second-order IIR section; the input coefficients are taken from the owning filter.
 */
final class IirStage {
  final IirFilter owner;
  private float lastOut = 0, prevOut = 0;
  private float lastIn  = 0, prevIn  = 0;
  private final float coeff1, coeff2;
  
  public IirStage(IirFilter owner, float coeff1, float coeff2) {
    this.owner = owner;
    this.coeff1 = coeff1;
    this.coeff2 = coeff2;
  }
  
  /**
   * Output uses the input from two steps back with the owner's negGain; history shifts only after y
   * is computed.
   */
  public final float filter(float x) {
    float y = owner.gain * x + owner.negGain * prevIn + coeff1 * lastOut + coeff2 * prevOut;
    prevIn  = lastIn;
    lastIn  = x;
    prevOut = lastOut;
    lastOut = y;
    return y;
  }
  
  /**
   * v pairs with the terms two steps back and u with the one-step feedback, matching filter().
   */
  public final Complex computeResidue(Complex u, Complex v) {
    Complex kernel = new Complex(1.0).add(u.scale(-coeff1)).add(v.scale(-coeff2));
    return new Complex(owner.gain).add(v.scale(owner.negGain)).divide(kernel);
  }
  
}
