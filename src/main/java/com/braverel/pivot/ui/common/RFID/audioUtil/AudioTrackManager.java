package com.braverel.pivot.ui.common.RFID.audioUtil;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays a steady sine tone (8-bit PCM built by {@link SinWave}): {@link #start(int)} prepares and
 * starts the track, each {@link #play()} writes one buffer of the tone (blocking while the track
 * plays it), {@link #stop()} ends and releases it.
 */
public class AudioTrackManager {

    private static final int SAMPLE_RATE = 8000;

    private AudioTrack mAudioTrack;
    private byte[] mWave;

    /** @param frequency the tone's pitch in Hz */
    public void start(int frequency) {
        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_8BIT);
        // Samples per wave; at least 2, so a zero, negative or very high pitch still gives a tone.
        int wavelength = Math.max(2, SAMPLE_RATE / Math.max(frequency, 1));
        mWave = SinWave.sin(new byte[bufferSize], wavelength, bufferSize);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_8BIT, bufferSize, AudioTrack.MODE_STREAM);
        mAudioTrack.play();
    }

    public void play() {
        AudioTrack track = mAudioTrack;
        if (track != null) {
            track.write(mWave, 0, mWave.length);
        }
    }

    public void stop() {
        AudioTrack track = mAudioTrack;
        mAudioTrack = null;
        if (track != null) {
            track.stop();
            track.release();
        }
    }
}
