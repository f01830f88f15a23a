package com.ixtavio.overseas.ad.api

interface IFloatAd : IBaseAd
