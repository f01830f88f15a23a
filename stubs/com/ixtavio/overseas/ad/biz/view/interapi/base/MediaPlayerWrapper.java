// Stand-in for the ad SDK's video-view player wrapper (the SDK's video views are not in the tree and
// are not rebuilt). The player config only carries it.
package com.ixtavio.overseas.ad.biz.view.interapi.base;

public class MediaPlayerWrapper {
}
