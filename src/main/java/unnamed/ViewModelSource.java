package unnamed;

import android.app.Activity;

import fr.dorlaren.carnetvocal.App;

import kotlin.jvm.functions.Function0;

/** Kind 5: the screen's view model, App's lazy 3 (the AppInitializer). */
public final class ViewModelSource implements Function0<Object> {
    public final int kind;
    public final Activity activity;

    public ViewModelSource(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        return ((App) activity.getApplicationContext()).settingsLazy.getValue();
    }
}
