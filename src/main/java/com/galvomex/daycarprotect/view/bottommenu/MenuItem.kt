package com.galvomex.daycarprotect.view.bottommenu

/**
 * One line of a BottomMenuFragment.
 */
class MenuItem(val text: String)
