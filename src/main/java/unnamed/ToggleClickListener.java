package unnamed;

import android.view.View;

import com.google.android.material.button.MaterialButton;

import fr.dorlaren.carnetvocal.R;

/** Shows or hides a collapsible section; the button says what its next tap does. */
public final class ToggleClickListener implements View.OnClickListener {
    public final int kind;
    public final View section;
    public final MaterialButton button;

    public ToggleClickListener(int kind, View section, MaterialButton button) {
        this.kind = kind;
        this.section = section;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        boolean show = section.getVisibility() != View.VISIBLE;
        section.setVisibility(show ? View.VISIBLE : View.GONE);
        button.setText(show ? R.string.service_settings_toggle_hide : R.string.service_settings_toggle);
    }
}
