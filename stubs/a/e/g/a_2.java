// Stand-in for the obfuscated AndroidX math helper: clamps a value into [min, max].
package a.e.g;

import androidx.core.math.MathUtils;

public class a_2 {
    public static float a(float value, float min, float max) {
        return MathUtils.clamp(value, min, max);
    }
}
