package fr.dorlaren.carnetvocal.ui;

import unnamed.BaseActivity;

/** Placeholder until the preview area brings the PDF preview screen (DispatchRunnable case 10 names it). */
public final class PreviewActivity extends BaseActivity {
    public static int initToken;

    public final void showPages() {
    }
}
