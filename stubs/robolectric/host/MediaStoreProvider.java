/*
 * Answers media-store queries by scanning external storage for files with a picture or video
 * extension, filling only the asked columns and sorting on the first word of the sort order.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the device's media store, which Robolectric does not have: a plain ContentProvider for
 * the authority "media", registered by the tests and the start with Robolectric.setupContentProvider
 * (it is not part of the app). It answers queries on MediaStore.Images and MediaStore.Video with the
 * asked columns, computed from the picture and video files found under external storage.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final List<String> PICTURES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> files = new ArrayList<>();
        // Selection and its arguments are ignored, so every matching file is returned; the
        // platform media store filters by them.
        collect(Environment.getExternalStorageDirectory(), uri.getPathSegments().contains("video") ? VIDEOS : PICTURES, files);
        files.sort(Comparator.comparing(File::getPath));
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                // Ids are positions in path order, so they shift when a file is added, unlike the
                // platform's fixed row ids.
                row[c] = column(files.get(i), i + 1, projection[c]);
            }
            rows.add(row);
        }
        if (sortOrder != null) {
            String[] order = sortOrder.trim().split("\\s+");
            int c = Arrays.asList(projection).indexOf(order[0]);
            @SuppressWarnings("unchecked")
            Comparator<Object[]> byColumn = (a, b) -> ((Comparable<Object>) a[c]).compareTo(b[c]);
            rows.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    private static void collect(File dir, List<String> extensions, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            String name = child.getName();
            if (child.isDirectory()) {
                collect(child, extensions, found);
            } else if (extensions.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
                found.add(child);
            }
        }
    }

    private static Object column(File file, long id, String name) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        switch (name) {
            case MediaStore.MediaColumns._ID:
                return id;
            case MediaStore.MediaColumns.DISPLAY_NAME:
                return file.getName();
            case MediaStore.MediaColumns.DATE_TAKEN:
                return file.lastModified();
            case MediaStore.MediaColumns.DATA:
                return file.getAbsolutePath();
            case MediaStore.MediaColumns.BUCKET_DISPLAY_NAME:
                return file.getParentFile().getName();
            case MediaStore.MediaColumns.BUCKET_ID:
                return file.getParentFile().getAbsolutePath().toLowerCase().hashCode();
            case MediaStore.MediaColumns.SIZE:
                return file.length();
            case MediaStore.MediaColumns.WIDTH:
            case MediaStore.MediaColumns.HEIGHT:
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), bounds);
                int size = name.equals(MediaStore.MediaColumns.WIDTH) ? bounds.outWidth : bounds.outHeight;
                return size > 0 ? size : null;
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
