// Stand-in for huewu's MultiColumnXListView (com.huewu.pla.lib), as a one-column list.
package com.huewu.pla.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.huewu.pla.sample.R;

import me.maxwin.view.TipsViewHeader;

/**
 * The feed list: two header rows (the pull-to-refresh header, then a TipsViewHeader for an empty
 * feed's message) before the adapter rows, and a load-more footer.
 */
public class MultiColumnXListView extends PLA_AdapterView<ListAdapter> {

	public interface IMXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TipsViewHeader mTipsView;
	private TextView mTipsText;
	private ImageView mTipsImage;

	public MultiColumnXListView(Context context) {
		super(context);
		mTipsView = addTips(context);
	}

	public MultiColumnXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTipsView = addTips(context);
	}

	/**
	 * The header's views give up their ids: a ListView's findViewById also searches its header rows,
	 * so the host layout's own tips_txt/tips_img must stay the ones it finds.
	 */
	private TipsViewHeader addTips(Context context) {
		TipsViewHeader tips = new TipsViewHeader(context);
		mTipsText = (TextView) tips.findViewById(R.id.tips_txt);
		mTipsImage = (ImageView) tips.findViewById(R.id.tips_img);
		mTipsText.setId(NO_ID);
		mTipsImage.setId(NO_ID);
		addHeaderView(tips, null, false);
		return tips;
	}

	public void setXListViewListener(final IMXListViewListener listener) {
		super.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}

			@Override
			public void onLoadMore() {
				listener.onLoadMore();
			}
		});
	}

	public void setPullLoadEnable(boolean enable) {
		setPullLoadMore(enable);
	}

	public void setTipsViewContent(String text, int drawableId) {
		mTipsText.setText(text);
		mTipsImage.setImageResource(drawableId);
	}

	public void setTipsViewEnable(boolean enable) {
		mTipsView.setTipsVisiable(enable);
	}
}
