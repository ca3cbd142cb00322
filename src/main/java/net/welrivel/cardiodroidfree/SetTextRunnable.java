/*
 * When run, replaces the text of the activity's hint view with the string captured at
 * construction.
 */
package net.welrivel.cardiodroidfree;

final class SetTextRunnable implements Runnable {
  final CardiodroidActivityFree activity;
  private final String text;
  
  SetTextRunnable(CardiodroidActivityFree activity, String text) {
    this.activity = activity;
    this.text = text;
  }
  
  @Override
  public final void run() {
    activity.hintView.setText(text);
  }
  
}
