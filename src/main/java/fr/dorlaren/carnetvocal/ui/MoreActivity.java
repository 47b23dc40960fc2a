/*
 * Builds the secondary screen: export and import buttons, a collapsible service-settings panel,
 * system details and API-key controls, all fed from the view model's ApiClient. beginTask records
 * a task identifier, disables export, import and the keep-audio checkbox, and enables the back
 * callback. showResult undoes this and shows a message. Service choice, URL and model are written
 * to the client's settings on onPause, and only when they differ from its current config.
 * saveApiKey encrypts a typed key with AES-GCM under the client's KeyProvider key and stores it
 * Base64-encoded.
 */
package fr.dorlaren.carnetvocal.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;

import javax.crypto.Cipher;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;

import fr.dorlaren.carnetvocal.R;
import unnamed.ActionCallback;
import unnamed.ActionListener;
import unnamed.ActivityHelper;
import unnamed.ApiClient;
import unnamed.AppInitializer;
import unnamed.ArrayHelper;
import unnamed.BaseActivity;
import unnamed.BusyBackCallback;
import unnamed.CancelListener;
import unnamed.CheckedChangeListener;
import unnamed.ClickListener;
import unnamed.ConfirmListener;
import unnamed.KeyProvider;
import unnamed.MathUtils;
import unnamed.MoreActivityRefresh;
import unnamed.Provider;
import unnamed.ProviderConfig;
import unnamed.RecorderAdapter;
import unnamed.SchemaMigration;
import unnamed.Settings;
import unnamed.StringUtils;
import unnamed.SuspendBlock;
import unnamed.ToggleClickListener;
import unnamed.Utf8Charsets;
import unnamed.ViewModelSource;
import unnamed.ViewUtils;
import unnamed.Callback;
import unnamed.ResultKt2;

/**
 * Secondary screen: data export/import, system details and the settings of
 * the transcription service and its API key.
 */
public final class MoreActivity extends BaseActivity {

    public static final int DEFAULT_STATE = 0;

    /**
     * Built on first access through getViewModel, so the view model is only created once the
     * activity first asks for it.
     */
    public final Lazy viewModel = LazyKt.lazy(new ViewModelSource(5, this));
    /**
     * Registered on the back dispatcher in onCreate. It is enabled only between beginTask and
     * showResult, so it handles back presses only while a task runs.
     */
    public final BusyBackCallback busyOverlay = new BusyBackCallback(1, this);
    public RadioGroup serviceGroup;
    public EditText serviceUrl;
    public EditText serviceModel;

    public MaterialCheckBox keepAudio;
    public TextView status;
    public View exportButton;
    public View importButton;

    // Identifier of the task in progress, or null when idle.
    public Integer pendingRequest;

    public final RecorderAdapter fileLauncher = new RecorderAdapter(this,
            new ActionCallback(this, 0), new ActionCallback(this, 1));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.prepare(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        SchemaMigration insets = SchemaMigration.INSTANCE;
        SchemaMigration.applyWindowInsetPadding(insets, findViewById(R.id.more), 10);
        insets.setupEdgeToEdge(findViewById(R.id.root));
        ViewUtils.setAccessibilityHeading(findViewById(R.id.moreTitle), true);
        keepAudio = findViewById(R.id.keepAudio);
        status = findViewById(R.id.status);
        exportButton = findViewById(R.id.export);
        importButton = findViewById(R.id.importDb);
        // Passing this activity as lifecycle owner ties the callback's registration to the
        // activity's lifecycle.
        getOnBackPressedDispatcher().addCallback(this, busyOverlay);

        findViewById(R.id.back).setOnClickListener(new ClickListener(this, 0));
        exportButton.setOnClickListener(new ClickListener(this, 1));
        importButton.setOnClickListener(new ClickListener(this, 2));

        ResultKt2.launch(MathUtils.lifecycleScope(this), null, null,
                new SuspendBlock(this, null, 8), 3);
        MaterialButton serviceToggle = findViewById(R.id.serviceSettingsToggle);
        View serviceSettings = findViewById(R.id.serviceSettings);
        serviceToggle.setOnClickListener(new ToggleClickListener(2, serviceSettings, serviceToggle));
        ViewUtils.setAccessibilityHeading(findViewById(R.id.serviceSettingsHeader), true);
        ViewUtils.setAccessibilityHeading(findViewById(R.id.apiSettingsHeader), true);

        TextView systemDetails = findViewById(R.id.systemDetails);
        // Runs a refresh against the systemDetails view in the activity's lifecycle scope, with
        // the same trailing argument as the launch above.
        ResultKt2.launch(MathUtils.lifecycleScope(this), null, null,
                new MoreActivityRefresh(1, this, systemDetails), 3);
        serviceGroup = findViewById(R.id.serviceGroup);
        serviceUrl = findViewById(R.id.serviceUrl);
        serviceModel = findViewById(R.id.serviceModel);

        apiKeyField = findViewById(R.id.apiKeyField);
        apiKeyStatus = findViewById(R.id.apiKeyStatus);
        apiKeyClear = findViewById(R.id.apiKeyClear);
        apiKeyTest = findViewById(R.id.apiKeyTest);
        View apiKeyHeader = findViewById(R.id.apiKeyHeader);

        // When no client exists the controls below are hidden and the method returns before any
        // listener is attached. The key status text is not in the hidden list.
        ApiClient client = getViewModel().apiClient.getValue();
        if (client == null) {
            // Without a service client none of the service or key settings can be used.
            Iterator hiddenWhenMissing = ArrayHelper.asList(new View[]{findViewById(R.id.apiSettingsHeader), serviceGroup, serviceUrl, serviceModel, apiKeyField, apiKeyHeader, apiKeyTest, apiKeyClear}).iterator();
            while (hiddenWhenMissing.hasNext()) {
                ((View) hiddenWhenMissing.next()).setVisibility(View.GONE);
            }
            return;
        }
        ProviderConfig config = client.getConfig();
        Provider provider = config.provider;

        // Any provider other than ANTHROPIC, including OPENAI_COMPATIBLE, selects the OpenAI
        // button.
        serviceGroup.check(provider == Provider.ANTHROPIC ? R.id.serviceAnthropic : R.id.serviceOpenAi);
        serviceUrl.setText(config.baseUrl);
        serviceModel.setText(config.model);
        // The base URL field is shown only for an OpenAI-compatible service.
        serviceUrl.setVisibility(provider == Provider.OPENAI_COMPATIBLE ? View.VISIBLE : View.GONE);
        // Attached after the initial check and text setup, so filling in the stored config does
        // not fire the change listener.
        serviceGroup.setOnCheckedChangeListener(new CheckedChangeListener(0,
                this));
        updateApiKeyUi(client);
        apiKeyHeader.setOnClickListener(new ActionListener(this, client, 2));
        apiKeyTest.setOnClickListener(new ActionListener(this, client, 0));
        apiKeyClear.setOnClickListener(new ActionListener(client, this));
    }

    @Override
    public final void onPause() {
        // Saving before super.onPause persists edits each time the screen leaves the foreground,
        // including when it is finished.
        saveServiceSettings();
        super.onPause();
    }

    /**
     * When z is true the dialog is in change mode: it gets a second field for the base URL, a
     * replace message and the change title. Both fields, z and the callback are handed to the
     * confirm listener.
     */
    public final void showKeyDialog(boolean z, Function1 callback) {
        EditText createInputField = createInputField(R.string.api_key_field);
        EditText createInputField2 = z ? createInputField(R.string.api_base_url_hint) : null;
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.screen_margin);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(dimensionPixelSize, 0, dimensionPixelSize, 0);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        linearLayout.addView(createInputField, new LinearLayout.LayoutParams(-1, -2));
        if (createInputField2 != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.topMargin = linearLayout.getResources().getDimensionPixelSize(R.dimen.content);
            linearLayout.addView(createInputField2, layoutParams);
        }
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
        dialogBuilder.setTitle(z ? R.string.api_key_title_change : R.string.api_key_title);
        // A null message leaves the first-time dialog with no message text.
        dialogBuilder.setMessage(z ? getString(R.string.api_key_replace_message) : null);
        dialogBuilder.setView(linearLayout);
        dialogBuilder.setNegativeButton(R.string.cancel, new CancelListener(createInputField, createInputField2, 1));
        dialogBuilder.setPositiveButton(R.string.api_key_save, new ConfirmListener(this, createInputField, createInputField2, z, callback));
        dialogBuilder.show();
    }

    public final void showResult(String str) {
        // Cleared before the destroyed check, so the task counts as finished even when there are
        // no live views left to update.
        pendingRequest = null;
        if (isDestroyed()) {
            return;
        }
        this.busyOverlay.setEnabled(false);
        exportButton.setEnabled(true);
        importButton.setEnabled(true);
        keepAudio.setEnabled(true);
        status.setText(str);
    }

    public final AppInitializer getViewModel() {
        return (AppInitializer) viewModel.getValue();
    }

    public EditText apiKeyField;

    public View apiKeyClear;

    public TextView apiKeyStatus;

    public View apiKeyTest;

    /**
     * Input type 145 is TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, so the
     * text is shown as typed and not treated as ordinary prose.
     */
    public final EditText createInputField(int i) {
        EditText editText = new EditText(this);
        editText.setHint(getString(i));
        editText.setInputType(145);
        editText.setTextSize(20.0f);
        editText.setMinHeight(editText.getResources().getDimensionPixelSize(R.dimen.row_small));
        return editText;
    }

    public final void saveServiceSettings() {
        ApiClient client = getViewModel().apiClient.getValue();
        // serviceGroup is still null if the views were never looked up, and with no client there
        // is nothing to save to.
        if (client == null || serviceGroup == null) {
            return;
        }
        // Every checked id other than serviceOpenAi, including -1 for no selection, maps to
        // ANTHROPIC.
        Provider provider = serviceGroup.getCheckedRadioButtonId() == R.id.serviceOpenAi ? Provider.OPENAI_COMPATIBLE : Provider.ANTHROPIC;
        String trimUrl = serviceUrl.getText().toString();
        String trimModel = serviceModel.getText().toString();
        // The comparison uses the untrimmed field text. The values written below are trimmed.
        if (new ProviderConfig(provider, trimUrl, trimModel).equals(client.getConfig())) {
            return;
        }
        Settings settings = client.settings;
        settings.putString("api_service", provider.name());
        String trim = StringUtils.trim(trimUrl).toString();
        // A blank entry is stored as null. For example, "  " trims to "" and writes null for
        // api_base_url.
        settings.putString("api_base_url", trim.length() == 0 ? null : trim);
        String trim2 = StringUtils.trim(trimModel).toString();
        settings.putString("api_model", trim2.length() == 0 ? null : trim2);
    }

    /**
     * The hint and the clear button both follow hasKey, so they must be refreshed after the key is
     * saved or cleared.
     */
    public final void updateApiKeyUi(ApiClient client) {
        boolean b = client.hasKey();
        apiKeyField.setHint(getString(b ? R.string.api_key_summary_set : R.string.api_key_summary_missing));
        apiKeyClear.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Counterpart of showResult. The two must be paired or the buttons stay disabled.
     */
    public final void beginTask(int i) {
        pendingRequest = i;
        this.busyOverlay.setEnabled(true);
        exportButton.setEnabled(false);
        importButton.setEnabled(false);
        keepAudio.setEnabled(false);
    }

    public final boolean saveApiKey(ApiClient client) {
        try {
            String obj = apiKeyField.getText().toString();
            // The field is emptied right after reading, before any check, so the typed key no
            // longer sits in the view on the return and throw paths below.
            apiKeyField.getText().clear();
            if (StringUtils.isBlank(obj)) {
                // Returning false tells the caller that nothing was stored.
                return false;
            }
            String obj2 = StringUtils.trim(obj).toString();
            // An empty trimmed value removes the stored key by writing null.
            if (obj2.length() == 0) {
                client.settings.putString("api_key", null);
                return true;
            }
            Base64.Encoder encoder = Base64.getEncoder();
            KeyProvider keyProvider = client.keyProvider;
            Charset utf8 = Utf8Charsets.UTF_8;
            byte[] bytes = obj2.getBytes(utf8);
            Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
            // Mode 1 is ENCRYPT_MODE. No IV is passed, so the cipher provider generates one, which
            // is read back next.
            instance.init(1, keyProvider.getKey());
            byte[] iv = instance.getIV();
            byte[] doFinal = instance.doFinal(bytes);
            // Stored value is the IV followed by the ciphertext.
            byte[] copyOf = Arrays.copyOf(iv, iv.length + doFinal.length);
            System.arraycopy(doFinal, 0, copyOf, iv.length, doFinal.length);
            client.settings.putString("api_key", encoder.encodeToString(copyOf));
            return true;
        } catch (Throwable thrown) {
            // Any failure, including a checked crypto exception, reaches the caller as the
            // original exception, not wrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so the original Throwable is thrown as is.
        // The RuntimeException return type lets callers write throw rethrow(...) to satisfy the
        // compiler.
        throw (T) thrown;
    }
}
