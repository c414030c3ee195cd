/*
 * Produces timeline thumbnails for a video by building one ffmpeg command that grabs a frame at
 * evenly spaced times across the stretch of timeline around the screen, running it, and handing
 * the decoded images to the graph view in time order. Command building and the ffmpeg run both go
 * through a single-thread work executor, and a synchronized currentTask lets a newer run cancel an
 * older one. A separate 33 ms handler loop keeps the view's timeline in step with the player, and
 * prepareTelemetry builds overlay data on a background executor. After release() shuts the
 * executors down, generateThumbnails does nothing.
 */
package com.telteren.myk.presenter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.telteren.myk.App;
import com.telteren.myk.BackgroundExecutor;
import com.telteren.myk.db.AppDatabase;
import com.telteren.myk.db.MetaInfo;
import com.telteren.myk.db.TelemetryPosition;
import com.telteren.myk.model.LiveTelemetryData;
import com.telteren.myk.model.VideoEditorMediaParamModel;
import com.telteren.myk.storage.MediaStorage;
import com.telteren.myk.util.TelemetryBitmapGenerator;
import com.telteren.myk.view.TelemetryGraphView;
import com.prilevex.ffmpeg.listener.ProgressListener;
import com.prilevex.ffmpeg.task.FFMpegExecutors;
import com.prilevex.ffmpeg.task.FFMpegTask;
import com.prilevex.ffmpeg.task.TaskToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThumbnailGenerator {
  private TaskToken currentTask;
  private TelemetryGraphView view;
  private final int screenWidth;
  private final String videoPath;
  private final long durationMs;
  private final ExecutorService workExecutor;
  /**
   * Set true when ffmpeg starts and false on error or after thumbnails are shown; read through
   * isRunning.
   */
  private AtomicBoolean running = new AtomicBoolean(false);
  /**
   * While true, runFfmpeg drops the command instead of queueing it, so that request shows no
   * thumbnails.
   */
  private AtomicBoolean suspended = new AtomicBoolean(false);
  private final ExecutorService callbackExecutor;
  private final MediaStorage settings;
  private final Handler handler;
  private final float pixelsPerMs;
  private Runnable frameUpdater = new Runnable() {
    @Override public void run() {
      view.syncTimelineToPlayer();
      scheduleFrameUpdate();
    }
  };

  public ThumbnailGenerator(TelemetryGraphView view, String videoPath, long durationMs, int thumbSize, float pixelsPerMs) {
    this.view = view;
    this.videoPath = videoPath;
    this.durationMs = durationMs;
    this.pixelsPerMs = pixelsPerMs;
    // Half of this system-wide width is the pixel span on each side used by the thumbnail range
    // maths.
    screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    settings = new MediaStorage(view.getContext());
    workExecutor = Executors.newSingleThreadExecutor();
    callbackExecutor = Executors.newSingleThreadExecutor();
    handler = new Handler();
  }

  public void release() {
    cancelTask();
    cancelFrameUpdate();
    workExecutor.shutdown();
    callbackExecutor.shutdown();
  }

  public void scheduleFrameUpdate() {
    handler.postDelayed(frameUpdater, 33);
  }

  public void cancelFrameUpdate() {
    handler.removeCallbacks(frameUpdater);
  }

  public synchronized void cancelTask() {
    if (currentTask != null) {
      currentTask.cancel();
    }
  }

  public boolean isRunning() {
    return running.get();
  }

  public void setSuspended(boolean b) {
    this.suspended.set(b);
  }

  public void generateThumbnails(final int size) {
    if (workExecutor != null && !workExecutor.isTerminated() && !workExecutor.isShutdown()) {
      workExecutor.execute(new Runnable() {
        @Override public void run() {
          // size is scaled by pixelsPerMs to get the thumbnail width on the timeline, while the
          // same size is the output image height in the scale filter below, where -1 keeps the
          // aspect ratio.
          int thumbSizeInPixels = (int) (size * pixelsPerMs);
          final int thumbnailCount = countThumbnails(thumbSizeInPixels);
          // Both helpers return milliseconds despite their names; dividing by 1000 gives the
          // seconds passed to -ss.
          double start = startTimeSeconds(thumbSizeInPixels) / 1000;
          double end = endTimeSeconds(thumbSizeInPixels) / 1000;
          MediaStorage mediaStorage = new MediaStorage(App.getInstance());
          String tempDirectory = mediaStorage.createTempDirectory("thumbs_");

          int i = 0;
          double interval = (end - start) / thumbnailCount;
          // Guards the loop: with end at or before start the step is zero or negative and frame
          // would never pass end.
          if (interval <= 0) return;
          // One ffmpeg call: every frame gets its own input and its own mapped output image
          StringBuilder sb = new StringBuilder(), fb = new StringBuilder();
          sb.append("ffmpeg -y ");
          // The inclusive bound can take one frame more than thumbnailCount: from 0 to 10 s with 5
          // thumbnails the interval is 2 and frames 0, 2, 4, 6, 8 and 10 are taken.
          for (double frame = start; frame <= end; frame += interval) {
            sb.append("-ss ").append(frame)
              .append(" -i ")
              .append(videoPath)
              .append(" ");

            // Input i maps to its own single-frame output, and all outputs follow all inputs
            // because ffmpeg applies options to the file that comes after them.
            fb.append("-map ").append(i).append(":v ")
              .append("-frames:v 1 ")
              .append("-filter:v scale=-1:")
              .append(size).append(" ")
              .append(tempDirectory).append("/");
            // The time in seconds goes into the name, e.g. pic_2.0.jpg, which frameOf parses back
            // for sorting.
            fb.append("pic_")
              .append(frame)
              .append(".jpg");
            // Adds a space only when another frame follows, so the command has no trailing space.
            if (frame + interval <= end) fb.append(" ");
            i++;
          }

          sb.append(fb.toString());
          runFfmpeg(sb.toString(), tempDirectory);
        }
      });
    }
  }

  /**
   * Works in pixels, with getTimelineScrollX used as a pixel offset. Example: screen 1080 (half
   * 540), offset 700, thumb 100, selected 1500: rest 60, total 500, plus the 540 cap gives 1040,
   * rounded up to 11, plus one extra for 12.
   */
  public int countThumbnails(int thumbSizeInPixels) {
    int offset = view.getTimelineScrollX();
    int total = offset;
    // Up to half a screen of scroll counts in full; beyond that the left part becomes half the
    // screen minus the gap to the next thumbnail boundary, 540 - (100 - 60) = 500 in the example
    // above.
    if (offset > screenWidth / 2) {
      int rest = (total - screenWidth / 2) % thumbSizeInPixels;
      total = screenWidth / 2 - (thumbSizeInPixels - rest);
    }

    int selectedThumb = view.getTimelineWidth();
    int diff = selectedThumb - offset;
    int screenLeft = screenWidth / 2;
    // The right part is half the screen, or the timeline width left after offset when that is
    // smaller.
    int max = diff > screenWidth / 2 ? screenLeft : view.getTimelineWidth() - offset;
    total = total + max;
    int thumbnailCount = total / thumbSizeInPixels;
    if (thumbnailCount * thumbSizeInPixels < total) thumbnailCount++;
    return offset > screenWidth / 2 ? thumbnailCount + 1 : thumbnailCount;
  }

  private double startTimeSeconds(int thumbSizeInPixels) {
    double ms = 0;
    int offset = view.getTimelineScrollX();
    if (offset > screenWidth / 2) {
      // Snaps the left edge down to whole thumbnails: offset 700, half 540 and thumb 100 give left
      // 160, rest 60, and a start 100 px in, converted by millis per pixel.
      double rest = (offset - screenWidth / 2) % thumbSizeInPixels;
      double left = offset - screenWidth / 2.0;
      double whole = left - rest;
      double ms1 = whole * view.getMillisPerPixel();
      ms += ms1;
    }
    return ms;
  }

  private double endTimeSeconds(int thumbSizeInPixels) {
    int offset = view.getTimelineScrollX();
    int screenLeft = screenWidth / 2;
    double end;
    // When the timeline runs past the right screen edge, the end is start plus the counted
    // thumbnails' width in ms, capped at the duration; otherwise it is the duration. At 10 ms per
    // pixel, start 1000 plus 12 thumbs of 100 px gives 13000 unless the duration is shorter.
    if (offset + screenLeft < view.getTimelineWidth()) {
      int step = countThumbnails(thumbSizeInPixels) * thumbSizeInPixels;
      double ms1 = step * view.getMillisPerPixel();
      end = startTimeSeconds(thumbSizeInPixels) + ms1;
      if (end > durationMs) end = durationMs;
    } else {
      end = durationMs;
    }
    return end;
  }

  /**
   * Example: duration 10000 ms gives 60, and thumbWidth 5 on a 1080 px screen gives 300 / 1080 ≈
   * 0.28.
   */
  public float getMaxZoomFactor(int thumbWidth) {
    double ms = durationMs;
    double seconds = ms * 6.0 / 1000;
    return (float) (thumbWidth * seconds/ screenWidth);
  }

  private static double frameOf(File file) {
    String name = file.getName();
    // Strips the pic_ prefix and .jpg suffix; any other file name in the directory makes this
    // throw during sorting.
    return Double.parseDouble(name.substring("pic_".length(), name.length() - ".jpg".length()));
  }

  private synchronized void runFfmpeg(String command, final String tempDirectory) {
    if (suspended.get()) return;
    if (currentTask != null) {
      currentTask.cancel();
    }
    // The task is queued on the single-thread work executor, so it starts only after the building
    // task that called this method has returned.
    currentTask = new FFMpegTask()
      .onStart(new FFMpegTask.StartListener() {
        @Override public void onStart() {
          running.set(true);
        }
      }, FFMpegExecutors.UI_EXECUTOR)
      .onError(new FFMpegTask.ErrorListener() {
        @Override public void onError(int code, String message) {
          running.set(false);
        }
      }, FFMpegExecutors.UI_EXECUTOR)
      .onSuccess(new FFMpegTask.SuccessListener() {
        @Override public void onSuccess() {
          // callbackExecutor runs nothing here; its shutdown by release() is what keeps results
          // from reaching the view.
          if (callbackExecutor != null && !callbackExecutor.isTerminated() && !callbackExecutor.isShutdown()) {
            File dir = new File(tempDirectory);
            File[] files = dir.listFiles();
            // Sorts by numeric time, since name order would put pic_10.0.jpg before pic_2.0.jpg.
            Arrays.sort(files, new Comparator<File>() {
              @Override public int compare(File a, File b) {
                return Double.compare(frameOf(a), frameOf(b));
              }
            });
            List<Bitmap> bitmaps = new ArrayList<>();
            for (File file : files) {
              // BitmapFactory returns null for a file it cannot decode, and that null goes into
              // the list as is.
              bitmaps.add(BitmapFactory.decodeFile(file.getAbsolutePath()));
            }
            view.showThumbnails(bitmaps);
            running.set(false);
          }
        }
      }, FFMpegExecutors.UI_EXECUTOR)
      .onProgress(new ProgressListener() {
        @Override public void onProgress(int progress) {}
      }, FFMpegExecutors.UI_EXECUTOR)
      .command(command)
      .execute(workExecutor);
  }

  public void prepareTelemetry(final int viewWidth, final int height, final int videoWidth, final int videoHeight, final VideoEditorMediaParamModel param) {
    BackgroundExecutor.getInstance().execute(new Runnable() {
      @Override public void run() {
        // Fits the video's aspect ratio to the given height and centres it: a 1920x1080 video at
        // height 600 in a 1080 px view is 1066.7 px wide with about 6.7 px margin on each side.
        double ratio = videoWidth / (double) videoHeight;
        float graphHeight = height;
        float graphWidth = (float) (height * ratio);
        float marginLeft = (viewWidth - graphWidth) / 2;
        float marginRight = marginLeft;
        List<TelemetryPosition> telemetryList = new ArrayList<>();

        MetaInfo telemetry = AppDatabase.getInstance(App.getInstance()).metaInfoDao().getByVideoPath(param.getVideoFile().getFilePath());
        if (telemetry != null) {
          telemetryList.addAll(AppDatabase.getInstance(App.getInstance()).telemetryPositionDao().queryByMetaInfoId(telemetry.getId()));
        }
        final List<LiveTelemetryData> result = new ArrayList<>();
        for (TelemetryPosition telemetryPosition : telemetryList){
          LiveTelemetryData liveTelemetryData = new LiveTelemetryData();
          liveTelemetryData.setVideoBlackMarginLeft(marginLeft);
          liveTelemetryData.setVideoBlackMarginRight(marginRight);
          liveTelemetryData.setType(telemetryPosition.type);
          // Gauge positions are stored as percentages of the graph size; if either is 0 the start
          // point stays unset.
          if (telemetryPosition.getGaugeX() != 0 && telemetryPosition.getGaugeY() != 0){
            float startX = (graphWidth * telemetryPosition.getGaugeX() )/ 100;
            float startY = (graphHeight * telemetryPosition.getGaugeY()) / 100;
            liveTelemetryData.setGaugeStartX(startX);
            liveTelemetryData.setGaugeStartY(startY);
          }
          result.add(liveTelemetryData);
        }
        new TelemetryBitmapGenerator(App.getInstance(), param.getTelemetrySettings(), (int) graphHeight, new TelemetryBitmapGenerator.TelemetryBitmapsCallback() {
          @Override public void onBitmapsReady(Bitmap distance, Bitmap altitude, Bitmap elevation,
                                               Bitmap maxSpeed, Bitmap dateTime, Bitmap speedometer) {
            // Each entry takes the bitmap for its telemetry type; a type not listed here gets
            // none.
            for (LiveTelemetryData data : result){
              switch (data.getType()) {
                case DISTANCE:
                  data.setBitmap(distance);
                  break;
                case ALTITUDE:
                  data.setBitmap(altitude);
                  break;
                case ELEVATION:
                  data.setBitmap(elevation);
                  break;
                case MAX_SPEED:
                  data.setBitmap(maxSpeed);
                  break;
                case DATE_TIME:
                  data.setBitmap(dateTime);
                  break;
                case SPEEDOMETER:
                  data.setBitmap(speedometer);
                  break;
              }
            }
            view.showTelemetryGraph(result);
          }
        }).update(0.1, 0.1, 0.1, 0, System.currentTimeMillis());
      }
    });
  }
}
