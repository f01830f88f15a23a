/*
 * Collects brand-ad request parameters through chained builder setters, then copies them into the
 * params object's own mutable properties when it is constructed.
 */
package com.ixtavio.acs.base.ad.api.params

open class BrandAdReqParams(val builder: BaseBuilder<*>) {
    // Self-typed so that setters of subclass builders keep returning the subclass type.
    open class BaseBuilder<B : BaseBuilder<B>> {
        /**
         * Unset fields keep these defaults: zero numbers, empty id strings and Double.MAX_VALUE
         * coordinates.
         */
        internal var orderTypePreferred = 0
        internal var startTime: Long = 0
        internal var locationLat = Double.MAX_VALUE
        internal var locationLon = Double.MAX_VALUE
        internal var enterId = ""
        internal var chainId = ""

        fun setOrderTypePreferred(orderTypePreferred: Int): B {
            this.orderTypePreferred = orderTypePreferred
            // The unchecked cast holds only when B is the builder's own concrete type.
            return this as B
        }

        fun setStartTime(startTime: Long): B {
            this.startTime = startTime
            return this as B
        }

        fun setLocationLat(locationLat: Double): B {
            this.locationLat = locationLat
            return this as B
        }

        fun setLocationLon(locationLon: Double): B {
            this.locationLon = locationLon
            return this as B
        }

        fun setEnterId(enterId: String): B {
            this.enterId = enterId
            return this as B
        }

        fun setChainId(chainId: String): B {
            this.chainId = chainId
            return this as B
        }
    }

    /**
     * Copied once at construction, so later setter calls on the builder don't change this object.
     */
    var locationLat = builder.locationLat
    var locationLon = builder.locationLon
    var orderTypePreferred = builder.orderTypePreferred
    /**
     * Nullable here, though the builder always supplies a non-null string.
     */
    var enterId: String? = builder.enterId
    var startTime = builder.startTime
    var chainId: String? = builder.chainId
}
