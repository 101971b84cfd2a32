// Stand-in for the obfuscated object-wrapper interface of the Play services SDK, passed over
// binder calls; callers use no methods of it, only a_3.i0 to get one from a binder.
package b.a.a.a.b;

import android.os.IBinder;
import android.os.IInterface;

public interface a_2 extends IInterface {

    class a_3 {
        /**
         * Null for null, the local object when the binder holds one, else a proxy for the binder.
         */
        public static a_2 i0(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("b.a.a.a.b.a_2");
            if (local instanceof a_2) {
                return (a_2) local;
            }
            return () -> binder;
        }
    }
}
