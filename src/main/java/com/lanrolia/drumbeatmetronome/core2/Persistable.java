/*
 * Lets an object save itself to, and load itself from, object streams.
 */
package com.lanrolia.drumbeatmetronome.core2;

import java.io.ObjectInputStream;
import java.io.ObjectOutput;

public interface Persistable {
    boolean load(ObjectInputStream objectInputStream);

    boolean save(ObjectOutput objectOutput);
}
