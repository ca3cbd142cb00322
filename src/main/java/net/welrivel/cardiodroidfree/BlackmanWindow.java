/*
 * Supplies per-sample gains of a Blackman-style window built from a 0.42 constant plus two term
 * generators.
 */
package net.welrivel.cardiodroidfree;

public final class BlackmanWindow implements WindowFunction {
  
  Goertzel firstTerm, secondTerm; // For Blackman windowing
  
  @Override
  public final double getGain() { return 0.42 + firstTerm.next() + secondTerm.next(); }
  
  @Override
  public final void configure(int timeWindow) {
    // The second term gets half the window length, so the length must be even.
    assert (timeWindow & 0x01) == 0 : "Odd window length is invalid";
    firstTerm = new Goertzel(timeWindow, true, 0.5, -Math.PI);
    secondTerm = new Goertzel(timeWindow >>> 1, true, 0.08, 0);
  }
  
}
