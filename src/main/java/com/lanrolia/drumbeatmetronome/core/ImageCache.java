/*
 * Keeps decoded bitmaps in one static map keyed by caller-chosen strings. loadBitmap decodes a
 * resource only the first time a key is seen, and getBitmap later reads by the same key. Unknown
 * keys fall back to a blank placeholder.
 */
package com.lanrolia.drumbeatmetronome.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import java.util.HashMap;

public class ImageCache {
    /**
     * Created lazily by initCache, so each entry point calls initCache before touching the map.
     */
    private static HashMap<String, Bitmap> bitmapCache;

    public static void initCache() {
        if (bitmapCache == null) {
            bitmapCache = new HashMap<String, Bitmap>();
            // 32 by 32 placeholder returned for any key that has not been loaded.
            Bitmap temp = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
            bitmapCache.put("_no_data_", temp);
        }
    }

    public static Bitmap getBitmap(String key) {
        initCache();
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap == null) {
            Log.d("-_-", "ImageManager::Get() failed. Title:" + key);
            // Callers never get null from here; a missing key shows up only in the debug log.
            return bitmapCache.get("_no_data_");
        }
        return bitmap;
    }

    public static Bitmap loadBitmap(View view, String key, int id) {
        if (view == null) return null;
        initCache();
        // An existing entry wins, so a different resource id passed later under the same key is
        // ignored.
        if (bitmapCache.get(key) == null) {
            Resources resource = view.getResources();
            Bitmap tempBitmap = BitmapFactory.decodeResource(resource, id);
            bitmapCache.put(key, tempBitmap);
        }
        return bitmapCache.get(key);
    }
}
