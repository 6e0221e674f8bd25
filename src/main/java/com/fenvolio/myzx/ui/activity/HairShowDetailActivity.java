/*
 * A web screen that relies on WebBaseActivity's setup and afterwards calls setWebClient with two
 * nulls.
 */
package com.fenvolio.myzx.ui.activity;

import android.os.Bundle;

/**
 * 手艺秀详情（网页），由 HairShowListActivity 带 "URL" 打开
 */
public class HairShowDetailActivity extends WebBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWebClient(null, null);
	}
}
