/*
 * Handles three buttons on the PDF preview screen, picked by the action code: 0 goes back, 1
 * shares the PDF and any other code prints it. Share and print both take the file from the
 * activity's lazy pdfFile, and a toast reports when no app or print service can take the request.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.view.View;

import androidx.core.content.FileProvider;

import fr.dorlaren.carnetvocal.R;
import fr.dorlaren.carnetvocal.ui.PreviewActivity;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public final class PreviewClickListener implements View.OnClickListener {
   public final int action;
   public final PreviewActivity preview;

   public PreviewClickListener(PreviewActivity preview, int action) {
      this.action = action;
      this.preview = preview;
   }

   @Override
   public final void onClick(View widget) {
      int action = this.action;
      PreviewActivity preview = this.preview;
      switch(action) {
      case 0: {
         int index = PreviewActivity.SCREEN_ID;
         // Going through the dispatcher lets registered back callbacks run before the default back
         // handling.
         preview.getOnBackPressedDispatcher().onBackPressed();
         return;
      }
      case 1: {
         int index = PreviewActivity.SCREEN_ID;
         PdfExporter exporter = ((PreviewViewModel) preview.viewModel.getValue()).exporter;
         File file1 = (File) preview.pdfFile.getValue();
         // These getClass calls act as null checks, throwing NullPointerException if the exporter
         // or file is null.
         exporter.getClass();
         file1.getClass();
         // The authority must match a FileProvider declared for the package, or getUriForFile
         // throws.
         Uri contentUri = FileProvider.getUriForFile(preview, preview.getPackageName() + ".fileprovider", file1);
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("application/pdf");
            shareIntent.putExtra("android.intent.extra.STREAM", contentUri);
            String name = file1.getName();
            name.getClass();
            // Removes only the last extension for the subject, e.g. "report.pdf" gives "report"
            // and "a.b.pdf" gives "a.b"; a name without a period is kept whole.
            int lastPeriod = name.lastIndexOf(".", name.length() - 1);
            String fileNameWithoutExt = lastPeriod != -1 ? name.substring(0, lastPeriod) : name;

            shareIntent.putExtra("android.intent.extra.SUBJECT", fileNameWithoutExt);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The read grant goes on both the share intent and the chooser so the chosen app can
            // open the content URI.
            Intent chooser = Intent.createChooser(shareIntent, preview.getString(R.string.share_pdf_chooser_title)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            chooser.getClass();

            try {
               preview.startActivity(chooser);
            } catch (ActivityNotFoundException ex) {
               // No installed app accepts the share intent.
               CoroutineUtils.showToast(preview, R.string.share_pdf_no_handler);
            }
         return;
      }
      default: {
         int index = PreviewActivity.SCREEN_ID;
         PdfExporter exporter = ((PreviewViewModel) preview.viewModel.getValue()).exporter;
         File file = (File) preview.pdfFile.getValue();
         exporter.getClass();
         file.getClass();
         // getSystemService can return null when printing is not available on the device.
         PrintManager printManager = preview.getSystemService(PrintManager.class);
         if (printManager != null) {
            String printJobName = preview.getString(R.string.preview_print_job_name);
            printJobName.getClass();
            PdfPrintAdapter adapter = new PdfPrintAdapter(file);

            try {
               // Starts the job with A4 paper; the adapter supplies the file's pages.
               printManager.print(printJobName, adapter,
                     new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build());
               return;
            } catch (IllegalStateException ex) {
               // Printing could not start; fall through to the error message.
            }
         }

         // Reached when there is no print manager or print threw IllegalStateException.
         CoroutineUtils.showToast(preview, R.string.print_service_unavailable);
         return;
      }
      }
   }
}
