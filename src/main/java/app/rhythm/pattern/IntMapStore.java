/*
 * Saves and loads a String-to-Integer map in an app-private file, as JSON text written as one
 * serialized Java String. saveMap turns the map into a JSONObject and writes its text, while
 * loadMap reads the String back, parses it and hands it to readJsonInto, which copies the integer
 * values. getInt reads one integer from a JSONObject with a fallback value. Both file methods
 * report failure by returning false instead of throwing.
 */
package app.rhythm.pattern;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IntMapStore
{
    /**
     * Adds to outMap without clearing it, so keys not in the file keep their values. A missing
     * file returns false and leaves outMap unchanged.
     */
    public static boolean loadMap(Context ctx, String fileName, HashMap<String, Integer> outMap) {
        FileInputStream ist = null;
        try {

            File file = ctx.getFileStreamPath(fileName);
            if( file == null || !file.exists() ) {
                return false;
            }

            ist = ctx.openFileInput(fileName);
            if( ist == null ) {
                return false;
            }

            // The file must hold a String written by writeObject, as saveMap writes it; any other
            // object fails the cast, and the method returns false.
            ObjectInputStream oist = new ObjectInputStream(ist);

            String str = (String) oist.readObject();
            JSONObject obj = new JSONObject(str);

            readJsonInto(obj, outMap);
            oist.close();

        } catch (Exception e) {
            // A failed read still closes the file.
            try {
                if( ist != null ) ist.close();
            } catch (Exception closeFailure) {
            }
            return false;
        }
        return true;
    }

    /**
     * Returns false if getting the file path, writing or closing the stream fails.
     */
    public static boolean saveMap(Context ctx, String fileName, HashMap<String, Integer> inMap) {

        ObjectOutput oos = null;

        try {

            File file = ctx.getFileStreamPath(fileName);
            if( file == null ) {
                return false;
            }

            oos = new ObjectOutputStream(new FileOutputStream(file));

            JSONObject json = new JSONObject(inMap);

            String jsonStr = json.toString();

            oos.writeObject(jsonStr);

        } catch (Exception e) {
            Log.d("-_-", "JSONUtil Save failed. Exception : " + e.getMessage());
            try {
                if( oos != null ) oos.close();
            } catch (Exception closeFailure) {
            }
            return false;
        }

        try {
            oos.close();
        } catch(Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Accepts an Integer or a numeric String. A missing key, a non-numeric String or any other
     * value type gives defaultVal.
     */
    static public int getInt(JSONObject json, String key, int defaultVal) {
        try {
            Object obj = json.get(key);
            if( obj instanceof Integer )
                return (int)obj;
            if( obj instanceof String )
                return Integer.parseInt((String)obj);

        } catch (JSONException | NumberFormatException e) {
        }
        return defaultVal;
    }


    /**
     * Copies only values that JSON parsing yields as Integer and skips every other value type.
     * Keys already in outMap are overwritten, and a null outMap makes this a no-op.
     */
    static public void readJsonInto(JSONObject json, HashMap<String, Integer> outMap) {

        if( outMap == null ) {
            return;
        }

        Iterator<?> keys = json.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                Object object = json.get(key);
                if (object instanceof Integer) {
                    int val = (int) object;
                    outMap.put(key, val);
                }

            } catch (JSONException e) {
            }
        }
    }
}
