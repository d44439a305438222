/*
 * Each ..._POS is the default index into its matching list below. Together they pick a 16:9
 * preview near 720 high, and H.264 at 1280x720, 2,000,000 bit/s and one audio channel.
 */
package cn.fg.xcjj.video.utils;

import android.media.MediaRecorder;

/** The record screen's preset positions, and the option lists that they index. */
public class Config {
  public static final int PREVIEW_SIZE_RATIO_POS = 1;
  public static final int PREVIEW_SIZE_LEVEL_POS = 2;
  public static final int ENCODING_MODE_LEVEL_POS = 0;
  public static final int ENCODING_SIZE_LEVEL_POS = 2;
  public static final int ENCODING_BITRATE_LEVEL_POS = 2;
  public static final int AUDIO_CHANNEL_NUM_POS = 0;

  public static final float[] PREVIEW_SIZE_RATIOS = {4f / 3, 16f / 9};
  public static final int[] PREVIEW_SIZE_LEVELS = {240, 480, 720, 1080};
  public static final int[] ENCODING_MODES = {MediaRecorder.VideoEncoder.H264, MediaRecorder.VideoEncoder.MPEG_4_SP};
  /**
   * Pairs of width then height, read as size[0] and size[1].
   */
  public static final int[][] ENCODING_SIZES = {{640, 360}, {960, 540}, {1280, 720}, {1920, 1080}};
  public static final int[] ENCODING_BITRATES = {500_000, 1_000_000, 2_000_000, 4_000_000};
  public static final int[] AUDIO_CHANNEL_NUMS = {1, 2};
}
