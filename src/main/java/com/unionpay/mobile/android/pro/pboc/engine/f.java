package com.unionpay.mobile.android.pro.pboc.engine;

import android.os.Message;

/**
 * Receives the result of the secure element initialisation and reports it to the engine.
 */
final class f implements com.unionpay.mobile.android.pboctransaction.b {
    final b a;

    /**
     * Keeps the engine so both callbacks can report to its handler.
     */
    f(b engine) {
        a = engine;
    }

    @Override
    public final void a() {
        // Success path delegates to the engine with what 8 is; failure posts the same what
        // directly.
        b.access$1900(a, 8);
    }

    @Override
    public final void b() {
        com.unionpay.mobile.android.utils.j.c("UPCardEngine", "mSE init failed");
        // A null payload marks the what-8 message as the failure result.
        Message message = a.h.obtainMessage(8, null);
        a.h.sendMessage(message);
    }
}
