/*
 * Classifies each red/green sample as valid when red exceeds fifty times green, and calls the
 * listener when that result flips. State starts UNKNOWN, so the first update always notifies any
 * set listener.
 */
package net.welrivel.cardiodroidfree;

public final class SignalValidator {

    private ValidityState state;

    private BellListener listener;

    public SignalValidator() {
        listener = null;
        state = ValidityState.UNKNOWN;
    }

    public final SignalValidator update(float red, float green) {
        ValidityState newState;
        // For example, red 120 and green 2 give 60, which is VALID. Zero green with positive red
        // gives infinity, which is also VALID.
        if ((red / green) > 50.f) {
            newState = ValidityState.VALID;
        } else {
            newState = ValidityState.INVALID;
        }

        // The listener only hears about changes of validity.
        if (state != newState && listener != null) {
            listener.onBellChanged(newState == ValidityState.VALID);
        }
        state = newState;
        return this;
    }

    public final void setListener(BellListener listener) {
        this.listener = listener;
    }
}
