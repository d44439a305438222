/*
 * Reads the video's length in milliseconds from its metadata and uses it as the range of two seek
 * bars, start at 0 and end at the full length. On confirm the span is checked against the intent's
 * limits, copied through MediaExtractor and MediaMuxer into a new MP4, and returned as the path
 * extra with RESULT_OK. A failed copy only toasts.
 */
package cn.fg.xcjj.video;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.fg.xcjj.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/** Cuts the picked range, minDuration to durationLimit milliseconds long, of a video into a new file. */
public class VideoTrimActivity extends Activity {
  private SeekBar seekStart;
  private SeekBar seekEnd;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_trim);
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    retriever.setDataSource(getIntent().getStringExtra("videoPath"));
    // A file without a duration makes extractMetadata give null, and then parseInt throws.
    int duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    try {
      retriever.release();
    } catch (IOException e) {
      e.printStackTrace();
    }

    seekStart = findViewById(R.id.seek_start);
    seekEnd = findViewById(R.id.seek_end);
    TextView rangeText = findViewById(R.id.range_text);
    SeekBar.OnSeekBarChangeListener showRange = new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reads both bars, so moving either one refreshes the label; 4000 and 7000 show 4.0s -
        // 7.0s.
        rangeText.setText(seekStart.getProgress() / 1000f + "s - " + seekEnd.getProgress() / 1000f + "s");
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    };
    seekStart.setOnSeekBarChangeListener(showRange);
    seekEnd.setOnSeekBarChangeListener(showRange);
    // The maximum must be raised before setProgress(duration), or the default maximum of 100 would
    // clamp it.
    seekStart.setMax(duration);
    seekEnd.setMax(duration);
    seekEnd.setProgress(duration);
    findViewById(R.id.confirm).setOnClickListener(v -> confirm());
  }

  private void confirm() {
    int durationLimit = getIntent().getIntExtra("durationLimit", 0);
    int minDuration = getIntent().getIntExtra("minDuration", 0);
    int start = seekStart.getProgress();
    int end = seekEnd.getProgress();
    // Both bounds are inclusive. With limits 5000 and 1000, 1000 to 10000 (9000) is refused and
    // 4000 to 7000 (3000) passes. Missing extras leave both limits at 0, so only an empty span
    // passes.
    if (end - start > durationLimit || end - start < minDuration) {
      Toast.makeText(this, "片段时长不符", Toast.LENGTH_SHORT).show();
      return;
    }
    File out = new File(getFilesDir(), "trim-" + System.currentTimeMillis() + ".mp4");
    try {
      // Milliseconds to microseconds in long arithmetic, e.g. 7000 becomes 7,000,000.
      cut(start * 1000L, end * 1000L, out);
    } catch (IOException e) {
      Toast.makeText(this, "剪辑失败", Toast.LENGTH_SHORT).show();
      return;
    }
    setResult(RESULT_OK, new Intent().putExtra("path", out.getPath()));
    finish();
  }

  /** Every track from its sync sample at or before startUs up to endUs. */
  private void cut(long startUs, long endUs, File out) throws IOException {
    MediaExtractor extractor = new MediaExtractor();
    extractor.setDataSource(getIntent().getStringExtra("videoPath"));
    MediaMuxer muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    // writeSampleData below uses i as the muxer track, relying on addTrack numbering tracks from 0
    // in order. Every track is added before start, as the muxer requires.
    int trackCount = extractor.getTrackCount();
    for (int i = 0; i < trackCount; i++) {
      muxer.addTrack(extractor.getTrackFormat(i));
    }
    muxer.start();
    ByteBuffer buffer = ByteBuffer.allocate(4 << 20);
    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    for (int i = 0; i < trackCount; i++) {
      extractor.selectTrack(i);
      // Tracks are copied one at a time. The seek lands on the sync sample at or before startUs,
      // so a track can begin before the picked start.
      extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
      // Stops at the track's end, where readSampleData gives a negative size, or at the first
      // sample past endUs; a sample exactly at endUs is kept.
      while ((info.size = extractor.readSampleData(buffer, 0)) >= 0 && extractor.getSampleTime() <= endUs) {
        info.presentationTimeUs = extractor.getSampleTime();
        info.flags = extractor.getSampleFlags();
        muxer.writeSampleData(i, buffer, info);
        extractor.advance();
      }
      extractor.unselectTrack(i);
    }
    muxer.stop();
    muxer.release();
    extractor.release();
  }
}
