package com.velvatra.common.decoration

/** The grid pages' name for the grid rules: column counts and the recent grid's cached sizes. */
typealias ItemDecorationFactory = app.grid.GridConfig
