/*
 * A timer task that samples the audio visualizer's FFT and posts a scaled amplitude to the message
 * list's UI handler once per timer run.
 */
package com.ms.engage.ui;

import android.media.audiofx.Visualizer;
import android.os.Message;

import java.util.TimerTask;

class VisualizerTask extends TimerTask {
    final MessageListRecyclerView view;
    final Visualizer visualizer;

    VisualizerTask(MessageListRecyclerView view, Visualizer visualizer) {
        this.view = view;
        this.visualizer = visualizer;
    }

    public void run() {
        float amplitude;
        byte[] waveform = new byte[visualizer.getMaxCaptureRate()];
        visualizer.getFft(waveform);

        // The amplitude is the square root of the sum of the squared bytes at indexes 0 and 3, so
        // 3 and 4 give 5, which is sent as 750 after the 150 scale.
        amplitude=(float)Math.sqrt(Math.pow(waveform[0], 2.0) + Math.pow(waveform[3], 2.0));

        // The Float travels in obj and no what code is set, so the handler tells these messages
        // apart by their payload.
        Message message = new Message();
        message.obj=amplitude*150;
        view.uiHandler.sendMessage(message);
    }
}
