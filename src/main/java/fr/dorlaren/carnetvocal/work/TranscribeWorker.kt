/*
 * Transcribes pending voice notes in background work: each run loads the pending notes, oldest
 * recording first, and checks that the engine's model is present. It then transcribes each note
 * that is still PENDING and not deleted, and writes every result back through the repository. Each
 * note goes from TRANSCRIBING to a final or PENDING status, and audio is deleted only after a
 * transcript or a no-speech result. The engine is released however the run ends. Cancellation puts
 * the note in progress back to PENDING, and any Retry outcome makes the whole run ask WorkManager
 * for a retry.
 */
package fr.dorlaren.carnetvocal.work

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import fr.dorlaren.carnetvocal.R
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import unnamed.RecordingMetadata
import unnamed.NoteRepository
import unnamed.ServiceLocator
import unnamed.TranscriptionOutcome
import unnamed.TranscriptionOutput
import unnamed.TranscriptionPolicy
import unnamed.TranscriptionStatus
import unnamed.WhisperEngine

class TranscribeWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result =
        withContext(CoroutineExceptionHandler { _, _ -> }) {
            transcribeNotes()
        }

    /**
     * Called by WorkManager before the queue is read, so it reports a queue of one.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo =
        createForegroundInfo(1)

    private suspend fun transcribeNotes(): Result {
        ServiceLocator.init(applicationContext)
        val repository = ServiceLocator.repository
        // Sorting by recordedAt makes the oldest recording go first.
        val markers = repository.getPendingNotes(5).sortedBy { it.recordedAt }

        // With nothing pending the run succeeds without loading the engine or showing a
        // notification.
        if (markers.isEmpty()) return Result.success()

        // Foreground promotion is best effort; the work continues without it.
        runCatching { setForeground(createForegroundInfo(markers.size)) }

        // If no engine is available (its model is not installed) the work fails, and every note
        // stays PENDING with its attempts because no status has changed yet.
        val engine = runCatching { ServiceLocator.engine.also { it.modelLookup.ensureModel() } }.getOrElse { return Result.failure() }

        // Audio paths stored on notes are relative to this directory.
        val notesDir = ServiceLocator.context.filesDir

        // Note being transcribed right now, so it can be released if the work is cancelled.
        var currentNoteId: String? = null
        // Set when any note asks to be retried, so that one batch result covers all notes.
        var retry = false
        try {
            markers.forEachIndexed { index, marker ->
                val current = repository.getNote(marker.id)
                // The note is read again because it may have been deleted or picked up since the
                // batch was listed.
                if (current == null || current.deletedAt != null || current.status != TranscriptionStatus.PENDING) {
                    return@forEachIndexed
                }
                currentNoteId = marker.id
                // The count shown includes the current note: with 3 notes, the second one shows 3
                // - 1 = 2.
                runCatching { setForeground(createForegroundInfo(markers.size - index)) }

                val outcome = try {
                    transcribeNote(current, repository, engine, notesDir)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    val latest = repository.getNote(marker.id)
                    // Attempts are re-read because transcribeNote already incremented them; a
                    // vanished note falls back to 5.
                    val failure = TranscriptionPolicy.decide(
                        TranscriptionOutput.Error("erreur inattendue", e),
                        latest?.attempts ?: 5,
                        false
                    )
                    applyOutcome(marker.id, failure, repository)
                    failure
                }
                if (outcome == TranscriptionOutcome.Retry) {
                    retry = true
                }
                currentNoteId = null
            }
        } catch (e: CancellationException) {
            // NonCancellable lets the repository writes finish even though the coroutine is
            // already cancelled.
            withContext(NonCancellable) {
                // Only the note in progress needs reverting; notes finished earlier already hold
                // their final status.
                currentNoteId?.let { noteId ->
                    applyOutcome(noteId, TranscriptionOutcome.Interrupted, repository)
                }
            }
            throw e
        } finally {
            // Runs on success, failure and cancellation alike, so the engine is never left loaded.
            withContext(NonCancellable) { engine.release() }
        }

        return if (retry) Result.retry() else Result.success()
    }

    private suspend fun transcribeNote(
        marker: RecordingMetadata,
        repository: NoteRepository,
        engine: WhisperEngine,
        notesDir: File
    ): TranscriptionOutcome {
        // The status is set before attempts are counted, so an interrupted run can find and revert
        // this note.
        repository.updateStatus(marker.id, TranscriptionStatus.TRANSCRIBING)
        val attempts = repository.incrementAttempts(marker.id)

        val audioFile = marker.audioPath?.let { File(notesDir, it) }
        // A missing audio file fails at once, without calling the engine or the policy.
        if (audioFile == null || !audioFile.isFile) {
            applyOutcome(marker.id, TranscriptionOutcome.Failed, repository)
            return TranscriptionOutcome.Failed
        }

        // Progress reporting is best effort, like the foreground notification.
        runCatching { setProgress(workDataOf("noteId" to marker.id, "progress" to 0)) }

        val output = coroutineScope { engine.transcribe(marker.id, audioFile) }
        // The note is read after transcription so that a deletion made meanwhile reaches the
        // policy.
        val current = repository.getNote(marker.id)
        // A note that no longer exists is treated as deleted.
        val outcome = TranscriptionPolicy.decide(output, attempts, current?.let { it.deletedAt != null } ?: true)
        applyOutcome(marker.id, outcome, repository)
        return outcome
    }

    private suspend fun applyOutcome(
        noteId: String,
        outcome: TranscriptionOutcome,
        repository: NoteRepository
    ) {
        // Maps each outcome to its repository write; every status written here is PENDING, FAILED
        // or whatever saveTranscript stores.
        when (outcome) {
            is TranscriptionOutcome.Transcribed -> repository.saveTranscript(noteId, outcome.text)
            TranscriptionOutcome.NoSpeech -> repository.saveTranscript(noteId, null)
            TranscriptionOutcome.Retry -> repository.updateStatus(noteId, TranscriptionStatus.PENDING)
            TranscriptionOutcome.Failed -> repository.updateStatus(noteId, TranscriptionStatus.FAILED)
            TranscriptionOutcome.Interrupted -> {
                val current = repository.getNote(noteId)
                // Reverting only a note still in TRANSCRIBING avoids overwriting a status written
                // by other code during the run.
                if (current?.status == TranscriptionStatus.TRANSCRIBING) {
                    repository.updateStatus(noteId, TranscriptionStatus.PENDING)
                }
            }
            TranscriptionOutcome.Requeue -> {
                repository.updateStatus(noteId, TranscriptionStatus.PENDING)
                // The new request is appended after the current work under the same unique name,
                // so it runs once this run has finished.
                enqueue(applicationContext)
            }
        }

        val transcribed = outcome is TranscriptionOutcome.Transcribed ||
            outcome is TranscriptionOutcome.NoSpeech
        // Audio is kept for failed or retried notes so that a later attempt still has its input.
        if (!transcribed) return
        // The user setting keepAudio stops deletion even after a successful transcript.
        if (repository.getSettings().keepAudio) return
        repository.deleteAudio(noteId)
    }

    private fun createForegroundInfo(queueSize: Int): ForegroundInfo {
        val channelId = "transcribe"
        val channelName = applicationContext.getString(R.string.notification_channel_transcribe)

        val notificationManager =
            applicationContext.getSystemService(NotificationManager::class.java)
        if (notificationManager != null) {
            // The channel is created on every call; recreating an existing channel id does not
            // change its importance.
            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_LOW
            )
            channel.setShowBadge(false)
            notificationManager.createNotificationChannel(channel)
        }

        val intent = applicationContext.packageManager
            .getLaunchIntentForPackage(applicationContext.packageName)

        // With no launch intent the notification simply has no tap action.
        val pendingIntent = intent?.let {
            PendingIntent.getActivity(
                applicationContext,
                0,
                it,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        val title =
            applicationContext.getString(R.string.note_recording)
        val message =
            applicationContext.resources
                .getQuantityString(R.plurals.queue_notification, queueSize, queueSize)

        val notification = NotificationCompat.Builder(
            applicationContext,
            channelId
        )
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(R.drawable.ic_search)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(0, 0, true)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setSilent(true)
            .build()

        // Android 14 requires a foreground service type: data sync is used there, and media
        // processing from Android 15.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ForegroundInfo(
                NOTIFICATION_ID,
                notification
            )
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ForegroundInfo(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            ForegroundInfo(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROCESSING
            )
        }
    }

    companion object {
        /**
         * The same string is both the unique work name and the tag, so every enqueue targets one
         * chain.
         */
        private const val UNIQUE_WORK_NAME = "transcribe"
        /**
         * A fixed id lets each setForeground call update the same notification instead of adding
         * another.
         */
        private const val NOTIFICATION_ID = 2

        fun enqueue(context: Context) {
            // Expedited when quota allows, otherwise run as normal work; linear backoff waits 30
            // seconds times the run attempt count, so about 60 seconds after the second attempt.
            val request = OneTimeWorkRequestBuilder<TranscribeWorker>()
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setBackoffCriteria(
                    BackoffPolicy.LINEAR,
                    30L,
                    TimeUnit.SECONDS
                )
                .addTag(UNIQUE_WORK_NAME)
                .build()

            WorkManager.getInstance(context.applicationContext)
                .enqueueUniqueWork(
                    UNIQUE_WORK_NAME,
                    ExistingWorkPolicy.APPEND_OR_REPLACE,
                    request
                )
        }
    }
}
