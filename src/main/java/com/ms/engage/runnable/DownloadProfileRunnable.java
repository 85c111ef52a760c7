/*
 * Downloads an image's bytes, unless the listener already holds them, keeps those bytes on the
 * listener, and decodes them into a downscaled Bitmap. The listener is the only shared state: it
 * supplies the URL, any cached bytes and the target size, and it receives the thread, the bytes,
 * the image and state codes through handleThreadState. Interrupt checks between steps throw
 * InterruptedException, which the outer catch absorbs. The finally block always reports a final
 * code from whether bytes and an image exist, then detaches the thread.
 */
package com.ms.engage.runnable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.ms.engage.Engage;
import com.ms.engage.utils.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import ms.imfusion.listener.ITaskRunnableStateListener;

public class DownloadProfileRunnable implements Runnable {
    /**
     * Carries all input and output of this task, so the object that creates the runnable reads the
     * results back from it.
     */
    final ITaskRunnableStateListener listener;
    
    public DownloadProfileRunnable(ITaskRunnableStateListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void run() {
        // Registers the running thread so the listener can interrupt it; finally sets it back to
        // null.
        listener.setThread(Thread.currentThread());
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Bytes already on the listener skip the whole network step and go straight to decoding.
        byte[] output = listener.getByteBuffer();
        Bitmap image = null;
        
        try{
            // An interrupt here ends up in the outer catch, and finally then reports code 10
            // because no bytes exist yet.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            if (output == null) {
                listener.handleThreadState(listener, 11);
                InputStream inputStream = null;
                
                try {
                	HttpURLConnection connection = (HttpURLConnection) listener.getImageURL().openConnection();
                	String url = listener.getImageURL().toString();
                	// For URLs containing "/media", the session id from Engage.sessionId is sent
                	// as a Cookie request header.
                	if(url.contains("/media")) {
                	        String sessionId = "_felix_session_id="+Engage.sessionId;
                	       if(!url.contains("_felix_session_id")) {
                	           if(url.contains("?")) {
                	                url = url+"&"+sessionId;
                	           }
                	           else {
                	               url = url+"?"+sessionId;
                	           }
                	        }
                	       connection.setRequestProperty("Cookie", sessionId);
                	}
                	
                	connection.setRequestProperty("User-Agent", Constants.USER_AGENT);
                	
                	if (Thread.interrupted()) {
                		throw new InterruptedException();
                	}
                	inputStream = connection.getInputStream();
                	
                	if (Thread.interrupted()) {
                		throw new InterruptedException();
                	}
                	
                	connection.getContentLength();
                	// Reads into the free tail of a growing buffer and grows it by 2048 bytes
                	// whenever it fills. For a 5000-byte body it fills 2048, grows to 4096 and
                	// fills, grows to 6144, reads the last 904 bytes, then read returns -1 and the
                	// loop breaks with totalBytes 5000.
                	byte[] outputBuffer = new byte[2048];
                	int bytesRead = 0, totalBytes = 0;
                	int available = outputBuffer.length;
                	while(true) {
                		if(available > 0) {
                			bytesRead = inputStream.read(outputBuffer, totalBytes, available);
                			if (bytesRead >= 0) {
                				available -= bytesRead;
                				totalBytes += bytesRead;
                				
                				if (Thread.interrupted()) {
                					throw new InterruptedException();
                				}
                				continue;
                			}
                		}
                		else {
                			byte[] oldBuffer = outputBuffer;
                			outputBuffer = new byte[oldBuffer.length + 2048];
                			System.arraycopy(oldBuffer, 0, outputBuffer, 0, oldBuffer.length);
                			available = 2048;
                			continue;
                		}
                		break;
                	}
                	
                	// Trims the buffer to exactly the bytes read.
                	output = new byte[totalBytes];
                	System.arraycopy(outputBuffer, 0, output, 0, totalBytes);
                	if (Thread.interrupted()) {
                		throw new InterruptedException();
                	}
                } catch (IOException e) {
                	e.printStackTrace();
                	output = null;
                } finally {
                	// Closes the stream on every exit path, including interrupts; errors from
                	// close are ignored.
                	if (inputStream != null) {
                		try {
                			inputStream.close();
                		} catch (Exception e) {}
                	}
                }
            }
            
            if (output != null) {
                // Stores the bytes on the listener before decoding, so they stay there even if
                // decoding fails.
                listener.setByteBuffer(output);
                listener.handleThreadState(listener, 5);
                final BitmapFactory.Options options = new BitmapFactory.Options();
                int w = listener.getTargetWidth();
                int h = listener.getTargetHeight();
                // Caps each target side at 300 pixels, which bounds the size of the decoded
                // bitmap.
                if ( w > 300 )
                 w = 300;
                 if ( h > 300 )
                 h = 300;
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                // This first pass only fills outWidth and outHeight and allocates no pixels.
                options.inJustDecodeBounds = true;
                
                if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            		options.inMutable = true; 
            	}
                
                BitmapFactory.decodeByteArray(output, 0, output.length, options);
                int height = options.outHeight;
                int width = options.outWidth;
                int inSampleSize = 1;
                // A target width or height of 0 throws ArithmeticException here; the outer catch
                // takes it, and finally reports code 6 because the bytes exist but no image does.
                int heightSample = height / h;
                int widthSample = width / w;
                // Doubles the sample size while halving would still leave both sides at or above
                // the target. For a 1200x800 source and a 300x300 target, size 1 gives halves of
                // 600 and 400, so it becomes 2; size 2 gives 300 and 200, and 200 < 300 stops it
                // at 2, so the decode is about 600x400.
                while (true) {
                	if (((width / inSampleSize) / 2 < w) || ((height / inSampleSize) / 2 < h)) {
                		break;
                	}
                	inSampleSize *= 2;
                }
                if (inSampleSize > 1) {
                    options.inSampleSize = inSampleSize;
                }
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                options.inJustDecodeBounds = false;
                // Decodes up to twice. Catching Throwable also catches OutOfMemoryError, after
                // which it asks for garbage collection and waits 250 ms before the next attempt.
                for(int i=0; i<2; i++) {
                    try {
                        image = BitmapFactory.decodeByteArray(output, 0, output.length, options);
                    }
                    catch (Throwable outMem) {
                        Log.e("DownloadProfileRunnable", "Out of memory in decode stage. Throttling.");
                        System.gc();
                        if(Thread.interrupted()) {
                            throw new InterruptedException();
                        }
                        
                        Thread.sleep(250); // Really try to give GC a chance.
                    }
                }
            }
        } catch(Exception e) {
            // Interrupted or failed; the resulting state is reported below.
        } finally {
            // Final outcome: bytes with no image report 6, a decoded image is stored and then 7 is
            // reported, and no bytes report 10.
            if (output != null) {
                if(image == null)
                 listener.handleThreadState(listener, 6);
                else {
                	listener.setImage(image);
                	listener.handleThreadState(listener, 7);
                }
            } else {
                listener.handleThreadState(listener, 10);
            }
        	// Detaches the thread so the listener stops interrupting it; Thread.interrupted()
        	// clears any pending interrupt so a later task on this thread does not start
        	// interrupted.
        	listener.setThread(null);
            Thread.interrupted();
        }
    }
}
