package unnamed

/** A model file that ships inside the app (the model-download area fills this in). */
interface BundledModel {
    val isBundled: Boolean
    val name: String
}
