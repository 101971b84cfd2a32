/*
 * One scheduled sound, whose time is converted from seconds to truncated milliseconds; it carries
 * the beat id, volume and flam mark.
 */
package app.beats;

public class SoundEvent {
    private static int instanceCount = 1;
    public long time;
    public boolean flam;
    public int sound;
    public float volume;
    public int beatId;

    public SoundEvent(float time, int sound, float volume, int beatId, boolean flam) {
        this.time = (long) (time * 1000.0F);
        this.sound = sound;
        this.volume = volume;
        this.beatId = beatId;
        this.flam = flam;

        // Counts constructions from 1 for the life of the process.
        ++instanceCount;

    }
}
