/*
 * Checks which color resource UiResources.pickColor returns for a value, an offset and a list of
 * choices, including the disabled color for the last choice.
 */
package com.lanrolia.drumbeatmetronome.rules;

import static org.junit.Assert.*;

import com.lanrolia.drumbeatmetronome.R;
import com.lanrolia.drumbeatmetronome.data.UiResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiResourcesTest {
    @Test
    public void pickColorOffsetsIntoPalette() {
        // Only the array's length appears to matter here, so arrays of zeros are enough.
        assertEquals(R.color.colorText_4th, UiResources.pickColor(5, 2, new int[9], false));
        assertEquals(R.color.colorText_8th, UiResources.pickColor(2, 4, new int[9], false));
    }

    @Test
    public void lastValueIsDisabledWhenAsked() {
        int[] three = new int[3];
        // With the flag set, the last value of a three-item list (2) gets the disabled color.
        // Without the flag it gets the third color, and a value that is not last is unaffected by
        // the flag.
        assertEquals(R.color.colorText_Disabled, UiResources.pickColor(2, 0, three, true));
        assertEquals(R.color.colorText_3rd, UiResources.pickColor(2, 0, three, false));
        assertEquals(R.color.colorText_2nd, UiResources.pickColor(1, 0, three, true));
    }
}
