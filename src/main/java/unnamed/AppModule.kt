package unnamed

import fr.dorlaren.carnetvocal.App
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/** The app's Koin set-up: one module, giving the screens the app's component. */
object AppModule {
    @JvmField
    val module = module {
        single { PreviewState(androidContext() as App) }
    }

    /** Started by App.onCreate; a second App in the same process (tests) starts it afresh. */
    @JvmStatic
    fun start(app: App) {
        stopKoin()
        startKoin {
            androidContext(app)
            modules(module)
        }
    }
}
