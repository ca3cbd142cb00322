/*
 * Queued by DisplayPanel through View.post. When run, it sets one fixed bitmap on one ImageView.
 */
package net.welrivel.cardiodroidfree;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class SetImageRunnable implements Runnable {
  final DisplayPanel panel;
  private final ImageView view;
  private final Bitmap bitmap;
  
  SetImageRunnable(DisplayPanel panel, ImageView view, Bitmap bitmap) {
    this.panel = panel;
    this.view = view;
    this.bitmap = bitmap;
  }
  
  @Override
  public final void run() {
    view.setImageBitmap(bitmap);
  }
  
}
