// Stand-in for a UnionPay plug-in internal (com.unionpay.mobile.android.pboctransaction.b): the secure-element init callback that engine/f.java implements.
package com.unionpay.mobile.android.pboctransaction;

public interface b {
	/** The secure element is ready. */
	void a();

	/** The secure element could not be initialised. */
	void b();
}
