/*
 * Stand-in for the SoundFile class of an audio decoding library that no registry serves: decoded
 * 16-bit mono PCM split into frames, each with its loudness and its byte offset in the file.
 */
package com.audio.soundfile;

public class SoundFile {
    private final int sampleRate;
    private final int samplesPerFrame;
    private final int dataOffset;
    private final int[] frameGains;

    /** samples start at byte dataOffset of the file. */
    public SoundFile(short[] samples, int sampleRate, int samplesPerFrame, int dataOffset) {
        this.sampleRate = sampleRate;
        this.samplesPerFrame = samplesPerFrame;
        this.dataOffset = dataOffset;
        this.frameGains = new int[(samples.length + samplesPerFrame - 1) / samplesPerFrame];
        for (int i = 0; i < samples.length; i++) {
            int frame = i / samplesPerFrame;
            this.frameGains[frame] = Math.max(this.frameGains[frame], Math.abs(samples[i]));
        }
    }

    public int getNumFrames() {
        return this.frameGains.length;
    }

    public int getSampleRate() {
        return this.sampleRate;
    }

    public int getSamplesPerFrame() {
        return this.samplesPerFrame;
    }

    /** The loudest sample of each frame. */
    public int[] getFrameGains() {
        return this.frameGains;
    }

    /** Where the frame starts in the file; the end of the data for frame == getNumFrames(), else -1 outside. */
    public int getFrameOffset(int frame) {
        if (frame < 0 || frame > this.frameGains.length) {
            return -1;
        }
        return this.dataOffset + frame * this.samplesPerFrame * 2;
    }
}
