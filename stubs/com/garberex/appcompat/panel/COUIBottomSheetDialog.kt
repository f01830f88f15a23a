// The widget library's bottom-sheet panel dialog under its plain name: the same class as e_2.
package com.garberex.appcompat.panel

typealias COUIBottomSheetDialog = e_2
