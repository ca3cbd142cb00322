package net.welrivel.cardiodroidfree;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
  final CardiodroidActivityFree activity;
  
  ResetClickListener(CardiodroidActivityFree activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    // Toggles the bell, then plays the bell sound, which stays silent when the bell is now off.
    activity.toggleBell().playSound(activity.bellSoundId);
  }
  
}
