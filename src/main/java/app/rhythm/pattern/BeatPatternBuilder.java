/*
 * Fills a BeatPattern with timed tick strings for a numeric rhythm code, reading accent,
 * ghost-note and hand settings from Settings. buildPattern picks a sound list and a group span in
 * beats for each code and passes them down a chain: addTicks picks a fraction table from the sound
 * count, addTicksSpaced fixes the hand-switch mode, and addTicksAlternating walks the bar and
 * calls addBeat for each tick that is not a rest. Once the ticks are added, buildPattern calls
 * buildEvents and then trimToBar on the same pattern.
 */
package app.rhythm.pattern;

import app.beats.BeatPattern;
import com.lanrolia.drumbeatmetronome.core2.PlaybackController;
import com.lanrolia.drumbeatmetronome.core.Settings;

public class BeatPatternBuilder
{
    /**
     * Tick offsets inside one group, as fractions of the group's span: an entry f lands at time +
     * f * beatDuration. addTicks picks the table whose length equals the sound count, and some
     * cases pass fractions8 or fractions9 directly.
     */
    private static final float[] fractions1 = { 0.0f };
    private static final float[] fractions2 = { 0.0f, 1 / 2.0f };
    private static final float[] fractions3 = { 0.0f, 0.333333f, 0.666666f };
    private static final float[] fractions4 = { 0.0f, 1 / 4.0f, 2 / 4.0f, 3 / 4.0f };
    private static final float[] fractions5 = { 0.0f, 1 / 8.0f, 2 / 8.0f, 3 / 8.0f, 4 / 8.0f };
    private static final float[] fractions6 = { 0.0f, 0.166666f, 0.333333f, 0.5f, 0.6666666f, 0.8333333f };
    private static final float[] fractions8 = { 0.0f, 1 / 8.0f, 2 / 8.0f, 3 / 8.0f, 4 / 8.0f, 5 / 8.0f, 6 / 8.0f, 7 / 8.0f };
    private static final float[] fractions9 = { 0.0f, 0.111111f, 0.222222f, 0.333333f, 0.444444f, 0.555555f, 0.666666f, 0.777777f, 0.888888f };

    /**
     * Returns false without touching anything when controller is not a BeatPattern. Otherwise it
     * clears the beats, rebuilds them and returns true, even for a code that no case matches,
     * which adds no beats.
     */
    public static boolean buildPattern(int rhythmCode, PlaybackController controller, boolean beatsPerBarOverride) {

        if( controller instanceof BeatPattern == false ) {
            return false;
        }

        BeatPattern pattern = (BeatPattern) controller;
        pattern.beats.clear();

        // h and q are group spans in beats, one beat and two beats by default. With
        // beatsPerBarOverride both are halved, so a four-sound q group puts ticks at 0, 0.25, 0.5
        // and 0.75 instead of 0, 0.5, 1 and 1.5.
        float h = 1;
        float q = 2;
        if( beatsPerBarOverride ) {
            h = 0.5f;
            q = 1;
        }


        // A GhostDouble value of 0 adds the Ghost marker to the sound strings that include ghost;
        // any other value leaves it out.
        String ghost = Settings.getValue("GhostDouble") == 0 ? "Ghost" : "";


        String accent1 = "", accent2 = "", accent3 = "", accent4 = "";
        // Values 1 to 3 each set one accent slot, and 4 sets both accent1 and accent4. Any other
        // value falls to accent3.
        switch( Settings.getValue("AccentPosition") ) {
            case 1:
                accent1 = ">";
                break;
            case 2:
                accent2 = ">";
                break;
            case 3:
                accent4 = ">";
                break;
            case 4:
                accent1 = ">";
                accent4 = ">";
                break;
            default:
                accent3 = ">";
                break;
        }
        // accent13 is ">" when AccentPosition is 1, 4 or any default value, and empty for 2 and 3,
        // since at most one of its two parts is set.
        String accent13 = accent3 + accent1;


        switch( rhythmCode ) {
            case 101:
                // With AccentPosition 4 this single sound is ">>", because accent13 and accent4
                // are both set.
                addTicks( pattern, h, new String[] {
                        accent13 + accent2 + accent4 } );
                break;

            case 102:
                addTicks( pattern, h, new String[] {
                        accent13, accent2 + accent4 } );
                break;

            case 103:
                addTicks( pattern, q, new String[] {
                        accent13, accent2, "", accent4 } );
                break;

            // A Rest entry adds no beat but still takes its slot in the group, so the sounds after
            // it keep their offsets.
            case 104:
                addTicks( pattern, q, new String[] {
                        accent13, accent2, accent4, "Rest" } );
                break;

            case 105:
                addTicks( pattern, q, new String[] {
                        accent13, accent2, "Rest", accent4 } );
                break;

            case 106:
                addTicks( pattern, q, new String[] {
                        accent13, "Rest", accent2, accent4 } );
                break;



            // Six sounds share a two-beat span by default, so with fractions6 a tick falls every
            // third of a beat.
            case 204:
                addTicksSpaced( pattern, h * 2, new String[] {
                        accent1, accent2, "", accent4, "Rest", "Rest" },
                        fractions6 );
                break;

            // Nine sounds over three beats by default, one per third of a beat.
            case 205:
                addTicksSpaced( pattern, h * 3, new String[] {
                        accent1, accent2, "", "", "", "", accent4, "Rest", "Rest" },
                        fractions9 );
                break;

            case 215:
                addTicksSpaced( pattern, h * 2, new String[] {
                        accent1, accent2, "", "", accent3 + accent4, "Rest", "Rest", "Rest" },
                        fractions8 );
                break;

            case 217:
                addTicksSpaced(pattern, h * 2, new String[]{
                        accent13, accent2, "", "", "", "", accent4, "Rest" },
                        fractions8);
                break;

            // The 300 codes put a literal accent on the first tick, so AccentPosition does not
            // move it.
            case 301:
                addTicks( pattern, h, new String[] {
                        ">", "", "" } );
                break;
            case 302:
                addTicks( pattern, h, new String[] {
                        ">", "Rest", "" } );
                break;

            // Because these sounds contain Right and Left, addTicksAlternating flips the hand once
            // per whole group rather than on each tick when switching is on.
            case 401:
                addTicks(pattern, q, new String[]{
                        "Right" + accent13, "Left" + accent2,
                        "Right" + ghost + accent4, "Right" + ghost + accent4 });
                break;

            case 404:
                addTicks(pattern, q, new String[]{
                        "Right" + accent1, "Left" + ghost + accent2,
                        "Left" + ghost + accent2, "Right" + accent3 + accent4 });
                break;

            case 403:
                addTicks(pattern, q, new String[]{
                        "Right" + ghost + accent1, "Right" + ghost + accent1,
                        "Left" + accent3 + accent2, "Right" + accent4 });
                break;

            case 406:
                addTicksSpaced(pattern, q, new String[]{
                        "Right" + accent13, "Left" + accent2, "Right", "Left", "Right" + ghost + accent4, "Right" + ghost + accent4 },
                        fractions4);
                break;

            // Only this code passes true, so its hand switching is on when SwitchingHand is 1, the
            // reverse of the other codes. Six sounds over the four slots of fractions4 make the
            // phrase span one and a half groups.
            case 407:
                addTicksAlternating(pattern, q, new String[] {
                        "Right" + accent13, "Left" + accent2,
                        "Right" + ghost, "Right" + ghost, "Left" + ghost + accent4, "Left" + ghost + accent4 },
                        fractions4, true);
                break;

            case 2001:
                addTicks(pattern, h, new String[]{
                        ">,RightHand, Flam", "Left", "Right" });
                break;

            case 2002:
                addTicks(pattern, q, new String[]{
                        ">,RightHand,Flam", "Right", ">,LeftHand,Flam", "Left" });
                break;

            case 2003:
                // Five sounds over q * 2, which is four beats by default, go through fractions5 in
                // addTicks.
                addTicks(pattern, q * 2, new String[]{
                        "RightHand,Flam", ">,LeftHand", "Right", "Left", "RightHand,Flam" });
                break;

            case 2005:
                addTicks(pattern, q, new String[]{
                        ">,RightHand,Flam", "Right", "Left", "Right" });
                break;

            case 2006:
                addTicks(pattern, q, new String[]{
                        ">,RightHand,Flam", "Left", "Right", ">,LeftHand,Flam" });
                break;

            case 2008:
                addTicks(pattern, h, new String[]{
                        ">,RightHand,Flam", "Right", "Left" });
                break;

            case 2009:
                addTicks(pattern, q, new String[]{
                        ">,RightHand,Flam", "Left", ">,LeftHand,Flam", "Right" });
                break;

            // Nine sounds but only two slots per group, so the phrase runs across groups. If
            // pattern.beatsPerBar is 4 and h is 1, eight ticks are placed using sounds 0 to 7, and
            // the ninth is not reached within the bar.
            case 10234:
                addTicksSpaced( pattern, h, new String[] {
                                accent13, accent2 + accent4, accent13, accent2, accent4, accent13, accent2, "", accent4 },
                        fractions2 );
                break;

            case 10432:
                addTicksSpaced( pattern, h, new String[] {
                                accent13, accent2, "", accent4, accent13, accent2, accent4, accent13, accent2 + accent4 },
                        fractions2 );
                break;

            case 105555:
                addTicksSpaced( pattern, h, new String[] {
                                accent13, accent2, "", "", accent4 },
                        fractions2 );
                break;

            case 103333:
                addTicksSpaced( pattern, h, new String[] {
                                accent13, accent2, accent4 },
                        fractions2 );
                break;
        }

        // Runs after every case, in this order, on the filled or empty beat list.
        pattern.buildEvents();
        pattern.trimToBar();

        return true;
    }

    /**
     * Picks the fraction table whose length equals the sound count, so each sound gets its own
     * slot in the group. A count of zero or more than six adds nothing.
     */
    private static void addTicks(BeatPattern pattern, float beatDuration, String[] sounds) {

        float[] pattern_array = null;
        switch( sounds.length ) {
            case 1:
                pattern_array = fractions1;
                break;
            case 2:
                pattern_array = fractions2;
                break;
            case 3:
                pattern_array = fractions3;
                break;
            case 4:
                pattern_array = fractions4;
                break;
            case 5:
                pattern_array = fractions5;
                break;
            case 6:
                pattern_array = fractions6;
                break;
            default:
                return;
        }

        addTicksSpaced(pattern, beatDuration, sounds, pattern_array);
    }

    /**
     * Fixes alternateRestoreHand to false, so hands switch only when SwitchingHand is 0.
     */
    private static void addTicksSpaced(BeatPattern pattern, float beatDuration, String[] sounds, float[] pattern_array) {
        addTicksAlternating(pattern, beatDuration, sounds, pattern_array, false);
    }

    /**
     * beatDuration must be positive, or the outer loop never ends. A group starts at every time
     * below pattern.beatsPerBar, so a group that starts late in the bar can place ticks past it.
     * sounds is read cyclically, whatever the length of pattern_array.
     */
    private static void addTicksAlternating(BeatPattern pattern, float beatDuration, String[] sounds, float[] pattern_array, boolean alternateRestoreHand) {

        boolean alternateHand = Settings.getValue("SwitchingHand") == (alternateRestoreHand ? 1 : 0);
        // Playing starts on the right hand when StartHand is 1, and on the left for any other
        // value.
        boolean startRight = (Settings.getValue("StartHand") == 1);

        int cGroup = sounds.length;
        // cPhrase indexes sounds and wraps at the group size. cTotal counts every slot, rests
        // included, and drives the alternation parity.
        int cTotal = 0, cPhrase=0;

        for( float time = 0.0f; time < pattern.beatsPerBar; time += beatDuration ) {
            for( int i = 0; i < pattern_array.length; i++ ) {
                if (!sounds[cPhrase].contains("Rest")) {
                    boolean useRight = startRight;
                    if (alternateHand) {
                        if (sounds[cPhrase].contains("Right") || sounds[cPhrase].contains("Left")) {
                            // Sounds that carry a hand word flip once per whole phrase. With four
                            // sounds, slots 4 to 7 are repetition 1 and use the other hand, and
                            // slots 8 to 11 switch back.
                            if (cTotal / cGroup % 2 == 1) {
                                useRight = !startRight;
                            }
                        }
                        else if (cTotal % 2 == 1) {
                            useRight = !startRight;
                        }
                    }
                    pattern.addBeat(time + pattern_array[i] * beatDuration, sounds[cPhrase], useRight);
                }
                cPhrase++;
                cPhrase %= cGroup;
                cTotal++;
            }
        }
    }


}
