package fr.dorlaren.carnetvocal.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import fr.dorlaren.carnetvocal.R
import java.io.File
import java.net.URI
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import unnamed.ReportSelection
import unnamed.BaseActivity
import androidx.activity.enableEdgeToEdge
import unnamed.GenerationMode
import unnamed.GenerationRequest
import unnamed.GenerationState
import unnamed.HttpError
import unnamed.ItemAdapter
import unnamed.ListState
import unnamed.PreviewState
import unnamed.ProviderKind
import unnamed.RemoteGeneration
import unnamed.ReportDocument
import androidx.core.view.ViewCompat
import unnamed.ViewInsetsProvider

/**
 * Sélection des RDV puis génération du compte rendu PDF, avec un écran de progression.
 */
class PrepareActivity : BaseActivity() {

    internal val component by inject<PreviewState>()

    private lateinit var createButton: MaterialButton
    private lateinit var createHint: TextView

    // Écran de progression.
    private lateinit var overlay: View
    private lateinit var generatingText: TextView
    private lateinit var generatingHint: TextView
    private lateinit var generatingProgress: View
    private lateinit var generatingCancel: View
    private lateinit var generatingRetry: View
    private lateinit var generatingBack: View

    private lateinit var adapter: ItemAdapter

    /** Sélection courante, relue par [updateSelection]. */
    internal var selectionState: ReportSelection? = null

    /** Dernière demande de génération, conservée pour relancer après une erreur. */
    private var generationRequest: GenerationRequest? = null

    /** Mode de génération en cours, posé par [showGenerating]. */
    private var generationState: GenerationState? = null

    /** Job de la tâche de génération courante, pour pouvoir l'annuler. */
    private var generationJob: Job? = null

    /** PDF terminé à afficher dès que l'activité repasse au premier plan. */
    private var pendingResult: Pair<File, Boolean>? = null

    /** Nom du service distant affiché à l'utilisateur, ou un libellé générique. */
    fun providerLabel(state: GenerationState): String {
        // Any state that is not a RemoteGeneration gets the generic label.
        return (state as? RemoteGeneration)?.let { remote ->
            val config = remote.provider.getConfig()
            when (config.provider) {
                ProviderKind.ANTHROPIC -> "Anthropic"
                ProviderKind.OPENAI_COMPATIBLE ->
                    runCatching { URI(config.baseUrl).host }.getOrNull()
                        ?.takeUnless { it.isBlank() }
                        ?: config.baseUrl
            }
        } ?: "service en ligne"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prepare)

        val h = ViewInsetsProvider
        h.applyWindowInsetPadding(findViewById<View>(R.id.root))
        h.setupEdgeToEdge(findViewById<View>(2131296522))

        createButton = findViewById(R.id.createButton)
        createHint = findViewById(R.id.createHint)

        overlay = findViewById(R.id.generatingOverlay)
        generatingText = findViewById(R.id.generatingText)
        generatingHint = findViewById(R.id.generatingHint)
        generatingProgress = findViewById(R.id.generatingProgress)
        generatingCancel = findViewById(R.id.generatingCancel)
        generatingRetry = findViewById(R.id.generatingRetry)
        generatingBack = findViewById(R.id.generatingBack)

        ViewCompat.setAccessibilityHeading(findViewById(2131296748), true)

        findViewById<View>(2131296362).setOnClickListener { finish() }

        createButton.setOnClickListener {
            // Clicks are ignored until the selection flow has emitted at least once.
            val state = selectionState ?: return@setOnClickListener
            val generation = component.currentGeneration()
            if (generation == null) {
                showUnavailable()
                return@setOnClickListener
            }
            // The items and today's date are captured at click time, so later selection changes do
            // not alter this request.
            val request = GenerationRequest(state.getOrderedItems(), today())
            generationRequest = request
            showGenerating(request, generation)
        }

        // Annulation manuelle depuis l'overlay (bouton secondaire pendant la génération).
        generatingCancel.setOnClickListener { generationJob?.cancel(); overlay.visibility = View.GONE }

        // Relance la dernière demande avec le même mode de génération.
        generatingRetry.setOnClickListener {
            // Both values come from the last showGenerating call, so a retry runs the same items,
            // date and mode.
            // After showUnavailable, which clears the mode, Retry taps create again, with its check.
            if (generationState == null) {
                createButton.performClick()
                return@setOnClickListener
            }
            val request = generationRequest ?: return@setOnClickListener
            val generation = generationState ?: return@setOnClickListener
            showGenerating(request, generation)
        }

        // Retour à la liste après une erreur (on garde la sélection en mémoire).
        generatingBack.setOnClickListener { overlay.visibility = View.GONE }

        adapter = ItemAdapter(
            onNextPeriod  = { component.nextPeriod() },
            onToggleMove  = { item -> component.toggleIncluded(item) },
            onToggleGroup = { group -> component.toggleGroup(group) },
            onSelectAll   = { component.selectAll() },
            onClearSelection = { component.clearSelection() },
        )
        val list = findViewById<RecyclerView>(R.id.listView)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        list.itemAnimator = null // pas d'animation des lignes

        // Observe la sélection et rafraîchit la liste à chaque changement.
        lifecycleScope.launch {
            // Collection is tied to lifecycleScope, so it stops when the activity is destroyed.
            component.selectionFlow()
                .collect { state ->
                    selectionState = state
                    updateSelection()
                }
        }
    }

    override fun onResume() {
        super.onResume()
        // The pending result is cleared before starting the preview, so a later onResume does not
        // open it twice.
        pendingResult?.let { (file, hasReport) ->
            pendingResult = null
            startActivity(
                android.content.Intent(this, PreviewActivity::class.java)
                    .putExtra("fr.dorlaren.carnetvocal.PDF_PATH", file.absolutePath)
                    .putExtra("fr.dorlaren.carnetvocal.HAS_REPORT", hasReport),
            )
        }
    }

    /**
     * Affiche l'écran de progression selon le mode de génération, puis lance la génération
     * (en annulant celle qui serait encore en cours).
     */
    private fun showGenerating(request: GenerationRequest, state: GenerationState) {
        // Stored before launching, so Retry can reuse this mode.
        generationState = state

        overlay.visibility = View.VISIBLE
        generatingProgress.visibility = View.VISIBLE
        generatingRetry.visibility = View.GONE
        generatingBack.visibility = View.GONE
        when (state.mode) {
            GenerationMode.CLOUD -> {
                generatingText.setText(R.string.home_generating)
                generatingHint.setText(R.string.home_generating_hint)
                generatingCancel.visibility = View.VISIBLE
            }
            GenerationMode.ON_PREMISE -> {
                generatingText.setText(R.string.home_generating)
                generatingHint.setText(R.string.home_generating_onprem)
                generatingCancel.visibility = View.VISIBLE
            }
            // On-device generation offers no cancel button.
            GenerationMode.ON_DEVICE -> {
                generatingText.setText(2131755386)
                generatingHint.setText(2131755423)
                generatingCancel.visibility = View.GONE
            }
        }
        // Always shown at start; render hides it once export begins.
        generatingHint.visibility = View.VISIBLE

        // The previous job is cancelled first so that two generations never write into the same
        // overlay.
        generationJob?.cancel()
        // Cancelling generationJob stops both the report generation and the PDF export that
        // follows.
        generationJob = lifecycleScope.launch { render(component.generateReport(request, state)) }
    }

    /** Rafraîchit la liste et le bouton de création à partir de [selectionState]. */
    internal fun updateSelection() {
        val sel = selectionState ?: return

        adapter.state = ListState(
            rangeLabel = sel.range,
            sinceLabel = sel.since,
            window = sel.dateWindow,
            groups = sel.getOrderedItems(),
            selectedCount = sel.countUnseen(),
            totalCount = sel.getMatchingItems().size,
            nothingToPack = sel.getOrderedItems().isEmpty(),
        )
        // Every row is rebound on each emission.
        adapter.notifyDataSetChanged()

        // Example: 3 ordered items with countUnseen 0 disables the button and shows the hint; with
        // no items at all the hint stays hidden.
        createButton.isEnabled = sel.countUnseen() > 0
        createHint.visibility = if (sel.countUnseen() > 0 || sel.getOrderedItems().isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Produit le PDF du compte rendu puis ouvre l'aperçu, ou le garde pour [onResume] si
     * l'activité n'est pas au premier plan. En cas d'échec, affiche l'erreur ; Réessayer
     * n'est proposé que hors erreur HTTP.
     */
    private suspend fun render(report: ReportDocument) {
        // From here on, the hint and cancel button are hidden while the PDF is exported.
        generatingText.setText(2131755386)
        generatingHint.visibility = View.GONE
        generatingCancel.visibility = View.GONE

        runCatching { component.pdfExporter.export(report) }
            .onSuccess { file ->
                overlay.visibility = View.GONE
                // The preview opens only while the activity is resumed; otherwise the file waits
                // in pendingResult for onResume, and a newer result overwrites an older one.
                if (lifecycle.currentState >= Lifecycle.State.RESUMED) {
                    startActivity(
                        android.content.Intent(this, PreviewActivity::class.java)
                            .putExtra("fr.dorlaren.carnetvocal.PDF_PATH", file.absolutePath)
                            .putExtra("fr.dorlaren.carnetvocal.HAS_REPORT", report.hasReport),
                    )
                } else {
                    pendingResult = file to report.hasReport
                }
            }
            .onFailure { error ->
                overlay.visibility = View.VISIBLE
                // An HttpError shows its status code in the message; any other failure gets a
                // generic text.
                generatingText.text = if (error is HttpError) {
                    getString(2131755172, error.code)
                } else {
                    getString(R.string.home_error_generating)
                }
                generatingHint.visibility = View.GONE
                generatingProgress.visibility = View.GONE
                generatingCancel.visibility = View.GONE
                // After an HTTP error only Back is offered.
                generatingRetry.visibility = if (error is HttpError) View.GONE else View.VISIBLE
                generatingBack.visibility = View.VISIBLE
            }
    }

    /** Écran d'erreur sans génération possible : seuls Réessayer et Retour restent. */
    private fun showUnavailable() {
        generationState = null
        overlay.visibility = View.VISIBLE
        // No request is launched here, so no job is running behind this screen.
        generatingText.setText(2131755418)
        generatingHint.visibility = View.GONE
        generatingProgress.visibility = View.GONE
        generatingCancel.visibility = View.GONE
        generatingRetry.visibility = View.VISIBLE
        generatingBack.visibility = View.VISIBLE
    }

    /**
     * The date follows the device's default time zone, so near midnight it can differ from the UTC
     * date.
     */
    private fun today(): LocalDate =
        Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.systemDefault()).toLocalDate()
}
