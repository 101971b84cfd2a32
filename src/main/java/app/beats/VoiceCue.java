package app.beats;

public class VoiceCue {
    public int pitch;
    public long timeMillis;
    public float timeSeconds;

    public String voice = "1";
    public String label;

    public VoiceCue(long timeMillis, String name, String voice, int pitch, String label) {
        this.timeMillis = 0L;
        this.timeSeconds = 0.0F;
        this.voice = "1";
        this.pitch = 101;
        this.label = "VoiceTiming1";
        this.timeMillis = timeMillis;
        // timeSeconds is derived once here, so 1500 gives 1.5; later changes to timeMillis do not
        // update it.
        this.timeSeconds = (float) timeMillis * 0.001F;
        this.voice = voice;
        this.pitch = pitch;
        this.label = label;
    }
}
