package com.lanteren.xs.android.core

/**
 * A presenter of the app's MVP screens: started when its view shows, stopped when it goes.
 */
interface BasePresenter {
    fun start()
    fun stop()
}
