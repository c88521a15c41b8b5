/*
 * Holds the audio values as plain properties, each with a getter and setter, and computes nothing.
 * The model and support strings start as empty strings rather than null, so a reader can split
 * them without a null check unless a setter has stored null.
 */
package com.fenlenia.lsplat.work.data;

/**
 * An IoT camera's audio settings (the AudioProperty value), read with fastjson: input and output
 * volume, the input and output modes offered and the encodings supported (colon-separated lists),
 * the selected input and output and the encoding in use.
 */
public class AudioProperty {

    private int AudioInputVolume;
    /**
     * Starts empty, but setAudioInputModel stores whatever it is given, null included; the same
     * holds for AudioOutputModel.
     */
    private String AudioInputModel = "";
    private int AudioOutputVolume;
    private String AudioOutputModel = "";
    private int CurrentAudioIn;
    private int CurrentAudioOut;
    /**
     * Has no initial value, so getAudioEncode returns null until it is set, unlike the model and
     * support strings.
     */
    private String AudioEncode;
    public String AudioEncodeSupport = "";

    public int getAudioInputVolume() {
        return AudioInputVolume;
    }

    public void setAudioInputVolume(int audioInputVolume) {
        AudioInputVolume = audioInputVolume;
    }

    public String getAudioInputModel() {
        return AudioInputModel;
    }

    public void setAudioInputModel(String audioInputModel) {
        AudioInputModel = audioInputModel;
    }

    public int getAudioOutputVolume() {
        return AudioOutputVolume;
    }

    public void setAudioOutputVolume(int audioOutputVolume) {
        AudioOutputVolume = audioOutputVolume;
    }

    public String getAudioOutputModel() {
        return AudioOutputModel;
    }

    public void setAudioOutputModel(String audioOutputModel) {
        AudioOutputModel = audioOutputModel;
    }

    public int getCurrentAudioIn() {
        return CurrentAudioIn;
    }

    public void setCurrentAudioIn(int currentAudioIn) {
        CurrentAudioIn = currentAudioIn;
    }

    public int getCurrentAudioOut() {
        return CurrentAudioOut;
    }

    public void setCurrentAudioOut(int currentAudioOut) {
        CurrentAudioOut = currentAudioOut;
    }

    public String getAudioEncode() {
        return AudioEncode;
    }

    public void setAudioEncode(String audioEncode) {
        AudioEncode = audioEncode;
    }

    public String getAudioEncodeSupport() {
        return AudioEncodeSupport;
    }

    public void setAudioEncodeSupport(String audioEncodeSupport) {
        // Null is turned into the empty string here, so a value set through this setter never
        // reads back as null. The public field itself can still be assigned null directly.
        AudioEncodeSupport = audioEncodeSupport == null ? "" : audioEncodeSupport;
    }
}
