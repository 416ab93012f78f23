package com.tutk.IOTC;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;

import com.tutk.VALI.AudioInfo;
import com.tutk.libSLC.AcousticEchoCanceler;
import com.tutk.log.Log;

import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Plays queued audio buffers on the voice-call stream. A single background thread writes the
 * buffers to the track.
 */
public class AudioTrack extends android.media.AudioTrack {
    private volatile Queue<byte[]> audioQueue = new ConcurrentLinkedQueue<byte[]>();
    private PlaybackThread playbackThread;
    private Context context;
    private volatile AcousticEchoCanceler acousticEchoCanceler;


    public AudioTrack(Context context, AudioInfo audioInfo) throws IllegalArgumentException {
        // The stream buffer is the platform minimum for the given sample rate, channel config and
        // format.
        super(
                AudioManager.STREAM_VOICE_CALL,
                audioInfo.getOutputSampleRate(),
                audioInfo.getOutputChannelConfig(),
                audioInfo.getOutputAudioFormat(),
                android.media.AudioTrack.getMinBufferSize(
                        audioInfo.getOutputSampleRate(),
                        audioInfo.getOutputChannelConfig(),
                        audioInfo.getOutputAudioFormat()
                ),
                android.media.AudioTrack.MODE_STREAM
        );

        this.context = context;
        setStereoVolume(1.0f, 1.0f);//設置當前播放的音量
        play();
        audioQueue.clear();

        // With a null context the device audio routing is left untouched. Otherwise this switches
        // to communication mode, enables the speakerphone and sets voice-call volume to its
        // maximum.
        if(this.context != null) {
            AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, max, 0);
        }
    }

    public boolean isPrepared(){
        return this.getState() == AudioTrack.STATE_INITIALIZED;
    }

    /**
     * Any previous playback thread is stopped and joined first, so only one thread ever writes to
     * the track.
     */
    @Override
    public void play() throws IllegalStateException {
        super.play();
        if (playbackThread != null){
            playbackThread.stopThread();
        }
        playbackThread = new PlaybackThread();
        playbackThread.start();
    }

    /**
     * Only the first length bytes are copied, so the caller may reuse buffer. A length beyond
     * buffer.length pads with zeros, and a negative length throws.
     */
    public void put(byte[] buffer, int length){
            audioQueue.offer(Arrays.copyOf(buffer, length));
    }

    @Override
    public void release(){
        // The writer thread is stopped before stop() and super.release(), so no write runs against
        // a released track.
        if (playbackThread != null){
            playbackThread.stopThread();
            playbackThread = null;
        }

        // Only the speakerphone is turned off here. The audio mode and volume set in the
        // constructor are not restored.
        if(this.context != null) {
            AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(false);
        }

        stop();
        super.release();
    }

    public void setAcousticEchoCanceler(AcousticEchoCanceler acousticEchoCanceler){
        this.acousticEchoCanceler = acousticEchoCanceler;
    }

    public class PlaybackThread extends Thread{
        private volatile boolean running = true;

        private PlaybackThread() {}

        /**
         * Clearing the flag alone would not cut a blocked write short, hence the interrupt. join
         * blocks until run returns.
         */
        public void stopThread(){
            this.running = false;
            try {
                this.interrupt();
                this.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            while(this.running){
                try {
                    byte data[] = audioQueue.poll();
                    if(data == null){
                        continue;
                    }

                    // Each buffer is handed to the echo canceller before it is played.
                    if(acousticEchoCanceler != null) {
                        acousticEchoCanceler.Capture(data, data.length);
                    }
                    AudioTrack.this.write(data, 0, data.length);
                    SystemClock.sleep(1);
                } catch (Exception e) {
                    Log.d("TUTK_AudioTrack", "Exception: "+e);
                }
            }

        }
    }
}
