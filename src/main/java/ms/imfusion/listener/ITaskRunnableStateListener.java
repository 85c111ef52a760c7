package ms.imfusion.listener;

import android.graphics.Bitmap;

import java.net.URL;

/**
 * What a runnable on the thread pool reports to the task that owns it: the thread it runs on, its
 * state changes, and for image downloads the image it works on.
 */
public interface ITaskRunnableStateListener {

    void setThread(Thread thread);

    void handleThreadState(Object threadTask, int state);

    URL getImageURL();

    byte[] getByteBuffer();

    void setByteBuffer(byte[] byteBuffer);

    int getTargetWidth();

    int getTargetHeight();

    void setImage(Bitmap image);
}
