package net.welrivel.cardiodroidfree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Cascade of second-order sections derived from a 6th-order design. apply() passes each sample
 * through the sections in list order.
 */
public final class IirFilter {

    // Second order sections of the filter
    List filters = new ArrayList();
    float gain, negGain;

    public IirFilter() {

        final int FILTER_ORDER = 6;

        final double X0 = Math.abs(2.9166666865348816) * 0.031415926535897934;

        final double R = Math.cos(0.13875367990279788) / Math.cos(X0);
        final double R2 = R * R;
        final double S = Math.tan(X0);
        final double S2 = S * S;

        // Map the roots of -1 to poles; complex pairs become sections directly, real poles are paired below.
        final List realPoles = new ArrayList();
        for (Iterator i1 = new Complex(-1.0).roots(FILTER_ORDER).iterator(); i1.hasNext();) {
            final Complex p3 = (Complex)i1.next();
            final List p5 = new Complex(R2).subtractOne().subtract(p3.multiply(p3).scale(S2)).roots(2);
            for (Iterator i4 = p5.iterator(); i4.hasNext();) {
                final Complex p7 = (Complex)i4.next();
                final Complex p8 = p7.addReal(R).divide(new Complex(1.0).add(Complex.I.multiply(p3).scale(S)));
                // Keep only stable poles.
                if (p8.abs() < 1.0) {
                    final double re = p8.getRe();
                    final double im = p8.getIm();
                    if (Math.abs(im) > 1e-10) {
                        // One section per conjugate pair.
                        if (im > 0.0)
                            filters.add(new IirStage(this, (float) (2.0 * re), (float) -(re * re + im * im)));
                        continue;
                    }
                    realPoles.add(Double.valueOf(re));
                }
            }
        }
        final int rpc = realPoles.size();
        // Real poles are combined two at a time. The assertion runs only with -ea.
        assert (rpc & 1) == 0 : "Odd real pole count";
        for (int i = 0; i < rpc; i += 2) {
            final double rp1 = ((Double)realPoles.get(i)).doubleValue();
            final double rp2 = ((Double)realPoles.get(i + 1)).doubleValue();
            filters.add(new IirStage(this, (float) (rp1 + rp2), (float) (-rp1 * rp2)));
        }
        this.gain = 1.0f;
        this.negGain = -this.gain;

        // Normalize the gain from the response at the frequency given by R.
        final double t = Math.acos(R) / 0.06283185307179587;
        // t converts acos(R) to the same frequency units as response(), where 100 is the sample
        // rate. The gain is the reciprocal of the cube root of the magnitude there.
        double ft = Math.pow(response(t).abs(), 1.0 / 3.0);

        final float g = (float)(1.0 / ft);
        this.gain = g;
        this.negGain = -g;
    }

    private Complex response(final double ft) {
        // ft is in units where 100 is the sample rate. For example, ft = 25 gives w = π/2.
        final double w = 2.0 * Math.PI * ft / 100.0;

        final Complex phase0 = new Complex(0.0, w);
        final Complex phase = Complex.exp(phase0);

        // n1 is z⁻¹ and n2 is z⁻² on the unit circle at w.
        final Complex n1 = new Complex(1.0).divide(phase);

        final Complex n2 = n1.divide(phase);

        Complex res = new Complex(1.0);
        for (Iterator i = filters.iterator(); i.hasNext(); /**/) {
            final IirStage filter = (IirStage)i.next();
            res = res.multiply(filter.computeResidue(n1, n2));
        }
        return res;
    }

    public final float apply(final float value) {
        float intermediate = value;
        for (Iterator i = filters.iterator(); i.hasNext(); /**/) {
            final IirStage filter = (IirStage)i.next();
            intermediate = filter.filter(intermediate);
        }
        return intermediate;
    }
}
