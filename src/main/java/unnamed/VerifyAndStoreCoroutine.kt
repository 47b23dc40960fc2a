package unnamed

import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** The block DownloadedFileCache.fetchAsync runs on the IO dispatcher: check and store one file. */
class VerifyAndStoreCoroutine(
    private val cache: DownloadedFileCache,
    private val file: File,
    private val request: ModelSpec,
    completion: Continuation<*>?,
) : Function2<CoroutineScope, Continuation<File>, Any?> {
    override fun invoke(scope: CoroutineScope, completion: Continuation<File>): Any? =
        cache.verifyAndStore(file, request)
}
