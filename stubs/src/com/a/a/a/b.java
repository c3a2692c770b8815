// Stand-in for the in-app billing interface's Stub: a Binder implementing it, and a(IBinder),
// its asInterface.
package com.a.a.a;

import android.os.Binder;
import android.os.IBinder;

public abstract class b extends Binder implements a {
    static final String DESCRIPTOR = "com.a.a.a.a";

    public b() {
        attachInterface(this, DESCRIPTOR);
    }

    public static a a(IBinder binder) {
        return binder == null ? null : (a) binder.queryLocalInterface(DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
