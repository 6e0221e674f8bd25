/*
 * Inflates a title bar with left, title, right, extra and share controls and reconfigures it from
 * JSON sent by the server. changeFromCommand parses the JSON with Gson into Body and applies the
 * background, text color, title alignment, an extra button, a share button and the pull-down
 * setting of the bound web view. Empty JSON or a null parse falls back to the defaults in
 * initHeaderTitle. Call setWebView before changeFromCommand, because the button listeners and
 * pull-down changes are skipped while mWebView is null.
 */
package com.fenvolio.myzx.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.json.Body;
import com.fenvolio.myzx.ui.activity.WebActivity;
import com.fenvolio.myzx.util.StringUtils;
import com.google.gson.Gson;

import net.tsz.afinal.FinalBitmap;

/**
 * Title
 */
public class HeaderTitleLayout extends RelativeLayout
{
	private Context mContext;

	private RelativeLayout headerLayout;
	private TextView titleTextView;
	private ImageView leftButton;
	private TextView tv_left;
	private LinearLayout otherButton;
	private TextView otherTextView;
	private ImageView otherImageView;

	/**
	 * Bound by setWebView. The extra and share buttons run JavaScript in it, and its pull-down is
	 * toggled from the JSON.
	 */
	private PullableWebView mWebView;
	private PullToRefreshLayout layout;

	private LinearLayout otherButtonShare;
	private ImageView otherShare;

	private ImageView rightButton;

	/**
	 * Remembered icon ids, so initTitleColor and the w color branch can restore the left and right
	 * images after a reset.
	 */
	private int mLieftBtnImgID;
	private int mRightBtnImgID;

	private String mLocation = null;
	private String mTitle = null;
	private Body.Share myShare;

	public HeaderTitleLayout(Context context, AttributeSet attr)
	{
		super(context, attr);
		initView(context);
	}

	public HeaderTitleLayout(Context context)
	{
		super(context);
		initView(context);
	}

	public HeaderTitleLayout(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
		initView(context);
	}

	/**
	 * 初始化视图
	 * 
	 * @param context
	 */
	private void initView(Context context)
	{
		mContext = context;

		View view = View.inflate(getContext(), R.layout.back_title_bar, null);

		headerLayout = (RelativeLayout) view.findViewById(R.id.center_title_layout);
		titleTextView = (TextView) view.findViewById(R.id.title);
		leftButton = (ImageView) view.findViewById(R.id.title_left);
		tv_left = (TextView) view.findViewById(R.id.tv_left);
		otherTextView = (TextView) view.findViewById(R.id.title_other);
		otherImageView = (ImageView) view.findViewById(R.id.imageView_other);
		otherButton = (LinearLayout) view.findViewById(R.id.btn_other);
		// The extra and share containers start hidden and appear only through changeFromCommand or
		// setRightIconAndText.
		otherButton.setVisibility(View.GONE);

		rightButton = (ImageView) view.findViewById(R.id.title_right);

		otherButtonShare = (LinearLayout) view.findViewById(R.id.btn_other_share);
		otherButtonShare.setVisibility(View.GONE);
		otherShare = (ImageView) view.findViewById(R.id.imageView_other_share);

		addView(view);
	}

	/**
	 * 设置头部颜色
	 */
	private void initHeaderColor()
	{
		headerLayout.setBackgroundColor(getResources().getColor(R.color.title_bg));
	}

	/**
	 * 初始化TITle控件颜色
	 */
	private void initTitleColor()
	{
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setText(mTitle);
		otherTextView.setTextColor(Color.WHITE);
		leftButton.setImageResource(mLieftBtnImgID);
		rightButton.setImageResource(mRightBtnImgID);
	}

	/**
	 * 设置标题字体显示位置
	 * 
	 * @param titleGravity
	 */
	public void setTitleGravity(int titleGravity)
	{
		titleTextView.setGravity(titleGravity);
	}

	/**
	 * 设置图片按钮不显示
	 */
	private void initOtherBtn()
	{
		otherButton.setVisibility(View.GONE);
	}

	private void initOtherBtnSha()
	{
		otherButtonShare.setVisibility(View.GONE);
	}

	private void initRightBtn()
	{
		rightButton.setVisibility(View.VISIBLE);
	}

	private void initShaBtn()
	{
		otherShare.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化头部标题
	 */
	private void initHeaderTitle()
	{
		// Resets every configurable part: resource background color, white text, centered title,
		// extra and share containers hidden, and right button and share image shown.
		initHeaderColor();
		initTitleColor();
		setTitleGravity(Gravity.CENTER);
		initOtherBtn();
		initOtherBtnSha();
		initRightBtn();
		initShaBtn();
	}

	/**
	 * 根据服务器命令对头部标题进行修改
	 * 
	 * @param jsonCom
	 */
	public void changeFromCommand(String jsonCom)
	{
		if (StringUtils.isNullOrEmpty(jsonCom))
		{
			initHeaderTitle();
		}
		else
		{
			Gson gson = new Gson();
			// Malformed JSON makes Gson throw JsonSyntaxException out of this method; only a null
			// result is turned into the default reset.
			final Body titleBody = gson.fromJson(jsonCom, Body.class);
			if (titleBody == null)
			{
				initHeaderTitle();
			}
			else
			{
				myShare = titleBody.s;

				// A color is applied only when bc is non-empty and begins with #. Color.parseColor
				// still throws IllegalArgumentException on values such as #12 that are not a
				// supported length.
				if ((!StringUtils.isNullOrEmpty(titleBody.bc))
						&& (titleBody.bc.startsWith("#")))
				{
					headerLayout.setBackgroundColor(Color.parseColor(titleBody.bc));
				}
				else
				{
					initHeaderColor();
				}

				// An unknown c value, such as r, leaves the current colors untouched. A value of b
				// turns the text black and swaps the left icon for a fixed drawable, but keeps the
				// right icon.
				if (StringUtils.isNullOrEmpty(titleBody.c))
				{
					initTitleColor();
				}
				else if ("w".equals(titleBody.c))
				{
					titleTextView.setTextColor(Color.WHITE);
					titleTextView.setText(mTitle);
					otherTextView.setTextColor(Color.WHITE);
					leftButton.setImageResource(mLieftBtnImgID);
					rightButton.setImageResource(mRightBtnImgID);
				}
				else if ("b".equals(titleBody.c))
				{
					titleTextView.setTextColor(Color.BLACK);
					titleTextView.setText(mTitle);
					otherTextView.setTextColor(Color.BLACK);
					leftButton.setImageResource(R.drawable.fanhui);
				}

				// Empty ta or m centers the title, l left-aligns it, and any other value keeps the
				// current gravity.
				if (StringUtils.isNullOrEmpty(titleBody.ta))
				{
					setTitleGravity(Gravity.CENTER);
				}
				else if ("l".equals(titleBody.ta))
				{
					setTitleGravity(Gravity.LEFT);
				}
				else if ("m".equals(titleBody.ta))
				{
					setTitleGravity(Gravity.CENTER);
				}

				if (titleBody.b == null)
				{
					initOtherBtn();
				}
				else
				{
					// Showing the extra button always hides the right button, whatever its prior
					// visibility.
					otherButton.setVisibility(View.VISIBLE);
					if (rightButton.getVisibility() == View.VISIBLE)
					{
						rightButton.setVisibility(View.GONE);
					}
					else
					{
						rightButton.setVisibility(View.GONE);
					}

					if (!StringUtils.isNullOrEmpty(titleBody.b.n))
					{
						otherTextView.setText(titleBody.b.n);
						otherTextView.setVisibility(View.VISIBLE);
					}

					if (!StringUtils.isNullOrEmpty(titleBody.b.p))
					{
						FinalBitmap.create(mContext).display(otherImageView,
								titleBody.b.p);
					}

					// Listeners are attached only when a web view is bound and d is non-empty.
					// Type 1 opens d in WebActivity, type 2 runs d as JavaScript, and other types
					// leave any earlier listener on the button.
					if (mWebView != null)
					{
						if (!StringUtils.isNullOrEmpty(titleBody.b.d))
						{
							if (1 == titleBody.b.type)
							{
								setOtherOnClickListener(new OnClickListener()
								{
									@Override
									public void onClick(View view)
									{
										if (StringUtils.isNotEmpty(titleBody.b.d))
										{
											Intent intent = new Intent(mContext,
													WebActivity.class);
											intent.putExtra("URL", titleBody.b.d);
											mContext.startActivity(intent);
										}
									}
								});
							}
							else if (2 == titleBody.b.type)
							{
								setOtherOnClickListener(new OnClickListener()
								{
									@Override
									public void onClick(View view)
									{
										String js = titleBody.b.d;
										mWebView.loadUrl("javascript:" + js);
									}
								});
							}
						}
					}
				}

				// An hm of 1 shows the share button, which, when a web view is bound, calls
				// $.Raw.CallBack(22) in the page; any other value hides it.
				if (titleBody.hm == 1)
				{
					otherShare.setImageResource(R.drawable.hairshow_video_share);
					otherButtonShare.setVisibility(View.VISIBLE);

					if (mWebView != null)
					{
						setOtherSOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								mWebView.loadUrl("javascript:$.Raw.CallBack(22)");
							}
						});
					}
				}
				else
				{
					initOtherBtnSha();
				}

				// An ir of 1 enables pull-down and 0 disables it; other values leave the web
				// view's setting as it was.
				if (1 == titleBody.ir)
				{
					if (mWebView != null)
					{
						mWebView.setCanPullDown(true);
					}
				}
				else if (titleBody.ir == 0)
				{
					if (mWebView != null)
					{
						mWebView.setCanPullDown(false);
					}
				}
			}
		}
	}

	/**
	 * 得到标题按钮对象
	 * 
	 * @return
	 */
	public View getMenuButton()
	{
		return rightButton;
	}

	public void setLocation(String location)
	{
		mLocation = location;
		tv_left.setText(mLocation);
	}

	public void setTitle(String title)
	{
		// mTitle is kept so the color branches of changeFromCommand can rewrite the same text.
		mTitle = title;
		titleTextView.setText(mTitle);
	}

	/**
	 * 右侧按钮监听事件
	 * 
	 * @param clickListener
	 */
	private void setOtherOnClickListener(OnClickListener clickListener)
	{
		otherButton.setOnClickListener(clickListener);
	}

	/**
	 * 分享
	 * 
	 * @param clickListener
	 */
	private void setOtherSOnClickListener(OnClickListener clickListener)
	{
		otherButtonShare.setOnClickListener(clickListener);
	}

	/**
	 * 设置左侧监听事件
	 * 
	 * @param clickListener
	 */
	public void setLeftOnClickListener(OnClickListener clickListener)
	{
		leftButton.setOnClickListener(clickListener);
	}

	/**
	 * 设置右侧按钮监听事件
	 * 
	 * @param clickListener
	 */
	public void setRightOnClickListener(OnClickListener clickListener)
	{
		rightButton.setOnClickListener(clickListener);
	}

	/**
	 * 设置左侧图片
	 * 
	 * @param id
	 */
	public void setLeftIcon(int id)
	{
		mLieftBtnImgID = id;
		leftButton.setImageResource(id);
	}

	/**
	 * 只设置右侧图片
	 * 
	 * @param id
	 */
	public void setRightIcon(int id)
	{
		mRightBtnImgID = id;
		rightButton.setImageResource(id);
		rightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置右侧图片和文字
	 * 
	 * @param id
	 */
	public void setRightIconAndText(int id, String text, OnClickListener clickListener)
	{
		// Switches the bar to the extra icon-and-text button. It hides the right button and the
		// share image while making the share container visible.
		otherImageView.setImageResource(id);
		otherTextView.setText(text);
		otherImageView.setVisibility(View.VISIBLE);
		otherTextView.setVisibility(View.VISIBLE);
		otherButton.setVisibility(View.VISIBLE);
		otherButtonShare.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
		otherShare.setVisibility(View.GONE);
		setOtherOnClickListener(clickListener);
	}

	/**
	 * 绑定可下拉的webView
	 * 
	 * @param wv
	 */
	public void setWebView(WebView wv)
	{
		// The cast throws ClassCastException unless the view is a PullableWebView.
		mWebView = (PullableWebView) wv;
	}

	/**
	 * 绑定可下拉刷新的View
	 * 
	 * @param rl
	 */
	public void setLayout(PullToRefreshLayout rl)
	{
		layout = rl;
	}
}
