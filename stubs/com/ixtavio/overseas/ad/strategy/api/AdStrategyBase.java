// Stand-in for the ad SDK core's strategy base class (the SDK core is not in the tree; the ad service
// is not rebuilt). Its one subclass here calls none of its members.
package com.ixtavio.overseas.ad.strategy.api;

public abstract class AdStrategyBase {
}
