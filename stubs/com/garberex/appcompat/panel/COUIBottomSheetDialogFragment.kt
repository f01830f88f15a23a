// The widget library's bottom-sheet panel fragment under its plain name: the same class as f_2.
package com.garberex.appcompat.panel

typealias COUIBottomSheetDialogFragment = f_2
