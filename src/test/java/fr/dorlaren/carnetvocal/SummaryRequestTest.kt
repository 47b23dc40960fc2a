/*
 * Runs report requests against a local stub service and checks both the result and what the
 * service received. Each test stores an API key, AES-GCM sealed with the key from the in-memory
 * key store, along with a provider and base URL in the "settings" preferences. It then calls
 * SummaryRequest(client).generate on two notes. setUp must install the key store before building
 * the KeyProvider. It must also start the stub, whose base URLs the tests write into the settings.
 */
package fr.dorlaren.carnetvocal

import android.app.Application
import android.content.Context
import fr.dorlaren.carnetvocal.stubs.KeyStoreStub
import fr.dorlaren.carnetvocal.stubs.ReportServiceStub
import java.util.Base64
import javax.crypto.Cipher
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.ApiClient
import unnamed.ErrorKind
import unnamed.FailedResult
import unnamed.KeyProvider
import unnamed.MessageList
import unnamed.Provider
import unnamed.SummaryResult
import unnamed.Settings
import unnamed.SummaryRequest

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SummaryRequestTest {

    /**
     * The stub is built with the same key the two success tests store; wrongKeyIsUnauthorized
     * stores a different one.
     */
    private val stub = ReportServiceStub("test-key")
    private lateinit var client: ApiClient

    private val notes = MessageList(
        listOf(
            MessageList.Item("12/08/2025 14:30", "J'ai mal à la tête depuis ce matin."),
            MessageList.Item("13/08/2025 09:00", "Je dors mal la nuit."),
        ),
    )

    @Before
    fun setUp() {
        // Has to run before KeyProvider or storeKey asks for a key. install registers the provider
        // only once, so calling it for every test is harmless.
        KeyStoreStub.install()
        stub.start()
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
        client = ApiClient(Settings(prefs), KeyProvider())
    }

    @After
    fun tearDown() {
        stub.stop()
    }

    /** Stores the key as the settings screen does: base64 of IV and AES-GCM ciphertext. */
    private fun storeKey(key: String) {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The sealing key comes from client.keyProvider, so it is the same key the client will be
        // built to decrypt with.
        cipher.init(Cipher.ENCRYPT_MODE, client.keyProvider.getKey())
        // The IV, chosen by the cipher at init, goes first, followed by the ciphertext, which for
        // GCM ends with the tag.
        val sealed = cipher.iv + cipher.doFinal(key.toByteArray(Charsets.UTF_8))
        client.settings.putString("api_key", Base64.getEncoder().encodeToString(sealed))
    }

    private fun configure(provider: Provider, baseUrl: String) {
        // The provider is stored by its enum name.
        client.settings.putString("api_service", provider.name)
        client.settings.putString("api_base_url", baseUrl)
    }

    private fun assertReport(out: Any?) {
        // Passing out.toString() as the message shows the actual result when the type check fails.
        assertTrue(out.toString(), out is SummaryResult.Success)
        val text = (out as SummaryResult.Success).text
        // Both phrases come from the two notes, so the report has to draw on each note and not
        // just one.
        assertTrue(text, text.contains("mal à la tête") && text.contains("dors mal"))
    }

    @Test
    fun anthropicServiceGivesTheReport() = runBlocking {
        storeKey("test-key")
        configure(Provider.ANTHROPIC, stub.anthropicBaseUrl())
        assertReport(SummaryRequest(client).generate(notes) { null })
        // The path tells which of the two request formats was sent.
        assertEquals("/v1/messages", stub.lastRequestPath())
    }

    @Test
    fun openAiCompatibleServiceGivesTheReport() = runBlocking {
        storeKey("test-key")
        configure(Provider.OPENAI_COMPATIBLE, stub.openAiBaseUrl())
        assertReport(SummaryRequest(client).generate(notes) { null })
        assertEquals("/v1/chat/completions", stub.lastRequestPath())
    }

    @Test
    fun wrongKeyIsUnauthorized() = runBlocking {
        storeKey("wrong-key")
        configure(Provider.ANTHROPIC, stub.anthropicBaseUrl())
        val out = SummaryRequest(client).generate(notes) { null }
        assertTrue(out.toString(), out is FailedResult && out.reason == ErrorKind.UNAUTHORIZED)
    }

    @Test
    fun noKeyIsUnavailable() = runBlocking {
        configure(Provider.ANTHROPIC, stub.anthropicBaseUrl())
        val out = SummaryRequest(client).generate(notes) { null }
        assertTrue(out.toString(), out is FailedResult && out.reason == ErrorKind.UNAVAILABLE)
        // A count of zero shows that the missing key ends the request before any HTTP call is
        // made.
        assertEquals(0, stub.requestCount())
    }
}
