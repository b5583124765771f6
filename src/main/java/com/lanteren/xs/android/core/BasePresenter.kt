package com.lanteren.xs.android.core

/** Presenter of a contract (model-view-presenter): started and stopped with its view. */
interface BasePresenter {
    fun start()
    fun stop()
}
