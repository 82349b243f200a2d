/*
 * Builds a new bottom-anchored dialog from the collected items each time show() runs. Each item
 * becomes a centred TextView in a white vertical LinearLayout. A tap on a line calls the stored
 * listener with that item's index and then dismisses the dialog. Items must be added before
 * show(). The listener field is read at tap time, so a listener set after show() is still called.
 */
package com.galvomex.daycarprotect.view.bottommenu

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Menu shown as a dialog at the bottom of the screen, one line per item. A tap on a line reports
 * the line's view and the item's position (order of addMenuItems) and closes the menu.
 */
class BottomMenuFragment(private val activity: Activity) {

    /**
     * The list is kept across calls, so a second show() lists the same items again, plus any added
     * since.
     */
    private val menuItems = ArrayList<MenuItem>()
    private var onItemClickListener: ((view: View, position: Int) -> Unit)? = null

    fun addMenuItems(menuItem: MenuItem): BottomMenuFragment {
        menuItems.add(menuItem)
        return this
    }

    fun setOnItemClickListener(listener: (view: View, position: Int) -> Unit): BottomMenuFragment {
        onItemClickListener = listener
        return this
    }

    fun show() {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val density = activity.resources.displayMetrics.density
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Color.WHITE)
        // position is the item's index in menuItems, and it is what the listener receives. Tapping
        // the second of two items reports 1.
        menuItems.forEachIndexed { position, menuItem ->
            val textView = TextView(activity)
            textView.text = menuItem.text
            textView.textSize = 16f
            textView.setTextColor(Color.BLACK)
            textView.gravity = Gravity.CENTER
            // 16 dp in pixels, truncated by toInt(). For example, density 2.0 gives 32 px on every
            // side.
            val padding = (16 * density).toInt()
            textView.setPadding(padding, padding, padding, padding)
            textView.setOnClickListener { v ->
                onItemClickListener?.invoke(v, position)
                dialog.dismiss()
            }
            layout.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        dialog.setContentView(layout)

        // These settings come after setContentView and make the dialog full width at the bottom.
        // If window is null, they are skipped.
        dialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        dialog.show()
    }
}
