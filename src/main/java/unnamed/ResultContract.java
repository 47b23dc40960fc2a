/*
 * Wraps one of three AndroidX activity-result contracts, chosen by an int at construction, and
 * forwards intent creation and result parsing to it unchanged.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * kind 0: create a backup file, 1: open one, 3: ask for a permission.
 */
public final class ResultContract extends ActivityResultContract<Object, Object> {
    public final ActivityResultContract delegate;

    public ResultContract(int kind) {
        switch (kind) {
            case 0:
                // The input passed to createIntent becomes the suggested file name of the new zip
                // document.
                this.delegate = new ActivityResultContracts.CreateDocument("application/zip");
                break;
            case 1:
                this.delegate = new ActivityResultContracts.OpenDocument();
                break;
            // Any kind other than 0 or 1, including 3, requests a permission, so the input must
            // then be a permission name string.
            default:
                this.delegate = new ActivityResultContracts.RequestPermission();
                break;
        }
    }

    @Override
    public final Intent createIntent(Context context, Object input) {
        return this.delegate.createIntent(context, input);
    }

    @Override
    public final Object parseResult(int resultCode, Intent intent) {
        return this.delegate.parseResult(resultCode, intent);
    }
}
