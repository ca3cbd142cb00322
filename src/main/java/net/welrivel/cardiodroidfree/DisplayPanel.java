/*
 * Drives the measurement display from bitmaps decoded once from resources: three digit views, the
 * units marker, a two-bit flags image, an indicator and a light. The constructor needs the
 * activity's layout to contain all the looked-up view ids, and it ends by blanking the display.
 * Every display change goes through postImage, so the bitmap is set on the view's UI thread rather
 * than the caller's.
 */
package net.welrivel.cardiodroidfree;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

final class DisplayPanel {
  final CardiodroidActivityFree activity;
  
  private ImageView
    digit1View = null, digit2View = null, digit3View = null,
    flagsView = null,
    indicatorView = null,
    lightView = null,
    pulseView = null;
  
  /**
   * Left package-visible so that other classes, such as the toggle click handler, can reset the
   * diagram directly.
   */
  Diagram diagram = null; // Package local
  
  private Bitmap[]
    // digits; index 10 is the blank digit
    digitBitmaps = new Bitmap[11],
    // flags: [00, 01, 10, 11]
    flagBitmaps = new Bitmap[4],
    // indicator: [0, 1]
    indicatorBitmaps = new Bitmap[2],
    lightBitmaps = new Bitmap[2],
    pulseBitmaps = new Bitmap[2];
  
  DisplayPanel(CardiodroidActivityFree activity) {
    this.activity = activity;
    
    digitBitmaps[0] =  BitmapFactory.decodeResource(activity.getResources(), R.drawable.d0);
    digitBitmaps[1] =  BitmapFactory.decodeResource(activity.getResources(), R.drawable.d1);
    digitBitmaps[2] =  BitmapFactory.decodeResource(activity.getResources(), R.drawable.d2);
    digitBitmaps[3] =  BitmapFactory.decodeResource(activity.getResources(), R.drawable.d3);
    digitBitmaps[4] =  BitmapFactory.decodeResource(activity.getResources(), R.drawable.d4);
    digitBitmaps[5] =  BitmapFactory.decodeResource(activity.getResources(), R.drawable.d5);
    digitBitmaps[6] =  BitmapFactory.decodeResource(activity.getResources(), R.drawable.d6);
    digitBitmaps[7] =  BitmapFactory.decodeResource(activity.getResources(), R.drawable.d7);
    digitBitmaps[8] =  BitmapFactory.decodeResource(activity.getResources(), R.drawable.d8);
    digitBitmaps[9] =  BitmapFactory.decodeResource(activity.getResources(), R.drawable.d9);
    digitBitmaps[10] = BitmapFactory.decodeResource(activity.getResources(), R.drawable.dm);
    
    flagBitmaps[0] = BitmapFactory.decodeResource(activity.getResources(), R.drawable.h00);
    flagBitmaps[1] = BitmapFactory.decodeResource(activity.getResources(), R.drawable.h01);
    flagBitmaps[2] = BitmapFactory.decodeResource(activity.getResources(), R.drawable.h10);
    flagBitmaps[3] = BitmapFactory.decodeResource(activity.getResources(), R.drawable.h11);
    
    indicatorBitmaps[0] = BitmapFactory.decodeResource(activity.getResources(), R.drawable.f0);
    indicatorBitmaps[1] = BitmapFactory.decodeResource(activity.getResources(), R.drawable.f1);
    
    lightBitmaps[0] = BitmapFactory.decodeResource(activity.getResources(), R.drawable.b0);
    lightBitmaps[1] = BitmapFactory.decodeResource(activity.getResources(), R.drawable.b1);
    
    pulseBitmaps[0] = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bpm0);
    pulseBitmaps[1] = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bpm1);
    
    digit1View = (ImageView) activity.findViewById(R.id.ivwDigit0);
    digit2View = (ImageView) activity.findViewById(R.id.ivwDigit1);
    digit3View = (ImageView) activity.findViewById(R.id.ivwDigit2);
    flagsView = (ImageView) activity.findViewById(R.id.ivwHeart);
    indicatorView = (ImageView) activity.findViewById(R.id.ivwFinger);
    lightView = (ImageView) activity.findViewById(R.id.ivwBell);
    pulseView = (ImageView) activity.findViewById(R.id.ivwUnits);
    diagram = (Diagram) activity.findViewById(R.id.vwDia);
    
    reset();
  }
  
  /**
   * View.post queues a SetImageRunnable on the view's message queue. This lets the public setters
   * be called from non-UI threads, such as camera or estimator callbacks.
   */
  private void postImage(final ImageView view, final Bitmap bitmap) {
    view.post(new SetImageRunnable(this, view, bitmap));
  }
  
  /**
   * Index 10 is the blank digit, and pulse bitmap 0 marks the units as off.
   */
  final void clearDigits() {
    postImage(digit1View, digitBitmaps[10]);
    postImage(digit2View, digitBitmaps[10]);
    postImage(digit3View, digitBitmaps[10]);
    postImage(pulseView, pulseBitmaps[0]);
  }
  
  /**
   * Clamps to 0..999, then fills the digits from least significant upward: digit1View holds the
   * units, digit2View the tens and digit3View the hundreds. Leading zeros are blanked. For 72:
   * units 2, tens 7, hundreds blank. For 105: 5, 0, 1, where the middle zero shows because v is
   * still 10. For 0: units 0 and the other two blank.
   */
  final void showNumber(int v) {
    if (v < 0) v = 0; else if (v > 999) v = 999;
    postImage(digit1View, digitBitmaps[v % 10]);
    v /= 10;
    postImage(digit2View, digitBitmaps[v != 0 ? v % 10 : 10]);
    v /= 10;
    postImage(digit3View, digitBitmaps[v != 0 ? v : 10]);
    postImage(pulseView, pulseBitmaps[1]);
  }
  
  final void setLight(boolean v) {
    postImage(lightView, lightBitmaps[v ? 1 : 0]);
  }
  
  /**
   * b1 is bit 0 and b2 is bit 1. Only b1 gives index 1, only b2 gives 2, and both give 3, matching
   * the order of flagBitmaps.
   */
  final void setFlags(boolean b1, boolean b2) {
    int index = (b1 ? 1 : 0) + ((b2 ? 1 : 0) << 1);
    postImage(flagsView, flagBitmaps[index]);
  }
  
  /**
   * Clears the digits and the flags
   */
  final void reset() {
    clearDigits();
    setFlags(false, false);
  }
  
  final void setIndicator(boolean state) {
    postImage(indicatorView, indicatorBitmaps[state ? 1 : 0]);
  }
  
}
