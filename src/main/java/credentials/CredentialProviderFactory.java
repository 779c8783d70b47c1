/*
 * Finds the app's restore provider by reflection. It reads the application meta-data, loads the
 * class named there and calls that class's Context constructor, returning null whenever any step
 * comes up empty or fails.
 */
package credentials;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Finds the provider the app declares in its manifest: the class named by the application's
 * meta-data credentials.RESTORE_PROVIDER, built with the context. The one declared provider serves
 * every restore type.
 */
public final class CredentialProviderFactory {
    public final Context context;

    public CredentialProviderFactory(Context context) {
        this.context = context;
    }

    // Null when no provider is declared.
    public static CredentialProvider getBestAvailableProvider(CredentialProviderFactory factory, String type) {
        Context context = factory.context;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // With no meta-data at all, or no such key, no provider is declared and null is
            // returned.
            String name = metaData == null ? null : metaData.getString("credentials.RESTORE_PROVIDER");
            if (name == null) {
                return null;
            }
            // The class needs a public constructor that takes a Context. A missing class or
            // constructor, or a constructor that throws, ends in null through the catch.
            return (CredentialProvider) Class.forName(name).getConstructor(Context.class).newInstance(context);
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * The request overload resolves the same way as a lookup by the restore credential type.
     */
    public static CredentialProvider getBestAvailableProvider(CredentialProviderFactory factory, GetCredentialRequest request) {
        return getBestAvailableProvider(factory, "androidx.credentials.TYPE_RESTORE_CREDENTIAL");
    }
}
