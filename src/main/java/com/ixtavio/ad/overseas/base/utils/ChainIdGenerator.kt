package com.ixtavio.ad.overseas.base.utils

import java.util.UUID

/** Makes the chain id that follows one ad request through loading, showing and reports. */
class ChainIdGenerator {
    fun newChainId(): String = UUID.randomUUID().toString().replace("-", "")

    companion object {
        @JvmField
        val generator = ChainIdGenerator()

        @JvmStatic
        fun generateChainId(): String = generator.newChainId()
    }
}
