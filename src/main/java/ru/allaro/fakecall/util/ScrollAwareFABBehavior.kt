/*
 * Shows or hides a floating action button based on touches that the CoordinatorLayout passes
 * through this behavior. Down and up events store their y, and every intercepted event, moves
 * included, compares the stored pair before returning the base behavior's result unchanged.
 */
package ru.allaro.fakecall.util

import android.content.Context
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.util.AttributeSet
import android.view.MotionEvent

@Suppress("unused")
class ScrollAwareFABBehavior : FloatingActionButton.Behavior {

    private var mYOnTouchDown = 0
    private var mYOnTouchUp = 0

    constructor() : super() {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: FloatingActionButton, ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            mYOnTouchDown = ev.y.toInt()
        } else if (ev.action == MotionEvent.ACTION_UP) {
            mYOnTouchUp = ev.y.toInt()
        }
        // Hide the button when the last touch moved upwards, show it otherwise
        if (mYOnTouchDown > mYOnTouchUp) {
            // For example, a down at y=800 and an up at y=300 give 800 > 300, so an upward swipe
            // hides the button.
            child.hide()
        } else {
            child.show()
        }

        return super.onInterceptTouchEvent(parent, child, ev)
    }
}
