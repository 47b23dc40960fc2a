package unnamed

import android.util.Log

/**
 * Reads the writer's reply (the JSON object the prompt asks for) and keeps only the sentences the
 * guard lets through: a drug, dose or number the patient did not say withholds its sentence.
 */
object ReportGuard {
    private val extractor = MedicationExtractor { message: Any? -> Log.d("ReportGuard", message.toString()); Unit }

    /** The report kept from [reply], or null when the reply is not the JSON object asked for. */
    fun apply(reply: String, noteTexts: List<String>): WrittenReport? {
        val start = reply.indexOf('{')
        val end = reply.lastIndexOf('}')
        if (start < 0 || end < start) return null
        val root = runCatching { JsonParser(reply.substring(start, end + 1)).parseValue() }.getOrNull() as? Map<*, *>
            ?: return null
        val context = DetectionContext.fromNotes(noteTexts)
        val retired = ArrayList<RetiredTerm>()
        fun keep(source: ReportSource, sentence: String) =
            sentence.isNotBlank() && MedicationExtractor.keepsSentence(extractor, context, retired, source, sentence)

        val reported = (root["rapporte"] as? List<*>).orEmpty().mapNotNull { entry ->
            val item = entry as? Map<*, *>
            val text = (item?.get("texte") ?: entry) as? String ?: return@mapNotNull null
            if (keep(ReportSource.RAPPORTE, text)) ((item?.get("periode") as? String) ?: "") to text else null
        }
        val treatments = (root["traitements"] as? List<*>).orEmpty().filterIsInstance<String>()
            .filter { keep(ReportSource.TRAITEMENTS, it) }
        val points = (root["points"] as? List<*>).orEmpty().filterIsInstance<String>()
            .filter { keep(ReportSource.POINTS, it) }
        return WrittenReport(reported, treatments, points, retired)
    }
}
