/*
 * A web screen that uses WebBaseActivity's setup and then calls setWebClient with two nulls.
 */
package com.fenvolio.myzx.ui.activity;

import android.os.Bundle;

/**
 * 创建小组
 */
public class GroupCreateActivity extends WebBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWebClient(null, null);
	}
}
