package com.lanteren.xs.android.core

/**
 * A view of the app's MVP screens; its presenter hands itself over on creation.
 */
interface BaseView<T> {
    fun setPresenter(presenter: T)
}
