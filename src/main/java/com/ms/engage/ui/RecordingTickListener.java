/*
 * Updates the video recording clock on each chronometer tick, counting whole seconds since
 * startTime into activity.lastEventTime, and either stops the recording at its limit or refreshes
 * the blinking icon and the timer text.
 */
package com.ms.engage.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;

import com.ms.engage.utils.Constants;

class RecordingTickListener implements Chronometer.OnChronometerTickListener {

    final CameraActivity activity;
    final long startTime;
    RecordingTickListener(CameraActivity activity, long startTime) {
        this.activity =activity;
        this.startTime =startTime;
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        activity.lastEventTime = (SystemClock.elapsedRealtime() - startTime) / 1000;

        // Recording finishes once the elapsed seconds, taken back to milliseconds, reach three
        // times Constants.MAX_DURATION_RECORD.
        if (activity.lastEventTime* 1000L >= Constants.MAX_DURATION_RECORD *3) //Auto stop recording
        {
            activity.finishRecording();
        }
        else {


            // The recording icon blinks, shown on even seconds and hidden on odd ones.
            if (activity.lastEventTime % 2 == 0)
                activity.recordingImage.setVisibility(View.VISIBLE);
            else
                activity.recordingImage.setVisibility(View.INVISIBLE);

            // The minute is prefixed with "00:", so 75 seconds shows as "00:01:15".
            String minute = String.format("00:%02d", activity.lastEventTime / 60); //Get Minutes Trim To 2 digit
            String second = String.format("%02d", activity.lastEventTime % 60); //Get second Trim To 2 digit
            //Append Txt Minute : Second
            String txt = minute + ":" + second;
            activity.recordingTimer.setText(txt);
        }
    }
}
