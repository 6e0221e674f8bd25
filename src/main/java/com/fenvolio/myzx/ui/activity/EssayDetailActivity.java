/*
 * A web screen that takes WebBaseActivity's setup and then calls setWebClient with two nulls.
 */
package com.fenvolio.myzx.ui.activity;

import android.os.Bundle;

/**
 * 帖子详情
 */
public class EssayDetailActivity extends WebBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWebClient(null, null);
	}
}
