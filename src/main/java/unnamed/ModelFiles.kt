package unnamed

import java.io.File
import java.io.InputStream
import kotlinx.coroutines.sync.Mutex

/** The installed model files (the model-download area fills this in). */
interface ModelFiles {
    val lock: Mutex
    fun find(model: BundledModel): File?
    suspend fun extract(opener: () -> InputStream, model: BundledModel): File
    fun open(model: BundledModel): InputStream
}
