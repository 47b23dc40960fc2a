package unnamed

import java.io.File
import java.io.FileNotFoundException

/** Finds a model file in `<filesDir>/models`; throws when it is not there. */
class ModelFileLookup(private val filesDir: File, private val fileName: suspend () -> String) {

    suspend fun ensureModel(): File {
        val file = File(File(filesDir, "models"), fileName())
        if (!file.isFile) throw FileNotFoundException("modèle absent : ${file.path}")
        return file
    }

    companion object {
        /** The Whisper model of a tier ("base" by default): `ggml-<tier>.bin`. */
        fun whisperFileName(tier: String): String = "ggml-$tier.bin"
    }
}

typealias VadProcessor = ModelFileLookup
