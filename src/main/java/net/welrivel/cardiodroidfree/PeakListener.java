package net.welrivel.cardiodroidfree;

/**
 * A listener attached to the heart-rate analyzer's peak search.
 */
public interface PeakListener {
}
