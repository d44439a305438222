package com.bytedance.sdk.open.aweme.common.model;

/** Stand-in for Douyin's open SDK. */
public abstract class BaseReq {
  public String mState;
  public String callerLocalEntry;
}
