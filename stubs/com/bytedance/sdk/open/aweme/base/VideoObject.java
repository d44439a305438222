package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

/** Stand-in for Douyin's open SDK. */
public class VideoObject {
  public ArrayList<String> mVideoPaths;
}
