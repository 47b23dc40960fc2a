package unnamed

/** The preview screen's view of the app's component: the PDF exporter. */
class PreviewViewModel(@JvmField val exporter: PdfExporter)
