/*
 * Provides double-precision complex arithmetic. The two parts are set only by constructors, and
 * every operation returns a new instance, so values are never changed after creation. Equality and
 * hashing both work on the exact bit patterns of the two parts.
 */
package net.welrivel.cardiodroidfree;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple (and not the best :-[) complex number library
 */
public final class Complex {
    private double _re = 0, _im = 0;
    
    public static final Complex I = new Complex(0, 1);
    
    /**
     * Uses e^(re+i·im) = e^re·(cos im + i·sin im). For example, exp(i·π) gives about (-1, 0).
     */
    public static final Complex exp(Complex z) {
      double r = Math.exp(z._re);
      return new Complex(r * Math.cos(z._im), r * Math.sin(z._im));
    }
    
    /**
     * Returns the n complex n-th roots in order of k. Each has magnitude |z|^(1/n) and angle (arg
     * z + 2πk)/n. For z = -4 and n = 2: rho = 2 and phi0 = π, so the roots are 2i and -2i.
     */
    public final List<Complex> roots(int n) {
      List<Complex> list = new ArrayList<Complex>();
      double rho = Math.pow(abs(), 1 / (double) n);
      double phi0 = Math.atan2(_im, _re);
      for (int k = 0; k < n; ++k) {
        double phi = (phi0 + 2 * Math.PI * k) / n;
        list.add(new Complex(rho * Math.cos(phi), rho * Math.sin(phi)));
      }
      return list;
    }
    
    public Complex() { }
    public Complex(double re) { _re = re; }
    public Complex(double re, double im) { _re = re; _im = im; }
    
    public final double getRe() { return _re; }
    public final double getIm() { return _im; }
    
    public final double abs() { return Math.sqrt(_re*_re + _im*_im); }
    
    public final Complex add(Complex z) { return new Complex(_re + z._re, _im + z._im); }
    public final Complex addReal(double x) { return new Complex(_re + x, _im); }
    
    public final Complex subtract(Complex z) { return new Complex(_re - z._re, _im - z._im); }

    public final Complex subtractOne() { return new Complex(_re - 1, _im); }
    
    public final Complex multiply(Complex z) { return new Complex(_re * z._re - _im * z._im, _re * z._im + _im * z._re); }
    
    public final Complex scale(double r) { return new Complex(r * _re, r * _im); }
    
    /**
     * Multiplies by the divisor's conjugate and divides by its squared magnitude r. A zero divisor
     * makes r zero, so the parts come out as Infinity or NaN instead of an exception being thrown.
     */
    public final Complex divide(Complex t) {
      double r = t._re * t._re + t._im * t._im;
      return new Complex((_re * t._re + _im * t._im) / r, (_im * t._re - _re * t._im) / r);
    }
    
    /**
     * Comparing doubleToLongBits means NaN equals NaN, while 0.0 and -0.0 are unequal. This
     * matches hashCode.
     */
    @Override
    public final boolean equals(Object obj) {
      if (this == obj) return true;
      if (obj == null) return false;
      if (getClass() != obj.getClass()) return false;
      Complex other = (Complex) obj;
      if (Double.doubleToLongBits(_im) != Double.doubleToLongBits(other._im)) return false;
      if (Double.doubleToLongBits(_re) != Double.doubleToLongBits(other._re)) return false;
      return true;
    }
    
    @Override
    public final int hashCode() {
      final int prime = 31;
      int result = 1;
      long temp;
      temp = Double.doubleToLongBits(_im);
      result = prime * result + (int) (temp ^ (temp >>> 32));
      temp = Double.doubleToLongBits(_re);
      result = prime * result + (int) (temp ^ (temp >>> 32));
      return result;
    }
    
    @Override
    public final Object clone() { return new Complex(_re, _im); }
    
    @Override
    public final String toString() { return "Complex [_re=" + _re + ", _im=" + _im + "]"; }
}
