/*
 * Sends every regular file in the debug directory as parts of one multipart request through the
 * application's REST client, then deletes them if the response succeeds. It returns true when the
 * directory cannot be listed or holds no files. It returns false, keeping the files, when the
 * response is not a success. The class and method are open so they can be overridden.
 */
package com.lanteren.xs.android.core.debuglog.generatefiles

import android.webkit.MimeTypeMap
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.utils.rest.RestRequest
import org.apache.http.entity.mime.MultipartEntity
import org.apache.http.entity.mime.content.FileBody
import timber.log.Timber
import java.io.File

open class FileUploader {
    open fun uploadFiles(debugPath: String): Boolean {
        val dir = File(debugPath)
        val files = dir.listFiles() ?: return true
        // Sorts by pathname, so parts are added in file-name order.
        files.sort()
        // Subdirectories and other entries that are not regular files are left out.
        val filesList = files.filter{ path -> path.isFile }
        if (filesList.isEmpty()) {
            return true
        }
        val mimeTypeMap = MimeTypeMap.getSingleton()
        val multiPartEntity = MultipartEntity()
        for (file in filesList) {
            val filename = file.name
            // The extension starts after the first dot: "issue.txt" gives "txt", "a.b.txt" gives
            // "b.txt", and a name with no dot gives an empty ending.
            val dotPosition = filename.indexOf(".")
            var ending = ""
            if (dotPosition != -1) {
                ending = filename.substring(dotPosition + 1)
            }
            // An extension the map does not know yields null, and the file is sent as
            // application/octet-stream.
            val mediaType = mimeTypeMap.getMimeTypeFromExtension(ending)
            var fileBody: FileBody
            if (mediaType != null){
                fileBody = FileBody(file, mediaType)
                // Each part is named after its file name.
                multiPartEntity.addPart(file.name, fileBody)
                Timber.i("added recognized filetype ($mediaType) ${file.name}")
            } else {
                fileBody = FileBody(file, "application/octet-stream")
                multiPartEntity.addPart(file.name, fileBody)
                Timber.w("added unrecognized file (application/octet-stream) ${file.name}")
            }
        }
        val request = RestRequest.getRequestForUploadDebugLogs(lanterenXS.getInstance().probandInfo,
            multiPartEntity)

        val response = lanterenXS.getInstance().restClient.sendSync(request)
        // The response is consumed before its status is checked, so it is released on both paths.
        response.consume()
        if (!response.isSuccess) return false

        // Files are deleted only after a successful upload. Results of delete are not checked, so
        // a file that fails to delete is sent again next time.
        for (file in filesList) {
            file.delete()
        }
        return true
    }
}
