// Stand-in for the resource ids of the PinterestLikeAdapterView sample (com.huewu.pla.sample.R): the app's own resources, same numbers as com.fenvolio.myzx.R.
package com.huewu.pla.sample;

public final class R {
	public static final class layout {
		public static final int tips_layout = 2130903117;
	}

	public static final class id {
		public static final int tips_img = 2131296425;
		public static final int tips_txt = 2131296426;
	}
}
