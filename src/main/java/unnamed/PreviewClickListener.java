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

/**
 * Action 0 goes back, action 1 shares the PDF, and any other value prints it.
 */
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
         preview.getComponent().getBackHandler().handle();
         return;
      }
      case 1: {
         int index = PreviewActivity.SCREEN_ID;
         PdfExporter exporter = ((PreviewViewModel) preview.viewModel.getValue()).exporter;
         File file1 = (File) preview.pdfFile.getValue();
         // The getClass() calls act as null checks and throw NullPointerException if the exporter
         // or file is null.
         exporter.getClass();
         file1.getClass();
         // The authority must match the declared provider, which is the package name plus
         // ".fileprovider".
         FilePathStrategy provider = FileProvider.getPathStrategy(preview, preview.getPackageName() + ".fileprovider", 0);

         String canonicalPath;
         try {
            // The canonical path resolves ".." and symlinks, so roots are matched by real
            // location.
            canonicalPath = file1.getCanonicalPath();
         } catch (IOException ex) {
            ErrorReporter.report(file1, "Failed to resolve canonical path for ");
            return;
         }

         // Pick the most specific configured root that contains the file.
         Map.Entry bestRoot = null;
         for (Map.Entry root : (Set<Map.Entry>) provider.roots.entrySet()) {
            String rootPath = ((File) root.getValue()).getPath();
            // Appending "/" keeps root /x/files from matching /x/files2/a.pdf.
            if (FileProvider.removeTrailingSlash(canonicalPath).startsWith(FileProvider.removeTrailingSlash(rootPath).concat("/"))
                  && (bestRoot == null || rootPath.length() > ((File) bestRoot.getValue()).getPath().length())) {
               bestRoot = root;
            }
         }

         if (bestRoot != null) {
            String rootPath = ((File) bestRoot.getValue()).getPath();
            // For root "/x/files" and file "/x/files/doc/a.pdf", this gives "doc/a.pdf".
            String relativePath = rootPath.endsWith("/") ? canonicalPath.substring(rootPath.length())
                  : canonicalPath.substring(rootPath.length() + 1);

            // The root name is fully percent-encoded, while the relative path keeps its slashes.
            String encode = Uri.encode((String) bestRoot.getKey()) + "/" + Uri.encode(relativePath, "/");
            Uri contentUri = new Uri.Builder().scheme("content").authority(provider.authority).encodedPath(encode).build();
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("application/pdf");
            shareIntent.putExtra("android.intent.extra.STREAM", contentUri);
            String name = file1.getName();
            name.getClass();
            // "notes.v2.pdf" becomes "notes.v2", and a name with no period is kept whole.
            int lastPeriod = name.lastIndexOf(".", name.length() - 1);
            String fileNameWithoutExt = lastPeriod != -1 ? name.substring(0, lastPeriod) : name;

            shareIntent.putExtra("android.intent.extra.SUBJECT", fileNameWithoutExt);
            // Flag 1 grants read access to the content URI; the chooser gets it too so the chosen
            // app can open the file.
            shareIntent.addFlags(1);
            Intent chooser = Intent.createChooser(shareIntent, preview.getString(R.string.share_pdf_chooser_title)).addFlags(1);
            chooser.getClass();

            try {
               preview.startActivity(chooser);
            } catch (ActivityNotFoundException ex) {
               CoroutineUtils.showToast(preview, R.string.share_pdf_no_handler);
            }
         } else {
            // A file outside every configured root is only reported and never shared.
            ErrorReporter.report(canonicalPath, "Failed to find configured root that contains ");
         }
         return;
      }
      default: {
         int index = PreviewActivity.SCREEN_ID;
         PdfExporter exporter = ((PreviewViewModel) preview.viewModel.getValue()).exporter;
         File file = (File) preview.pdfFile.getValue();
         exporter.getClass();
         file.getClass();
         PrintManager printManager = preview.getSystemService(PrintManager.class);
         // With no print service, or if printing fails to start, the toast below is shown.
         if (printManager != null) {
            String printJobName = preview.getString(R.string.preview_print_job_name);
            printJobName.getClass();
            PdfPrintAdapter adapter = new PdfPrintAdapter(file);

            try {
               // The print attributes default to A4 paper.
               printManager.print(printJobName, adapter,
                     new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build());
               return;
            } catch (IllegalStateException ex) {
               // Printing could not start; fall through to the error message.
            }
         }

         CoroutineUtils.showToast(preview, R.string.print_service_unavailable);
         return;
      }
      }
   }
}
