// Stand-in for the interactive-media ads player's empty ad (the player is not served).
package com.google.ads.interactivemedia.v3.impl.data;

import com.google.ads.interactivemedia.v3.api.Ad;

public class zzc implements Ad {
}
