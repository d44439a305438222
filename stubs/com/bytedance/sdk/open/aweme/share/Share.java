package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

/** Stand-in for Douyin's open SDK. */
public class Share {
  public static final int TYPE_SHARE = 4;

  public static class Request extends BaseReq {
    public MediaContent mMediaContent;
  }

  public static class Response extends BaseResp {
    @Override
    public int getType() {
      return TYPE_SHARE;
    }
  }
}
