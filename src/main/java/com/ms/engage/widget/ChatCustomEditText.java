/*
 * Advertises the accepted image types to the keyboard and wraps the input connection so that
 * committed content reaches a callback. The callback takes the read grant when the keyboard passes
 * one, then hands the content to copyAndDeliver. copyAndDeliver copies the bytes on a new thread
 * into a cache file and releases the grant. It then posts the file back to the main thread, where
 * the listener set by setRichContentInstertedListener is called. The listener field is read both
 * when content arrives and again on the main thread when the file is delivered.
 */
package com.ms.engage.widget;

import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.MimeTypeMap;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The chat message field. Besides text it accepts images and GIFs that the keyboard inserts
 * (keyboard stickers and GIF search): the content is copied into a file in the app's cache and
 * handed to the {@link OnRichContentInsertedListener}, which sends it as an attachment.
 */
public class ChatCustomEditText extends AppCompatEditText {

    private static final String TAG = "ChatCustomEditText";
    /**
     * Set on the EditorInfo for every connection, so the keyboard knows this field takes these
     * four image types.
     */
    private static final String[] MIME_TYPES = {"image/gif", "image/png", "image/jpeg", "image/webp"};

    /** Told when the keyboard inserted rich content, with the file holding it. */
    public interface OnRichContentInsertedListener {
        void onRichContentInserted(File contentFile);
    }

    private OnRichContentInsertedListener richContentListener;

    public ChatCustomEditText(Context context) {
        super(context);
    }

    public ChatCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatCustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRichContentInstertedListener(OnRichContentInsertedListener listener) {
        richContentListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection connection = super.onCreateInputConnection(editorInfo);
        // With no base connection there is nothing to wrap, and the field takes no rich content.
        if (connection == null) {
            return null;
        }
        EditorInfoCompat.setContentMimeTypes(editorInfo, MIME_TYPES);
        // Returning true tells the keyboard the content was taken; false rejects it. With no
        // listener the content is rejected, since there is nobody to deliver it to.
        InputConnectionCompat.OnCommitContentListener callback = (inputContentInfo, flags, opts) -> {
            if (richContentListener == null) {
                return false;
            }
            // On API 25 and later, when the keyboard sets the grant flag, the read permission is
            // requested before the URI is opened. If the request fails, the content is rejected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                    && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                try {
                    inputContentInfo.requestPermission();
                } catch (Exception e) {
                    Log.d(TAG, "requestPermission failed: " + e.getMessage());
                    return false;
                }
            }
            // The copy runs in the background, so true is returned at once; a copy that fails
            // later is only logged and never reaches the listener.
            copyAndDeliver(inputContentInfo);
            return true;
        };
        return InputConnectionCompat.createWrapper(connection, editorInfo, callback);
    }

    private void copyAndDeliver(final InputContentInfoCompat info) {
        // The background thread uses the application context for the cache directory and the
        // content resolver.
        final Context context = getContext().getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File file = null;
            try {
                Uri uri = info.getContentUri();
                ClipDescription description = info.getDescription();
                // The first MIME type of the description is used, or image/png when there is none.
                // For example, "image/gif" gives the extension "gif" and a file named
                // keyboard_<millis>.gif.
                String mimeType = description.getMimeTypeCount() > 0 ? description.getMimeType(0) : "image/png";
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                file = new File(context.getCacheDir(), "keyboard_" + System.currentTimeMillis() + "." + (extension != null ? extension : "png"));
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    // A null stream is turned into an exception, so it goes down the same failure
                    // path as a read error.
                    if (in == null) {
                        throw new java.io.IOException("no content at " + uri);
                    }
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "copy of inserted content failed: " + e.getMessage());
                // A null file means nothing is posted to the listener.
                file = null;
            } finally {
                // The streams are already closed by try-with-resources here, and the permission is
                // released whether the copy worked or not.
                info.releasePermission();
            }
            final File result = file;
            if (result != null) {
                // Delivery happens on the main thread. The listener is read again when the post
                // runs, so if it was cleared meanwhile, nothing is called.
                mainHandler.post(() -> {
                    if (richContentListener != null) {
                        richContentListener.onRichContentInserted(result);
                    }
                });
            }
        }).start();
    }
}
