package net.welrivel.cardiodroidfree;

/**
 * Called with the new validity of the signal.
 */
public interface BellListener {
	void onBellChanged(boolean valid);
}
