package net.welrivel.cardiodroidfree;

/**
 * Called with the new bell state.
 */
public interface BellListener {
	void onBellChanged(boolean b);
}
