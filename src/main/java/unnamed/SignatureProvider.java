/*
 * Returns the signing certificates of an installed package by asking PackageManager with
 * GET_SIGNATURES. NameNotFoundException passes to the caller when the package is unknown. The
 * constructor passes its flags straight to SchemaMigration.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class SignatureProvider extends SchemaMigration {
    @Override
    public final Signature[] getSignatures(PackageManager packageManager, String packageName) throws
            PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
    }

    public SignatureProvider(int flags) {
        super(flags);
    }
}
