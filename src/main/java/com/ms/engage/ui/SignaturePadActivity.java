/*
 * SignatureView adds each touch stroke to a single Path and draws it on a white background.
 * onClick sends the clear button to the view, sends the toolbar text button tagged
 * R.string.save_txt to saveSignature, and passes any other click to the base class. saveSignature
 * draws the view into a bitmap, writes it as a PNG in the cache directory, and starts
 * UploadFileInBackground with this activity as its listener. onUploadFileHandled reads the JSON in
 * the result's extra_info, returns id and url, and finishes; if no url comes back, it shows a
 * toast and the user stays on the pad.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.communication.UploadFileInBackground;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * Lets the user draw a signature for the profile. Save uploads the drawing as a PNG file and
 * returns the stored file's "id" and "url" to the profile editor (request 2020).
 */
public class SignaturePadActivity extends EngageBaseActivity implements View.OnClickListener, IFileUploadListener {

    private static final String TAG = "SignaturePadActivity";
    /**
     * The same tag is used when the dialog is shown and by both calls that dismiss it.
     */
    private static final String PROGRESS_TAG = "SIGNATURE";

    private WeakReference<SignaturePadActivity> instance;
    private SignatureView signatureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
        setContentView(R.layout.signature_pad_layout);
        MAToolBar headerBar = new MAToolBar(instance.get(), (Toolbar) findViewById(R.id.headerBar));
        headerBar.setActivityName(getString(R.string.str_signature), instance.get(), true);
        // The text button is matched in onClick by its Integer tag equal to R.string.save_txt, not
        // by a view id.
        headerBar.setTextButtonAction(R.string.save_txt, getString(R.string.save_txt), instance.get());

        signatureView = new SignatureView(this);
        ((FrameLayout) findViewById(R.id.signature_pad_container)).addView(signatureView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        findViewById(R.id.clear_btn).setOnClickListener(instance.get());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.clear_btn) {
            signatureView.clear();
            return;
        }
        if (view.getTag() instanceof Integer && (Integer) view.getTag() == R.string.save_txt) {
            saveSignature();
            return;
        }
        super.onClick(view);
    }

    private void saveSignature() {
        // The pad counts as empty if no finger has touched it since it was created or last
        // cleared.
        if (signatureView.isEmpty()) {
            MAToast.makeText(instance.get(), getString(R.string.str_signature_empty), Toast.LENGTH_SHORT);
            return;
        }
        // A timestamp in the name gives each save its own file, so a second save does not
        // overwrite the first.
        File file = new File(getCacheDir(), "signature_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG compression is lossless, so the quality value 100 has no effect on the output.
            signatureView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // If the file cannot be written, a toast is shown and the method returns before any
            // progress dialog or upload starts.
            Log.d(TAG, "saveSignature() - " + e.getMessage());
            MAToast.makeText(instance.get(), getString(R.string.img_upload_failed), Toast.LENGTH_SHORT);
            return;
        }
        ProgressDialogHandler.show(instance.get(), getString(R.string.processing_str), false, false, PROGRESS_TAG);
        // The file's full path and name, from the save above, are passed to the upload, which
        // reports back through this activity as listener.
        UploadFileInBackground upload = new UploadFileInBackground(FileUtility.getUploadUrl(), file.getAbsolutePath(),
                "DEADBEEF", file.getName(), "signature", instance.get(), null, null);
        upload.setFileUploadListener(instance.get());
        upload.execute();
    }

    @Override
    public void onUploadFileHandled(Object result, Object data) {
        ProgressDialogHandler.dismiss(instance.get(), PROGRESS_TAG);
        // A result that is not a Hashtable, or that has no extra_info, leaves info null and ends
        // in the failure toast.
        String info = result instanceof Hashtable ? ((Hashtable<String, String>) result).get("extra_info") : null;
        try {
            if (info != null && info.trim().length() > 0) {
                JSONObject response = new JSONObject(info);
                // The id is read from "id", then from "attachment_id", then defaults to ""; url
                // falls back from "url" to "download_url" the same way.
                String id = response.optString("id", response.optString("attachment_id", ""));
                String url = response.optString("url", response.optString("download_url", ""));
                // A url is required before returning, while the id may be an empty string.
                if (!url.isEmpty()) {
                    Intent intent = new Intent();
                    intent.putExtra("id", id);
                    intent.putExtra("url", url);
                    setResult(RESULT_OK, intent);
                    isActivityPerformed = true;
                    finish();
                    return;
                }
            }
        } catch (Exception e) {
            // A JSON parse error is only logged, and the code then falls through to the failure
            // toast.
            Log.d(TAG, "onUploadFileHandled() - " + e.getMessage());
        }
        MAToast.makeText(instance.get(), getString(R.string.img_upload_failed), Toast.LENGTH_SHORT);
    }

    @Override
    public void OnUploadSuccess(Object object) {
    }

    @Override
    public void OnUploadFailure(String message) {
    }

    @Override
    public void OnUploadCancel() {
        // On cancel, the progress dialog is dismissed without a toast, and the drawing stays on
        // the pad.
        ProgressDialogHandler.dismiss(instance.get(), PROGRESS_TAG);
    }

    @Override
    public void OnUploadStarted(Object object, Object object2) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes without calling setResult, so the caller receives RESULT_CANCELED.
            isActivityPerformed = true;
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Drawing surface: black strokes on white, following the finger. */
    static class SignatureView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        /**
         * This flag is set on the first touch-down and reset only by clear().
         */
        private boolean empty = true;

        SignatureView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(6f);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each touch-down starts a new sub-path, so separate strokes are not joined by
                    // a line.
                    path.moveTo(x, y);
                    empty = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // The lift point is added as well, so a stroke reaches the point where the
                    // finger left the screen.
                    path.lineTo(x, y);
                    break;
                default:
                    // Other actions, such as cancel, are not consumed and leave the path
                    // unchanged.
                    return false;
            }
            // Every handled event redraws the whole path.
            invalidate();
            return true;
        }

        void clear() {
            path.reset();
            empty = true;
            invalidate();
        }

        boolean isEmpty() {
            return empty;
        }

        Bitmap getBitmap() {
            // Before layout the view has zero width or height, which Bitmap.createBitmap rejects,
            // so each side is at least 1 pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            // draw() paints the white background as well as the path, so the saved PNG shows black
            // strokes on white.
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
