package com.oplus.filemanager.main.ui

import com.velvatra.common.base.BaseVMActivity

/**
 * The base of the main screen's activity: a BaseVMActivity, so the pages it hosts reach it as
 * their baseActivity (side navigation state, permission and drop handling).
 */
abstract class BaseActivity : BaseVMActivity()
