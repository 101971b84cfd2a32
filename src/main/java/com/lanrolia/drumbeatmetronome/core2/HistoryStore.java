/*
 * Writes a list of practice records to an object stream and reads it back. save writes a version
 * number, four zero placeholders and the record count, then tempo, timestamp, endTime, beatCount
 * and a zero for each record, all as boxed objects. load reads the same sequence with matching
 * casts, so the two methods must change together. records must be assigned before either call, and
 * any failed write, read or cast makes the method return false.
 */
package com.lanrolia.drumbeatmetronome.core2;

import android.text.format.DateUtils;

import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.util.ArrayList;

public class HistoryStore implements Persistable {
    /**
     * Null until assigned. While it is null, save and load fail inside their try blocks and return
     * false, except load with a zero count, which never touches it.
     */
    public ArrayList<PracticeRecord> records = null;

    public int getVersion() {
        return 1;
    }

    @Override
    public boolean save(ObjectOutput objectOutput) {
        try {
            objectOutput.writeObject(getVersion());
            objectOutput.writeObject(0);
            objectOutput.writeObject(0);
            objectOutput.writeObject(0);
            objectOutput.writeObject(0);
            int c = this.records.size();
            objectOutput.writeObject(c);
            for (int i = 0; i < c; i++) {
                PracticeRecord r = this.records.get(i);
                objectOutput.writeObject(r.tempo);
                objectOutput.writeObject(r.timestamp);
                objectOutput.writeObject(r.endTime);
                objectOutput.writeObject(r.beatCount);
                objectOutput.writeObject(0);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean load(ObjectInputStream objectInputStream) {
        try {
            ((Integer) objectInputStream.readObject()).intValue();
            ((Integer) objectInputStream.readObject()).intValue();
            ((Integer) objectInputStream.readObject()).intValue();
            ((Integer) objectInputStream.readObject()).intValue();
            ((Integer) objectInputStream.readObject()).intValue();
            int c = ((Integer) objectInputStream.readObject()).intValue();
            // A count of zero or less returns true and leaves the existing records in place; only
            // a positive count clears them.
            if (c > 0) {
                this.records.clear();
                long curTime = System.currentTimeMillis();
                for (int i = 0; i < c; i++) {
                    PracticeRecord r = new PracticeRecord();
                    r.tempo = ((Integer) objectInputStream.readObject()).intValue();
                    r.timestamp = ((Long) objectInputStream.readObject()).longValue();
                    r.endTime = ((Long) objectInputStream.readObject()).longValue();
                    r.beatCount = ((Integer) objectInputStream.readObject()).intValue();
                    ((Integer) objectInputStream.readObject()).intValue();
                    // keep the first 20 records and any from the last seven days
                    if (i < 20 || r.timestamp > curTime - DateUtils.WEEK_IN_MILLIS) {
                        this.records.add(r);
                    }
                    // Stops after index 101, so at most 102 records are read and any later ones
                    // stay unread in the stream.
                    if (i > 100) {
                        return true;
                    }
                }
                return true;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
