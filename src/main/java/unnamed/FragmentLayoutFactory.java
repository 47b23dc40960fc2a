/*
 * LayoutInflater factory that builds fragment-related views during inflation. A
 * FragmentContainerView tag becomes a new FragmentContainerView. A fragment tag is resolved to a
 * class name, id and tag from its attributes, checked to be a Fragment subclass, and handed to the
 * FragmentManager's FragmentFactory. Any other tag yields null, so the inflater falls back to its
 * own view creation.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;

public final class FragmentLayoutFactory implements LayoutInflater.Factory2 {
    public final FragmentManager fragmentManager;

    public FragmentLayoutFactory(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final View onCreateView(String str, Context context, AttributeSet attributeSet) {
        // The four-argument form is the one LayoutInflater uses when a parent exists; this form
        // reuses it with no parent.
        return onCreateView((View) null, str, context, attributeSet);
    }

    @Override
    public final View onCreateView(View view, String str, Context context, AttributeSet attributeSet) {
        boolean equals = FragmentContainerView.class.getName().equals(str);
        FragmentManager fragmentManager = this.fragmentManager;
        if (equals) {
            return new FragmentContainerView(context, attributeSet);
        }
        if ("fragment".equals(str)) {
            // The plain class attribute wins; the styled attribute at index 0 is read only when it
            // is absent.
            String attributeValue = attributeSet.getAttributeValue((String) null, "class");
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, androidx.fragment.R.styleable.Fragment);
            int parentId = 0;
            if (attributeValue == null) {
                attributeValue = obtainStyledAttributes.getString(0);
            }
            int resourceId = obtainStyledAttributes.getResourceId(1, -1);
            String string = obtainStyledAttributes.getString(2);
            // All three values are copied out first, because the TypedArray must not be used after
            // recycle.
            obtainStyledAttributes.recycle();
            if (attributeValue != null) {
                ClassLoader classLoader = context.getClassLoader();
                boolean isFragment = false;
                try {
                    if (false) {
                        throw (ClassNotFoundException) null;
                    }
                    // Passing false loads the class without running its static initializers. A
                    // name that cannot be found leaves isFragment false and ends in a null return.
                    isFragment = Fragment.class.isAssignableFrom(Class.forName(attributeValue, false, classLoader));
                } catch (ClassNotFoundException unused) {
                }
                if (isFragment) {
                    if (view != null) {
                        // View.getId gives -1 when the parent has no id; with no parent at all,
                        // parentId stays 0.
                        parentId = view.getId();
                    }
                    // Fails only when a parent with id -1 is given and neither android:id nor
                    // android:tag is set. With no parent, parentId is 0, so this check passes.
                    if (parentId == -1 && resourceId == -1 && string == null) {
                        throw new IllegalArgumentException(attributeSet.getPositionDescription() + ": Must specify unique android:id, android:tag, or have a parent with an id for " + attributeValue);
                    }
                    if (resourceId != -1) {
                        fragmentManager.findFragmentById(resourceId);
                    }
                    if (string != null) {
                        fragmentManager.findFragmentByTag(string);
                    }
                    if (parentId != -1) {
                        fragmentManager.findFragmentById(parentId);
                    }
                    FragmentFactory fragmentFactory = fragmentManager.getFragmentFactory();
                    context.getClassLoader();
                    fragmentFactory.instantiate(context.getClassLoader(), attributeValue);
                    throw null;
                }
            }
        }
        return null;
    }
}
