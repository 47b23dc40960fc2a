/*
 * Lazy value supplier for NoteActivity, chosen by kind: 0 returns the app-wide settings object,
 * and any other value returns the note id from the launching intent. Neither branch returns null
 * normally; each reports the failure through ErrorReporter instead.
 */
package unnamed;

import android.content.Context;

import fr.dorlaren.carnetvocal.App;
import fr.dorlaren.carnetvocal.ui.NoteActivity;

import kotlin.jvm.functions.Function0;

public final class NoteIdResolver implements Function0 {

    public final int kind;

    public final NoteActivity activity;

    public NoteIdResolver(NoteActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                int initialState = NoteActivity.DEFAULT_FLAGS;
                NoteActivity noteActivity = this.activity;
                Context applicationContext = noteActivity.getApplicationContext();
                // A context that is not App leaves app null, so control falls through to the
                // wrong-context report.
                App app = applicationContext instanceof App ? (App) applicationContext : null;
                if (app != null) {
                    AppInitializer previewState = (AppInitializer) app.settingsLazy.getValue();
                    // A null lazy value also ends in wrongContext, which is given the context's
                    // class name.
                    if (previewState != null) {
                        return previewState;
                    }
                }
                ErrorReporter.wrongContext(applicationContext.getClass().getName());
                return null;
            default:
                int initial = NoteActivity.DEFAULT_FLAGS;
                // The id must come from this extra; an intent without it reaches illegalState with
                // a message saying the note id is missing.
                String stringExtra = this.activity.getIntent().getStringExtra("fr.dorlaren.carnetvocal.NOTE_ID");
                if (stringExtra != null) {
                    return stringExtra;
                }
                ErrorReporter.illegalState("EXTRA_NOTE_ID manquant");
                return null;
        }
    }
}
