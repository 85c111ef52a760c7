/*
 * Downloads a document on a background thread, shows percent progress in a view, then stores the
 * file encrypted and records it in the database and in-memory caches. The constructor starts the
 * task at once with the document URL plus the session query. doInBackground sends the request,
 * then polls until gotResponse, called back as the HTTP listener, either hands over the stream and
 * its length or sets an error status. The stream is copied in 1 KB chunks to a timestamped temp
 * file, and only a complete copy is encrypted into the target file. onPostExecute updates the
 * document, the saved-docs table and the cache lists, then notifies the listener; onCancelled
 * resets the document instead.
 */
package com.ms.engage.callback;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.SavedDocsTables;
import com.ms.engage.ui.NewAdvancedDocsRecyclerAdapter;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import javax.net.ssl.SSLException;

import ms.imfusion.comm.MResponse;

public class InlineDownloadFile extends AsyncTask<String, Integer, Integer>
    implements IHttpListener {

  /**
   * Built when the object is initialised, so it carries Engage.sessionId as it is at construction
   * time.
   */
  private String sessionQuery = "?_felix_session_id=" + Engage.sessionId;
  private View parentView;
  private TextView progressUnitText;

  private CommunicationManager mCManager;
  private static String logTag = "IDF";
  private MFile document;
  private InputStream dataStream;
  private FileOutputStream outputStream;
  private Long streamLength;
  private IFileDownloadListener downloadListener;
  private SoftReference<Activity> activityRef;

  private ProgressBar progressBar = null;

  /**
   * Cleared by gotResponse on the callback thread or by cancellation; volatile so the polling loop
   * in doInBackground sees the change.
   */
  private volatile boolean waitingForResponse = true;

  /**
   * Result code: 1 while pending, 2 when the stream was read to its end, 3 for SSL and other
   * errors, 4 when cancelled, 1003 for a timeout or a failed answer without a response code, and
   * 1003 plus the HTTP code otherwise.
   */
  private volatile int downloadStatus;

  private File newFile;
  private File tempFile = null;

  public InlineDownloadFile(Activity context, IFileDownloadListener contentdownloadListener,
      MFile mFile, View view) {
    this.activityRef = new SoftReference<>(context);
    this.parentView = view;
    this.document = mFile;
    this.downloadListener = contentdownloadListener;

    if (PushService.getPushService() != null) {
      logTag = Utility.getTag(PushService.getPushService().getApplicationContext(), "InlineDownloadFile", "IDF");
    }

    // Calling execute here means that creating an instance starts the download, and onPreExecute
    // then reads parentView; AsyncTask requires this call on the UI thread.
    execute(this.document.documentUrl+sessionQuery);
  }

  @Override
  protected
  Integer doInBackground(String... arr) {

    Log.d("InlineDownLoadFile", "arr " + arr[0]);

    this.mCManager = new CommunicationManager();
    // Set before sending the request, so an error status gotResponse sets is kept.
    downloadStatus = 1;
    this.mCManager.sendRequestForAttDownload(arr[0], this);

    // Polls every 500 ms; a cancel during the wait returns 4 before any file is touched.
    while (waitingForResponse) {
      try {
        if (isCancelled()){
          downloadStatus = 4;
          waitingForResponse = false;
          return downloadStatus;
        }
        Thread.sleep(500);
      } catch (InterruptedException e1) {
        Log.d("InlineDownloadFile", "InterruptedException " + e1.getMessage());
        // After an interrupt, processing goes on with whatever dataStream holds; if it is still
        // null, the status is returned as it stands.
        break;
      }
    }
    try {
      Log.d("InlineDownloadFile", "dataStream "+dataStream);



      // When gotResponse reported an error, dataStream stays null and the status it set is
      // returned unchanged.
      if (dataStream != null) {
        String filePath =
            activityRef.get().getResources().getString(R.string.sdcard_docs_downloaded_path);

        String fileName = document.name;

        newFile = FileUtility.getFile(filePath, fileName);

        // Deletes the file under the base temp name; the new temp name gets the current time
        // appended, so each run writes to its own file.
        EncryptDecryptUtility.deleteFile(activityRef.get().getString(R.string.sdcard_docs_downloaded_path), activityRef.get().getString(R.string.temp_file));
        tempFile = FileUtility.getFile(
            activityRef.get().getResources().getString(R.string.sdcard_docs_downloaded_path),
            activityRef.get().getString(R.string.temp_file) + System.currentTimeMillis());
        Log.d("InlineDownloadFile", "tempFile "+ tempFile.getPath());
        Log.d("InlineDownloadFile", "newFilFile "+ newFile.getPath());

        outputStream = new FileOutputStream(tempFile, true);

        byte[] byte_Data = new byte[1024];

        int totalBytesRead = 0;

        while (true) {
          int bytesRead = dataStream.read(byte_Data);

          if (bytesRead == -1) {
            downloadStatus = 2;
            break;
          }
          totalBytesRead += bytesRead;

          if (isCancelled()) {

            // Cleanup runs in onCancelled, which the framework calls on the UI thread after this
            // method returns.

            downloadStatus = 4;

            break;
          } else {

            outputStream.write(byte_Data, 0, bytesRead);

            // A length of zero or less is treated as unknown, so no percent is published;
            // otherwise 51200 of 102400 bytes gives 50, with the product taken as long so large
            // files do not overflow int.
            if (streamLength > 0) {
              int progress = (int) (totalBytesRead * 100L / streamLength);

              publishProgress(progress);
            }

          }
        }
      }

    } catch (SSLException e) {
      Log.e(logTag, "doInBackground:SSLE");
      downloadStatus = 3;
      e.printStackTrace();
    } catch (SocketTimeoutException e) {
      Log.e(logTag, "doInBackground:STC");
      // A timeout maps to the same code as a failed answer without a response code.
      downloadStatus = 1003;
    } catch (Exception e) {
      Log.e(logTag, "doInBackground:E");
      downloadStatus = 3;
      e.printStackTrace();
    } finally {
      // Runs on every outcome, so both streams are closed even after an error or a cancel; the
      // output is flushed before closing.
      try {

        if (dataStream != null) {

          dataStream.close();
        }
        if (outputStream != null) {

          outputStream.flush();
          outputStream.close();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    // Only a complete read is encrypted from the temp file into newFile.
    if (downloadStatus == 2) {

      FileUtility.storeEncryptedFile(tempFile, newFile, this.activityRef.get());
    }
    return downloadStatus;
  }


  @Override
  protected void onPreExecute() {
    super.onPreExecute();

    progressBar = parentView.findViewById(R.id.progress_bar);
    progressBar.setProgress(0);
    progressUnitText = parentView.findViewById(R.id.progress_bar_unit);
    progressUnitText.setText("0%");
  }

  @Override
  protected void onProgressUpdate(Integer... progress) {

    // Runs on the UI thread with the values given to publishProgress; the bar leaves indeterminate
    // mode once real numbers arrive.
    progressUnitText.setText(progress[0] + "" + "%");
    progressBar.setProgress(progress[0]);
    progressBar.setIndeterminate(false);

  }


  public MFile getDocument() {
    return document;
  }

  @Override
  public MResponse gotResponse(HashMap result) {
    Log.d("InlineDownloadFile", "gotResponse :: "+result);
    MResponse response = new MResponse();

    // A 400 answer also carries a stream (the error body) with its response_code; it is no
    // document.
    if (result.get("inputstream") != null && !result.containsKey("response_code")) {

      this.dataStream = (InputStream) result.get("inputstream");

      this.streamLength = (Long) result.get("streamLength");

    } else {
       if (result.containsKey("errorMessage") && (((String) result.get("errorMessage")).equalsIgnoreCase("sslException"))) {
         Log.d("InlineDownloadFile", "gotResponse :: "+result.get("errorMessage"));
        downloadStatus = 3;
      } else {
         if (!result.containsKey("response_code")) {
           downloadStatus = 1003;
         } else {
           // For example, a 400 answer yields 1003 + 400 = 1403, which onPostExecute reports as a
           // failure.
           downloadStatus = 1003+Integer.parseInt(String.valueOf(result.get("response_code")).trim());
         }
      }
    }

    // Cleared last, so the stream, length or status are assigned before the polling loop moves on.
    this.waitingForResponse = false;

    Log.d("InlineDownloadFile", "dataStream :: "+dataStream);

    return response;
  }


  @Override
  protected void onCancelled() {

    // AsyncTask calls this instead of onPostExecute after a cancel, so the document flags and path
    // are reset here, not there.
    document.isDownloaded = false;
    document.isViewed = false;

    // delete the local copy of the document
    String sPath =
        activityRef.get().getResources().getString(R.string.sdcard_docs_downloaded_path) + document.name;
    File file = new File(sPath);
    if (file.exists()) {
      file.delete();
    }

    document.localStorageDownloadedPath = "";
    downloadListener.OnDownloadCancel();

    EncryptDecryptUtility.deleteFile(activityRef.get().getResources().getString(R.string.sdcard_docs_downloaded_path), activityRef.get().getString(R.string.temp_file));

  }

  @Override
  protected void onPostExecute(Integer result) {

    DBManager manager = null;
    SQLiteDatabase db = null;
    Log.d("onPostExecute::","DownLoad Completed"+"--"+result);
    if (result == 2) {
      try {

        document.localStorageDownloadedPath = newFile.getPath();
        document.isViewed = true;
        document.isDownloaded = true;
        document.mLink = "https://" + Engage.domain + "." + Engage.url
            + "/mlink/file/" + Base64.encodeToString(document.id.getBytes(), Base64.DEFAULT);

        manager = new DBManager(this.activityRef.get());
        db = manager.getWritableDatabase();

        // Deleting before adding keeps a single saved row per document id.
        SavedDocsTables.deleteDownloadedDocument(db, document.id);
        SavedDocsTables.addFile(document, db);

        // Updates the master list entry when the document is in the master list.
        MFile masterDoc = (MFile) DocsCache.masterDocsList.get(document.id);
        if (masterDoc != null) {
          masterDoc.merge(document);

          masterDoc.localStorageDownloadedPath = document.localStorageDownloadedPath;
          masterDoc.localStorageViewPath = document.localStorageDownloadedPath;
          masterDoc.isViewed = document.isViewed;
          masterDoc.isDownloaded = document.isDownloaded;
        }

        MFile temp = DocsCache.downloadDocuments.getElement(document.id);
        if (temp != null) {
          temp.merge(document);
          temp.localStorageDownloadedPath = document.localStorageDownloadedPath;
          temp.localStorageViewPath = document.localStorageDownloadedPath;
          temp.isViewed = document.isViewed;
          temp.isDownloaded = document.isDownloaded;
        }

        // Drops the document from the temporary saved list and from the adapter's task list, since
        // it is now downloaded.
        DocsCache.tempSavedDocuments.remove(document.id);
        NewAdvancedDocsRecyclerAdapter.removeDocFromTaskList(document);

        // Moves the entry, when present, to the front of the download list.
        if (temp != null) {
          DocsCache.downloadDocuments.remove(temp.id);
          DocsCache.downloadDocuments.add(0, temp);
        }

        // Reached only when the database and cache updates did not throw; an exception is logged
        // and the listener gets no call.
        downloadListener.OnDownloadSuccess();
      } catch (Exception e) {
        Log.e(logTag, "doInBackground:E");
        e.printStackTrace();

      } finally {
        if (db != null) {
          db.close();
        }
      }
    } else if(result== 3 || result== 1 ||result==1003 || (result > 1003)){

        document.isDownloaded = false;
        document.isViewed = false;
        NewAdvancedDocsRecyclerAdapter.taskList.remove(document);
        downloadListener.OnDownloadFailure(""+result);
    }
    // Hides the progress view whatever the result.
    if(parentView!=null) {
      parentView.setVisibility(View.GONE);
    }
  }

}
