package unnamed

// Other names TranscribeSuspendLambda gives the banner's source and the worker's engine.
typealias TranscribeScope = ProgressSource
typealias Transcriber = WhisperEngine
