/*
 * Opens the first back-facing camera, sets the supported preview size that best fits the intent's
 * ratio and height presets, and starts the preview once the surface exists. One button drives
 * recording. The first tap starts a MediaRecorder built from the intent's encoding presets. Later
 * taps stop it only after minRecordDuration milliseconds, and reaching maxRecordDuration stops it
 * too. Stopping returns the file path as the videoPath extra with RESULT_OK; onDestroy frees the
 * recorder and camera.
 */
package cn.fg.xcjj.video;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.Toast;

import cn.fg.xcjj.R;
import cn.fg.xcjj.video.utils.Config;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

/** Records minRecordDuration to maxRecordDuration milliseconds of video with the picked Config presets. */
public class VideoRecordActivity extends Activity implements SurfaceHolder.Callback {
  private Camera camera;
  /**
   * Null until the first tap; the click handler reads it as whether recording has begun.
   */
  private MediaRecorder recorder;
  private SurfaceView preview;
  private File videoFile;
  /**
   * elapsedRealtime at recorder.start, compared against minRecordDuration on later taps.
   */
  private long recordStart;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_record);
    // Both extras are indices into Config's lists and default to 0, which gives 4:3 and 240 when
    // they are missing.
    float ratio = Config.PREVIEW_SIZE_RATIOS[getIntent().getIntExtra("PreviewSizeRatio", 0)];
    int level = Config.PREVIEW_SIZE_LEVELS[getIntent().getIntExtra("PreviewSizeLevel", 0)];
    camera = Camera.open();
    Camera.Parameters parameters = camera.getParameters();
    // Aspect mismatch is weighted by 10000 so it outweighs any height gap. E.g. aiming at 16:9 and
    // 720, 1280x720 scores 0, 1920x1080 scores 360, and 640x480 about 4444 + 240.
    Camera.Size best = Collections.min(parameters.getSupportedPreviewSizes(), Comparator.comparingDouble(
        size -> Math.abs((float) size.width / size.height - ratio) * 10000 + Math.abs(size.height - level)));
    parameters.setPreviewSize(best.width, best.height);
    camera.setParameters(parameters);

    preview = findViewById(R.id.preview);
    preview.getHolder().addCallback(this);
    Button record = findViewById(R.id.record);
    record.setOnClickListener(v -> {
      if (recorder == null) {
        startRecording();
        record.setText("停止");
      } else if (SystemClock.elapsedRealtime() - recordStart < getIntent().getIntExtra("minRecordDuration", 0)) {
        Toast.makeText(this, "视频太短", Toast.LENGTH_SHORT).show();
      } else {
        finishRecording();
      }
    });
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    try {
      // The preview can only be attached once the surface exists, so it starts here and not in
      // onCreate.
      camera.setPreviewDisplay(holder);
      camera.startPreview();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
  }

  private void startRecording() {
    Intent intent = getIntent();
    int[] size = Config.ENCODING_SIZES[intent.getIntExtra("EncodingSizeLevel", 0)];
    videoFile = new File(getFilesDir(), "record-" + System.currentTimeMillis() + ".mp4");
    // The camera must be unlocked before MediaRecorder can take it. The setters then keep the
    // recorder's required order: sources, output format, encoders and sizes, output file, then
    // prepare and start.
    camera.unlock();
    recorder = new MediaRecorder();
    recorder.setCamera(camera);
    recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
    recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
    recorder.setVideoEncoder(Config.ENCODING_MODES[intent.getIntExtra("EncodingMode", 0)]);
    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
    recorder.setVideoSize(size[0], size[1]);
    recorder.setVideoEncodingBitRate(Config.ENCODING_BITRATES[intent.getIntExtra("EncodingBitrateLevel", 0)]);
    recorder.setAudioChannels(Config.AUDIO_CHANNEL_NUMS[intent.getIntExtra("AudioChannelNum", 0)]);
    // A value of 0 or below, as when the extra is missing, sets no time limit.
    recorder.setMaxDuration(intent.getIntExtra("maxRecordDuration", 0));
    recorder.setOutputFile(videoFile.getPath());
    recorder.setPreviewDisplay(preview.getHolder().getSurface());
    // Reaching the limit ends recording the same way a tap does, so the result is returned without
    // a tap.
    recorder.setOnInfoListener((mr, what, extra) -> {
      if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
        finishRecording();
      }
    });
    try {
      recorder.prepare();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    recorder.start();
    recordStart = SystemClock.elapsedRealtime();
  }

  private void finishRecording() {
    recorder.stop();
    setResult(RESULT_OK, new Intent().putExtra("videoPath", videoFile.getPath()));
    finish();
  }

  @Override
  protected void onDestroy() {
    if (recorder != null) {
      recorder.release();
    }
    camera.release();
    super.onDestroy();
  }
}
