package com.bytedance.sdk.open.aweme.base;

/** Stand-in for Douyin's open SDK. */
public class MediaContent {
  public VideoObject mMediaObject;
}
