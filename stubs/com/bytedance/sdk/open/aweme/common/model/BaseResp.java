package com.bytedance.sdk.open.aweme.common.model;

/** Stand-in for Douyin's open SDK. */
public abstract class BaseResp {
  public int errorCode;
  public String errorMsg;

  public abstract int getType();
}
