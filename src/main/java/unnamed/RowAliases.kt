package unnamed

// Other names the same rows carry in Kotlin callers.
typealias NoteRecord = RecordingMetadata
typealias DownloadEntry = RecordingMetadata
typealias TranscriptionStatus = DownloadStatus
