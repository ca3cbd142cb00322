/*
 * Runnable for its own thread that asks the diagram for a redraw every 40 ms until the thread is
 * interrupted; postInvalidate queues each redraw on the UI thread.
 */
package net.welrivel.cardiodroidfree;

/**
 * Redraws the diagram about 25 times a second until its thread is interrupted.
 */
final class RefreshLoop implements Runnable {
  final Diagram diagram;
  
  RefreshLoop(Diagram diagram) {
    this.diagram = diagram;
  }
  
  @Override
  public final void run() {
    try {
      while (!Thread.currentThread().isInterrupted()) {
        diagram.postInvalidate();
        Thread.sleep(40);
      }
    } catch (InterruptedException e) {
      // Interrupted while sleeping: stop.
    }
  }
  
}
