// Stand-in for the OpenTok Android SDK AudioDeviceManager: one audio device for the process.
package com.opentok.android;

public class AudioDeviceManager {

    private static final BaseAudioDevice AUDIO_DEVICE = new BaseAudioDevice();

    public static BaseAudioDevice getAudioDevice() {
        return AUDIO_DEVICE;
    }
}
