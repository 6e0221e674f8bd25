/*
 * Builds a bottom-sheet dialog with one button per map entry, plus a cancel button that dismisses
 * it. All static methods share one customDialog. startDialog dismisses any dialog already shown,
 * builds a new one with createDialog, adds the buttons, sizes the window from the button count,
 * sets the optional title and shows it. stopDialog dismisses the dialog and clears the reference.
 */
package com.fenvolio.myzx.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.util.IgnitedScreens;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ActionSheetDialog extends Dialog
{
	/**
	 * The single shown instance. setTitle and addActionSheet act on it, so they need it non-null,
	 * which holds inside startDialog.
	 */
	private static ActionSheetDialog customDialog;

	public ActionSheetDialog(Context context, int theme)
	{
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public static ActionSheetDialog createDialog(Context context)
	{
		customDialog = new ActionSheetDialog(context,
				R.style.ActionSheetDialogTheme);
		customDialog.setContentView(R.layout.custom_action_sheet_dialog);
		customDialog.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						stopDialog();
					}
				});

		return customDialog;
	}

	public static void startDialog(Context context, Map<String, View.OnClickListener> map,
			String title)
	{
		stopDialog();

		if (customDialog == null)
		{
			customDialog = createDialog(context);
		}

		Set<Map.Entry<String, View.OnClickListener>> set = map.entrySet();
		Iterator<Map.Entry<String, View.OnClickListener>> it = set.iterator();
		while (it.hasNext())
		{
			Map.Entry<String, View.OnClickListener> entry = it.next();
			// Buttons are added in the map's iteration order, so a LinkedHashMap keeps insertion
			// order while a HashMap gives no defined order.
			customDialog.addActionSheet(context, entry.getKey(), entry.getValue());
		}

		int h = IgnitedScreens.dipToPx(context, 44);
		int m = IgnitedScreens.dipToPx(context, 16);

		WindowManager.LayoutParams p = customDialog.getWindow().getAttributes();
		// With a title the height is (n+1)*16dp + (n+1)*44dp + 32dp, so two entries give 48+132+32
		// = 212dp. Without a title it is (n+1)*44dp + 16dp, so two entries give 148dp.
		if (!TextUtils.isEmpty(title))
		{
			p.height = (map.size() + 1) * m + (map.size() + 1) * h
					+ IgnitedScreens.dipToPx(context, 32);
		}
		else
		{
			p.height = (map.size() + 1) * h + m;
		}
		// The width spans the full default display width.
		p.width = customDialog.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth() * 1;
		customDialog.getWindow().setAttributes(p);

		setTitle(context, title);
		customDialog.show();
		
		customDialog.getWindow().getAttributes().windowAnimations = R.anim.slide_up;
		customDialog.getWindow().setGravity(Gravity.BOTTOM);
	}

	public static void stopDialog()
	{
		if (customDialog != null)
		{
			customDialog.dismiss();
			customDialog = null;
		}
	}

	public static void setTitle(Context context, String title)
	{
		if (!TextUtils.isEmpty(title))
		{
			((TextView) customDialog.findViewById(R.id.title)).setText(title);
			customDialog.findViewById(R.id.title).setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					IgnitedScreens.dipToPx(context, 24));
			((TextView) customDialog.findViewById(R.id.title)).setGravity(Gravity.CENTER);
			params.setMargins(0, 0, 0, IgnitedScreens.dipToPx(context, 4));
			customDialog.findViewById(R.id.title).setLayoutParams(params);
		}
	}

	public void addActionSheet(Context context, String text,
			View.OnClickListener listener)
	{
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.custom_action_sheet_button, null);
		Button actionButton = (Button) layout.findViewById(R.id.action_sheet_button);
		actionButton.setText(text);
		actionButton.setOnClickListener(listener);

		// The button goes into customDialog's action_more container, whichever instance this
		// method is called on.
		LinearLayout moreView = (LinearLayout) customDialog.findViewById(R.id.action_more);
		moreView.addView(layout);
	}
}
