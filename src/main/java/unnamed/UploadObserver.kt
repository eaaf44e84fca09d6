/*
 * submitMultipart calls it once per 8192-byte chunk; an empty file gives no calls.
 */
package unnamed

/** Hears an upload's progress: the bytes of the file sent so far, of its whole size. */
fun interface UploadObserver {
    fun onProgress(sent: Long, total: Long)
}
