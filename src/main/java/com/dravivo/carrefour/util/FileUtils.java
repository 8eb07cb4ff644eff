package com.dravivo.carrefour.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import id.zelory.compressor.Compressor;

/**
 * File helpers: the app's document folder, opening files in other apps, resolving picked content
 * to a file path, file type checks, temp camera files and image compression.
 */
public class FileUtils {

    private static final String TAG = "SAADA : FileUtils";

    /**
     * Must match the FileProvider declared in the manifest.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.saadaconnect.android.fileprovider";

    private static final String DOCUMENTS_DIR = "documents";
    private static final String PICKED_DIR = "picked";

    /**
     * Result of getFileType; the same numbers the chat and post screens use (1 image, 2 video,
     * anything else a document).
     */
    private static final int FILE_TYPE_IMAGE = 1;
    private static final int FILE_TYPE_VIDEO = 2;
    private static final int FILE_TYPE_DOCUMENT = 3;

    private static final long BYTES_PER_MB = 1024L * 1024L;

    /**
     * Used when the platform's MimeTypeMap does not know an extension.
     */
    private static final Map<String, String> KNOWN_MIME_TYPES = new HashMap<>();

    static {
        KNOWN_MIME_TYPES.put("jpg", "image/jpeg");
        KNOWN_MIME_TYPES.put("jpeg", "image/jpeg");
        KNOWN_MIME_TYPES.put("png", "image/png");
        KNOWN_MIME_TYPES.put("gif", "image/gif");
        KNOWN_MIME_TYPES.put("bmp", "image/bmp");
        KNOWN_MIME_TYPES.put("webp", "image/webp");
        KNOWN_MIME_TYPES.put("heic", "image/heic");
        KNOWN_MIME_TYPES.put("heif", "image/heif");
        KNOWN_MIME_TYPES.put("mp4", "video/mp4");
        KNOWN_MIME_TYPES.put("m4v", "video/mp4");
        KNOWN_MIME_TYPES.put("3gp", "video/3gpp");
        KNOWN_MIME_TYPES.put("mkv", "video/x-matroska");
        KNOWN_MIME_TYPES.put("webm", "video/webm");
        KNOWN_MIME_TYPES.put("mov", "video/quicktime");
        KNOWN_MIME_TYPES.put("avi", "video/x-msvideo");
        KNOWN_MIME_TYPES.put("pdf", "application/pdf");
        KNOWN_MIME_TYPES.put("doc", "application/msword");
        KNOWN_MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        KNOWN_MIME_TYPES.put("xls", "application/vnd.ms-excel");
        KNOWN_MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        KNOWN_MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        KNOWN_MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        KNOWN_MIME_TYPES.put("txt", "text/plain");
    }

    /**
     * The "documents" folder under the app's external files folder (or its internal files
     * folder when external storage is unavailable); created when missing.
     */
    public static File getAppDocumentDir(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, DOCUMENTS_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "Unable to create " + dir.getAbsolutePath());
        }
        return dir;
    }

    /**
     * True when fileName is a non-empty file in the app document folder.
     */
    public static boolean isFileExistsInAppDocDir(Context context, String fileName) {
        if (fileName == null || fileName.trim().isEmpty()) {
            return false;
        }
        File file = new File(getAppDocumentDir(context), fileName);
        return file.isFile() && file.length() > 0;
    }

    /**
     * The part of url after the last separator, without any query or fragment.
     */
    public static String getFileNameFromUrl(String url, String separator) {
        if (url == null) {
            return null;
        }
        String name = url;
        int cut = indexOfAny(name, '?', '#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        if (separator != null && !separator.isEmpty()) {
            int last = name.lastIndexOf(separator);
            if (last >= 0) {
                name = name.substring(last + separator.length());
            }
        }
        return name;
    }

    private static int indexOfAny(String s, char a, char b) {
        int ia = s.indexOf(a);
        int ib = s.indexOf(b);
        if (ia < 0) {
            return ib;
        }
        if (ib < 0) {
            return ia;
        }
        return Math.min(ia, ib);
    }

    /**
     * The last path segment of path.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return new File(path).getName();
    }

    /**
     * Opens the file at path in an app that can view its type. The file is shared through the
     * FileProvider with read permission. A missing file or no viewer app gives a toast.
     */
    public static void openFile(Context context, String path) {
        if (context == null) {
            return;
        }
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            Toast.makeText(context, "File not found", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "openFile: not shareable " + path, e);
            Toast.makeText(context, "Unable to open file", Toast.LENGTH_SHORT).show();
            return;
        }

        String mimeType = getMimeType(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType != null ? mimeType : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app found to open this file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resolves a picked or captured uri to a readable file path. file: uris give their path;
     * content: uris give the media DATA column when that file is readable, otherwise the content
     * is copied into the cache (keeping its display name) and the copy's path is returned.
     * Returns null when nothing can be read.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }

        String dataPath = queryString(context, uri, MediaStore.MediaColumns.DATA);
        if (dataPath != null && new File(dataPath).canRead()) {
            return dataPath;
        }
        return copyToCache(context, uri);
    }

    private static String queryString(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // Providers that do not offer the column throw; the caller falls back.
            Log.d(TAG, "query " + column + ": " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = queryString(context, uri, OpenableColumns.DISPLAY_NAME);
        if (name != null) {
            name = new File(name).getName();
        }
        if (name == null || name.trim().isEmpty()) {
            name = "file_" + System.currentTimeMillis();
        }
        if (getExtension(name) == null) {
            String mime = context.getContentResolver().getType(uri);
            String extension = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            if (extension != null) {
                name = name + "." + extension;
            }
        }

        // A folder per copy, so two picks with the same name do not overwrite each other.
        File dir = new File(new File(context.getCacheDir(), PICKED_DIR), String.valueOf(System.nanoTime()));
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, name);

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return target.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "copyToCache: " + uri, e);
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.d(TAG, "close: " + e.getMessage());
            }
        }
    }

    /**
     * Lower-case extension of path without the dot, or null.
     */
    private static String getExtension(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return null;
        }
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * Mime type from the extension of path, or null when unknown.
     */
    private static String getMimeType(String path) {
        String extension = getExtension(path);
        if (extension == null) {
            return null;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mime == null) {
            mime = KNOWN_MIME_TYPES.get(extension);
        }
        return mime;
    }

    /**
     * FILE_TYPE_IMAGE, FILE_TYPE_VIDEO or FILE_TYPE_DOCUMENT, from the extension of path.
     */
    public static int getFileType(String path) {
        String mime = getMimeType(path);
        if (mime != null) {
            if (mime.startsWith("image/")) {
                return FILE_TYPE_IMAGE;
            }
            if (mime.startsWith("video/")) {
                return FILE_TYPE_VIDEO;
            }
        }
        return FILE_TYPE_DOCUMENT;
    }

    public static boolean isImageOrVideo(String path) {
        int type = getFileType(path);
        return type == FILE_TYPE_IMAGE || type == FILE_TYPE_VIDEO;
    }

    /**
     * A new empty .jpg in the app's external Pictures folder (cache folder when external storage
     * is unavailable), for the camera to write into.
     */
    public static File createTempImageFile(Context context) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Unable to create " + dir.getAbsolutePath());
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.createTempFile("IMG_" + timeStamp + "_", ".jpg", dir);
    }

    public static void deleteTempFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.isFile() && !file.delete()) {
            Log.w(TAG, "Unable to delete " + path);
        }
    }

    /**
     * A compressed copy of the image at path; the original file when compression fails.
     */
    public static File compressFile(Context context, String path) {
        if (path == null) {
            return null;
        }
        File original = new File(path);
        try {
            return new Compressor(context).compressToFile(original);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "compressFile: " + path, e);
            return original;
        }
    }

    /**
     * Size of file in whole megabytes, rounded up, so anything above 50 MB compares as more than
     * 50. A missing file is 0.
     */
    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        return (file.length() + BYTES_PER_MB - 1) / BYTES_PER_MB;
    }
}
