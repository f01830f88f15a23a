// Stand-in for the ad switch the ad module binds in Koin (AutoDIForAd). Ads are not served here,
// so it has no switches to offer.
package advert

interface AdvertSwitch
