package com.velvatra.superappsource.helper

/** The home grid's entry (app manager, recommended apps, cached category sizes) is a CategoryItem. */
typealias AppManagerItem = filemanager.category.CategoryItem
