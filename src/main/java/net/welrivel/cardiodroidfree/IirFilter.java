/*
 * Builds a cascade of second-order IIR sections from a fixed design and filters samples through
 * them. The constructor maps the sixth roots of −1 to candidate poles and keeps those inside the
 * unit circle. Each complex-conjugate pair becomes one section, and so does each pair of real
 * poles. gain and negGain are then set from the cascade's response at a frequency derived from R.
 * apply feeds each value through every section in list order, so each section's output is the next
 * one's input.
 */
package net.welrivel.cardiodroidfree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class IirFilter {

    // Second order sections of the filter
    List<IirStage> filters = new ArrayList<IirStage>();
    /**
     * Both start at 1 and are replaced at the end of the constructor; negGain always holds the
     * negated gain.
     */
    float gain, negGain;

    public IirFilter() {

        final int FILTER_ORDER = 6;

        final double X0 = Math.abs(2.9166666865348816) * 0.031415926535897934;

        final double R = Math.cos(0.13875367990279788) / Math.cos(X0);
        final double R2 = R * R;
        final double S = Math.tan(X0);
        final double S2 = S * S;

        // Map the roots of -1 to poles; complex pairs become sections directly, real poles are paired below.
        final List<Double> realPoles = new ArrayList<Double>();
        for (Iterator<Complex> rootIter = new Complex(-1.0).roots(FILTER_ORDER).iterator(); rootIter.hasNext();) {
            final Complex root = rootIter.next();
            // Each square root of R² − 1 − S²·root² gives a candidate pole (sqrt + R) / (1 +
            // i·S·root).
            final List<Complex> sqrts = new Complex(R2).subtractOne().subtract(root.multiply(root).scale(S2)).roots(2);
            for (Iterator<Complex> sqrtIter = sqrts.iterator(); sqrtIter.hasNext();) {
                final Complex sqrt = sqrtIter.next();
                final Complex pole = sqrt.addReal(R).divide(new Complex(1.0).add(Complex.I.multiply(root).scale(S)));
                // Keep only stable poles.
                if (pole.abs() < 1.0) {
                    final double re = pole.getRe();
                    final double im = pole.getIm();
                    // Imaginary parts below 1e-10 count as real, so rounding noise does not turn a
                    // real pole into a pair.
                    if (Math.abs(im) > 1e-10) {
                        // One section per conjugate pair.
                        if (im > 0.0)
                            filters.add(new IirStage(this, (float) (2.0 * re), (float) -(re * re + im * im)));
                        // Both members of a pair stay out of the real list; only the upper one
                        // adds a section, with coefficients 2·re and −|p|².
                        continue;
                    }
                    realPoles.add(re);
                }
            }
        }
        final int realPoleCount = realPoles.size();
        // Real poles are paired two at a time, so an odd count would leave one pole unused.
        assert (realPoleCount & 1) == 0 : "Odd real pole count";
        for (int i = 0; i < realPoleCount; i += 2) {
            final double rp1 = realPoles.get(i);
            final double rp2 = realPoles.get(i + 1);
            // The sum and the negated product of two real poles give the same section form as a
            // conjugate pair.
            filters.add(new IirStage(this, (float) (rp1 + rp2), (float) (-rp1 * rp2)));
        }
        this.gain = 1.0f;
        this.negGain = -this.gain;

        // Normalize the gain from the response at the frequency given by R.
        final double t = Math.acos(R) / 0.06283185307179587;
        // response uses w = 2π·t/100, so this t makes w equal acos(R); the gain becomes the
        // inverse cube root of the response magnitude there.
        double ft = Math.pow(response(t).abs(), 1.0 / 3.0);

        final float g = (float)(1.0 / ft);
        this.gain = g;
        this.negGain = -g;
    }

    private Complex response(final double ft) {
        // The delay terms e^(−iw) and e^(−2iw) are formed, and each section's factor is multiplied
        // into the running product.
        final double w = 2.0 * Math.PI * ft / 100.0;

        final Complex phase0 = new Complex(0.0, w);
        final Complex phase = Complex.exp(phase0);

        final Complex n1 = new Complex(1.0).divide(phase);

        final Complex n2 = n1.divide(phase);

        Complex res = new Complex(1.0);
        for (Iterator<IirStage> i = filters.iterator(); i.hasNext(); /**/) {
            final IirStage filter = i.next();
            res = res.multiply(filter.computeResidue(n1, n2));
        }
        return res;
    }

    public final float apply(final float value) {
        float intermediate = value;
        for (Iterator<IirStage> i = filters.iterator(); i.hasNext(); /**/) {
            final IirStage filter = i.next();
            intermediate = filter.filter(intermediate);
        }
        return intermediate;
    }
}
