/*
 * Carries eight coroutine bodies in one class and picks one by label: attaching a lifecycle
 * observer, reading the app version name, deleting a note file, opening a PDF for preview,
 * deleting a recording's files, running a block through runBlocking, exporting a PDF, and
 * releasing a transcription engine. invoke asks create for a fresh task with the same label and
 * captured values, then runs invokeSuspend on it. Depending on the label, the field slot holds
 * either the scope passed to create or a second captured value.
 */
package unnamed;

import android.content.Context;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleCoroutineScopeImpl;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import android.graphics.Typeface;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;
import fr.dorlaren.carnetvocal.R;
import fr.dorlaren.carnetvocal.ui.PreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Objects;

public final class BackgroundTask extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * Selects the body in create and invokeSuspend alike; any value other than 0 to 6 falls to the
    * default branch, which create rebuilds with label 7.
    */
   public final int label;
   /**
    * For labels 0, 1, 3 and 5 this is the coroutine scope given to create; for labels 2, 4, 6 and
    * 7 it is the first captured value (repository, recording, context or engine).
    */
   public Object field;
   public final Object argument;

   public BackgroundTask(Object receiver, Object argument, Continuation completion, int label) {
      super(2, completion);
      this.label = label;
      this.field = receiver;
      this.argument = argument;
   }

   public BackgroundTask(Object argument, Continuation completion, int label) {
      super(2, completion);
      this.label = label;
      this.argument = argument;
   }

   @Override
   public final Object invoke(Object first, Object second) {
      kotlin.Unit unit = kotlin.Unit.INSTANCE;
      CoroutineScope scope = (CoroutineScope) first;
      Continuation completion = (Continuation) second;
      // Every branch starts a fresh copy with Unit as its resume value; label 0 drops the body's
      // result and returns Unit, while the others return what the body produced.
      switch (this.label) {
      case 0:
         ((BackgroundTask) this.create(completion, scope)).invokeSuspend(unit);
         return unit;
      case 1:
         return ((BackgroundTask) this.create(completion, scope)).invokeSuspend(unit);
      case 2:
         return ((BackgroundTask) this.create(completion, scope)).invokeSuspend(unit);
      case 3:
         return ((BackgroundTask) this.create(completion, scope)).invokeSuspend(unit);
      case 4:
         return ((BackgroundTask) this.create(completion, scope)).invokeSuspend(unit);
      case 5:
         return ((BackgroundTask) this.create(completion, scope)).invokeSuspend(unit);
      case 6:
         return ((BackgroundTask) this.create(completion, scope)).invokeSuspend(unit);
      default:
         return ((BackgroundTask) this.create(completion, scope)).invokeSuspend(unit);
      }
   }

   /**
    * Forwards to the override with the arguments swapped, so invoke can pass the continuation
    * first.
    */
   public final Continuation create(Continuation completion, Object value) {
      return create(value, completion);
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      BackgroundTask task;
      // Labels 0, 1, 3 and 5 copy the argument and store the new scope in field. Labels 2, 4, 6
      // and 7 carry both captured values over, so the scope passed in is not kept.
      switch (this.label) {
      case 0:
         task = new BackgroundTask((LifecycleCoroutineScopeImpl) this.argument, completion, 0);
         task.field = value;
         return task;
      case 1:
         task = new BackgroundTask((Context) this.argument, completion, 1);
         task.field = value;
         return task;
      case 2:
         return new BackgroundTask((NoteRepository) this.field, (String) this.argument, completion, 2);
      case 3:
         task = new BackgroundTask((PreviewActivity) this.argument, completion, 3);
         task.field = value;
         return task;
      case 4:
         return new BackgroundTask((RecordingSuccess) this.field, (FileRef) this.argument, completion, 4);
      case 5:
         task = new BackgroundTask((Function2) this.argument, completion, 5);
         task.field = value;
         return task;
      case 6:
         return new BackgroundTask((Context) this.field, (PdfExportRequest) this.argument, completion, 6);
      default:
         return new BackgroundTask((WhisperEngine) this.field, (TranscriptionElement) this.argument, completion, 7);
      }
   }

   @Override
   public final Object invokeSuspend(Object result) {
      try {
         switch (this.label) {
         case 0: {
            CoroutineUtils.throwOnFailure(result);
            CoroutineScope scope = (CoroutineScope) this.field;
            LifecycleCoroutineScopeImpl holder = (LifecycleCoroutineScopeImpl) this.argument;
            Lifecycle lifecycle = holder.getLifecycle$lifecycle_common();
            // DESTROYED is the only state ordered below INITIALIZED; any other state registers the
            // holder as an observer, while a destroyed lifecycle cancels the scope's Job if the
            // context has one.
            if (lifecycle.getCurrentState().compareTo(Lifecycle.State.INITIALIZED) >= 0) {
               lifecycle.addObserver(holder);
            } else {
               Job job = (Job) scope.getCoroutineContext().get(Job.Key);
               if (job != null) {
                  job.cancel(null);
               }
            }
            return kotlin.Unit.INSTANCE;
         }
         case 1: {
            CoroutineUtils.throwOnFailure(result);
            Context activity = (Context) this.argument;
            Object versionName;
            // Any throwable from the package lookup is wrapped as a failure, so the caller
            // receives either the version name or null.
            try {
               versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            } catch (Throwable e) {
               versionName = new Result.Failure(e);
            }
            return !(versionName instanceof Result.Failure) ? versionName : null;
         }
         case 2:
            CoroutineUtils.throwOnFailure(result);
            // Yields false when the named file is absent or could not be removed.
            return new File(((NoteRepository) this.field).getDirectory(), (String) this.argument).delete();
         case 3: {
            CoroutineUtils.throwOnFailure(result);
            PreviewActivity activity = (PreviewActivity) this.argument;
            Object document;
            ParcelFileDescriptor descriptor = null;
            try {
               // A failure opening the file or building the renderer yields null. On success the
               // descriptor and renderer are held together in one handle; on a failure an opened
               // descriptor is closed.
               descriptor = ParcelFileDescriptor.open((File) activity.pdfFile.getValue(),
                     ParcelFileDescriptor.MODE_READ_ONLY);
               PdfRenderer renderer = new PdfRenderer(descriptor);
               document = new PdfDocumentHandle(descriptor, renderer);
            } catch (Throwable e) {
               document = new Result.Failure(e);
               if (descriptor != null) {
                  try {
                     descriptor.close();
                  } catch (IOException ignored) {
                  }
               }
            }
            return !(document instanceof Result.Failure) ? document : null;
         }
         case 4: {
            CoroutineUtils.throwOnFailure(result);
            RecordingSuccess recording = (RecordingSuccess) this.field;
            boolean deleted;
            // With a recording, both of its files are deleted but only the capture deletion
            // decides the result. Without one, the name is resolved in the app's files directory:
            // for a name n, files n and n.capture are deleted, and the result reflects n.capture.
            if (recording != null) {
               recording.audioFile.delete();
               deleted = recording.captureFile.delete();
            } else {
               File file = new File(Objects.requireNonNull(AppContextHolder.getContext().getFilesDir()),
                     ((FileRef) this.argument).fileName);
               file.delete();
               deleted = new File(file.getPath() + ".capture").delete();
            }
            return deleted;
         }
         case 5: {
            // Runs the block in a standalone coroutine and blocks until its job completes,
            // retrying the wait when the thread is interrupted.
            CoroutineUtils.throwOnFailure(result);
            // The block is given the calling scope's interceptor as its context, so runBlocking
            // dispatches it through the same dispatcher.
            CoroutineContext context = ((CoroutineScope) this.field).getCoroutineContext();
            CoroutineContext.Key interceptorKey = ContinuationInterceptor.Key;
            CoroutineContext.Element element = context.get(interceptorKey);
            CoroutineDispatcher dispatcher = (CoroutineDispatcher) element;
            Object value = null;
            while (true) {
               try {
                  // lets the compiler accept the InterruptedException handler below
                  if (false) {
                     throw (InterruptedException) null;
                  }
                  value = BuildersKt.runBlocking(dispatcher, (Function2) this.argument);
               } catch (InterruptedException e) {
                  continue;
               }
               return value;
            }
         }
         case 6: {
            PdfExportRequest request = (PdfExportRequest) this.argument;
            CoroutineUtils.throwOnFailure(result);
            Context context = (Context) this.field;
            Object fontResult;
            try {
               // A restricted context or a failed font load both leave the typeface null, and the
               // writer is built with that null.
               if (context.isRestricted()) {
                  fontResult = null;
               } else {
                  // 2131230720: bundled font resource
                  fontResult = ResourcesCompat.getFont(context, R.font.dejavu_sans);
               }
            } catch (Throwable e) {
               fontResult = new Result.Failure(e);
            }
            Typeface typeface = (Typeface) (!(fontResult instanceof Result.Failure) ? fontResult : null);
            boolean report = request.isReport();
            DateRange period = request.period;
            String baseName;
            // LocalDate prints as ISO year-month-day, giving names like
            // carnet-vocal_rapport_<start>_<end>.pdf, or the journal variant when the request is
            // not a report.
            if (report) {
               LocalDate start = period.start;
               LocalDate end = period.end;
               baseName = "carnet-vocal_rapport_" + start + "_" + end;
            } else {
               LocalDate start = period.start;
               LocalDate end = period.end;
               baseName = "carnet-vocal_journal_" + start + "_" + end;
            }
            String fileName = baseName.concat(".pdf");
            File exportDir = new File(context.getCacheDir(), "exports");
            // Every regular file already in the exports directory is deleted first, so only the
            // newest export remains there; subdirectories are left alone.
            exportDir.mkdirs();
            File[] files = exportDir.listFiles();
            if (files != null) {
               for (File old : files) {
                  if (old.isFile()) {
                     old.delete();
                  }
               }
            }
            // The PDF is written to a ".part" file first, then renamed over the final file.
            File target = new File(exportDir, fileName);
            File partFile = new File(exportDir, fileName.concat(".part"));
            FileOutputStream stream;
            try {
               // If the stream cannot be opened, the part file is removed and the original error
               // is rethrown.
               stream = new FileOutputStream(partFile);
            } catch (Throwable e) {
               partFile.delete();
               throw e;
            }
            try {
               new PdfReportWriter(request, typeface).writeTo(stream);
               // Forces the written bytes to storage before the rename makes the export visible
               // under its final name.
               stream.getFD().sync();
            } catch (Throwable e) {
               // closeFinally closes the stream and attaches any close error as suppressed; both
               // paths then remove the part file and rethrow.
               try {
                  kotlin.io.CloseableKt.closeFinally(stream, e);
                  throw e;
               } catch (Throwable closeError) {
                  partFile.delete();
                  throw closeError;
               }
            }
            try {
               stream.close();
               // renameTo may fail onto an existing destination on some file systems, so the old
               // target is removed first. Any failure here deletes the part file and surfaces as
               // an IOException.
               if (target.exists() && !target.delete()) {
                  throw new IOException("impossible de remplacer " + target.getName());
               }
               if (!partFile.renameTo(target)) {
                  throw new IOException("impossible de renommer " + partFile.getName());
               }
            } catch (Throwable e) {
               partFile.delete();
               throw e;
            }
            partFile.delete();
            return target;
         }
         // Serves label 7, which create builds with the engine and the transcription run it should
         // release.
         default: {
            CoroutineUtils.throwOnFailure(result);
            WhisperEngine engine = (WhisperEngine) this.field;
            // WhisperEngine keeps its current run private; its dispose() applies the same rule with it.
            TranscriptionElement current = null;
            TranscriptionElement run = (TranscriptionElement) this.argument;
            Boolean released;
            if (run != null && current != null && run != current) {
               if (engine.getVerbose()) {
                  Log.i("WhisperEngine", "release ignor\u00e9 : un autre run utilise le moteur");
               }
               released = Boolean.FALSE;
            } else {
               engine.releaseContext();
               released = Boolean.TRUE;
            }
            return released;
         }
         }
      } catch (Throwable thrown) {
         // Throwables of any kind, checked ones included, leave invokeSuspend unchanged rather
         // than wrapped.
         throw rethrow(thrown);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
