/*
 * Packs files into an AES-256 encrypted zip with zip4j. encryptAudioFile places the zip beside the
 * source file, calls the private encrypt helper, and deletes the source only when the helper
 * reports success. The helper turns a ZipException into a logged false, so a failure leaves the
 * original file in place. Other exceptions propagate to the caller.
 */
package com.lanteren.xs.android.core.utils

import android.util.Log
import kotlinx.coroutines.coroutineScope
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.AesKeyStrength
import net.lingala.zip4j.model.enums.CompressionLevel
import net.lingala.zip4j.model.enums.CompressionMethod
import net.lingala.zip4j.model.enums.EncryptionMethod
import timber.log.Timber
import java.io.File

class ZipEncrypt {
    companion object {
        /**
         * Returns true only if addFiles completes. coroutineScope starts nothing here, so the
         * zip4j calls run on the caller's dispatcher.
         */
        private suspend fun encrypt(
            outputZipFileName: String,
            filesToAdd: ArrayList<File>, password: String
        ): Boolean = coroutineScope {
            var success = false

            try {
                val passwordCharArray: CharArray = password.toCharArray()
                val zipFile = ZipFile(outputZipFileName, passwordCharArray)

                val zipParameters = ZipParameters()
                // DEFLATE at FASTEST level favours speed over size. The encryption settings apply
                // to every file added with these parameters.
                zipParameters.setCompressionMethod(CompressionMethod.DEFLATE)
                zipParameters.setCompressionLevel(CompressionLevel.FASTEST)
                zipParameters.setEncryptFiles(true)
                zipParameters.setEncryptionMethod(EncryptionMethod.AES)
                zipParameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256)

                zipFile.addFiles(filesToAdd, zipParameters)
                Timber.log(
                    Log.INFO,
                    "Following zip encrypted: " +
                            zipFile.file.absolutePath
                )
                success = true
            } catch (e: ZipException) {
                Timber.log(
                    Log.ERROR,
                    e,
                    "Could not encrypt file"
                )
            }
            return@coroutineScope success
        }

        /**
         * Use it to replace the temp file with
         * "[encryptionName].zip" and encrypt the file
         * has to be called in a suspending function
         * @param tempAudioFile the temp file
         * @param encryptionName the file name of the encryption
         * @param password the password that is needed to unzip the file
         */
        suspend fun encryptAudioFile(
            tempAudioFile: File, encryptionName: String,
            password: String
        ) {
            Timber.log(Log.INFO, "Encryption started")
            // Appends .zip only if it is missing. For example, "rec1" becomes "rec1.zip" in the
            // temp file's directory, while "rec1.zip" stays as it is.
            val newFile = File(
                tempAudioFile.parent, if (encryptionName.endsWith(".zip")) encryptionName
                else "$encryptionName.zip"
            )
            val success = encrypt(
                newFile.absolutePath, ArrayList(listOf(tempAudioFile)),
                password
            )
            Timber.log(Log.INFO, "Encryption successful: $success in ${newFile.absolutePath}")
            if (success) {
                // Runs only after the zip was written. The boolean result of delete is ignored.
                tempAudioFile.delete()
            }
        }
    }
}
