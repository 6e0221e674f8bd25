// Stand-in for a UnionPay plug-in internal (com.unionpay.mobile.android.pro.pboc.engine.b): the card engine that engine/f.java reports to.
package com.unionpay.mobile.android.pro.pboc.engine;

import android.os.Handler;

public class b {
	/** The engine's handler; a what-8 message carries the secure element's init result. */
	Handler h;

	public b(Handler handler) {
		h = handler;
	}

	/** Reports a ready secure element: message what with the engine as its (non-null) payload. */
	static void access$1900(b engine, int what) {
		engine.h.sendMessage(engine.h.obtainMessage(what, engine));
	}
}
