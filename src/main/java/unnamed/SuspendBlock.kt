package unnamed

import android.net.Uri
import fr.dorlaren.carnetvocal.R
import fr.dorlaren.carnetvocal.ui.MoreActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

/**
 * Blocks the screens launch, picked by kind. 1 is the callbackFlow body of a [BaseFlowProducer]: its
 * source pushes nothing, so it only waits for the flow's close. MoreActivity: 8 binds the keep-audio box to the
 * settings row; 9 turns keep-audio on; 10 turns it off and removes the audio of transcribed notes;
 * 11 exports a backup and 12 imports one (arg: the document and the passphrase).
 */
class SuspendBlock(private val owner: Any?, private val arg: Any?, private val kind: Int) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 1) {
            (scope as ProducerScope<*>).awaitClose()
            return
        }
        val activity = owner as MoreActivity
        val repository = activity.getViewModel().repository
        when (kind) {
            8 -> {
                activity.keepAudio.isChecked = repository.getSettings().keepAudio
                activity.keepAudio.setOnCheckedChangeListener(CheckedChangeListener(1, activity))
            }
            9 -> repository.updateSettings { TaskDispatcher(12).invoke(it) as AppSettings }
            10 -> {
                val count = SchemaMigration.VERSION_1.removeTranscribedAudio(repository)
                activity.showResult(activity.resources.getQuantityString(R.plurals.keep_audio_removed, count, count))
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val pair = arg as Pair<Uri, CharArray>
                val (uri, passphrase) = pair
                val text = try {
                    if (kind == 11) {
                        val version = runCatching {
                            activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
                        }.getOrNull()
                        val callback = activity.fileLauncher.host as ActionCallback
                        withContext(Dispatchers.IO) {
                            exportBackup(repository, version, callback, activity.applicationContext, uri, passphrase)
                        }
                        activity.getString(R.string.backup_export_done)
                    } else {
                        val result = importBackup(activity.applicationContext, repository, uri, passphrase)
                        activity.getString(R.string.backup_import_done, result.inserted, result.skipped)
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: ProcessingException) {
                    e.message
                } catch (e: Exception) {
                    activity.getString(R.string.backup_failed, e.message ?: e.javaClass.simpleName)
                } finally {
                    passphrase.fill(' ')
                }
                activity.showResult(text)
            }
        }
    }
}
