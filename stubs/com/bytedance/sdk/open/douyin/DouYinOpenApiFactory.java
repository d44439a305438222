package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

/** Stand-in for Douyin's open SDK. */
public class DouYinOpenApiFactory {
  public static DouYinOpenApi create(Activity activity) {
    return new DouYinOpenApi(activity);
  }
}
