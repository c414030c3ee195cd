package com.telteren.myk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;

public interface CameraPreviewView {

  Context getContext();

  FragmentManager getFragmentManager();

  void setFrameRate(int ms);

  /**
   * Takes undecoded frame bytes, while showPreview takes a decoded Bitmap.
   */
  void showRawFrame(byte[] frame);

  void showPreview(Bitmap preview);

  void startCapture();

  void stopCapture();

  void showPath(String path);

  void clearPreview();

  /**
   * The signature fixes the grid at exactly six bitmaps per call.
   */
  void showFrameGrid(Bitmap bitmap, Bitmap bitmap1, Bitmap bitmap2,
                     Bitmap bitmap3, Bitmap bitmap4, Bitmap bitmap5);

  void setOverlayVisible(int overlayKey, boolean isVisible);

  void selectFrame(int framePosition);

  int getFrameCount();

  void setPreviewSize(int i, int j);

  /**
   * The path is shown together with a flag saying whether it exists.
   */
  void showPathState(String path, boolean isExist);

  void resumeCamera();

  void pauseCamera();

  void releaseCamera();

  int getCameraId();

  void showCaptureStarted();

  void showCaptureStopped();

  void flashOn();

  void flashOff();

  /**
   * Returns the frame Bitmap directly to the caller.
   */
  Bitmap captureFrame();
}
