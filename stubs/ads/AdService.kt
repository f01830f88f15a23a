// Stand-in for the ad service the personalized-service controller looks up in Koin. Ads are not
// served here: nothing binds it, so the lookup finds none and no ad is shown.
package ads

interface AdService
