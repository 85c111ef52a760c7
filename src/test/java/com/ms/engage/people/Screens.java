package com.ms.engage.people;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

/** What the people tests share: finding a shown view by its class; a device gallery holding a photo. */
public final class Screens {
    private Screens() {
    }

    /**
     * Depth-first and pre-order, so the root itself is tried first and earlier children win. Only
     * each view's own visibility is checked, so a match inside a hidden group can still be
     * returned. Returns null when nothing matches.
     */
    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v) && v.getVisibility() == View.VISIBLE) return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        return null;
    }

    /** The device's media store, as a phone's gallery answers it: the one photo, in the Camera album. */
    public static void deviceGallery(File photo) {
        ContentProvider media = new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                // The cursor's columns follow the caller's projection, so any requested column
                // order works; any URI other than the external images one gets an empty cursor
                // with those columns.
                MatrixCursor cursor = new MatrixCursor(projection);
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // Each requested column is filled by name; columns not listed here get
                        // null.
                        switch (projection[i]) {
                            case MediaStore.MediaColumns._ID: row[i] = 1L; break;
                            case MediaStore.MediaColumns.DATA: row[i] = photo.getAbsolutePath(); break;
                            case MediaStore.MediaColumns.MIME_TYPE: row[i] = "image/jpeg"; break;
                            case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = photo.getName(); break;
                            // File.lastModified is in milliseconds while the media store column
                            // holds seconds, hence the division by 1000.
                            case MediaStore.MediaColumns.DATE_MODIFIED: row[i] = photo.lastModified() / 1000; break;
                            case MediaStore.MediaColumns.SIZE: row[i] = photo.length(); break;
                            case MediaStore.Images.ImageColumns.BUCKET_ID: row[i] = 7; break;
                            case MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME: row[i] = "Camera"; break;
                            default: row[i] = null;
                        }
                    }
                    cursor.addRow(row);
                }
                return cursor;
            }

            // The gallery is read-only: it reports no type, and insert, delete and update change
            // nothing.
            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        };
        // Registering under the media-store authority routes content-resolver calls for MediaStore
        // URIs to this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
    }
}
