/*
 * Uploads one file to a server as a single multipart/form-data POST on a background thread, then
 * reports the outcome to an IFileUploadListener. The constructor stores its inputs and starts the
 * task at once. onPreExecute installs a cookie manager and binds the optional progress views.
 * doInBackground streams the file in chunks of up to 1024 bytes while publishing percentages, and
 * onPostExecute passes the result map or the server response to the listener. The worker and the
 * UI callbacks share one status code in uploadStatus, which decides which listener calls fire.
 */
package com.ms.engage.communication;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.utils.NetWorkInfoUtility;
import com.ms.engage.utils.Utility;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import ms.imfusion.communication.MHttpsConnection;

/**
 * Runs as an AsyncTask whose String parameters are passed by the constructor but never read; the
 * work uses the fields instead, and the task returns uploadStatus as its result.
 */
public class UploadFileInBackground extends AsyncTask<String, Integer, Integer> {

    private IFileUploadListener fileUploadListener;
    private URL urlObject;
    private String uploadUrl;
    private String filePath;
    /**
     * CRLF line end and two-hyphen prefix that frame the multipart part; boundary must be the same
     * string announced in the Content-Type header.
     */
    private String lineEnd = "\r\n";
    private String twoHyphens = "--";
    private String boundary;

    /**
     * 1 while sending, 2 after HTTP 200, 3 on failure, 4 once cancelled.
     */
    private int uploadStatus;
    /**
     * Filled with response (the HTTP code, or 1000 when no code was obtained), file_path and,
     * after HTTP 200, extra_info holding the response body.
     */
    private Hashtable<String, String> resultMap;
    /**
     * Optional caller object; when set, the cancel button is shown, the first label is the loading
     * string, and onPostExecute reports with the response body instead of the map.
     */
    private Object uploadTarget;
    private Context context;
    private String fileName;
    private Uri fileUri;
    private View view;
    private int progress = 0;
    private String progressText = "";
    private ProgressBar progressBar = null;
    private TextView progressUnitView = null;
    /**
     * Compared with the view's tag in onProgressUpdate to choose between a determinate and an
     * indeterminate bar.
     */
    private String viewTag = "";

    /**
     * AsyncTask.execute must be called on the main thread and runs onPreExecute before returning,
     * so the passed view is bound during construction.
     */
    public UploadFileInBackground(String p_url, String p_filePath, String p_boundary, String fileName, String viewTag_,
                                  Context context_, Object extraInfo_, View view_) {

        this.uploadUrl = p_url;
        this.filePath = p_filePath;
        this.boundary = p_boundary;
        this.context = context_;
        this.uploadTarget = extraInfo_;
        this.fileName = fileName;
        view = view_;
        if (uploadTarget == null) {
            progressText = "0 %";
        } else {
            progressText = context.getString(R.string.loading);
        }

        // start task
        execute(p_url, p_filePath, p_boundary);
    }

    /**
     * Restores the stored progress and text into the bound views; the bar stays indeterminate
     * until file bytes start flowing.
     */
    private void initProgressViews() {
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setProgress(progress);
        progressBar.setIndeterminate(true);
        progressUnitView = (TextView) view.findViewById(R.id.progress_bar_unit);
        progressUnitView.setText(progressText);
        if (uploadTarget != null && view != null)
            if (view.findViewById(R.id.file_cancel_btn) != null)
                view.findViewById(R.id.file_cancel_btn).setVisibility(View.VISIBLE);
    }

    @Override
    protected Integer doInBackground(String... arg0) {
   
        Log.d("UploadFileInBackground", "run() : START");
        resultMap = new Hashtable<String, String>();

        // connection & communication
        HttpURLConnection currentConnection = null;
        DataOutputStream outputStream = null;
        FileInputStream inputStream = null;
        long totalSize = 0;
        try {
            // 1) check network connectivity
            boolean isConnectable = NetWorkInfoUtility.isNetWorkAvailableNow(context);
            Log.d("UploadFileInBackground", "run() :  CONNECTABLE flag :  " + isConnectable);
            // With no network the status is set to 3, but onCancelled then changes it to 4 and
            // notifies the listener, so this path returns 4.
            if (!isConnectable) {
                uploadStatus = 3;
                onCancelled();
                resultMap.put("response", "1000");
                resultMap.put("file_path", filePath);
                return uploadStatus;
            }

            // 2) Open a stream
            if (filePath == null) {
                // With a content URI the size is not taken, so totalSize stays 0.
                inputStream = (FileInputStream) context.getContentResolver().openInputStream(fileUri);
                totalSize = 0;
            } else {
                File uploadingFile = new File(filePath);
                Log.d("UploadFileInBackground", "run() : upload file length " + uploadingFile.length());
                totalSize = uploadingFile.length();
                inputStream = new FileInputStream(uploadingFile);
            }

            // 3) Open connection to the URL
            uploadStatus = 1;
            Log.d("UploadFileInBackground", "run() : url " + uploadUrl);
            uploadUrl = uploadUrl.replaceAll(" ", "+");


            this.urlObject = new URL(uploadUrl);

            if (uploadUrl.startsWith("https"))
                currentConnection = MHttpsConnection.getConnection(uploadUrl);
            else
                currentConnection = (HttpURLConnection) this.urlObject.openConnection();

            // Sends the stored session cookie, when present, so the upload belongs to the same
            // server session.
            final String cookie = Utility.getCookie();
            if (cookie != null)
                currentConnection.setRequestProperty("Cookie", Utility.getCookie()); //Set the cookie to keep the session


            // Allow Inputs & Outputs
            currentConnection.setDoInput(true);
            currentConnection.setDoOutput(true);
            currentConnection.setUseCaches(false);

            // Enable POST method
            currentConnection.setRequestMethod("POST");

            currentConnection.setRequestProperty("Connection", "Keep-Alive");
            currentConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            if (inputStream != null) {
                // write body
                int available = inputStream.available();
                // Content-Length must equal the exact bytes written: file bytes, the trailing CRLF
                // plus --boundary--CRLF, and the part headers. For boundary abc, file a b.txt of
                // 1000 bytes: 1000 + 11 + 118 = 1129.
                long bodyLength = available + lineEnd.length() + twoHyphens.length() + boundary.length() + twoHyphens.length() + lineEnd.length() + calculateBodyLength();
                currentConnection.setRequestProperty("Content-Length", "" + bodyLength);
                // Fixed-length streaming sends the body as it is written rather than buffering it,
                // so the declared length has to match exactly.
                currentConnection.setFixedLengthStreamingMode((int) bodyLength);
                outputStream = new DataOutputStream(currentConnection.getOutputStream());

                // 7) Write file part
                // Headers

                // 7-1) 1st boundary.
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                // 7-2) headers required for file
                fileName = fileName.replaceAll(" ", "_");
                Log.d("UploadFileInBackground", "run() : fileName: " + fileName);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"userfile\"; filename=\"" + fileName + "\"" + lineEnd);
                // 7-3) content type
                outputStream.writeBytes("Content-Type: application/octet-stream" + lineEnd);
                // 7-4) new line after headers
                outputStream.writeBytes(lineEnd);
                // if cancelled
                if (isCancelled()) {
                    // Stops before any file bytes are sent; setting 4 first makes onCancelled skip
                    // its listener calls.
                    uploadStatus = 4;
                    onCancelled();
                    return uploadStatus;
                }
                
                Log.d("UploadFileInBackground", "run() : Headers are written");
                // 7-5) raw content
                int bufferSize = Math.min(inputStream.available(), 1024);
                // create a buffer of maximum size
                byte[] buffer = new byte[bufferSize];
                // read file and write it into form...
                int bytesRead = inputStream.read(buffer, 0, bufferSize);
                // progress can be shown from now on
                if (progressBar != null)
                    progressBar.setIndeterminate(false);
                // Bytes sent so far; with a 4096-byte file, after the first 1024-byte chunk the
                // percentage is 1024 / 4096 * 100 = 25.
                double actualSize = 0L;
                // Each pass writes a chunk, publishes progress and reads at most min(available,
                // 1024) more; once available reaches 0 the read asks for zero bytes and returns 0,
                // ending the loop.
                while (bytesRead > 0) {
                    // if cancelled
                    if (isCancelled()) {
                        onCancelled();
                        return uploadStatus;
                    }
                    outputStream.write(buffer, 0, bytesRead);
                    actualSize = actualSize + (double) bytesRead;
                    double progress_percent = (actualSize * 1.0 / totalSize * 100);
                    // use percentage value to show on the screen
                    publishProgress((int) progress_percent);
                    // calculate the rest amount of contents
                    available -= bytesRead;
                    // read again at most 1024 bytes
                    bytesRead = inputStream.read(buffer, 0, Math.min(available, 1024));
                }
            }

            // 8) send request
            if (outputStream != null) {
                // 8-1) new line: line end, and send last boundary
                outputStream.writeBytes(lineEnd);
                // The boundary followed by two hyphens closes the multipart body.
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                Log.d("UploadFileInBackground", "run() : File is written");
                // flush
                outputStream.flush();
            }

            // 9) Close the stream
            if (inputStream != null) {
                inputStream.close();
            }
            
            // 10) get response code
            int responseCode = currentConnection.getResponseCode();
            Log.d("UploadFileInBackground", "run() : Response code : " + responseCode);
            // Only HTTP 200 counts as success; the body is read line by line, with line breaks
            // dropped, into extra_info.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // get response string
                InputStream responseStream = currentConnection.getInputStream();
                Log.d("UploadFile -", "upload file response length " + responseStream.available());
                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                String line = "";
                StringBuilder stringBuilder = new StringBuilder(2 * 1024);
                while ((line = responseStreamReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                String response = stringBuilder.toString();
                resultMap.put("extra_info", response);
                Log.d("UploadFile -", "upload file response  " + response);
                uploadStatus = 2;
                responseStream.close();
                // close stream and reader
                responseStreamReader.close();
            } else {
                // failure
                uploadStatus = 3;
            }
            resultMap.put("response", responseCode + "");
            resultMap.put("file_path", filePath);
        } catch (MalformedURLException ex) {
            // URL is not valid
            Log.e("UploadFileInBackground", "run() : error: " + ex.getMessage(), ex);
            // An invalid URL, an I/O error and any other throwable all end as status 3 with the
            // 1000 response code.
            uploadStatus = 3;
            resultMap.put("response", "1000");
            resultMap.put("file_path", filePath);
        } catch (IOException ioEx) {
            // IO is not available
            Log.e("UploadFileInBackground", "run() : error: " + ioEx.getMessage(), ioEx);
            uploadStatus = 3;
            resultMap.put("response", "1000");
            resultMap.put("file_path", filePath);
        } catch (Throwable t) {
            Log.e("UploadFileInBackground", "run() : error: " + t.getMessage(), t);
            uploadStatus = 3;
            resultMap.put("response", "1000");
            resultMap.put("file_path", filePath);
        } finally {
            // close everything
            if (outputStream != null) {
                // Closing errors are ignored so they cannot replace the status already set.
                try {
                    outputStream.close();
                } catch (Exception ex) {

                }
            }
        }
        return uploadStatus;
    }

    /**
     * Counts the opening boundary line, both part headers and the blank line exactly as
     * doInBackground writes them; writeBytes emits one byte per character, so characters equal
     * bytes. For boundary abc and file a b.txt: 2 + 3 + 2 + 69 + 40 + 2 = 118.
     */
    private int calculateBodyLength() {
        int length = 0;
        // Applies the same space-to-underscore change as the header writer so both count the same
        // name.
        fileName = fileName.replaceAll(" ", "_");
        length = twoHyphens.length()
                + boundary.length()
                + lineEnd.length()
                + ("Content-Disposition: form-data; name=\"userfile\"; filename=\"" + fileName + "\"" + lineEnd).length()
                + ("Content-Type: application/octet-stream" + lineEnd).length()
                + lineEnd.length();

        return length;
    }

    public int getProgress() {
        return progress;
    }

    public String getProgressText() {
        return progressText;
    }

    public int getUploadStatusProgress() {
        return uploadStatus;
    }

    /**
     * The status 4 guard makes the listener hear of a cancellation once, though this runs both
     * directly from doInBackground and from AsyncTask after cancel.
     */
    @Override
    protected void onCancelled() {
        if (uploadStatus != 4) {
            Log.e("onCancelled::", "Upload Cancelled by Asynctask--");
            uploadStatus = 4;
            fileUploadListener.onUploadFileHandled(uploadTarget, "message");
            fileUploadListener.OnUploadCancel();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.v("onPostExecute::", "Upload Completed::" + result);
        IFileUploadListener listener = null;
        Object target = null;
        Object data = null;
        // With a target, the listener gets it plus the response body, which is null unless HTTP
        // 200; without one it gets the whole result map tagged hashtable.
        if (uploadTarget != null) {
            Log.v("onPostExecute::", "extraInfo::" + uploadTarget.hashCode());
            target = uploadTarget;
            data = resultMap.get("extra_info");
        } else {
            target = resultMap;
            data = "hashtable";
        }
        listener = fileUploadListener;
        listener.onUploadFileHandled(target, data);

        // Status 2 means success; 3, 1 and 1003 mean failure, passed as text; 4 fires neither,
        // leaving cancellation to onCancelled.
        if (result == 2) {
            Log.v("onPostExecute::", "Upload Completed::extraInfo " + uploadTarget);
            listener.OnUploadSuccess(uploadTarget);
        } else if (result == 3 || result == 1 || result == 1003) {
            listener.OnUploadFailure("" + result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

         // Replaces the process-wide default cookie handler with a new CookieManager for each
         // upload started.
         CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault( cookieManager );

        if (view != null) initProgressViews();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Negative values are ignored, and values above 80 other than 100 are dropped, so the bar
        // holds at or below 80 until 100 arrives.
        if (values[0] >= 0) {
            if (values[0] > 80 && values[0] != 100) return;
            progress = values[0];
            progressText = "" + values[0] + " %";

            if (progressBar != null && view != null) {
                // A tag equal to viewTag shows the percentage; otherwise the bar stays
                // indeterminate when the view has a tag or there is a target, and shows the
                // percentage only when both are absent.
                if (viewTag.equals(view.getTag())) {
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(values[0]);
                } else {
                    if (view.getTag() != null || uploadTarget != null) {
                        progressBar.setIndeterminate(true);
                    } else {
                        progressBar.setIndeterminate(false);
                        progressBar.setProgress(values[0]);
                    }
                }
            }
            if (progressUnitView != null) {
                progressUnitView.setText(progressText);
            }
        }
    }

    /**
     * Detaches the view and bar; progress is still stored, so setView can restore it later.
     */
    public void resetView() {
        view = null;
        progressBar = null;
    }

    public void setFileUploadListener(IFileUploadListener fileUploadListener) {
        this.fileUploadListener = fileUploadListener;
    }

    /**
     * Overwrites the shared status; a value of 4 makes onCancelled skip its listener calls.
     */
    public void setUploadStatusProgress(int status) {
        this.uploadStatus = status;
    }

    /**
     * A non-null view is bound at once and shows the stored progress and text.
     */
    public void setView(View view) {
        this.view = view;
        if (this.view != null) {
            initProgressViews();
        }
    }

}
