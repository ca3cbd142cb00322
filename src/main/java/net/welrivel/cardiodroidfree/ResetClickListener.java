package net.welrivel.cardiodroidfree;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
  final CardiodroidActivityFree activity;
  
  ResetClickListener(CardiodroidActivityFree activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    // Resumes through the activity, then plays the beat sound.
    activity.resume();
    activity.playSound(activity.beatSoundId);
  }
  
}
