/*
 * Dialog button handler that ignores which button was pressed and always finishes the activity.
 */
package net.welrivel.cardiodroidfree;

import android.content.DialogInterface;

final class FinishDialogListener implements DialogInterface.OnClickListener {
  final CardiodroidActivityFree activity;
  
  FinishDialogListener(CardiodroidActivityFree activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }
  
}
