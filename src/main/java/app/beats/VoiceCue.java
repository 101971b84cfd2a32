/*
 * One counting-voice cue, whose time is given in milliseconds, mirrored in seconds, and gated by
 * the setting named in settingKey.
 */
package app.beats;

public class VoiceCue {
    public int sound;
    public long timeMillis;
    public float timeSeconds;

    public String voice = "1";
    public String settingKey;

    public VoiceCue(long timeMillis, String name, String voice, int sound, String settingKey) {
        this.timeMillis = 0L;
        this.timeSeconds = 0.0F;
        this.voice = "1";
        this.sound = 101;
        this.settingKey = "VoiceTiming1";
        this.timeMillis = timeMillis;
        // Seconds are derived here once; later changes to timeMillis do not update them.
        this.timeSeconds = (float) timeMillis * 0.001F;
        this.voice = voice;
        this.sound = sound;
        this.settingKey = settingKey;
    }
}
