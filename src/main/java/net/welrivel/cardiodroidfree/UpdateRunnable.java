/*
 * Captures one sample value and timestamp and passes them to the activity's heart-rate estimator
 * on whichever thread runs it.
 */
package net.welrivel.cardiodroidfree;

final class UpdateRunnable implements Runnable {
  final CardiodroidActivityFree activity;
  private final float value;
  private final long time;
  
  UpdateRunnable(CardiodroidActivityFree activity, float value, long time) {
    this.activity = activity;
    this.value = value;
    this.time = time;
  }
  
  @Override
  public final void run() {
    activity.heartRateEstimator.update(value, time);
  }
  
}
