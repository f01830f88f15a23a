/*
 * Re-declares the five VideoEventListener callbacks unchanged, so entry-ad params can accept video
 * events under their own type.
 */
package com.ixtavio.overseas.ad.entry.nv.api.params;

import com.ixtavio.overseas.ad.third.api.VideoEventListener;

/**
 * 视频播放状态监听回调：播放、暂停、结束、开始、静音
 */
public interface INativeEntryVideoListener extends VideoEventListener {
    @Override
    void onVideoPlay();

    @Override
    void onVideoPause();

    @Override
    void onVideoEnd();

    @Override
    void onVideoStart();

    @Override
    void onVideoMute(boolean isMute);
}
