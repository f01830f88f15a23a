/*
 * Listener for the four init stages AdInitCallbacks dispatches: full init, mix-ad, strategy, and
 * each channel.
 */
package com.ixtavio.overseas.ad.api;

import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelAppInfo;

public interface IInitCallback {

    void onInitComplete();

    void onMixAdInitComplete();

    void onStrategyInitComplete();

    void onChannelInitComplete(int channel, ChannelAppInfo channelAppInfo);

}
