/*
 * Sends a summary prompt to a remote chat API and turns the outcome into a result object. It also
 * finds or extracts a bundled model file under a lock, and runs a block only while a lifecycle is
 * started. requestRemoteSummary decrypts the stored API key, builds a provider-specific JSON body,
 * POSTs it through session.urlOpener and parses the reply; summarizeOnIo runs it on the IO
 * dispatcher. The in-flight request shares session.connection and session.cancelled with whatever
 * cancels it, and the flag is checked again after each blocking step.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import java.io.File
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Returns SummaryFailure, SummaryCancelled or LocalSummarizeResult typed as Any, so callers must
 * check the type; progress is reported as 0 at the start and as 100 only on success.
 */
suspend fun requestRemoteSummary(
    session: SummaryRequest,
    callback: (Int) -> Unit,
    systemPrompt: String,
    userPrompt: String,
    maxTokens: Int,
    scope: CoroutineScope
): Any {
    val cancelled = session.cancelled
    val client = session.client

    // The stored key is base64 of a 12-byte GCM IV followed by the ciphertext.
    val stored = client.settings.preferences.getString("api_key", null)
    val apiKey = stored?.takeIf { it.isNotEmpty() }?.let { encoded ->
        runCatching {
            val bytes = Base64.getDecoder().decode(encoded)
            // A 13-byte value passes this check but still fails in doFinal, since a 128-bit tag
            // alone needs 16 bytes; that failure also ends in getOrElse.
            if (bytes.size <= 12) {
                throw IllegalArgumentException("chiffré trop court")
            }
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // The IV is bytes 0 to 11, and doFinal checks the tag at the end of the remaining
            // bytes, so a wrong device key or altered value throws instead of returning text.
            cipher.init(Cipher.DECRYPT_MODE, client.keyProvider.getKey(), GCMParameterSpec(128, bytes, 0, 12))
            String(cipher.doFinal(bytes, 12, bytes.size - 12), Charsets.UTF_8)
        }.getOrElse {
            // An unreadable key is dropped.
            client.settings.putString("api_key", null)
            null
        }
    }
    // Missing, empty and undecryptable keys all end here, before the cancel flag is reset and
    // before any progress callback.
    if (apiKey == null) {
        return SummaryFailure(ErrorKind.UNAVAILABLE, "clé absente", null)
    }
    val config = client.getConfig()
    val provider = config.provider

    // Clears a flag left from an earlier request; a cancel set before this line is lost.
    cancelled.set(false)
    callback(0)

    // A blank or whitespace-only configured model falls back to the provider's default.
    val model = config.model.trim().ifEmpty {
        if (provider == ProviderKind.ANTHROPIC) "claude-haiku-4-5-20251001" else "gpt-4o-mini"
    }
    // The two branches differ in where the system prompt goes (a top-level "system" field versus a
    // first message with role "system") and in the auth header.
    val request = when (provider) {
        ProviderKind.ANTHROPIC -> {
            val body = StringBuilder()
            appendJson(
                body,
                mapOf(
                    "model" to model,
                    "max_tokens" to maxTokens,
                    "temperature" to 0.2,
                    "system" to systemPrompt,
                    "messages" to listOf(mapOf("role" to "user", "content" to userPrompt))
                )
            )
            PreparedRequest(
                config.baseUrl() + "/v1/messages",
                mapOf("x-api-key" to apiKey, "anthropic-version" to "2023-06-01"),
                body.toString(),
                ReplyText::extractAnthropicText
            )
        }
        ProviderKind.OPENAI_COMPATIBLE -> {
            val body = StringBuilder()
            appendJson(
                body,
                mapOf(
                    "model" to model,
                    "max_tokens" to maxTokens,
                    "temperature" to 0.2,
                    "messages" to listOf(
                        mapOf("role" to "system", "content" to systemPrompt),
                        mapOf("role" to "user", "content" to userPrompt)
                    )
                )
            )
            PreparedRequest(
                config.baseUrl() + "/chat/completions",
                mapOf("Authorization" to "Bearer $apiKey"),
                body.toString(),
                ReplyText::extractOpenAiText
            )
        }
    }

    // Assigned on every path of the try and each catch before it is read below.
    var result: Any

    var conn: HttpURLConnection? = null
    try {
        val c = session.urlOpener.invoke(URL(request.url)) as HttpURLConnection
        c.requestMethod = "POST"
        c.connectTimeout = 60000
        c.readTimeout = 60000
        c.doOutput = true
        c.useCaches = false
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        c.setRequestProperty("Accept", "application/json")
        request.headers.forEach { (k, v) -> c.setRequestProperty(k, v) }
        conn = c
        // Published so that a cancel from elsewhere can disconnect it.
        session.connection.set(c)

        // Checked after the connection is published, so a cancel that arrived before this point
        // returns without sending the body.
        if (cancelled.get()) {
            result = SummaryCancelled
        } else {
            c.outputStream.use { out ->
                out.write(request.body.toByteArray(Charsets.UTF_8))
            }

            val status = c.responseCode
            // errorStream may be null, in which case raw becomes "".
            val stream = if (status in 200..299) c.inputStream else c.errorStream
            val raw = stream?.use { s ->
                String(s.readBytes(), Charsets.UTF_8)
            } ?: ""

            result = if (status !in 200..299) {
                SummaryRequest.parseError(status, raw)
            } else {
                val root = runCatching {
                    val parser = JsonParser(raw)
                    val value = parser.parseValue()
                    parser.skipWhitespace()
                    // Rejects trailing content: for raw "{}x" the parser stops at position 2,
                    // which is less than 3, so root becomes null and the result is MALFORMED.
                    if (parser.position < raw.length) {
                        throw parser.error("caractères en trop")
                    }
                    value
                }.getOrNull()

                if (root == null) {
                    SummaryFailure(ErrorKind.MALFORMED, "réponse illisible", null)
                } else {
                    val text = request.extractText(root)
                    if (text == null) {
                        SummaryFailure(ErrorKind.MALFORMED, "réponse sans texte", null)
                    } else {
                        LocalSummarizeResult(0, text)
                    }
                }
            }
        }
    } catch (e: SocketTimeoutException) {
        // These three exceptions are IOException subclasses and must be caught before the generic
        // IOException branch; a disconnect caused by a cancel shows up as a timeout or
        // IOException, which the flag turns into SummaryCancelled.
        result = if (cancelled.get()) SummaryCancelled else SummaryFailure(ErrorKind.TIMEOUT, "délai dépassé", e)
    } catch (e: UnknownHostException) {
        result = SummaryFailure(ErrorKind.NETWORK, "hôte inconnu", e)
    } catch (e: ConnectException) {
        result = SummaryFailure(ErrorKind.NETWORK, "connexion refusée", e)
    } catch (e: IOException) {
        result = if (cancelled.get()) SummaryCancelled else SummaryFailure(ErrorKind.NETWORK, e.message, e)
    } catch (e: RuntimeException) {
        // Also covers a ClassCastException from the HttpURLConnection cast on the opened
        // connection.
        result = if (cancelled.get()) SummaryCancelled else SummaryFailure(ErrorKind.OTHER, e.message, e)
    } finally {
        // Cleared before disconnecting, so a canceller no longer finds this connection.
        session.connection.set(null)
        if (conn != null) {
            conn.disconnect()
        }
    }

    // Throws CancellationException if the calling scope's job was cancelled, instead of returning
    // any result.
    scope.coroutineContext.ensureActive()
    // A cancel flagged after the reply arrived still replaces a successful result.
    if (cancelled.get()) {
        result = SummaryCancelled
    } else if (result is LocalSummarizeResult) {
        callback(100)
    }
    return result
}

/** The remote summary on the IO dispatcher (SummaryRequest.generate). */
suspend fun summarizeOnIo(
    session: SummaryRequest,
    callback: (Int) -> Unit,
    systemPrompt: String,
    userPrompt: String,
    maxTokens: Int
): Any = withContext(Dispatchers.IO) {
    // this is the withContext scope, so the ensureActive check at the end of the request tests
    // that job.
    requestRemoteSummary(session, callback, systemPrompt, userPrompt, maxTokens, this)
}

/** Opens the HTTP connection of a request (SummaryRequest.urlOpener). */
val urlOpener: (URL) -> HttpURLConnection = { url -> url.openConnection() as HttpURLConnection }

/**
 * require throws IllegalArgumentException before the lock is taken; holding the lock across find
 * and extract means concurrent callers for one model extract it once, and later callers get the
 * found file.
 */
suspend fun resolveBundledModel(model: BundledModel, files: ModelFiles): File {
    require(model.isBundled) { model.name + " n'est pas bundlé" }
    return files.lock.withLock {
        files.find(model) ?: files.extract({ files.open(model) }, model)
    }
}

// Runs block while the lifecycle is started, until the lifecycle is destroyed.
suspend fun Lifecycle.runWhileStarted(
    parentScope: CoroutineScope,
    block: suspend CoroutineScope.() -> Unit
) {
    // On a destroyed lifecycle ON_DESTROY would never be delivered, so without this return the
    // coroutine would never resume.
    if (currentState == Lifecycle.State.DESTROYED) {
        return
    }
    var launchedJob: Job? = null
    var observer: LifecycleEventObserver? = null
    try {
        suspendCancellableCoroutine<Unit> { cont ->
            val startEvent = Lifecycle.Event.ON_START
            val stopEvent = Lifecycle.Event.ON_STOP
            // Each new launch waits on this mutex until the previous block has finished, including
            // any cleanup after cancellation, so runs of block never overlap.
            val mutex = Mutex()
            val eventObserver = LifecycleEventObserver { _, event ->
                when (event) {
                    // addObserver replays ON_START when the lifecycle is already started, so block
                    // launches at once.
                    startEvent -> launchedJob = parentScope.launch {
                        mutex.withLock { block() }
                    }
                    stopEvent -> {
                        launchedJob?.cancel()
                        launchedJob = null
                    }
                    // ON_STOP is dispatched before ON_DESTROY, so the job is normally already
                    // cancelled when this resumes.
                    Lifecycle.Event.ON_DESTROY -> cont.resume(Unit)
                    else -> {}
                }
            }
            observer = eventObserver
            addObserver(eventObserver)
        }
    } finally {
        // Also runs when the caller is cancelled while suspended, stopping block and detaching the
        // observer.
        launchedJob?.cancel()
        observer?.let { removeObserver(it) }
    }
}
