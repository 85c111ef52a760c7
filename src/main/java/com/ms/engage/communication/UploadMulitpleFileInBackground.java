/*
 * Uploads a list of files one after another on a background task, each as a single-part multipart
 * POST to its own URL, and turns each outcome into a result code. doInBackground walks the URLs in
 * order, calling uploadFile, which sends the file and stores the reply in the responseData field,
 * then getResponseData, which reads that field to decide whether the server accepted the file.
 * Progress published while the file is written updates an optional progress bar. onPostExecute
 * then sets each item's attachment status and hands it, with the accepted file or null, to the
 * listener.
 */
package com.ms.engage.communication;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.MFile;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.NetWorkInfoUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.NumberProgressBar;

import java.io.BufferedReader;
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
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import ms.imfusion.communication.MHttpsConnection;

public class UploadMulitpleFileInBackground extends AsyncTask<String, Integer, ArrayList<Integer>>{
    /**
     * The Constant TAG.
     */
    private static final String TAG = UploadMulitpleFileInBackground.class.getSimpleName();
    
    /**
     * Volatile because it is set from the calling thread and read on the background thread in
     * doInBackground.
     */
    private volatile IFileUploadListener listener;
	private URL uploadUrl;
	/**
	 * Separates the multipart parts; its length is part of the computed Content-Length, so it must
	 * stay the same for the whole upload.
	 */
	private String boundary;
	private String[] filePaths;
	private String[] fileNames;
	private Context context;
	private Object[] items;
    /**
     * The multipart separators.
     */
    String lineEnd = "\r\n";
    String twoHyphens = "--";
    /**
     * The response data.
     */
    Hashtable<String, String> responseData;
    
    private int progress = 0;
    private String progressText = "";
    private NumberProgressBar progressBar = null;
    private TextView progressUnitView = null;
    /**
     * One entry per URL in call order, so index i lines up with items[i] in onPostExecute.
     */
    ArrayList<MFile> uploadedFiles;
    ArrayList<Integer> resultCodes;
    int fileCount;
    View parentView;
    /**
     * Computes the length of the mulitpart header.
     *
     * @param fileName the file name
     * @return the int
     */
    private int getMulitpartHeaderLenght(String fileName)
    {
        // Counts the chars of the part header exactly as uploadFile writes it; writeBytes sends
        // one byte per char, so the count equals the bytes sent. Example with boundary "abc" and
        // name "a b.txt": 7 for the boundary line, 69 for the disposition line, 40 for the type
        // line and 2 for the blank line, 118 in all.
        int totalLenght = 0;

        final StringBuilder tempBuilder = new StringBuilder();
        tempBuilder.append(twoHyphens);
        tempBuilder.append(boundary);
        tempBuilder.append(lineEnd);
        totalLenght += tempBuilder.toString().length();

        tempBuilder.delete(0, tempBuilder.length());

        tempBuilder.append("Content-Disposition: form-data; name=\"userfile\"; filename=\"");
        // Must match the same replacement in uploadFile, or the counted header and the written
        // header differ in length.
        fileName = fileName.replaceAll(" ", "_");
        tempBuilder.append(fileName);
        tempBuilder.append("\"");
        tempBuilder.append(lineEnd);
        totalLenght += tempBuilder.toString().length();

        tempBuilder.delete(0, tempBuilder.length());

        tempBuilder.append("Content-Type: application/octet-stream");
        tempBuilder.append(lineEnd);
        totalLenght += tempBuilder.toString().length();

        tempBuilder.delete(0, tempBuilder.length());

        tempBuilder.append(lineEnd);
        totalLenght += tempBuilder.toString().length();

        return totalLenght;
    }

    /**
     * Upload file.
     *
     * @param pUrl the upload url
     * @param filePath the file path
     * @param fileName the file name
     * @return the object[]
     */
    private Object[] uploadFile(String pUrl, String filePath, String fileName){
        // First returned element: 2 after an HTTP 200, 3 when the network is down, the reply is
        // not 200 or an exception is thrown, 4 when cancelled after the headers, 1 when cancelled
        // while the file is sent. Response 1000 in responseData marks the no-network and exception
        // cases.
        int responseCode = -1;
        responseData = new Hashtable<String, String>();
        String urlString = pUrl;
        HttpURLConnection connection = null;
        DataOutputStream ds = null;
        FileInputStream fileInputStream = null;
        try
        {
            boolean networkAvailableFlag = NetWorkInfoUtility.isNetWorkAvailableNow(context);
            Log.d(TAG, "run() :  CONNECTABLE flag :  "+networkAvailableFlag);
            if (!networkAvailableFlag){
                onCancelled();
                responseCode = 1000;
                responseData.put("response", String.valueOf(responseCode));
                responseData.put("file_path", filePath);
            	return new Object[]{ 3, responseData};
            }
        	long uploadFileLength = 0L;
            if (filePath != null){
            	File uploadFile = new File(filePath);
            	Log.d(TAG,"run() : upload file length "+uploadFile.length());
            	fileInputStream = new FileInputStream(uploadFile);
            	uploadFileLength = uploadFile.length();
            }
            Log.d(TAG, "run() : url " + urlString);
            // Spaces in the URL become plus signs before it is parsed.
            urlString = urlString.replaceAll(" ","+");
            uploadUrl = new URL(urlString);
            if (urlString.startsWith("https")) {
                connection = MHttpsConnection.getConnection(urlString);
            } else {
                connection = (HttpURLConnection) uploadUrl.openConnection();
            }
            // Unlike the attachment download, the cookie here goes to whatever host the upload URL
            // names.
            final String cookie = Utility.getCookie();
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="+ boundary);

            // A null filePath leaves fileInputStream null, so this call throws and the Throwable
            // handler returns code 3 with response 1000.
            final int fileSize = fileInputStream.available();
            // File bytes plus header plus the trailer written after the data: CRLF, then "--",
            // boundary, "--", CRLF. With a 1000-byte file, boundary "abc" and name "a b.txt": 1000
            // + 2 + 3 + 2 + 2 + 2 + 118 = 1129.
            final int contentLength = fileSize +
                    twoHyphens.length() +
                    boundary.length() +
                    twoHyphens.length() +
                    lineEnd.length() +
                    lineEnd.length() +  getMulitpartHeaderLenght(fileName);

            connection.setRequestProperty("Content-Length", "" + contentLength);
            // In fixed-length mode the body must be exactly contentLength bytes, so every later
            // write has to agree with the sum above; a mismatch surfaces as an IOException and
            // code 3.
            connection.setFixedLengthStreamingMode(contentLength);
            ds = new DataOutputStream(connection.getOutputStream());
            ds.writeBytes(twoHyphens + boundary + lineEnd);
            fileName = fileName.replaceAll(" ", "_");
            Log.d(TAG, "run() : fileName: "+fileName);
            ds.writeBytes("Content-Disposition: form-data; name=\"userfile\"; filename=\""+ fileName+"\"" + lineEnd);
            ds.writeBytes("Content-Type: application/octet-stream" + lineEnd);
            ds.writeBytes(lineEnd);
            if (isCancelled()){
                onCancelled();
                return new Object[]{ 4, responseData};
            }
            Log.d(TAG, "run() : Headers are written");
            int bytesAvailable = fileInputStream.available();

            int maxBufferSize = 1024;
            // An empty file gives a buffer of length 0, the first read returns 0 and the loop is
            // skipped, so only the header and trailer are sent.
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            final byte[] buffer = new byte[bufferSize];

            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            int totalBytes = 0;
            while (bytesRead > 0){
                /* stop if the task has been cancelled */
                if (isCancelled()){
                    onCancelled();
                    return new Object[]{ 1, responseData};
                }

                ds.write(buffer, 0, bytesRead);
                totalBytes += bytesRead;
                // Example: 512 of 2048 bytes sent gives 0.25, published as 25.
                double result = (double) totalBytes*1.0/(double) uploadFileLength;

                Integer[] progress = new Integer[1];
                progress[0]=(int)(result * 100);
                this.publishProgress(progress);
                // Once bytesAvailable reaches 0 the next read asks for 0 bytes, returns 0 and ends
                // the loop.
                bytesAvailable -= bytesRead;
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            ds.writeBytes(lineEnd);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            Log.d(TAG, "run() : File is written");
            ds.flush();
            // the request body is complete; the stream is closed here
            ds.close();
            // Cleared so the finally block does not close the stream a second time.
            ds = null;

            fileInputStream.close();
            responseCode = connection.getResponseCode();
            Log.d(TAG, "run() : Response code : "+responseCode);
            int resultCode;
            if (responseCode == 200) {
                final InputStream is = connection.getInputStream();
                Log.d(TAG,"upload file response length "+is.available());
                final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                final StringBuffer stringBuffer = new StringBuffer(2048);
                // Lines are joined with no separator, so a reply spread over several lines is
                // stored in extra_info as one line.
                while ((line = reader.readLine()) != null) {
                    stringBuffer.append(line);
                }
                responseData.put("extra_info", stringBuffer.toString());
                Log.d(TAG,"upload file response  "+stringBuffer.toString());
                is.close();
                reader.close();
                resultCode = 2;
            } else {
                resultCode = 3;
            }
            responseData.put("response", "" + responseCode);
            responseData.put("file_path", filePath);
            return new Object[]{resultCode, responseData};
        }catch (MalformedURLException ex) {
            Log.e(TAG, "run() : error: " + ex.getMessage(), ex);
            responseCode = 1000;
            responseData.put("response", String.valueOf(responseCode));
            responseData.put("file_path", filePath);
        }
        catch (IOException ioe) {
            Log.e(TAG, "run() : error: " + ioe.getMessage(), ioe);
            responseCode = 1000;
            responseData.put("response", String.valueOf(responseCode));
            responseData.put("file_path", filePath);
        }
        catch (Throwable expt) {
             Log.e(TAG, "run() : error: " + expt.getMessage(), expt);
             responseCode = 1000;
             responseData.put("response", String.valueOf(responseCode));
             responseData.put("file_path", filePath);
        }
        finally{
            if (ds != null)
            {
                try
                {
                    ds.close();
                }
                catch (Exception ex1){}
            }
            if (fileInputStream != null)
            {
                try
                {
                    fileInputStream.close();
                }
                catch (Exception ex2){}
            }
            if (connection != null)
            {
                connection.disconnect();
            }
        }
        // Reached only after one of the catch blocks, which fill responseData the same way as the
        // no-network case.
        return new Object[]{ 3, responseData};
    }

    /**
     * Parses the server response of an uploaded file.
     *
     * @param fileName the file name
     * @param responseData the response data
     * @param context the context
     * @return 0: error message, 1: uploaded file, 2: whether the upload failed
     */
    private static SparseArray<Object> getResponseData(String fileName, Hashtable<String, String> responseData, Context context) {
        // Acceptance needs a non-blank reply whose status is "200"; otherwise the message is the
        // reply's "info" value or, if that is blank, the default upload failure string.
        final String extraInfo = responseData.get("extra_info");
        String message;
        MFile file = null;
        boolean failed;
        if (extraInfo != null && extraInfo.trim().length() > 0) {
            if (FileUtility.getStatus(extraInfo).equals("200")) {
                // The extension starts after the first dot, so "a.tar.gz" yields "tar.gz" and
                // "readme" yields "".
                int indexOf = fileName.indexOf(".");
                String extension;
                if (indexOf > -1) {
                    extension = fileName.substring(indexOf + 1);
                } else {
                    extension = "";
                }
                file = FileUtility.formFileUploadedByMe(extraInfo, "N", "1", "", "", "", extension);
                message = "";
                failed = false;
            } else {
                message = FileUtility.getJSONValue(extraInfo, "info");
                if (message == null || message.trim().length() == 0) {
                    message = context.getString(R.string.unable_to_upload_file);
                }
                failed = true;
            }
        } else {
            message = context.getString(R.string.unable_to_upload_file);
            failed = true;
        }
        final SparseArray<Object> array = new SparseArray<Object>();
        array.put(0, message);
        array.put(1, file);
        array.put(2, failed);
        return array;
    }

    /**
     * Checks if is connectable.
     *
     * @param manager the manager
     * @param ctx the ctx
     * @return true, if is connectable
     */
    public boolean isConnectable (TelephonyManager manager, Context ctx){

        NetworkInfo[] info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();

        try
        {
            boolean isCDMA = false;
            boolean isWIFI = false;
            boolean isConnectable = false;

            Log.d("MS", "getCurrentLocation() : Device model name :: "+android.os.Build.MODEL);

            // "4.4.2" is cut to "4.4" and parsed as 4.4, while "9" parses as 9.0; a string Float
            // cannot parse throws, and the catch returns false.
            String str = Build.VERSION.RELEASE.trim();

            Float OS_version;
            if (str.length() > 3)
            {
                OS_version = Float.parseFloat(str.substring(0,3));
            }
            else
            {
                OS_version = Float.parseFloat(str);
            }

            /*
             *
             * Before OS 2.0
             **/
            if (OS_version < 2)
            {
                /* first check if network type is EVDO_0 (6) or EVDO_A (7) */
                if (manager.getNetworkType() == 6 || manager.getNetworkType() == 7)
                {
                    /* then make cdma available as true */
                    isCDMA = true;
                    Log.d("MS", " NetworkInfo :: setting CDMA = true before loop");
                }

                // When CDMA is seen the loop keeps going after a connection, to look for WIFI, and
                // connected CDMA subtypes never set isConnectable. CDMA with WIFI then follows
                // isConnectable, CDMA without WIFI gives false, and otherwise any connected
                // non-CDMA network gives true.
                for (NetworkInfo networkInfo: info)
                {
                    Log.d("MS", " NetworkInfo :: type name :: "+networkInfo.getTypeName());
                    Log.d("MS", " NetworkInfo :: sub-type name :: "+networkInfo.getSubtypeName());

                    Log.d("MS", " NetworkInfo :: state :: "+networkInfo.getState());
                    Log.d("MS", " NetworkInfo :: deatiled state :: "+networkInfo.getDetailedState());
                    Log.d("MS", " NetworkInfo :: info.isConnectedOrConnecting() :: "+networkInfo.isConnectedOrConnecting());

                    if (networkInfo.getSubtypeName().contains("CDMA"))
                    {
                        /* then make cdma available to true */
                        isCDMA = true;
                        Log.d("MS", " NetworkInfo :: setting CDMA = true in loop");
                    }

                    if (networkInfo.getTypeName().contains("WIFI"))
                    {
                        isWIFI = true;
                        Log.d("MS", " NetworkInfo :: setting WIFI = true in loop");
                    }

                    if (networkInfo.isConnectedOrConnecting() && (!networkInfo.getSubtypeName().contains("CDMA")))
                    {
                        /* then make connectable to true */
                        Log.d("MS", " NetworkInfo :: connection detected for "+networkInfo.getTypeName());
                        Log.d("MS", " NetworkInfo :: setting isConnectable = true in loop");

                        isConnectable = true;
                        if (!isCDMA)
                            break;
                    }
                }
                Log.d("MS", " NetworkInfo :: isCDMA : "+isCDMA+ " isWIFI : "+isWIFI+" isConnectable : "+isConnectable);

                /* Wifi + Cdma + Connected */
                if (isCDMA && isWIFI && isConnectable)
                    return true;

                /* Wifi + Cdma + Not Connected */
                else if (isCDMA && isWIFI && !isConnectable)
                    return false;

                    /* Cdma + Not wifi*/
                else if (isCDMA && !isWIFI)
                    return false;

                /* connected */
                else if (isConnectable)
                    return true;

            }
            /*
             *
             * After OS 2.0 */
            else
            {

                Log.d("MS", "UploadFile : isConnectable() : This device is OS >= 2.0");
                /* first check if the phone type is CDMA */
                if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
                {
                    /* then make cdma available as true */
                    isCDMA = true;
                }

                // From 2.0 on, the first network that is connected or connecting gives true; the
                // CDMA flag does not change the result.
                for (NetworkInfo networkInfo: info)
                {
                    Log.d("MS", " NetworkInfo :: type name :: "+networkInfo.getTypeName());
                    Log.d("MS", " NetworkInfo :: sub-type name :: "+networkInfo.getSubtypeName());

                    Log.d("MS", " NetworkInfo :: state :: "+networkInfo.getState());
                    Log.d("MS", " NetworkInfo :: detailed state :: "+networkInfo.getDetailedState());
                    Log.d("MS", " NetworkInfo :: info.isConnectedOrConnecting() :: "+networkInfo.isConnectedOrConnecting());

                    if (networkInfo.isConnectedOrConnecting())
                    {
                        /* then make connectable to true */
                        Log.d("MS", " NetworkInfo :: connection detected for "+networkInfo.getTypeName());
                        Log.d("MS", " NetworkInfo :: setting isConnectable = true in loop");

                        isConnectable = true;
                        break;
                    }
                }
                Log.d("MS", " NetworkInfo :: isCDMA : "+isCDMA+ " isConnectable : "+isConnectable);
                if (isConnectable)
                    return true;
            }
        }
        catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // setDefault replaces the cookie handler for the whole process, not only for this task.
        CookieHandler.setDefault(new CookieManager());
        // With no parent view nothing is shown; with one, the view must contain both the progress
        // bar and the unit text view.
        if(this.parentView!=null)
        {
        	progressBar = (NumberProgressBar) this.parentView.findViewById(R.id.progress_bar);
        	progressBar.setProgress(progress);
        	progressUnitView = (TextView) this.parentView.findViewById(R.id.progress_bar_unit);
        	progressUnitView.setText(progressText);
        }
    }

    @Override
    protected ArrayList<Integer> doInBackground(String... param) {
    	Log.d(TAG, "run() : START");
    	// param holds the upload URLs; filePaths and fileNames are read at the same index, so each
    	// needs at least param.length entries.
    	fileCount = param.length;
		resultCodes = new ArrayList<Integer>();
    	uploadedFiles = new ArrayList<MFile>();
        for (int i = 0; i < param.length; i++){
        	// resultCodes.size()+1 equals i+1, giving e.g. "Uploading 2/3" and the file name; the
        	// text is built here and shown on the UI thread by onProgressUpdate.
        	progressText = new StringBuilder().append("Uploading ").append(resultCodes.size()+1).append("/").append(fileCount).append("\n\n").append(this.fileNames[i]).toString();
        		final Object[] returnValueForThisFile = uploadFile(param[i], filePaths[i] ,fileNames[i]);
        		int resultCode = (Integer) returnValueForThisFile[0];
    	        MFile uploadedFile = null;
    	        // 2 means the file was sent; any other code is a failure or a cancel
    	        switch (resultCode){
    	            case 2:{
    	    				// Reads the responseData that uploadFile has just filled for this
    	    				// file; a 200 whose reply counts as failed becomes code 3 and is
    	    				// reported with the server's message.
    	    				final SparseArray<Object> responseDetailsArray = getResponseData(fileNames[i], responseData, context);
    	    				if ((Boolean)responseDetailsArray.get(2)){
    	    					resultCode = 3;
    	    					if (listener != null)
    	    						listener.OnUploadFailure((String)responseDetailsArray.get(0));
    	    				}
    	    				uploadedFile = (MFile) responseDetailsArray.get(1);
    	            }
    	    		break;
    	            default:{
    	                // Codes 1, 3 and 4 all report the generic upload error followed by the
    	                // file name.
    	                if (listener != null)
    	                    listener.OnUploadFailure(new StringBuilder().append(context.getString(R.string.error_uploading)).append(" ").append(this.fileNames[i]).append(".").toString());
    	            }
    	            break;
    	        }
    	        resultCodes.add(resultCode);
    	        uploadedFiles.add(uploadedFile);
        }
        return resultCodes;
    }
    
    @Override
    protected void onPostExecute(ArrayList<Integer> result) {
    	Log.v(TAG, "Upload Completed::"+result);
    	// items is read at the same index as result, so it needs at least as many entries as there
    	// were URLs, each one a CustomGalleryItem.
    	for (int i = 0; i < result.size(); i++) {
    		final int resultCode = result.get(i);
    		switch(resultCode){
    			// Code 2 sets the attachment's status to UPLOAD_SUCCESS. Codes 1, 3 and 1003 set it to UPLOAD_FAILURE. Any
    			// other code leaves it unchanged.
    			case 2:{
    				((CustomGalleryItem)items[i]).attachmemt.status = Attachment.UPLOAD_SUCCESS;
    			}
    			break;
    			// A cancel after the headers returns code 4, which falls in the group that leaves
    			// the status unchanged.
    			case 1:
    			case 3:
    			case 1003:{
    				((CustomGalleryItem)items[i]).attachmemt.status = Attachment.UPLOAD_FAILURE;
    			}
    			break;
    		}
    		// Called once for each file, with a null uploaded file when the upload was not
    		// accepted.
    		this.listener.onUploadFileHandled(items[i],uploadedFiles.get(i));
    	}
       }
    
    @Override
    protected void onProgressUpdate(Integer... value) {
    	// Values 81 to 99 are skipped, so the bar jumps from at most 80 straight to 100; negative
    	// values are dropped as well.
    	if(value[0]<=80 || value[0]==100){
    		if(value[0]>=0){
	    		progress = value[0];
	    		if (progressBar != null)
	    			progressBar.setProgress(progress);
	    		if (progressUnitView != null)
	    			progressUnitView.setText(progressText);
    		}
    	}
    }
    
    /**
     * uploadurl, filePaths and fileNames are parallel arrays with one entry per file, and list
     * supplies the matching gallery items.
     */
    public UploadMulitpleFileInBackground(String[] uploadurl, final String[] filePaths ,String boundary, String[] fileNames, String response, Context ctx, Object[] list, View parentView, Activity act){
    	this.filePaths = filePaths;
    	this.boundary = boundary;
    	this.context = ctx;
    	this.items = list;
    	this.fileNames = fileNames;
    	this.parentView = parentView;
    	// Shown until doInBackground replaces it with the per-file text: "0 %" without items,
    	// otherwise the importing string.
    	this.progressText = items==null?"0 %":context.getString(R.string.importing);
    	final SoftReference<Activity> mThreadActivityRef = new SoftReference<Activity>(act);
    	// The task starts inside the constructor. A listener set afterwards may miss failures
    	// reported before it is set, and listener must not be null once a result arrives.
    	this.execute(uploadurl);
    }
    
    public void setFileUploadListener(IFileUploadListener listener){
       this.listener = listener;
    }
}
