/*
 * Drives a subclass of ll through Binder.transact with hand-built parcels. It checks which
 * override each transaction code reaches and what the reply holds. It then writes an ll1 and reads
 * the parcel back field by field. Generator records calls in arrival order, so later assertions
 * index into the list by position. Every parcel is filled in the order the dispatch reads it.
 */
package com.lanrolia.drumbeatmetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import b.a.a.a.b.a_2;

import com.google.android.gms.internal.ads.hl;
import com.google.android.gms.internal.ads.jl;
import com.google.android.gms.internal.ads.ll;
import com.google.android.gms.internal.ads.ll1;
import com.google.android.gms.internal.ads.ol;
import com.google.android.gms.internal.ads.rf;
import com.google.android.gms.internal.ads.yf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ads SDK internals kept in the sources: ll's binder dispatch and ll1's safe parcel. */
@RunWith(RobolectricTestRunner.class)
public class AdsInternalsTest {

    /** Records what each transaction reached. */
    static class Generator extends ll {
        /**
         * Position matters: the dispatch test expects five entries, in order the local callback,
         * the jl proxy, the H3 string, S3, then the yf request.
         */
        final List<Object> calls = new ArrayList<>();

        @Override public void Z0(a_2 wrapper, ol request, hl callback) { calls.add(callback); }
        @Override public void p4(a_2 wrapper) { calls.add("p4"); }
        @Override public a_2 S3(a_2 first, a_2 second) { calls.add("S3"); return second; }
        @Override public a_2 b0(a_2 wrapper) { calls.add("b0"); return wrapper; }
        @Override public void A2(List<Uri> uris, a_2 wrapper, rf callback) { calls.add("A2 " + uris); }
        @Override public void H3(List<Uri> uris, a_2 wrapper, rf callback) { calls.add("H3 " + uris); }
        @Override public void w4(yf request) { calls.add(request); }
    }

    /**
     * Recycles data after each call but not reply, which the caller reuses. Flag 0 makes the call
     * synchronous, and the result is false for a code nothing handled.
     */
    private static boolean transact(Generator generator, int code, Parcel data, Parcel reply) throws Exception {
        boolean handled = generator.transact(code, data, reply, 0);
        data.recycle();
        return handled;
    }

    @Test
    public void signalGeneratorDispatchesTransactionsByCode() throws Exception {
        Generator generator = new Generator();
        Parcel reply = Parcel.obtain();

        // Code 1: a local callback is used as it is, any other binder gets the proxy.
        hl local = () -> null;
        Binder localBinder = new Binder();
        localBinder.attachInterface(local, "com.google.android.gms.ads.internal.signals.ISignalCallback");
        IBinder remote = new Binder();
        for (IBinder callback : new IBinder[] {localBinder, remote}) {
            // Layout read for code 1: a wrapper binder (null here), an int, then the callback
            // binder.
            Parcel data = Parcel.obtain();
            data.writeStrongBinder(null);
            data.writeInt(0);
            data.writeStrongBinder(callback);
            assertTrue(transact(generator, 1, data, reply));
        }
        assertSame(local, generator.calls.get(0));
        assertTrue(generator.calls.get(1) instanceof jl);
        assertSame(remote, ((jl) generator.calls.get(1)).asBinder());

        // Code 6 reads a typed Uri list and two binders, and it must reach H3, not A2.
        Parcel data = Parcel.obtain();
        data.writeTypedList(Collections.singletonList(Uri.parse("https://a.test/x")));
        data.writeStrongBinder(null);
        data.writeStrongBinder(null);
        assertTrue(transact(generator, 6, data, reply));
        assertEquals("H3 [https://a.test/x]", generator.calls.get(2));

        // Code 3 answers with the second wrapper's binder after "no exception".
        IBinder second = new Binder();
        data = Parcel.obtain();
        data.writeStrongBinder(new Binder());
        data.writeStrongBinder(second);
        assertTrue(transact(generator, 3, data, reply));
        reply.readException();
        assertSame(second, reply.readStrongBinder());

        // The test expects code 7 with a leading int 1 to hand w4 a yf instance.
        data = Parcel.obtain();
        data.writeInt(1);
        assertTrue(transact(generator, 7, data, reply));
        assertTrue(generator.calls.get(4) instanceof yf);

        // An unknown code is not handled and adds nothing, so the count stays at the five entries
        // made above.
        assertFalse(transact(generator, 42, Parcel.obtain(), reply));
        assertEquals(5, generator.calls.size());
    }

    @Test
    public void safeParcelHoldsItsFiveFieldsInOrder() {
        Parcel parcel = Parcel.obtain();
        new ll1(7, () -> 9, "name", "tag").writeToParcel(parcel, 0);
        // end is the total size written; the first int must equal end - 4, the number of bytes
        // after it.
        int end = parcel.dataPosition();
        parcel.setDataPosition(0);
        assertEquals(end - 4, parcel.readInt());
        // Each field is read as an id, an int the loop skips, then the value. Id 1 holds 1 though
        // the constructor got no such argument, ids 2 to 4 hold the arguments, and id 5 holds the
        // lambda's 9.
        int[] ids = {1, 2, 3, 4, 5};
        Object[] values = {1, 7, "name", "tag", 9};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], parcel.readInt());
            parcel.readInt();
            assertEquals(values[i], values[i] instanceof String ? parcel.readString() : (Object) parcel.readInt());
        }
        // Reading must stop exactly where writing did, so no field was left unread.
        assertEquals(end, parcel.dataPosition());
    }
}
