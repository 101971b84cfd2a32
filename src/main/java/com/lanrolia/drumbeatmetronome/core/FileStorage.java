/*
 * Reads and writes a Persistable through Java object streams on files in the app's private
 * storage. Each method resolves the name with the Context, opens a stream, wraps it in an object
 * stream and hands it to the Persistable's load or save. It returns that call's result, or false
 * when the file is absent or an exception occurs.
 */
package com.lanrolia.drumbeatmetronome.core;

import android.content.Context;

import com.lanrolia.drumbeatmetronome.core2.Persistable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class FileStorage {

    public static boolean loadFromFile(String filePath, Persistable pso, Context context) {
        boolean result = false;
        FileInputStream    fis = null;
        try {
            // A missing file is not an error here: result stays false and no stream is opened.
            File file = context.getFileStreamPath(filePath);
            if ((file != null) && (file.exists())) {
                fis = context.openFileInput(filePath);
                if (fis == null) return false;
                else
                {
                    ObjectInputStream	in	= new ObjectInputStream(fis);
                    // With a null Persistable, a readable object stream header alone counts as
                    // success.
                    result = (pso != null) ? pso.load(in) : true;
                    in.close();
                }
            }
        }
        catch(Exception e) {
            // failures are reported as false, and the file is closed
            try {
                if (fis != null) fis.close();
            } catch (Exception closeFailure) {
            }
        }
        return result;
    }

    public static boolean saveToFile(String filePath, Persistable pso, Context context) {
        boolean result = false;
        OutputStream		out = null;
        try {
            File file = context.getFileStreamPath(filePath);
            // Any existing file is truncated when the output stream opens, even if save later
            // fails.
            if (file == null) return false;
            else {
                out = new FileOutputStream(file);
                ObjectOutput	o = new ObjectOutputStream(out);
                // With a null Persistable, only the object stream header is written and true is
                // returned.
                result = (pso != null) ? pso.save(o) : true;
                o.close();
            }
        }
        catch(Exception e){
            // failures are reported as false, and the file is closed
            try {
                if (out != null) out.close();
            } catch (Exception closeFailure) {
            }
        }
        return result;
    }
}
