/*
 * Picks a frame analyser from the camera's preview format and returns the frame's mean colours.
 * Only NV21 frames are analysed; every other format is logged and yields null.
 */
package net.welrivel.cardiodroidfree;

import android.graphics.ImageFormat;
import android.util.Log;

final class CameraFrameProcessor implements FrameProcessor {
  final CardiodroidActivityFree activity;
  
  CameraFrameProcessor(CardiodroidActivityFree activity) {
    this.activity = activity;
  }
  
  @Override
  public final RgbMeans process(byte[] data, android.hardware.Camera camera) {
    android.hardware.Camera.Parameters params = camera.getParameters();
    // The activity's analyser is cleared first, so it stays null whenever the current frame's
    // format is unsupported.
    activity.frameAnalyzer = null;
    RgbMeans rgbMeans = null;
    switch (params.getPreviewFormat()) {
    case ImageFormat.JPEG:
      Log.e("CardiodroidActivityFree", "Unexpected format: JPEG");
      break;
    case ImageFormat.RGB_565:
      Log.e("CardiodroidActivityFree", "Unexpected format: RGB565");
      break;
    case ImageFormat.NV16:
      Log.e("CardiodroidActivityFree", "Unexpected format: NV16");
      break;
    case ImageFormat.YUY2:
      Log.e("CardiodroidActivityFree", "Unexpected format: YUV2");
      break;
    case ImageFormat.NV21:
      // A new YuvFrameAverager is built on every NV21 frame, stored on the activity and then
      // applied to this frame's bytes.
      rgbMeans = (activity.frameAnalyzer = new YuvFrameAverager()).process(data, camera);
      break;
    default:
      Log.e("CardiodroidActivityFree", "Unexpected format: UNKN");
      break;
    }
    return rgbMeans;
  }
  
}
