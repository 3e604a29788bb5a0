/*
 * Generic Mosby MVP fragment base whose onSaveInstanceState is empty, so the superclass call is
 * skipped and nothing is written to the bundle.
 */
package ru.allaro.fakecall.base.view

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.MvpFragment
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

abstract class BaseFragment<V : MvpView, P : MvpPresenter<V>> : MvpFragment<V, P>() {

    // Instance state is deliberately not saved.
    override fun onSaveInstanceState(outState: Bundle?) {
    }

}
