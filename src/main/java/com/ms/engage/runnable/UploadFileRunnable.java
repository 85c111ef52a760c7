/*
 * Runs a single multipart file upload on a caller-supplied executor and turns its outcome into an
 * entry in the transaction's response. executeAsyncTask starts the task with the transaction's
 * request parameters. onPreExecute installs a fresh cookie handler. doInBackground streams the
 * file in 1 KB chunks, publishing percentages, and then reads the server's reply. onProgressUpdate
 * drives whichever progress views setView attached, while onPostExecute or onCancelled funnels
 * into handleResult. Two fields are written on the worker thread and read afterwards on the main
 * thread in handleResult: uploadStatus, which holds the final outcome code, and resultMap, which
 * holds the raw details.
 */
package com.ms.engage.runnable;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.R;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.NetWorkInfoUtility;
import com.ms.engage.utils.Utility;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.ThreadPoolExecutor;

import ms.imfusion.communication.MHttpsConnection;
import ms.imfusion.listener.ITaskRunnableStateListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one file of an UploadTransaction (request type 32) for the ThreadManager queue. The
 * transaction's request parameters are: upload URL, local file path, multipart boundary, file name.
 * The file goes up as the "userfile" part of a multipart POST carrying the session cookie, like
 * UploadFileInBackground does.
 * <p>
 * The result is put in the transaction's response for ThreadManager.handleUploadResult, keyed by
 * the upload status (2 success, 3 failure, 4 cancelled): the message or gallery item being
 * uploaded (with the attachment id the server gave, on success, which a document's placeholder
 * file takes too; a gallery item's attachment marked uploaded, 1, or failed, 2), or else a table holding the server's reply under "extra_info", keyed
 * "hashtable". The task then reports success (12), failure (10) or cancel (13) to its state listener.
 */
public class UploadFileRunnable extends AsyncTask<String, Integer, Integer> {

    private static final String TAG = "UploadFileRunnable";
    /**
     * Multipart header lines and boundaries must end in CRLF, not a bare newline.
     */
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    private final UploadTransaction transaction;
    private final SoftReference<Context> contextRef;
    private final ITaskRunnableStateListener stateListener;
    private final int id;

    /**
     * Collects the file path, the response code ("1000" when there is no network or an exception
     * occurred) and the reply body. The map itself reaches the response only when extraInfo is
     * neither a message nor a gallery item.
     */
    private final Hashtable<String, String> resultMap = new Hashtable<>();
    /**
     * Starts at failure (3), so any path that never sets success or cancel reports failure.
     */
    private int uploadStatus = 3;
    /**
     * Holds the last published percentage, so a view attached later through setView starts at the
     * current value instead of zero.
     */
    private int progress;
    private View view;
    private ProgressBar progressBar;
    private TextView progressUnitView;

    public UploadFileRunnable(UploadTransaction transaction, SoftReference<Context> context,
                              ITaskRunnableStateListener stateListener, int id) {
        this.transaction = transaction;
        this.contextRef = context;
        this.stateListener = stateListener;
        this.id = id;
    }

    /**
     * The array is passed positionally. doInBackground reads index 0 as the URL, 1 as the path, 2
     * as the boundary and 3 as the file name.
     */
    public void executeAsyncTask(ThreadPoolExecutor executor) {
        String[] params = transaction.requestParam;
        executeOnExecutor(executor, params);
    }

    public void setView(View view) {
        this.view = view;
        if (view != null) {
            initProgressViews();
        }
    }

    private void initProgressViews() {
        progressBar = view.findViewById(R.id.progress_bar);
        progressUnitView = view.findViewById(R.id.progress_bar_unit);
        if (progressBar != null) {
            // The bar stays indeterminate until the first percentage arrives. A later attach with
            // progress 40 shows a determinate bar at 40.
            progressBar.setIndeterminate(progress == 0);
            progressBar.setProgress(progress);
        }
    }

    /**
     * Called by ThreadTask.cancelUpload after cancel(true).
     */
    public void uploadCancelled() {
        Log.d(TAG, "uploadCancelled() : " + id);
        // onCancelled sets the same value, so the cancel is reported as state 13 whichever of the
        // two runs.
        uploadStatus = 4;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Replaces the process-wide default cookie handler before each upload. The session cookie
        // is sent separately as an explicit header.
        CookieHandler.setDefault(new CookieManager());
    }

    @Override
    protected Integer doInBackground(String... params) {
        Log.d(TAG, "doInBackground() : BEGIN " + id);
        // The listener gets the worker thread and state 11 before any network work starts.
        stateListener.setThread(Thread.currentThread());
        stateListener.handleThreadState(stateListener, 11);
        String uploadUrl = params[0];
        String filePath = params[1];
        String boundary = params[2];
        String fileName = params[3];
        // The path is recorded first, so even early failures carry it in the result map.
        resultMap.put("file_path", filePath == null ? "" : filePath);
        Context context = contextRef != null ? contextRef.get() : null;
        HttpURLConnection connection = null;
        FileInputStream inputStream = null;
        DataOutputStream outputStream = null;
        try {
            // When the context reference has been cleared, the network check is skipped and the
            // upload is attempted anyway.
            if (context != null && !NetWorkInfoUtility.isNetWorkAvailableNow(context)) {
                resultMap.put("response", "1000");
                return uploadStatus = 3;
            }
            File file = new File(filePath);
            long totalSize = file.length();
            // Spaces in the URL are sent as '+'.
            uploadUrl = uploadUrl.replaceAll(" ", "+");
            // Only URLs starting with "https" go through MHttpsConnection. Anything else is opened
            // as a plain URL connection.
            if (uploadUrl.startsWith("https"))
                connection = MHttpsConnection.getConnection(uploadUrl);
            else
                connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
            String cookie = Utility.getCookie();
            if (cookie != null)
                connection.setRequestProperty("Cookie", cookie);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Chunked streaming sends the body in 8 KB chunks, so the file is never buffered whole
            // in memory and no Content-Length is needed.
            connection.setChunkedStreamingMode(8 * 1024);

            // Spaces in the file name become underscores, so "my file.pdf" is sent as
            // "my_file.pdf".
            fileName = fileName.replaceAll(" ", "_");
            outputStream = new DataOutputStream(connection.getOutputStream());
            // The part header is an opening boundary, the disposition, the content type and a
            // blank line. The raw file bytes follow it.
            outputStream.writeBytes(TWO_HYPHENS + boundary + LINE_END);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"userfile\"; filename=\"" + fileName + "\"" + LINE_END);
            outputStream.writeBytes("Content-Type: application/octet-stream" + LINE_END);
            outputStream.writeBytes(LINE_END);

            inputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            long written = 0;
            int read;
            // Long arithmetic keeps written*100 from overflowing on large files. For a 5000-byte
            // file, after 2048 bytes it publishes 2048*100/5000 = 40. For a missing file, length
            // is 0 and FileInputStream throws, which ends in failure with "1000".
            while ((read = inputStream.read(buffer)) > 0) {
                // Cancellation is checked before each chunk. The task then returns 4 without
                // waiting for a server reply, and the finally block still disconnects.
                if (isCancelled()) {
                    inputStream.close();
                    outputStream.close();
                    return uploadStatus = 4;
                }
                outputStream.write(buffer, 0, read);
                written += read;
                if (totalSize > 0)
                    publishProgress((int) (written * 100 / totalSize));
            }
            inputStream.close();
            // The closing boundary, followed by "--", ends the multipart body.
            outputStream.writeBytes(LINE_END);
            outputStream.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
            outputStream.flush();
            outputStream.close();

            int responseCode = connection.getResponseCode();
            Log.d(TAG, "doInBackground() : response code " + responseCode);
            // Only HTTP 200 counts as success. Reply lines are joined with no separator between
            // them.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream responseStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                resultMap.put("extra_info", response.toString());
                uploadStatus = 2;
            } else {
                uploadStatus = 3;
            }
            // The response code is stored whether the upload succeeded or failed.
            resultMap.put("response", String.valueOf(responseCode));
        } catch (Exception e) {
            Log.e(TAG, "doInBackground() : " + e.getMessage(), e);
            resultMap.put("response", "1000");
            uploadStatus = 3;
        } finally {
            // The streams may already be closed. closeQuietly ignores the IOException that a
            // repeat close can raise.
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            if (connection != null)
                connection.disconnect();
        }
        return uploadStatus;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the main thread, so the views can be touched directly.
        progress = values[0];
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
        }
        if (progressUnitView != null)
            progressUnitView.setText(progress + " %");
    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.d(TAG, "onPostExecute() : " + result);
        handleResult();
    }

    @Override
    protected void onCancelled(Integer result) {
        // When the task is cancelled, AsyncTask calls this instead of onPostExecute.
        uploadStatus = 4;
        handleResult();
    }

    private void handleResult() {
        Object extraInfo = transaction.extraInfo;
        String attachmentId = null;
        // An id is parsed only after a 200 with a body. A "-1" from getAttachmentID counts as no
        // id, so a gallery item is then marked failed even though the HTTP call succeeded.
        if (uploadStatus == 2 && resultMap.get("extra_info") != null) {
            attachmentId = FileUtility.getAttachmentID(resultMap.get("extra_info"));
            if ("-1".equals(attachmentId))
                attachmentId = null;
        }
        if (extraInfo instanceof EngageMMessage) {
            EngageMMessage message = (EngageMMessage) extraInfo;
            // A message without an mfile is still put in the response, just without an id.
            if (attachmentId != null && message.mfile != null) {
                message.mfile.id = attachmentId;
                try { // its address, which opens it: the answer's shortURL
                    message.mfile.documentUrl = new JSONObject(resultMap.get("extra_info")).getJSONArray("info").getJSONObject(0).getString("shortURL");
                } catch (JSONException e) {
                    Log.d(TAG, "handleResult() : " + e);
                }
            }
            // The key is the status as a string, for example "2" on success.
            transaction.mResponse.response.put(String.valueOf(uploadStatus), message);
        } else if (extraInfo instanceof CustomGalleryItem) {
            CustomGalleryItem item = (CustomGalleryItem) extraInfo;
            if (attachmentId != null && item.attachmemt != null)
                item.attachmemt.id = attachmentId;
            // the attachment is uploaded (UPLOAD_SUCCESS) or failed (UPLOAD_FAILURE), as the upload listener counts them
            if (item.attachmemt != null && uploadStatus != 4)
                item.attachmemt.status = attachmentId != null ? Attachment.UPLOAD_SUCCESS : Attachment.UPLOAD_FAILURE;
            // a document's placeholder becomes the uploaded file (2), or failed (3)
            if (item.uploadedTempFile != null) {
                // The placeholder's status depends only on whether an id was obtained, so a cancel
                // with no id also sets 3.
                item.uploadedTempFile.fileUploadStatus = attachmentId != null ? 2 : 3;
                if (attachmentId != null) {
                    item.uploadedTempFile.id = attachmentId;
                    try { // its download address: the answer's shortURL, as FileUtility.formFileUploadedByMe reads it
                        item.uploadedTempFile.documentUrl = new JSONObject(resultMap.get("extra_info")).getJSONArray("info").getJSONObject(0).getString("shortURL");
                    } catch (JSONException e) {
                        Log.d(TAG, "handleResult() : " + e);
                    }
                }
            }
            transaction.mResponse.response.put(String.valueOf(uploadStatus), item);
        } else {
            // Any other extraInfo, including null, gets the whole result map.
            transaction.mResponse.response.put("hashtable", resultMap);
        }
        // Status 2 maps to 12 and 4 maps to 13. Anything else, in practice 3, maps to 10.
        int state = uploadStatus == 2 ? 12 : (uploadStatus == 4 ? 13 : 10);
        stateListener.handleThreadState(stateListener, state);
    }
}
