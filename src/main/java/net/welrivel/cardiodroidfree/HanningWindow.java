/*
 * Hann gain from the cosine generator: 0.5 + 0.5·cos(−π + n·2π/length) starts at 0 and reaches 1
 * halfway through the window.
 */
package net.welrivel.cardiodroidfree;

public final class HanningWindow implements WindowFunction {
	Goertzel window;
	
    @Override
    public final double getGain() {
        return 0.5 + window.next();
    }
    
    @Override
    public final void configure(int length) {
        assert (length & 1) == 0 : "Odd window length is invalid";
        window = new Goertzel(length, true, 0.5, -Math.PI);
    }
}
