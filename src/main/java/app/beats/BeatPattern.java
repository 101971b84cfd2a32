/*
 * Holds an editable drum pattern as a list of beats and turns it into two derived lists: display
 * events, with grid-slot flags per beat, and sound events for playback. Editing methods (addBeat,
 * toggleBeat, toggleAccent, toggleFlamGhost, trimToBar, addSamplePattern) change only the beat
 * list. The caller must run buildEvents afterwards, which rebuilds events and then calls
 * buildSoundEvents to refill the shared GlobalState.pendingEvents. loadPattern does this rebuild
 * itself. Volumes, mutes and sound choices are read from Settings on every rebuild, so changing a
 * setting also needs a rebuild.
 */
package app.beats;

import android.content.Context;
import android.util.Log;

import app.rhythm.pattern.AccentBits;
import app.rhythm.pattern.IntMapStore;

import com.lanrolia.drumbeatmetronome.core2.PlaybackController;
import com.lanrolia.drumbeatmetronome.data.BeatUtils;
import com.lanrolia.drumbeatmetronome.data.GlobalState;
import com.lanrolia.drumbeatmetronome.data.TimingTable;
import com.lanrolia.drumbeatmetronome.core.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.math.MathUtils;

public class BeatPattern implements PlaybackController {
    /**
     * Slot positions within one beat for a sixteenth-note grid, in beats; the gap between the
     * first two entries is the slot width used by addSubdivisionEvents.
     */
    static final float[] subdivisionOffsets = {0.0F, 0.25F, 0.5F, 0.75F};
    /**
     * Triplet slot positions within one beat; they are truncated thirds, so the last slot ends at
     * 0.9999 rather than exactly 1.
     */
    static final float[] tripletOffsets = {0.0F, 0.3333F, 0.6666F};
    /**
     * Shared counter for Beat ids, pre-incremented on each construction, so the first beat gets id
     * 2; ids are never saved and restart with the process.
     */
    public static int nextId = 1;
    /**
     * Kept in insertion order; nothing here sorts it, so list neighbours are not necessarily
     * neighbours in time.
     */
    public ArrayList<Beat> beats = new ArrayList();
    public int beatsPerBar = 4;
    /**
     * Derived from beats by buildEvents and cleared there, so edits to beats show up only after a
     * rebuild.
     */
    public ArrayList<BeatEvent> events = new ArrayList();

    public BeatPattern() {
    }

    /**
     * Fallback used when a beat fits neither grid: one event per beat with start <= time < end, in
     * list order rather than time order. A beat exactly at start gets one flag value and every
     * later beat gets another.
     */
    private void addPlainEvents(float start, float end) {
        for (int i = 0; i < this.beats.size(); ++i) {
            Beat beat = this.beats.get(i);
            if (beat != null && beat.time >= start && beat.time < end) {
                BeatEvent event = new BeatEvent();
                long flags;
                if (beat.time == start) {
                    flags = 32L;
                } else {
                    flags = 1073741856L;
                }

                event.flags = flags;
                event.time = beat.time;
                event.beat = beat;
                beat.event = event;
                this.events.add(event);
            }
        }

    }

    /**
     * Tries to lay one beat out on the given grid and returns false if any beat falls strictly
     * between two slots. On success it emits one event per slot, including empty ones whose beat
     * stays null. Example: with beatStart 1 and the sixteenth grid, beats at 1.0 and 1.5 fill
     * slots 0 and 2. A beat at 1.3 lies inside (1.25, 1.5), so it returns false and the caller
     * tries triplets.
     */
    private boolean addSubdivisionEvents(float beatStart, float[] offsets) {
        Beat[] slotBeats = new Beat[]{null, null, null, null, null, null, null, null};
        boolean[] occupied = new boolean[]{false, false, false, false};
        boolean[] tripletOccupied = new boolean[]{false, false, false};
        // Triplet grids need a three-entry occupancy array, because AccentBits.fromFlags gets one
        // entry per slot.
        if (offsets.length == 3) {
            occupied = tripletOccupied;
        }

        float step = offsets[1] - offsets[0];
        StringBuilder log = new StringBuilder();
        log.setLength(0);
        int slot = 0;

        boolean offGrid;
        while (true) {
            if (slot >= offsets.length) {
                offGrid = false;
                break;
            }

            float slotTime = offsets[slot] + beatStart;
            // Each slot checks the open interval up to the next slot; the last slot's interval
            // ends at beatStart plus about one beat. Beats that isAt treats as sitting on either
            // edge do not count as off-grid.
            if (this.hasBeatBetween(slotTime, slotTime + step, true)) {
                offGrid = true;
                break;
            }

            slotBeats[slot] = this.findBeatAt(slotTime);
            occupied[slot] = slotBeats[slot] != null;
            log.append(occupied[slot]);
            log.append("(");
            StringBuilder appended;
            if (slotBeats[slot] == null) {
                appended = log.append("null");
            } else {
                appended = log.append(slotBeats[slot].time);
            }

            appended.append(")");
            ++slot;
        }

        long[] slotFlags;
        if (offGrid) {
            slotFlags = null;
        } else {
            // Each returned index is also used to index offsets and slotBeats, so the flag array
            // must be no longer than offsets.
            slotFlags = AccentBits.fromFlags(occupied);
        }

        if (slotFlags != null) {
            int count = slotFlags.length;

            for (int index = 0; index < count; ++index) {
                BeatEvent event = new BeatEvent();
                event.flags = slotFlags[index];
                event.time = offsets[index] + beatStart;
                event.beat = slotBeats[index];
                if (event.beat != null) {
                    // The back-link lets markPlayed find the event through its beat.
                    slotBeats[index].event = event;
                }

                this.events.add(event);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Parses a symbol name by substring: "Right" gives hand 0, "Left" gives hand 1, and neither
     * leaves the default 0. mirrored swaps the hands. A ">" wins over "Ghost", so "Ghost>" becomes
     * accent 1. Duplicate times are not checked, and events are not rebuilt. It always returns
     * true.
     */
    public boolean addBeat(float time, String symbol, boolean mirrored) {
        Beat beat = new Beat(time);
        if (symbol.contains("Right")) {
            beat.hand = 0;
        } else if (symbol.contains("Left")) {
            beat.hand = 1;
        }

        if (mirrored) {
            if (beat.hand == 0) {
                beat.hand = 1;
            } else if (beat.hand == 1) {
                beat.hand = 0;
            }
        }

        beat.accent = 0;
        if (symbol.contains("Ghost")) {
            beat.accent = 2;
        }

        if (symbol.contains(">")) {
            beat.accent = 1;
        }

        byte flam;
        if (symbol.contains("Flam")) {
            flam = 1;
        } else {
            flam = 0;
        }

        beat.flam = flam;
        beat.touchedTime = System.currentTimeMillis();
        this.beats.add(beat);
        return true;
    }

    /**
     * Returns the first beat in list order that BeatUtils.isSameBeat places at time, or null.
     */
    Beat findBeatAt(float time) {
        for (int i = 0; i < this.beats.size(); ++i) {
            Beat beat = this.beats.get(i);
            if (beat != null && beat.isAt(time)) {
                return beat;
            }
        }

        return null;
    }

    /**
     * Linear search for the closest beat strictly nearer than maxDistance; on a tie the earlier
     * list entry wins. The 99 start only matters when maxDistance is larger than that.
     */
    public Beat findNearestBeat(float time, float maxDistance) {
        Beat nearest = null;
        float nearestDistance = 99.0F;

        for (int i = 0; i < this.beats.size(); ++i) {
            Beat beat = this.beats.get(i);
            if (beat != null) {
                float distance = Math.abs(beat.time - time);
                if (distance < nearestDistance && distance < maxDistance) {
                    nearest = beat;
                    nearestDistance = distance;
                }
            }
        }

        return nearest;
    }

    /**
     * With excludeEdges, beats inside the open interval still count as on an edge if isAt matches
     * start or end within its tolerance.
     */
    boolean hasBeatBetween(float start, float end, boolean excludeEdges) {
        for (int i = 0; i < this.beats.size(); ++i) {
            Beat beat = this.beats.get(i);
            if (beat != null && beat.time > start && beat.time < end && (!excludeEdges || !beat.isAt(start) && !beat.isAt(end))) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int getBeatsPerBar() {
        return this.beatsPerBar;
    }

    @Override
    public int getBeatCount() {
        return this.beats != null ? this.beats.size() : 0;
    }

    @Override
    public boolean buildSoundEvents() {
        // Starts from an empty shared list on every call; anything else that was queued there is
        // dropped.
        GlobalState.pendingEvents.clear();
        float rightAccentVolume = MathUtils.clamp(Settings.getValue("RightAccentVolume") * 0.01F, 0.0F, 1.0F);
        // Non-accent volumes are scaled by the same hand's accent volume. For example,
        // RightAccentVolume 80 and RightNonAccentVolume 50 give 0.8 × 0.5 = 0.4.
        float rightVolume = MathUtils.clamp(Settings.getValue("RightNonAccentVolume") * 0.01F, 0.0F, 1.0F) * rightAccentVolume;
        float leftAccentVolume = MathUtils.clamp(Settings.getValue("LeftAccentVolume") * 0.01F, 0.0F, 1.0F);
        float leftVolume = MathUtils.clamp(Settings.getValue("LeftNonAccentVolume") * 0.01F, 0.0F, 1.0F) * leftAccentVolume;
        float softestVolume = Math.min(rightVolume, leftVolume);
        // The ghost level is a percentage of the softer hand's non-accent volume, taken before any
        // mute is applied; the right ghost copies it below.
        float leftGhostVolume = MathUtils.clamp(Settings.getValue("GhostVolume") * 0.01F, 0.0F, 1.0F) * softestVolume;
        // A Mute setting of 0 silences that volume; any other value keeps it.
        if (Settings.getValue("MuteRightAccentVolume") == 0) {
            rightAccentVolume = 0.0F;
        }

        if (Settings.getValue("MuteRightNonAccentVolume") == 0) {
            rightVolume = 0.0F;
        }

        if (Settings.getValue("MuteLeftAccentVolume") == 0) {
            leftAccentVolume = 0.0F;
        }

        if (Settings.getValue("MuteLeftNonAccentVolume") == 0) {
            leftVolume = 0.0F;
        }

        float rightGhostVolume;
        if (Settings.getValue("MuteRightNonAccentVolume") == 0) {
            rightGhostVolume = 0.0F;
        } else {
            rightGhostVolume = leftGhostVolume;
        }

        if (Settings.getValue("MuteGhostVolume") == 0) {
            rightGhostVolume = 0.0F;
        }

        if (Settings.getValue("MuteLeftNonAccentVolume") == 0) {
            leftGhostVolume = 0.0F;
        }

        if (Settings.getValue("MuteGhostVolume") == 0) {
            leftGhostVolume = 0.0F;
        }

        for (int i = 0; i < this.beats.size(); ++i) {
            Beat beat = this.beats.get(i);
            // Beats at negative times are skipped.
            if (beat != null && !(beat.time < 0.0F)) {
                boolean accented = beat.accent == 1;
                boolean ghost = beat.accent == 2;
                boolean left = beat.hand == 1;

                int sound;
                // MainSoundType 0 picks beep sounds, 1 the drumSoundCodes table and any other value
                // drumSoundCodesExtended; keys A and B are right accented and unaccented, C and D
                // left.
                // Ghost beats use the unaccented key.
                if (Settings.getValue("MainSoundType") != 0) {
                    int soundChoice = Settings.getValue(accented
                            ? left ? "DrumSound_TypeC" : "DrumSound_TypeA"
                            : left ? "DrumSound_TypeD" : "DrumSound_TypeB");
                    if (Settings.getValue("MainSoundType") == 1) {
                        sound = TimingTable.drumSoundCodes[soundChoice];
                    } else {
                        sound = TimingTable.drumSoundCodesExtended[soundChoice];
                    }
                } else {
                    int soundChoice = Settings.getValue(accented
                            ? left ? "BeepSound_TypeC" : "BeepSound_TypeA"
                            : left ? "BeepSound_TypeD" : "BeepSound_TypeB");
                    sound = TimingTable.beepSoundCodes[soundChoice];
                }

                float volume;
                if (ghost) {
                    if (left) {
                        volume = leftGhostVolume;
                    } else {
                        volume = rightGhostVolume;
                    }
                } else if (accented) {
                    if (left) {
                        volume = leftAccentVolume;
                    } else {
                        volume = rightAccentVolume;
                    }
                } else if (left) {
                    volume = leftVolume;
                } else {
                    volume = rightVolume;
                }

                if (beat.flam == 1) {
                    // the grace note sounds shortly before the main stroke
                    float flamVolume = MathUtils.clamp(Settings.getValue("FlamVolume") * 0.01F, 0.0F, 1.0F) * volume;
                    if (Settings.getValue("MuteFlamVolume") == 0) {
                        flamVolume = 0.0F;
                    }

                    // The grace event is 0.0666 s earlier and marked as a flam. A flam on the beat
                    // at 0 therefore gets time -66 ms after SoundEvent truncates it.
                    GlobalState.pendingEvents.add(new SoundEvent(beat.time - 0.0666F, sound, flamVolume, beat.id, true));
                }

                GlobalState.pendingEvents.add(new SoundEvent(beat.time, sound, volume, beat.id, false));
            }
        }

        float enaVolume = MathUtils.clamp(Settings.getValue("VoiceEnaVolume") * 0.01F, 0.0F, 1.0F);
        float countVolume = MathUtils.clamp(Settings.getValue("Voice1234Volume") * 0.01F, 0.0F, 1.0F);
        if (Settings.getValue("MuteVoiceEnaVolume") == 0) {
            enaVolume = 0.0F;
        }

        if (Settings.getValue("MuteVoice1234Volume") == 0) {
            countVolume = 0.0F;
        }

        // A cue is queued only when it starts before the BeatsPerBar setting, which is not
        // this.beatsPerBar, and its own setting key reads 0. Cues carry beat id 0.
        for (VoiceCue cue : TimingTable.timingsByLabel.values()) {
            if (cue != null && cue.timeSeconds < Settings.getValue("BeatsPerBar") && Settings.getValue(cue.settingKey) == 0) {
                // sounds 109 to 111 use the "ena" voice volume
                int sound = cue.sound;
                float cueVolume = sound != 109 && sound != 110 && sound != 111 ? countVolume : enaVolume;
                GlobalState.pendingEvents.add(new SoundEvent(cue.timeSeconds, cue.sound, cueVolume, 0, false));
            }
        }

        return true;
    }

    @Override
    public boolean addSamplePattern() {
        // Appends to whatever beats already exist and does not rebuild events.
        this.beats.add(new Beat(0.0F));
        this.beats.add(new Beat(0.5F));
        this.beats.add(new Beat(0.75F));
        this.beats.add(new Beat(1.0F));
        this.beats.add(new Beat(1.25F));
        this.beats.add(new Beat(1.5F));
        this.beats.add(new Beat(1.75F));
        this.beats.add(new Beat(2.0F));
        this.beats.add(new Beat(3.333F));
        this.beats.add(new Beat(3.666F));
        // findBeatAt returns the first match, so if a beat already sat at 0 or 2, that older beat
        // receives the flam and hand change.
        this.findBeatAt(0.0F).flam = 1;
        this.findBeatAt(2.0F).flam = 1;
        this.findBeatAt(2.0F).hand = 1;
        return true;
    }

    @Override
    public boolean trimToBar() {
        // The bar length is taken from Settings, not from this.beatsPerBar.
        float barLength = Settings.getValue("BeatsPerBar");
        boolean removed = false;

        for (int i = 0; i < this.beats.size(); ++i) {
            Beat beat = this.beats.get(i);
            // Removes null entries and beats at or beyond the bar end. With a bar length of 4,
            // beats at 4.0 and 4.2 go, while a beat at 3.75 stays.
            if (beat == null || beat.time > barLength || BeatUtils.isSameBeat(beat.time, barLength)) {
                this.beats.remove(i);
                // Steps back so the element that shifted into slot i after removal is still
                // checked.
                --i;
                removed = true;
            }
        }

        return removed;
    }

    @Override
    public boolean savePattern(Context context, String fileName) {
        JSONObject root = new JSONObject();

        try {
            JSONArray beatList = new JSONArray();
            for (int i = 0; i < this.beats.size(); ++i) {
                Beat beat = this.beats.get(i);
                JSONObject item = new JSONObject();
                // Times are stored as whole milliseconds, truncated, and accent is written under
                // "volumeSign", which loadPattern reads back.
                item.put("time", (int) (beat.time * 1000.0F));
                item.put("volumeSign", beat.accent);
                item.put("hand", beat.hand);
                item.put("graceNote", beat.flam);
                item.put("head", beat.head);
                item.put("sound", beat.sound);
                beatList.put(item);
            }

            root.put("beatsPerBar", this.beatsPerBar);
            root.put("beatList", beatList);
            System.out.println(root.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        ObjectOutput output = null;
        try {
            File file = context.getFileStreamPath(fileName);
            if (file == null) {
                return false;
            }

            // The JSON text is written as one serialized Java String, not as plain text, so only
            // an ObjectInputStream reader such as loadPattern can read the file.
            output = new ObjectOutputStream(new FileOutputStream(file));
            output.writeObject(root.toString());
        } catch (Exception e) {
            Log.d("-_-", "Save Data failed. Exception : " + e.getMessage());
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception closeFailure) {
            }
            return false;
        }

        try {
            output.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean loadPattern(Context context, String fileName) {
        JSONObject root = null;

        ObjectInputStream input;
        FileInputStream stream = null;
        try {
            File file = context.getFileStreamPath(fileName);
            if (file == null || !file.exists()) {
                return false;
            }

            stream = context.openFileInput(fileName);
            if (stream == null) {
                return false;
            }

            input = new ObjectInputStream(stream);
            String json = (String) input.readObject();
            root = new JSONObject(json);
        } catch (Exception e) {
            // a failed read leaves root null; the file is still closed below
        }

        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                return false;
            }
        }

        if (root == null) {
            return false;
        } else {
            try {
                // beatsPerBar is applied only when stored as an Integer; otherwise the current
                // value is kept.
                Object storedBeatsPerBar = root.get("beatsPerBar");
                if (storedBeatsPerBar instanceof Integer) {
                    this.beatsPerBar = (Integer) storedBeatsPerBar;
                }

                // getJSONArray throws when the key is missing, so beats are cleared only once a
                // list is found. A parse error later in the loop returns false with the list
                // already cleared or partly filled.
                JSONArray beatList = root.getJSONArray("beatList");
                if (beatList != null) {
                    this.beats.clear();

                    for (int i = 0; i < beatList.length(); ++i) {
                        JSONObject item = beatList.getJSONObject(i);
                        // A missing time falls back to the index times 250 ms, so entry 3 lands at
                        // 0.75 s.
                        float time = IntMapStore.getInt(item, "time", i * 250) * 0.001F;
                        // A later entry at the same time as an already-loaded beat is dropped, so
                        // the first one wins.
                        if (this.findBeatAt(time) == null) {
                            int volume = IntMapStore.getInt(item, "volume", 80);
                            int volumeSign = IntMapStore.getInt(item, "volumeSign", 0);
                            int accent;
                            // A stored "volume" of exactly 100 forces an accent; otherwise,
                            // including when the key is absent (default 80), "volumeSign" decides.
                            if (volume == 100) {
                                accent = 1;
                            } else {
                                accent = volumeSign;
                            }

                            int hand = IntMapStore.getInt(item, "hand", 0);
                            int graceNote = IntMapStore.getInt(item, "graceNote", 0);
                            int head = IntMapStore.getInt(item, "head", 0);
                            int sound = IntMapStore.getInt(item, "sound", 0);
                            this.beats.add(new Beat(time, accent, hand, graceNote, head, sound));
                        }
                    }
                }
            } catch (JSONException e) {
                Log.d("-_-", "JSON load parsing failed.");
                return false;
            }

            // Unlike the editing methods, loading rebuilds events and sound events itself.
            this.buildEvents();
            return true;
        }
    }

    @Override
    public void reset() {
        // Clears the playback marks on the current events only; it does nothing to beats or sound
        // events.
        for (int i = 0; i < this.events.size(); ++i) {
            BeatEvent event = this.events.get(i);
            event.playedTime = 0L;
            event.played = false;
        }

    }

    @Override
    public boolean setBeatsPerBar(int count) {
        // Only stores the count; events keep the old layout until buildEvents runs again.
        this.beatsPerBar = count;
        return true;
    }

    @Override
    public void markPlayed(int beatId) {
        // Marks the event of the beat with this id as played now and clears the flag on every
        // other event. Their playedTime is left as it was. Beats without an event are skipped.
        for (int i = 0; i < this.beats.size(); ++i) {
            Beat beat = this.beats.get(i);
            if (beat != null && beat.event != null) {
                if (beat.id == beatId) {
                    beat.event.playedTime = System.currentTimeMillis();
                    beat.event.played = true;
                } else {
                    beat.event.played = false;
                }
            }
        }

    }

    /**
     * Picks a beat within 0.17665 beats when nearest is set, otherwise only one isAt time. Accent
     * 1 becomes 0, and anything else, ghost included, becomes 1. Returns whether a beat was found.
     */
    public boolean toggleAccent(float time, boolean nearest) {
        Beat beat;
        if (nearest) {
            beat = this.findNearestBeat(time, 0.17665F);
        } else {
            beat = this.findBeatAt(time);
        }

        if (beat != null) {
            int accent;
            if (beat.accent == 1) {
                accent = 0;
            } else {
                accent = 1;
            }

            beat.accent = accent;
            beat.touchedTime = System.currentTimeMillis();
        }

        return beat != null;
    }

    /**
     * Removes the matched beat or adds a new one at the exact tapped time, not snapped to a grid.
     * Returns true when a beat was removed and false when one was added.
     */
    public boolean toggleBeat(float time, boolean nearest) {
        Beat beat;
        if (nearest) {
            beat = this.findNearestBeat(time, 0.17665F);
        } else {
            beat = this.findBeatAt(time);
        }

        boolean removed;
        if (beat != null) {
            this.beats.remove(beat);
            removed = true;
        } else {
            beat = new Beat(time);
            this.beats.add(beat);
            beat.touchedTime = System.currentTimeMillis();
            removed = false;
        }

        return removed;
    }

    public boolean toggleFlamGhost(float time, boolean nearest) {
        Beat beat;
        if (nearest) {
            beat = this.findNearestBeat(time, 0.17665F);
        } else {
            beat = this.findBeatAt(time);
        }

        // A UseFlam or UseGhost setting of 0 enables that step of the cycle below.
        if (beat != null) {
            boolean useFlam;
            if (Settings.getValue("UseFlam") == 0) {
                useFlam = true;
            } else {
                useFlam = false;
            }

            boolean useGhost;
            if (Settings.getValue("UseGhost") == 0) {
                useGhost = true;
            } else {
                useGhost = false;
            }

            boolean isGhost = false;
            int isFlam;
            if (beat.flam == 1) {
                isFlam = 1;
            } else {
                isFlam = 0;
            }

            if (beat.accent == 2) {
                isGhost = true;
            }

            // cycle: flam, then ghost, then switch hand and clear both
            if (useFlam && isFlam == 0 && !isGhost) {
                beat.flam = 1;
            } else if (useGhost && !isGhost) {
                beat.flam = 0;
                beat.accent = 2;
            } else {
                int hand;
                if (beat.hand == 1) {
                    hand = 0;
                } else {
                    hand = 1;
                }

                beat.hand = hand;
                beat.flam = 0;
                if (isGhost) {
                    beat.accent = 0;
                }
            }

            beat.touchedTime = System.currentTimeMillis();
        }

        return beat != null;
    }

    @Override
    public boolean buildEvents() {
        this.events.clear();
        int count = this.beats.size();

        // Links each beat to the next list entry, with null for the last. These are time
        // neighbours only if the list happens to be sorted.
        for (int i = 0; i < count; ++i) {
            Beat beat;
            Beat following;
            findFollowing:
            {
                beat = this.beats.get(i);
                int nextIndex = i + 1;
                if (nextIndex < count) {
                    following = this.beats.get(nextIndex);
                    if (beat != null) {
                        break findFollowing;
                    }
                }

                following = null;
            }

            beat.next = following;
        }

        // Each pass covers one beat of the bar: sixteenth grid first, then triplets, then plain
        // events up to 0.99 past the beat start.
        for (int bar = 0; bar < this.beatsPerBar; ++bar) {
            float beatStart = bar;
            if (!this.addSubdivisionEvents(beatStart, subdivisionOffsets) && !this.addSubdivisionEvents(beatStart, tripletOffsets)) {
                this.addPlainEvents(beatStart, (beatStart + 1.0F) - 0.01F);
            }
        }

        // flag bits: 0x10000 accent, 0x40000 ghost, 0x100000 right hand, 0x80000 left hand,
        // 0x20000 flam, 0x20000000 muted
        for (int i = 0; i < this.events.size(); ++i) {
            BeatEvent event = this.events.get(i);
            Beat beat = event.beat;
            if (beat != null) {
                if (beat.accent == 1) {
                    event.flags |= 65536L;
                } else if (beat.accent == 2) {
                    event.flags |= 262144L;
                }
            }

            // Hand and flam bits are added only to events that already carry flags, so an empty
            // grid slot with no beat stays unmarked.
            if (beat != null && event.flags != 0L) {
                if (beat.hand == 0) {
                    event.flags |= 1048576L;
                } else if (beat.hand == 1) {
                    event.flags |= 524288L;
                }

                if (beat.flam == 1) {
                    event.flags |= 131072L;
                }
            }

            // The masks test accent plus hand bits together. The right and left non-accent checks
            // test the hand bit alone, so they mute accented and ghost events of that hand as
            // well.
            if ((event.flags & 1114112L) == 1114112L && Settings.getValue("MuteRightAccentVolume") == 0 || (event.flags & 589824L) == 589824L && Settings.getValue("MuteLeftAccentVolume") == 0 || (event.flags & 1048576L) != 0L && Settings.getValue("MuteRightNonAccentVolume") == 0 || (event.flags & 524288L) != 0L && Settings.getValue("MuteLeftNonAccentVolume") == 0 || (event.flags & 262144L) != 0L && Settings.getValue("MuteGhostVolume") == 0) {
                event.flags |= 536870912L;
            }
        }

        this.buildSoundEvents();
        return true;
    }

    /**
     * Inner class, so each Beat belongs to a BeatPattern instance. accent is 0 plain, 1 accented
     * or 2 ghost; hand is 0 right or 1 left; flam is 1 when set.
     */
    public class Beat {
        public int accent;
        public BeatEvent event;
        public int flam;
        public int hand;
        public int head;
        public int id;
        public Beat next;
        public int sound;
        public float time;
        public long touchedTime;

        public Beat(float time) {
            this.id = 0;
            this.time = 0.0F;
            this.accent = 0;
            this.hand = 0;
            this.flam = 0;
            this.head = 0;
            this.sound = 0;
            this.event = null;
            this.touchedTime = 0L;
            this.time = time;
            // A new id is taken on every construction, including loads, so ids differ after
            // reload.
            this.id = ++BeatPattern.nextId;
        }

        public Beat(float time, int accent, int hand, int flam, int head, int sound) {
            this.id = 0;
            this.time = 0.0F;
            this.accent = 0;
            this.hand = 0;
            this.flam = 0;
            this.head = 0;
            this.sound = 0;
            this.event = null;
            this.touchedTime = 0L;
            this.time = time;
            this.accent = accent;
            this.hand = hand;
            this.flam = flam;
            this.head = head;
            this.sound = sound;
            this.id = ++BeatPattern.nextId;
        }

        /**
         * Tolerance comes entirely from BeatUtils.isSameBeat; every time lookup in this class goes
         * through it.
         */
        public boolean isAt(float time) {
            return BeatUtils.isSameBeat(this.time, time);
        }
    }

    /**
     * One slot of the display grid; beat is null for empty grid slots, and flags combine grid bits
     * from the builders with the bits set in buildEvents.
     */
    public class BeatEvent {
        public Beat beat;
        public long flags;
        public boolean played;
        public long playedTime;
        public float time;

        public BeatEvent() {
            this.time = 0.0F;
            this.flags = 0L;
            this.beat = null;
            this.playedTime = 0L;
            this.played = false;
        }
    }
}
