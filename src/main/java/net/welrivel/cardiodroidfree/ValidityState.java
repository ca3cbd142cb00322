/*
 * Validity states; UNKNOWN holds only until the first update.
 */
package net.welrivel.cardiodroidfree;

enum ValidityState {
    UNKNOWN,
    VALID,
    INVALID
}
