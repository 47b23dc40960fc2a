/*
 * Supplies a lazy value by kind. Only kind 8 is handled: it returns the App's settings lazy value,
 * reached through the activity's application context. Every other kind throws.
 */
package unnamed;

import android.app.Activity;

import fr.dorlaren.carnetvocal.App;

import kotlin.jvm.functions.Function0;

/** Lazy bodies of the screens; 8: the onboarding screen's view model, the app's one AppInitializer. */
public final class LazyProvider implements Function0<Object> {
    public final int kind;
    public final Object owner;

    public LazyProvider(final int kind, final Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 8:
                // owner must be an Activity whose application context is App, or the casts throw.
                return ((App) ((Activity) this.owner).getApplicationContext()).settingsLazy.getValue();
            default:
                throw new IllegalStateException("No lazy value for kind " + this.kind);
        }
    }
}
