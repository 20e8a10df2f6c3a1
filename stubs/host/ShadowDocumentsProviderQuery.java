// STAND-IN for the device's way of querying a documents provider, which Robolectric, the app's
// host here, lacks: a device's ContentResolver hands a query to a DocumentsProvider as a Bundle,
// which it answers, while Robolectric's hands over the older five-argument form, which a
// DocumentsProvider refuses. This shadow passes that form on as the Bundle. Registered by the
// tests that use ExternalStorageDocuments (@Config(shadows = ...)).
package host;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContentProvider;

@Implements(DocumentsProvider.class)
public class ShadowDocumentsProviderQuery extends ShadowContentProvider {

    @RealObject
    private DocumentsProvider provider;

    @Implementation
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return provider.query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null);
    }
}
