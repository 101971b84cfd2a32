/*
 * Supplies Android resource ids for settings screens: a nine-color palette picked by rotating an
 * option index against a default, and a table from setting keys to the string resources that name
 * each choice. Callers index the returned array by the setting's value, and getStringResources
 * returns null for keys the table lacks. Several keys share one array instance, so a change to an
 * element shows under every key that shares it.
 */
package com.lanrolia.drumbeatmetronome.data;

import com.lanrolia.drumbeatmetronome.R;

import java.util.HashMap;

public class UiResources {

    /**
     * Its length, nine, is the modulus in pickColor, so adding or removing colors shifts which
     * color each index receives.
     */
    public static final int[] colorPalette = new int[]{
            R.color.colorText_Start,
            R.color.colorText_2nd,
            R.color.colorText_3rd,
            R.color.colorText_4th,
            R.color.colorText_5th,
            R.color.colorText_6th,
            R.color.colorText_7th,
            R.color.colorText_8th,
            R.color.colorText_9th};


    /**
     * Example: index 2 and defaultIndex 4 give (2 - 4 + 9) % 9 = 7. If index - defaultIndex is
     * below -9, the remainder is negative and the array access throws.
     */
    public static int pickColor(int index, int defaultIndex, int[] values, boolean bUseDisabled) {

        // Equal index and defaultIndex give 0, the first palette color. Differences of nine or
        // more wrap, so index 10 with default 0 gives 1.
        int colorIndex = (index - defaultIndex + UiResources.colorPalette.length) % UiResources.colorPalette.length;
        // values is used only for its length, and the check compares the rotated index. With three
        // values, index 2 and default 0 give colorIndex 2 and so the disabled color. A null values
        // throws only when bUseDisabled is true, since && skips the check otherwise.
        if (bUseDisabled && colorIndex == values.length - 1) {
            // The disabled color replaces the palette entry, so in this mode the last values
            // position never gets a palette color.
            return R.color.colorText_Disabled;
        }
        return UiResources.colorPalette[colorIndex];
    }

    /**
     * Inside this double-brace initializer, get reads from the map being built, so each shared
     * entry must be put before the keys that copy it.
     */
    public static final HashMap<String, int[]> stringResourcesByKey = new HashMap<String, int[]>() {
        {
            put("HitEffect", new int[]{
                    R.string.HitEffet_Short_1,
                    R.string.HitEffet_Short_2,
                    R.string.HitEffet_Short_3});
            put("BackgroundText", new int[]{
                    R.string.BackgroundText_Short_1,
                    R.string.BackgroundText_Short_2,
                    R.string.BackgroundText_Short_3});
            put("MainSoundType", new int[]{
                    R.string.BeepSetType_Beep_Short_1,
                    R.string.BeepSetType_Beep_Short_2,
                    R.string.BeepSetType_Beep_Short_3});
            // Beep sound list: 0~5
            put("BeepSound_TypeA", new int[]{
                    R.string.BeepSoundInfo_Short_1,
                    R.string.BeepSoundInfo_Short_2,
                    R.string.BeepSoundInfo_Short_3,
                    R.string.BeepSoundInfo_Short_4,
                    R.string.BeepSoundInfo_Short_5,
                    R.string.BeepSoundInfo_Short_6});
            // B, C and D hold the same array object as A, not copies.
            put("BeepSound_TypeB", get("BeepSound_TypeA"));
            put("BeepSound_TypeC", get("BeepSound_TypeA"));
            put("BeepSound_TypeD", get("BeepSound_TypeA"));
            // Drum sound list: 0~5
            put("DrumSound_TypeA", new int[]{
                    R.string.DrumSoundInfo_Short_1,
                    R.string.DrumSoundInfo_Short_2,
                    R.string.DrumSoundInfo_Short_3,
                    R.string.DrumSoundInfo_Short_4,
                    R.string.DrumSoundInfo_Short_5,
                    R.string.DrumSoundInfo_Short_6});
            // The drum types likewise share the TypeA drum array.
            put("DrumSound_TypeB", get("DrumSound_TypeA"));
            put("DrumSound_TypeC", get("DrumSound_TypeA"));
            put("DrumSound_TypeD", get("DrumSound_TypeA"));
            // Bass Sound List
            put("Bass", new int[]{
                    R.string.BassInfo_Short_1,
                    R.string.BassInfo_Short_2,
                    R.string.BassInfo_Short_3,
                    R.string.BassInfo_Short_4,
                    R.string.BassInfo_Short_5,
                    R.string.BassInfo_Short_6,
                    R.string.BassInfo_Short_7});
            put("Layout", new int[]{
                    R.string.LayoutInfo_Short_1,
                    R.string.LayoutInfo_Short_2,
                    R.string.LayoutInfo_Short_3});
            put("ReadyCount", new int[]{
                    R.string.ReadyCountInfo_Short_1,
                    R.string.ReadyCountInfo_Short_2,
                    R.string.ReadyCountInfo_Short_3});
            put("OnePlus", new int[]{
                    R.string.OnePlusInfo_Short_1,
                    R.string.OnePlusInfo_Short_2,
                    R.string.OnePlusInfo_Short_3,
                    R.string.OnePlusInfo_Short_4,
                    R.string.OnePlusInfo_Short_5,
                    R.string.OnePlusInfo_Short_6,
                    R.string.OnePlusInfo_Short_7});

            // There are eight entries, so valid BeatsPerBar choice indices run from 0 to 7.
            put("BeatsPerBar", new int[]{
                    R.string.BeatsPerBarInfo_Short_1,
                    R.string.BeatsPerBarInfo_Short_2,
                    R.string.BeatsPerBarInfo_Short_3,
                    R.string.BeatsPerBarInfo_Short_4,
                    R.string.BeatsPerBarInfo_Short_5,
                    R.string.BeatsPerBarInfo_Short_6,
                    R.string.BeatsPerBarInfo_Short_7,
                    R.string.BeatsPerBarInfo_Short_8});
            put("PlayButtonSize", new int[]{
                    R.string.PlayButtonSizeInfo_Short_1,
                    R.string.PlayButtonSizeInfo_Short_2});
            put("StartHand", new int[]{
                    R.string.StartHand_Short_1,
                    R.string.StartHand_Short_2});
            put("SwitchingHand", new int[]{
                    R.string.SwitchingHand_Short_1,
                    R.string.SwitchingHand_Short_2});
            put("GhostDouble", new int[]{
                    R.string.GhostDouble_Short_1,
                    R.string.GhostDouble_Short_2});
            put("AccentPosition", new int[]{
                    R.string.AccentPosition_Short_1,
                    R.string.AccentPosition_Short_2,
                    R.string.AccentPosition_Short_3,
                    R.string.AccentPosition_Short_4,
                    R.string.AccentPosition_Short_5});
            // Index 0 is the Yes string and index 1 the No string, here and for UseGhost.
            put("UseFlam", new int[]{
                    R.string.YesOrNo_Yes,
                    R.string.YesOrNo_No});
            put("UseGhost", new int[]{
                    R.string.YesOrNo_Yes,
                    R.string.YesOrNo_No});
            put("PresetCategory", new int[]{
                    R.string.PresetCategory_Short_1,
                    R.string.PresetCategory_Short_2,
                    R.string.PresetCategory_Short_3,
                    R.string.PresetCategory_Short_4,
                    R.string.PresetCategory_Short_5,
                    R.string.PresetCategory_Short_6});
        }
    };


    /**
     * Returns the stored array itself, so writing to an element changes the table for every later
     * caller and for every key that shares that array.
     */
    public static int[] getStringResources(String key) {
        int[] possibleValue = null;
        if (UiResources.stringResourcesByKey.containsKey(key)) {
            possibleValue = UiResources.stringResourcesByKey.get(key);
        }

        return possibleValue;
    }
}
