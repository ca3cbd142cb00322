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
    // display, restores the intro hint and plays the cancel sound.
    activity.measuring = !activity.measuring;
    activity.displayPanel.diagram.reset();
    if (activity.measuring) {
      activity.pulseDetector.reset();
      activity.beatRateProcessor.reset();
    } else {
      activity.displayPanel.clearDigits();
      activity.displayPanel.setFlags(false, false);
      activity.setHint(activity.getString(R.string.text_intro));
      activity.playSound(activity.cancelSoundId);
    }
  }
  
}
