/*
 * Declares a signature contract: the presenter caches a drawn Bitmap, reads it back as a nullable
 * Bitmap and deletes the cache file.
 */
package com.lanteren.xs.android.core.informedconsent.contract

import android.graphics.Bitmap
import com.lanteren.xs.android.core.BasePresenter
import com.lanteren.xs.android.core.BaseView

interface InformedConsentSignatureContract {
    interface View : BaseView<Presenter>

    interface Presenter : BasePresenter {
        fun deleteSignatureCacheFile()

        fun saveBitmapToCache(bitmap: Bitmap)

        val bitmapFromPath: Bitmap?
    }
}
