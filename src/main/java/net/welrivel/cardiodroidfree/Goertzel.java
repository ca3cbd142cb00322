/*
 * Produces amp times sin or cos of starting + n·2π/length, one sample per next call, through the
 * recurrence coeff·s1 − s2; because the state is seeded at steps −1 and −2, the first output is
 * the value at starting.
 */
package net.welrivel.cardiodroidfree;

// Recursive sinusoid generator
public final class Goertzel {
	private double coeff, s1, s2;
	
	final double next() {
		double res = coeff * s1 - s2;
		s2 = s1;
		s1 = res;
		return res;
	}

	Goertzel(int length, boolean cos, double amp, double starting) {
		assert length > 0 : "Invalid period";
		double w = 2.0 * Math.PI / length;

		coeff = 2.0 * Math.cos(w);
		
		s1 = amp * (cos ? Math.cos(starting - w) : Math.sin(starting - w));
		s2 = amp * (cos ? Math.cos(starting - 2.0 * w) : Math.sin(starting - 2.0 * w));
	}
}
