package net.welrivel.cardiodroidfree;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
  final CardiodroidActivityFree activity;
  
  ToggleClickListener(CardiodroidActivityFree activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    // Starting resets both detectors so their next sample reinitialises them; stopping blanks the
    // display, shows the canceled hint and plays the cancel sound.
    activity.measuring = !activity.measuring;
    activity.displayPanel.diagram.reset();
    if (activity.measuring) {
      activity.heartRateEstimator.reset();
      activity.pulseDetector.reset();
    } else {
      activity.displayPanel.clearDigits();
      activity.displayPanel.setFlags(false, false);
      activity.showHint(activity.getString(R.string.measurement_canceled));
      activity.playSound(activity.cancelSoundId);
    }
  }
  
}
