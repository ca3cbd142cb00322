/*
 * Each click starts InfoActivityFree with an explicit Intent from the owning activity.
 */
package net.welrivel.cardiodroidfree;

import android.content.Intent;
import android.view.View;

final class InfoClickListener implements View.OnClickListener {
  final CardiodroidActivityFree activity;
  
  InfoClickListener(CardiodroidActivityFree activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    activity.startActivity(new Intent(activity, InfoActivityFree.class));
  }
  
}
