/*
 * Saves the drawn signature as a PNG at one temp path, reads it back as a bitmap, and deletes it.
 * The decoder is a constructor parameter that defaults to BitmapFactory.decodeFile, so it can be
 * replaced.
 */
package com.lanteren.xs.android.core.informedconsent.presenter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentSignatureContract
import java.io.File
import java.io.FileOutputStream

class InformedConsentSignaturePresenter constructor(
    val view: InformedConsentSignatureContract.View,
    private val signatureTempPath: String,
    private val decodeFileLambda: (String) -> Bitmap? = { path: String ->
        BitmapFactory.decodeFile(path)
    },
) : InformedConsentSignatureContract.Presenter {

    // The delete result is ignored, so a missing file causes no error.
    override fun deleteSignatureCacheFile() {
        File(signatureTempPath).delete()
    }

    // Retrieve previous saved signature
    override val bitmapFromPath: Bitmap?
        get() =
            if (File(signatureTempPath).exists()) {
                // Returns null when the decoder cannot read the file, as BitmapFactory does.
                decodeFileLambda(signatureTempPath)
            } else {
                null
            }

    // Saves signature to device cache
    override fun saveBitmapToCache(bitmap: Bitmap) {
        // Overwrites any earlier signature. PNG is lossless, so the quality value has no effect,
        // and use closes the stream even when compress throws.
        FileOutputStream(File(signatureTempPath)).use { outputStream ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        }
    }

    override fun start() {
        // Implement for Base class
    }

    override fun stop() {
        // Implement for Base class
    }
}
