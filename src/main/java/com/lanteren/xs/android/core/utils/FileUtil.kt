/*
 * Copies streams, single files and directory trees, and publishes audio, video or image files to
 * removable or external storage. The public media entry points choose a route by SDK level. When
 * AndroidVersionUtil reports Q or later, a pending MediaStore row is inserted on the volume that
 * matches the SD card, the data is written into it, and the row is then published. Otherwise a
 * DocumentFile directory is resolved from the REMOVABLE_STORAGE_DIR variable, which can hold a
 * plain path or a tree URI, the file is written there, and the media scanner is asked to index it.
 * Overloads that take a path open the temporary file as a stream and delegate to the stream-based
 * routines.
 */
package com.lanteren.xs.android.core.utils

import androidx.documentfile.provider.DocumentFile

import android.annotation.TargetApi
import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.util.Log

import androidx.annotation.RequiresApi

import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.sampling.variables.Variable

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.channels.FileChannel

import timber.log.Timber

@Suppress("DEPRECATION", "RedundantMagicRequestCode")
object FileUtil {

    /**
     * Copy contents of one stream into another
     *
     * @param input     - input stream to copy from
     * @param output    - output stream to copy to
     * @return Number of bytes read
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copy(input: InputStream, output: OutputStream): Int {
        // The loop reads up to 4000 bytes per pass and writes only the count actually read, so a
        // short last read is not padded. For example, 9000 bytes arrive as 4000, 4000 and 1000,
        // and 9000 is returned.
        var count = 0
        val bufferSize = 4000
        val bytes = ByteArray(bufferSize)
        var read: Int
        while (input.read(bytes).also { read = it } != -1) {
            output.write(bytes, 0, read)
            count += read
        }
        return count
    }

    /**
     * Path-based variant of the stream overload below, with the same SDK split.
     */
    @JvmStatic
    fun copyAudioOrVideoToRemovableStorage(
        context: Context,
        mimeType: String,
        relativePath: String,
        fileName: String,
        temporalFilePath: String
    ) {
        if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.Q)) {
            copyMediaFileToRemovableStorageForQ(
                context,
                mimeType,
                relativePath,
                fileName,
                temporalFilePath
            )
        } else {
            copyMediaFileToRemovableStorageBeforeQ(
                context,
                mimeType,
                relativePath,
                fileName,
                temporalFilePath
            )
        }
    }

    /**
     * Mirrors src into dest depth first. A missing directory is created with mkdir, so dest's
     * parent must already exist, and files go through copyFile, which overwrites the target.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyFolder(src: File, dest: File) {
        if (src.isDirectory) {
            if (!dest.exists()) {
                dest.mkdir()
                Timber.log(Log.DEBUG, "Directory copied from $src  to $dest")
            }
            // The !! throws if the directory cannot be listed.
            val files = src.list()!!
            for (file in files) {
                copyFolder(File(src, file), File(dest, file))
            }
        } else {
            copyFile(src, dest)
            Timber.log(Log.DEBUG, "File copied from $src to $dest")
        }
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private fun copyMediaFileToRemovableStorageBeforeQ(
        context: Context,
        mimeType: String,
        relativePath: String,
        fileName: String,
        temporalFilePath: String,
    ) {
        // Opens the temporary file here; the stream routine closes it when it reaches its copy
        // step.
        copyMediaFileToRemovableStorageBeforeQ(
            context,
            mimeType,
            relativePath,
            fileName,
            FileInputStream(File(temporalFilePath))
        )
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun copyMediaFileToRemovableStorageForQ(
        context: Context,
        mimeType: String,
        relativePath: String,
        fileName: String,
        temporalFilePath: String
    ) {
        // Opens the temporary file here; the stream routine closes it in its finally block.
        copyMediaFileToRemovableStorageForQ(
            context,
            mimeType,
            relativePath,
            fileName,
            FileInputStream(File(temporalFilePath))
        )
    }

    /**
     * String-path wrapper around copyFile(File, File).
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    @Throws(IOException::class)
    fun copyfile(srFile: String, dtFile: String) {
        val f1 = File(srFile)
        val f2 = File(dtFile)
        copyFile(f1, f2)
    }

    /**
     * Returns the child of rootDir named relativePath if findFile finds one, otherwise creates it.
     * Returns null if createDirectory fails. rootDir must not be null, or the !! throws.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun createDirectoryPathIfNotExist(rootDir: DocumentFile?, relativePath: String): DocumentFile? {
        var rootDir = rootDir
        val targetDir = rootDir!!.findFile(relativePath)
        if (targetDir != null) {
            rootDir = targetDir
        } else {
            return rootDir.createDirectory(relativePath)
        }
        return rootDir
    }

    @JvmStatic
    fun deleteRecursive(fileOrDirectory: File) {
        // Children are deleted before their parent, so each directory is already empty when delete
        // is called on it.
        if (fileOrDirectory.isDirectory) for (child in fileOrDirectory.listFiles()) deleteRecursive(
            child
        )
        fileOrDirectory.delete()
    }

    /**
     * Returns the MediaStore content URI of the given volume for audio, video or image mime types.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun getContentUriForMimeType(mimeType: String, volume: String): Uri {
        // Matches the MIME prefix without regard to case, so "Video/mp4" maps to the Video
        // collection. Any other type, such as "application/pdf", throws IllegalArgumentException.
        return when {
            mimeType.startsWith("audio", true) -> {
                MediaStore.Audio.Media.getContentUri(volume)
            }
            mimeType.startsWith("video", true) -> {
                MediaStore.Video.Media.getContentUri(volume)
            }
            mimeType.startsWith("image", true) -> {
                MediaStore.Images.Media.getContentUri(volume)
            }
            else -> {
                throw IllegalArgumentException()
            }
        }
    }

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.Q)
    fun getExternalVolumeUri(context: Context, mimeType: String): Uri  {
        // Volume name used when there is no SD card or no MediaStore volume matches it.
        val exPrimary = "external_primary"
        var volumeName = exPrimary
        if (Environment4.hasSdCard()) {
            val volumeUuid = Environment4.getExternalStorageDevice()!!.uuid
            val volumes = MediaStore.getExternalVolumeNames(context)

            // Compares against the lowercased UUID of the SD card, so "ABCD-1234" must appear as
            // "abcd-1234" among the volume names.
            volumeName =  volumes.firstOrNull {
                val lowercase = volumeUuid!!.lowercase()
                it == lowercase
            } ?: exPrimary
        }
        return getContentUriForMimeType(mimeType, volumeName)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    @Throws(IOException::class)
    private fun getMediaDirectoryFromStorageAccessFramework(uriString: String, relativePath: String): DocumentFile? {
        // The string is read as a filesystem path if that file exists, and otherwise parsed as a
        // Storage Access Framework tree URI. A null result from fromTreeUri makes the !! below
        // throw.
        val treeUriFile: DocumentFile? = File(uriString).let { f ->
            if (f.exists()) {
                DocumentFile.fromFile(f)
            }else {
                DocumentFile.fromTreeUri(
                    lanterenXS.getInstance(),
                    Uri.parse(uriString)
                )
            }
        }

        // default to use root storage dir
        var documentDir: DocumentFile? = if (treeUriFile!!.exists()) {
            treeUriFile
        } else {
            // Falls back to the external storage root when the resolved document does not exist.
            DocumentFile.fromFile(Environment.getExternalStorageDirectory())
        }

        // Each segment is resolved in turn, so "a/b" yields folder b inside folder a, creating
        // either if absent; an empty segment from a leading or trailing separator is skipped.
        for (folderOrFileName in relativePath.split(File.separator).filter { it.isNotEmpty() }) {
            // Here this is the directory from the previous segment. If a create failed,
            // documentDir is null and the next segment's rootDir!! throws.
            documentDir.apply {
                documentDir = createDirectoryPathIfNotExist(
                    this,
                    folderOrFileName
                )
            }
        }
        return documentDir
    }

    @Throws(IOException::class)
    private fun getMediaDirectoryFromVariableViaStorageAccessFramework(
        relativePath: String
    ): DocumentFile? {
        // The variable is fetched or created with the external storage root path as its default,
        // and its value must be non-null.
        val uriString = Variable.getOrCreateVariable("REMOVABLE_STORAGE_DIR", "String", Environment.getExternalStorageDirectory().absolutePath).value!!

        return getMediaDirectoryFromStorageAccessFramework(
            uriString,
            relativePath
        )
    }

    /**
     * Resolves the same storage variable to a filesystem path for the media scanner.
     */
    private fun getPath(context: Context, relativePath: String): String {
        val path = getPath(
            context,
            relativePath,
            Variable.getOrCreateVariable("REMOVABLE_STORAGE_DIR", "String", Environment.getExternalStorageDirectory().absolutePath).value!!
        )
        return path
    }

    @JvmStatic
    @Suppress("unused")
    fun sdCardPresent(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * Copies a local file into a document through the content resolver. Returns true after a flush
     * and close, or false once an IOException has been logged.
     */
    fun copyFile(newFile: DocumentFile, fileToCopy: File): Boolean {
        try {
            val inputStream = FileInputStream(fileToCopy)
            val resolver = lanterenXS.getInstance().contentResolver
            val outputStream = resolver.openOutputStream(
                newFile.uri
            )
            val buffer = ByteArray(1024)
            var size: Int
            while (inputStream.read(buffer).also { size = it } != -1) {
                outputStream!!.write(buffer, 0, size)
            }
            inputStream.close()
            outputStream!!.flush()
            outputStream.close()
            return true
        } catch (e: IOException) {
            Timber.e(e)
            return false
        }
    }

    /**
     * Copies from a descriptor into a local file. Errors are printed and not rethrown, so callers
     * cannot detect a failed copy.
     */
    fun copyMediaFromExternalStorageToInternalForQ(
        inputFileDescriptor: ParcelFileDescriptor,
        outputFile: File
    ) {
        var `is`: FileInputStream? = null
        var os: FileOutputStream? = null
        try {
            `is` = FileInputStream(inputFileDescriptor.fileDescriptor)
            os = FileOutputStream(
                outputFile
            )
            copy(`is`, os)
            `is`.close()
            os.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // The close calls in the try block already ran on success, and closing a
            // FileInputStream or FileOutputStream twice has no effect. This block releases the
            // streams when the copy failed partway.
            try {
                `is`?.close()
            } catch (e: IOException) {
                Timber.e(e)
            }
            try {
                os?.close()
            } catch (e: IOException) {
                Timber.e(e)
            }
        }
    }

    /**
     * Pre-Q route: the file is written through the Storage Access Framework, then the scanner is
     * asked to index it.
     */
    @Throws(FileNotFoundException::class)
    private fun copyMediaFileToRemovableStorageBeforeQ(
        context: Context,
        mimeType: String,
        relativePath: String,
        fileName: String,
        tempInputStream: InputStream
    ) {
        val targetDir = getMediaDirectoryFromVariableViaStorageAccessFramework(
            relativePath
        )
        // Strips only the last extension before createFile: "clip.mp4" becomes "clip". A name
        // without a dot, such as "clip", is left unchanged, because ".clip" is not a suffix of it.
        val fileNamePieces = fileName.split(".")
        val extension: String = fileNamePieces[fileNamePieces.size - 1]
        val targetFile: DocumentFile? = targetDir!!.createFile(
            mimeType,
            fileName.removeSuffix(".$extension")
        )
        val resolver = lanterenXS.getInstance().contentResolver
        val outputStream = resolver.openOutputStream(
            targetFile!!.uri
        )
        // The use blocks close both streams, even if the copy throws.
        tempInputStream.use { input -> outputStream!!.use { copy(input, it) } }
        // getPath does not add a separator after relativePath, so relativePath needs a trailing
        // separator. For example, "Music/" gives ".../Music/clip.mp4".
        MediaScannerConnection.scanFile(
            context,
            arrayOf(getPath(context, relativePath) + fileName),
            arrayOf(mimeType)
        ) { s: String?, uri: Uri? ->
            Timber.d(
                "Scanned file $s at $uri"
            )
        }
    }

    /**
     * Q and later: the row is inserted with IS_PENDING = 1, filled through a "w" descriptor, and
     * published once the copy succeeds. The Audio column names are the shared MediaColumns names,
     * so they fit video and image rows as well.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun copyMediaFileToRemovableStorageForQ(
        context: Context,
        mimeType: String,
        relativePath: String,
        fileName: String,
        tempInputStream: InputStream
    ) {
        val resolver = context.contentResolver
        // Content URI of the external volume that fits the mime type.
        val collection = getExternalVolumeUri(context, mimeType)

        // Add a specific media item.
        val newSong = ContentValues().apply {
            put(MediaStore.Audio.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Audio.Media.IS_PENDING, 1)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.Audio.Media.RELATIVE_PATH, relativePath)
        }
        // insert can return null. In that case nothing is written, no update runs, and the input
        // is still closed in finally.
        val audioUri = resolver.insert(collection, newSong)
        var os: FileOutputStream? = null
        try {
            audioUri?.let { uri ->
                try {
                    resolver.openFileDescriptor(uri, "w").use {
                        // os is held outside the use block so the finally block can close it if
                        // the copy fails.
                        os = FileOutputStream(it!!.fileDescriptor)
                        copy(tempInputStream, os!!)
                        tempInputStream.close()
                        os!!.close()
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    // Removes the half-written pending row before the error is rethrown.
                    resolver.delete(uri, null, null)
                    throw e
                } catch (e: IOException) {
                    e.printStackTrace()
                    resolver.delete(uri, null, null)
                    throw e
                }
            }
        } finally {
            tempInputStream.close()
            try {
                os?.close()
            } catch (e: IOException) {
                Timber.e(e)
            }
        }

        // The values are cleared so the update changes only IS_PENDING, not the name or path.
        newSong.clear()
        // Clearing the pending flag publishes the item; a failed copy throws before this point.
        newSong.put(MediaStore.Audio.Media.IS_PENDING, 0)
        if (audioUri != null) {
            resolver.update(audioUri, newSong, null, null)
        }
    }

    /**
     * Stream-based entry point with the same SDK split. Both routines close input.
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun copyAudioOrVideoToRemovableStorage(
        context: Context,
        mimeType: String,
        relativePath: String,
        fileName: String,
        input: InputStream
    ) {
        if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.Q)) {
            copyMediaFileToRemovableStorageForQ(
                context,
                mimeType,
                relativePath,
                fileName,
                input
            )
        } else {
            copyMediaFileToRemovableStorageBeforeQ(
                context,
                mimeType,
                relativePath,
                fileName,
                input
            )
        }
    }

    private fun getPath(context: Context, relativePath: String, uriString: String): String {
        val file = File(
            uriString
        )
        // A tree URI string does not exist as a file, so in that case the path is built from
        // Environment4's external storage directory instead.
        val storageDir = if (file.exists()) {
            "${file.getPath()}${File.separator}$relativePath"
        } else {
            "${Environment4.getExternalStorageDir(context)}${File.separator}$relativePath"
        }

        return storageDir
    }

    @JvmStatic
    @Throws(IOException::class)
    fun copyFile(src: File?, dst: File?) {
        // FileOutputStream creates dst or truncates it before the channel transfer.
        val inputChannel: FileChannel? = FileInputStream(src).channel
        val outputChannel: FileChannel? = FileOutputStream(dst).channel
        try {
            // Requests the whole source, from offset 0 to size(), in one transferTo call. Both
            // channels are closed in finally.
            inputChannel!!.transferTo(0, inputChannel.size(), outputChannel)
        } finally {
            inputChannel?.close()
            outputChannel?.close()
        }
    }
}
