/* Stand-in for the support library's FileProvider: getUriForFile builds
 * content://<authority>/<root>/<path> from the file's place among the context's directories ("files",
 * "cache", "external_files", "external_cache", "external", else "root" with the absolute path), and the
 * provider opens such a URI's file read-only. Queries, inserts, updates and deletes are not offered. */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileProvider extends ContentProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        for (Map.Entry<String, File> root : roots(context).entrySet()) {
            String rootPath = canonical(root.getValue());
            if (rootPath != null && path.startsWith(rootPath + File.separator)) {
                return build(authority, root.getKey(), path.substring(rootPath.length() + 1));
            }
        }
        return build(authority, "root", path.startsWith("/") ? path.substring(1) : path);
    }

    private static Uri build(String authority, String rootName, String relative) {
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(rootName) + '/' + Uri.encode(relative, "/")).build();
    }

    private static Map<String, File> roots(Context context) {
        Map<String, File> roots = new LinkedHashMap<String, File>();
        putRoot(roots, "files", context.getFilesDir());
        putRoot(roots, "cache", context.getCacheDir());
        putRoot(roots, "external_files", context.getExternalFilesDir(null));
        putRoot(roots, "external_cache", context.getExternalCacheDir());
        putRoot(roots, "external", Environment.getExternalStorageDirectory());
        return roots;
    }

    private static void putRoot(Map<String, File> roots, String name, File dir) {
        if (dir != null) {
            roots.put(name, dir);
        }
    }

    private static String canonical(File f) {
        try {
            return f.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }

    private File fileFor(Uri uri) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            throw new FileNotFoundException("No file for " + uri);
        }
        String rootName = segments.get(0);
        String relative = uri.getEncodedPath().substring(Uri.encode(rootName).length() + 2);
        relative = Uri.decode(relative);
        File root = "root".equals(rootName) ? new File("/") : roots(getContext()).get(rootName);
        if (root == null) {
            throw new FileNotFoundException("No root " + rootName + " for " + uri);
        }
        return new File(root, relative);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot >= 0) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
