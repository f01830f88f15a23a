// Stand-in for the interactive-media ads player's ad description (the player is not served; no ad is
// played). Nothing reads its members here.
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
}
