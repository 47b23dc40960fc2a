/*
 * Shows the first-launch introduction screen: onCreate applies window insets to the top list,
 * scroll view and footer, passes the footer to CoroutineUtils.attachFooter and attaches an
 * OnboardingNextListener to one button. The view model is resolved lazily through a LazyProvider,
 * and pageController wraps the activity with an OnboardingMicCallback.
 */
package fr.dorlaren.carnetvocal.ui;

import android.os.Bundle;
import android.view.View;

import fr.dorlaren.carnetvocal.R;

import unnamed.BaseActivity;
import unnamed.CoroutineUtils;
import unnamed.EdgeToEdge;
import unnamed.LazyProvider;
import unnamed.OnboardingNextListener;
import unnamed.OnboardingMicCallback;
import unnamed.RecorderAdapter;
import unnamed.ViewInsetsProvider;
import unnamed.CoroutineUtils;
import unnamed.LazyValue;
import unnamed.SchemaMigration;
import unnamed.ViewExtensions;

/** Présentation au premier lancement. */
public final class OnboardingActivity extends BaseActivity {
    public static final int DEFAULT_FLAGS;
    public boolean completed;
    public final LazyValue viewModelLazy;
    public final RecorderAdapter pageController;

    static {
        DEFAULT_FLAGS = 0;
    }

    /**
     * Nothing here touches views; the lazy value is resolved only on first use.
     */
    public OnboardingActivity() {
        LazyProvider provider = new LazyProvider(8, this);
        viewModelLazy = new LazyValue(provider);
        pageController = new RecorderAdapter(this, new OnboardingMicCallback(5, this));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        EdgeToEdge.apply(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_onboarding);

        // The footer is looked up early because it is used both for insets and for attachFooter;
        // getClass makes a missing view throw NullPointerException before use.
        View listTop = findViewById(2131296689);
        View footer = findViewById(2131296472);
        ViewInsetsProvider insets = ViewInsetsProvider.INSTANCE;
        listTop.getClass();
        ViewInsetsProvider.applyWindowInsetPadding(insets, listTop, 14);
        View scrollView = findViewById(2131296522);
        scrollView.getClass();
        insets.applyWindowInsetMargin(scrollView);
        footer.getClass();
        ViewInsetsProvider.applyWindowInsetPadding(insets, footer, 2);

        CoroutineUtils.attachFooter(this, footer);

        View heading = findViewById(2131296690);
        heading.getClass();
        ViewExtensions.setHeading(heading, true);
        findViewById(2131296855).setOnClickListener(new OnboardingNextListener(2, this));
    }
}
