package unnamed

import android.content.Context
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves a report outcome as a PDF in cache/exports (the body is BackgroundTask label 6). An outcome
 * whose cause is an error (the service refused, the network failed) is not saved: it is thrown.
 */
class PdfExporter(private val context: Context) {
    @Suppress("UNCHECKED_CAST")
    suspend fun export(report: ReportDocument): File {
        (report.cause as? Throwable)?.let { throw it }
        return withContext(Dispatchers.IO, BackgroundTask(context, PdfExportRequest(report), null, 6) as suspend CoroutineScope.() -> File)
    }
}
