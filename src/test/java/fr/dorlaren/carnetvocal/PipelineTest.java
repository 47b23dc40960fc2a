package fr.dorlaren.carnetvocal;
import static org.junit.Assert.*;
import android.app.Application;
import android.view.ContextThemeWrapper;
import com.google.android.material.button.MaterialButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PipelineTest {
  @Test public void materialInflates() {
    Application app = RuntimeEnvironment.getApplication();
    int theme = app.getResources().getIdentifier("Theme.CarnetVocal", "style", app.getPackageName());
    assertTrue(theme != 0);
    MaterialButton b = new MaterialButton(new ContextThemeWrapper(app, theme));
    assertNotNull(b);
    assertEquals("Carnet vocal", app.getString(app.getResources().getIdentifier("app_name","string",app.getPackageName())));
  }
}
