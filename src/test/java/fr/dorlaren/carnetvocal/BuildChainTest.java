package fr.dorlaren.carnetvocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.button.MaterialButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource chain: numeric ids from the code resolve, and Material views inflate under the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class BuildChainTest {

    @Test
    public void numericIdsResolveAndMainLayoutInflatesUnderTheAppTheme() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("fr.dorlaren.carnetvocal:layout/activity_main", app.getResources().getResourceName(2131492892));
        View root = LayoutInflater.from(new ContextThemeWrapper(app, R.style.Theme_CarnetVocal))
                .inflate(2131492892, null);
        // The blocked panel's action button, cast to MaterialButton by MainActivity.
        assertTrue(root.findViewById(2131296372) instanceof MaterialButton);
    }
}
