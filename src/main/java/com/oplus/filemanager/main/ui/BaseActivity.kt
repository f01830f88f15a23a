package com.oplus.filemanager.main.ui

import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the main screen's activity: an AppCompatActivity, whose fragment manager, receivers
 * and life-cycle calls MainActivity uses.
 */
open class BaseActivity : AppCompatActivity()
