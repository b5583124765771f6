package com.lanteren.xs.android.core

/** View of a contract (model-view-presenter), given its presenter. */
interface BaseView<P> {
    fun setPresenter(presenter: P)
}
