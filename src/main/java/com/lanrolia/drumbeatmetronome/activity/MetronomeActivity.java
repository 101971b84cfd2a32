/*
 * The main metronome screen. It uses a BeatPattern as its store and supplies the sound tables,
 * toggles the settings, sound and preset panels, and logs practice sessions in a newest-first
 * list. onPostCreate loads the settings, the saved pattern (or builds pattern 102) and the
 * history, then sends commands 9, 17 and 1 and, after a delay, 3 to set up observers and sounds.
 * setPlaying records a session whenever playback goes from playing to stopped, using the start
 * time that command 19 delivered. onPause saves the pattern and the history. Command 5 rebuilds
 * the events after a setting changes, and for BeatsPerBar it also cycles the bar length and
 * rebuilds the pattern.
 */
package com.lanrolia.drumbeatmetronome.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import app.beats.BeatPattern;
import app.rhythm.pattern.BeatPatternBuilder;

import com.lanrolia.drumbeatmetronome.R;
import com.lanrolia.drumbeatmetronome.core2.HistoryStore;
import com.lanrolia.drumbeatmetronome.core2.PlaybackController;
import com.lanrolia.drumbeatmetronome.core2.PracticeRecord;
import com.lanrolia.drumbeatmetronome.data.IdTables;
import com.lanrolia.drumbeatmetronome.core.FileStorage;
import com.lanrolia.drumbeatmetronome.core.Settings;
import com.lanrolia.drumbeatmetronome.core.SoundPlayer;

import java.util.ArrayList;
import java.util.HashMap;

public class MetronomeActivity extends BaseActivity {

    /**
     * Newest record first. It is saved and loaded under review and shared with observers as
     * PracticeData in the command 1 map.
     */
    protected ArrayList<PracticeRecord> records = new ArrayList<>();

    /**
     * Switches a panel between a 120dp strip and full height, hiding its header while shrunk. With
     * density 2.0, h is 240 px: a height of 240 becomes MATCH_PARENT and the header is shown, and
     * any other height, including wrap_content, becomes 240 with the header GONE.
     */
    private void toggleSection(
            int idViewUpperPart, int idViewHeader
          ){
        View v = getCachedView(idViewUpperPart);
        ViewGroup.LayoutParams param = v.getLayoutParams();

        // Shrink area limited to 120dp
        int h = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                120,
                getResources().getDisplayMetrics()
        );

        param.height = (param.height == h?ViewGroup.LayoutParams.MATCH_PARENT:h);
        v.setLayoutParams(param);

        getCachedView(idViewHeader).setVisibility(
                param.height == h?View.GONE: View.VISIBLE
        );

    }

    @Override
    public PlaybackController createDataStore() {
        return new BeatPattern();
    }

    protected int[] getSoundResourceIds(){return IdTables.soundResourceIds;}
    protected int[] getSoundTypeCodes(){return IdTables.soundTypeCodes;}

    /**
     * Start time in ms from command 19; 0 means no session has started, and addRecord rejects it.
     */
    long sessionStart = 0;

    @Override
    public synchronized void setPlaying(boolean playing) {
        // The state is read before super changes it, so a stop after playing can be told apart
        // from a stop while already stopped.
        boolean isPlaying = isPlaying();

        super.setPlaying(playing);

        if (!playing && isPlaying){

            this.addRecord(records,
                    data.getBeatCount(),
                    sessionStart,
                    Settings.getValue("BPM")
                    );
        }

        // The background colour is set on every call, even when the state did not change.
        int colorId = playing?R.color.colorBackgroundPlaying: R.color.colorBackgroundStop;
        int color = ContextCompat.getColor(this, colorId);
        getCachedView(R.id.MainBackground).setBackgroundColor(
                color);
    }

    /**
     * The drum beat view is shown only for 0; any other value hides it.
     */
    void setDrumBeatVisible(int add){
        getCachedView(R.id.viewDrumBeat).setVisibility(
                add == 0?View.VISIBLE:View.GONE);
    }

    /**
     * Returns false, adding nothing, for a start of 0 or less, a null list, or a session under 30
     * s. Example: start 1,000,000 and now 1,025,000 is 25 s and rejected; now 1,040,000 adds a
     * record ending at 1,040,000.
     */
    public boolean addRecord(ArrayList<PracticeRecord> records,
                             int beatCount,
                             long start,
                             int bpm){
        if (start <= 0 || records == null){
            return false;
        }

        long now = System.currentTimeMillis();

        // Sessions shorter than 30 seconds are not recorded
        if (now - start < 30000){
            return false;
        }

        PracticeRecord r = new PracticeRecord();
        r.tempo = bpm;
        r.timestamp = start;
        r.endTime = now;
        r.beatCount = beatCount;

        // Newest record first
        records.add(0,r);

        return true;
    }

    void refreshSoundButtons(){
        // MainSoundType 0 shows the four beep buttons; any non-zero value shows the four drum
        // buttons instead.
        boolean drumsSelected = Settings.getValue("MainSoundType") != 0;

        int visibilityBeep = drumsSelected? View.GONE: View.VISIBLE;
        getCachedView(R.id.button_BeepSound_TypeA).setVisibility(visibilityBeep);
        getCachedView(R.id.button_BeepSound_TypeB).setVisibility(visibilityBeep);
        getCachedView(R.id.button_BeepSound_TypeC).setVisibility(visibilityBeep);
        getCachedView(R.id.button_BeepSound_TypeD).setVisibility(visibilityBeep);

        int visibilityDrum = !drumsSelected? View.GONE: View.VISIBLE;
        getCachedView(R.id.button_DrumSound_TypeA).setVisibility(visibilityDrum);
        getCachedView(R.id.button_DrumSound_TypeB).setVisibility(visibilityDrum);
        getCachedView(R.id.button_DrumSound_TypeC).setVisibility(visibilityDrum);
        getCachedView(R.id.button_DrumSound_TypeD).setVisibility(visibilityDrum);
    }


    @Override
    public void onClick(View v) {
        // super only redraws the view; both handlers then see every click, and each ignores ids it
        // does not know.
        super.onClick(v);

        onClick_Category1(v);
        onClick_Category3(v);

    }


    public void onClick_Category1(View v) {

        // Without a tag delta stays 0, and 0 never reaches adjustBpm.
        int delta = 0;
        switch (v.getId()) {
            case R.id.button_CloseSetting:
            case R.id.button_CloseSoundSetting:
            case R.id.button_ClosePreset:
                // Command 17 closes all the panels; it is handled in onCommandData.
                sendCommand(v, 17);
                break;

            case R.id.layout_BPM:
                getCachedView(R.id.viewBPMEdit)
                        .setVisibility(
                                getCachedView(R.id.viewBPMEdit)
                                        .getVisibility() == View.VISIBLE ? View.GONE: View.VISIBLE
                        );
                break;


            case R.id.button_Setting:
                // Each panel button toggles its own panel and hides the others along with the BPM
                // editor, so at most one panel is open.
                getCachedView(R.id.linearLayout_Settings).setVisibility(
                        getCachedView(R.id.linearLayout_Settings)
                                .getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

                getCachedView(R.id.viewBPMEdit).setVisibility(View.GONE);
                getCachedView(R.id.linearLayout_Preset).setVisibility(View.GONE);
                getCachedView(R.id.linearLayout_SoundSettings).setVisibility(View.GONE);

                refreshSoundButtons();
                refreshPresetCategories();
                break;

            case R.id.button_SoundSetting:
                getCachedView(R.id.linearLayout_SoundSettings).setVisibility(
                        getCachedView(R.id.linearLayout_SoundSettings)
                                .getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

                getCachedView(R.id.linearLayout_SoundSettingScrollView).
                        setVisibility(View.VISIBLE);

                getCachedView(R.id.viewBPMEdit).setVisibility(View.GONE);
                getCachedView(R.id.linearLayout_Settings).setVisibility(View.GONE);
                getCachedView(R.id.linearLayout_Preset).setVisibility(View.GONE);

                refreshSoundButtons();
                refreshPresetCategories();

                break;

            case R.id.button_Preset:
                getCachedView(R.id.linearLayout_Preset).setVisibility(
                        getCachedView(R.id.linearLayout_Preset)
                                .getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

                getCachedView(R.id.linearLayout_PresetScrollView).
                        setVisibility(View.VISIBLE);

                getCachedView(R.id.viewBPMEdit).setVisibility(View.GONE);
                getCachedView(R.id.linearLayout_Settings).setVisibility(View.GONE);
                getCachedView(R.id.linearLayout_SoundSettings).setVisibility(View.GONE);
                break;

            case R.id.button_BPM_IncreaseMore:
            case R.id.button_BPM_DecreaseMore:
            case R.id.button_BPM_Increase1:
            case R.id.button_BPM_Decrease1:
                if (v.getTag()!= null){
                    // The BPM buttons carry their step as integer text in the tag; a non-numeric
                    // tag would throw NumberFormatException.
                    delta = Integer.parseInt(v.getTag().toString());
                }

                // Command 8 is sent only when adjustBpm reports a change, and it restarts playback
                // in BaseActivity if playback is running.
                if(delta!=0 && Settings.adjustBpm(delta)){
                    sendCommand(this,8);
                }

                break;

            case R.id.button_BPMEditorClose:
                getCachedView(R.id.viewBPMEdit)
                        .setVisibility(View.GONE)
                ;
                break;

            case R.id.button_ToggleAppSetting:
                toggleSection(
                        R.id.linearLayout_Settings,
                        R.id.textView_settingTitle
                        );

                break;
            case R.id.button_TogglePresetList:
                toggleSection(
                        R.id.linearLayout_Preset,
                        R.id.textView_patternListTitle
                );

                break;
            case R.id.button_ToggleSoundSetting:

                toggleSection(
                        R.id.linearLayout_SoundSettings,
                        R.id.textView_soundSettingTitle
                );

                break;

            default:
                break;
        }
    }

    /**
     * Empty click hook called for every click.
     */
    public void onClick_Category3(View v) {
    }


    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // Defaults are loaded before super.onCreate, so they exist before BaseActivity creates the
        // store and builds its events.
        Settings.loadDefaults();

        super.onCreate(savedInstanceState);

        // The layout must be set here because the ad and base layers look up their views in
        // onPostCreate, which runs after this.
        setContentView(R.layout.activity_main);

    }

    @Override
    public void onPause() {
        // super.onPause stops playback through the overridden setPlaying, so a running session is
        // added to records before the history below is saved.
        super.onPause();

        data.savePattern(getApplicationContext(),"defaultdata.json");

        HistoryStore store = new HistoryStore();
        store.records = records;
        FileStorage.saveToFile("review",store,this);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Settings are loaded before the pattern and before the panels below read them.
        Settings.loadSettings(getApplicationContext());

        // When no saved pattern can be loaded, default pattern 102 is built instead.
        if (!data.loadPattern(getApplicationContext(),"defaultdata.json")){
            BeatPatternBuilder.buildPattern(102,data,false);
        }

        HistoryStore store = new HistoryStore();

        store.records = records;

        FileStorage.loadFromFile("review",store,this);


        // Settings

        refreshSoundButtons();
        refreshPresetCategories();

        // Keys that observers of command 1 read.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("PracticeData",records);
        hashMap.put("MainActivity",this);
        hashMap.put("Data",data);


        // Command 9 stores the beats per bar, 17 closes the panels, 1 hands out the map, and 3
        // warms up the accent sounds 0.1 s later.
        sendCommand(null,9);

        // Hide settings
        sendCommand(null,17);


        sendCommand(null,1,hashMap);

        sendCommandDelayed(3, 0.1f);


        // Sets the stopped background; no record is added because nothing was playing.
        setPlaying(false);

        setDrumBeatVisible(0);
    }


    void refreshPresetCategories(){
        // Categories 0 to 5 each show exactly one list; any other value hides them all. The custom
        // accent button appears only for 0, 2, 3 and 5.
        int category = Settings.getValue("PresetCategory");
        getCachedView(R.id.linearLayout_Category_Basic)
                .setVisibility(category == 0?View.VISIBLE:View.GONE);

        getCachedView(R.id.linearLayout_Category_Advanced)
                .setVisibility(category == 1?View.VISIBLE:View.GONE);

        getCachedView(R.id.linearLayout_Category_Roll)
                .setVisibility(category == 2?View.VISIBLE:View.GONE);

        getCachedView(R.id.linearLayout_Category_Diddle)
                .setVisibility(category == 3?View.VISIBLE:View.GONE);

        getCachedView(R.id.linearLayout_Category_Flam)
                .setVisibility(category == 4?View.VISIBLE:View.GONE);

        getCachedView(R.id.linearLayout_Category_Etc)
                .setVisibility(category == 5?View.VISIBLE:View.GONE);

        boolean showAccent = false
                || (category == 0)
                || (category == 2)
                || (category == 3)
                || (category == 5)
        ;

        View button = getCachedView(R.id.button_CustomAccentLocation);
        button.setVisibility((showAccent)?View.VISIBLE:View.GONE);

    }

    @Override
    public void onCommandData(Object source, int command, Object data) {

        // super runs first, so BaseActivity has already refreshed the id group and handled 8, 14
        // and 23. For 14 the second stop here changes nothing, and the only extra step is
        // resetting the stream counter.
        super.onCommandData(source, command, data);

        if (command == 7){
            setDrumBeatVisible(0);

        } else if (command == 10) {
            setPlaying(true);
        } else if (command == 14) {
            setPlaying(false);

            SoundPlayer.streamCounter = 1;
        } else if (command == 9) {

            // Store the current beats per bar
            Settings.setValue("BeatsPerBar", this.getDataStore().getBeatsPerBar());


        } else if (command == 15){
            // Non-Integer and non-positive beat ids are ignored.
            if (data instanceof Integer){
                int beatId = (Integer) data;

                // Only positive Integer ids are marked played; anything else is ignored.
                if (beatId > 0) {
                    this.data.markPlayed(beatId);
                }
            }
        } else if (command == 3){

            SoundPlayer.warmUpSounds(IdTables.accentTypeCodes);
        } else if (command == 19){
            if (data instanceof Long){
                sessionStart = (Long) data;
            }
        } else if (command == 17){

            getCachedView(R.id.linearLayout_Settings)
                    .setVisibility(View.GONE);

            getCachedView(R.id.linearLayout_Preset)
                    .setVisibility(View.GONE);

            getCachedView(R.id.linearLayout_SoundSettings)
                    .setVisibility(View.GONE);

            getCachedView(R.id.viewBPMEdit)
                    .setVisibility(View.GONE);

        } else if (command == 5){
            PlaybackController controller= this.data;

            // When trimToBar removed beats, command 9 first stores the beats per bar.
            if (controller.trimToBar()){
                this.sendCommand(null, 9);
            }

            controller.buildEvents();

            controller.buildSoundEvents();

            // A String argument names the setting that changed; any other argument only rebuilds
            // the events.
            if (data instanceof String){

                String key = (String) data;

                if (key.equals("MainSoundType")){
                    refreshSoundButtons();
                } else if (key.equals("PresetCategory")){


                    refreshPresetCategories();

                } else if (key.equals("BeatsPerBar")){
                    this.setPlaying(false);

                    // Cycle to the next beats-per-bar value
                    int selectedBarType = this.data.getBeatsPerBar()+1;

                    // Wrap around
                    if (selectedBarType > 7){
                        selectedBarType = 2;
                    } else if (selectedBarType < 2){
                        selectedBarType = 4;
                    }

                    this.data.setBeatsPerBar(selectedBarType);

                    // Build default sound pattern
                    BeatPatternBuilder.buildPattern(102, this.data,false);

                    this.sendCommand(source,9);
                    // The follow-up command 5 carries a key that matches none of the branches
                    // here, so it rebuilds the events without cycling the bar again.
                    this.sendCommand(source,5,"");
                }


            }
        } else if (command == 12){

            getCachedView(R.id.viewBPMEdit).setVisibility(View.GONE);

        }
    }


}
