/*
 * Stand-in for the phone's media store (the system's MediaStore provider, part of the device) under Robolectric:
 * a content provider for the "media" authority that keeps each inserted row's file, under its _data path or in the
 * public Pictures folder by its display name, opens it for reading and writing,
 * answers a query of the row and deletes row and file. install() also lays out the shared storage as a phone does, the
 * public folders (Pictures, Download) under the external storage's root, where Robolectric keeps them apart.
 * Robolectric forgets both after each test and gives each test new folders, so each test (and the start) calls
 * install(), which also makes the app's FileProvider read its roots again, as it does once in each process.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class MediaStoreDevice extends ContentProvider {
    private final Map<Long, File> rows = new ConcurrentHashMap<Long, File>();
    private final AtomicLong ids = new AtomicLong();

    public static void install() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        MediaStoreDevice media = new MediaStoreDevice();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = ids.incrementAndGet();
        String data = values.getAsString(MediaStore.MediaColumns.DATA);
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        rows.put(id, data != null ? new File(data) : new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name != null ? name : id + ".jpg"));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = rows.get(ContentUris.parseId(uri));
        if (file == null) {
            throw new FileNotFoundException("no row " + uri);
        }
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA});
        File file = rows.get(ContentUris.parseId(uri));
        if (file != null) {
            cursor.addRow(new Object[]{ContentUris.parseId(uri), file.getName(), file.getPath()});
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        File file = rows.remove(ContentUris.parseId(uri));
        return file != null && (file.delete() || !file.exists()) ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
