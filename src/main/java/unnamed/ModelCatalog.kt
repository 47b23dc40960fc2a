package unnamed

/**
 * The model files the app downloads. Each is fetched from the models' base URL (a setting, see
 * [ModelDownloader.modelsBaseUrl]) plus its name. The sizes and digests describe the stand-in
 * files in stubs/models/, which the local model server serves.
 */
object ModelCatalog {

    /** Whisper transcription model of the "base" tier, where WhisperEngine looks for it. */
    @JvmField
    val BASE = ModelSpec(
        "base",
        ModelFileLookup.whisperFileName("base"),
        200L,
        "2395473ff255b2e4efea2e12c902d6a801896a6f180ec4eb6dfd6f1a275bbfbe",
    )

    /** The on-device writing model (report synthesis). */
    @JvmField
    val WRITING_MODEL = ModelSpec(
        "writing",
        "carnet-redaction.gguf",
        202L,
        "3d6905d3318711c651239f1b068f4ee262a2d30252fa81b8062b18541860ff27",
    )

    /** The model the on-device writer loads from the file store. */
    @JvmField
    val DEFAULT = WRITING_MODEL

    @JvmField
    val models: List<ModelSpec> = listOf(BASE, WRITING_MODEL)
}
