package com.ixtavio.cmn.func.mixnet.api.param

class MixNetConfig private constructor(val mixNetParam: MixNetParam?) {
    override fun toString(): String = "MixNetConfig(mixNetParam=$mixNetParam)"

    class Builder {
        private var mixNetParam: MixNetParam? = null

        fun setMixNetParam(param: MixNetParam) = apply { mixNetParam = param }
        fun build() = MixNetConfig(mixNetParam)
    }
}
