/*
 * Hosts three HairShowFragment pages in a ViewPager, kept in step with a three-button RadioGroup
 * and a sliding cursor view. The title bar goes back or opens VideoRecordActivity, passing on the
 * TimeLength extra this screen was started with. The last selected page is saved through SPHelper
 * and reopened next time; each page change saves it again and tells the newly shown fragment to
 * load.
 */
package com.fenvolio.myzx.hairshow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.fenvolio.myzx.R;
import com.fenvolio.myzx.adapter.FragmentAdapter;
import com.fenvolio.myzx.ui.activity.VideoRecordActivity;
import com.fenvolio.myzx.ui.view.HeaderTitleLayout;
import com.fenvolio.myzx.util.SPHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 手艺秀：关注、热门、同城三页，标题栏右侧进入拍摄
 */
public class HairShowActivity extends FragmentActivity implements
        RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    /** 当前页（从 0 开始），HairShowFragment 据此决定是否自动加载 */
    private static final String KEY_PAGE = "HS_CURR_PAGE_NO";
    private static final int[] TAB_IDS = {R.id.tab_radio1, R.id.tab_radio2, R.id.tab_radio3};

    private RadioGroup tabGroup;
    private View cursor;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Forwarded unchanged to the recording screen; it is null when the extra is absent.
     */
    private String timeLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hairshow);
        timeLength = getIntent().getStringExtra("TimeLength");

        HeaderTitleLayout titleBar = (HeaderTitleLayout) findViewById(R.id.title_bar);
        titleBar.setTitle("手艺秀");
        titleBar.setLeftIcon(R.drawable.back);
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightIconAndText(R.drawable.hairshow_camrea, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HairShowActivity.this, VideoRecordActivity.class);
                intent.putExtra("TimeLength", timeLength);
                startActivity(intent);
            }
        });
        tabGroup = (RadioGroup) findViewById(R.id.tab_group);
        cursor = findViewById(R.id.cursor);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        // Defaults to the middle page, 1; a stored value outside 0..2 also falls back to it.
        int page = SPHelper.getInt(this, KEY_PAGE, 1);
        if (page < 0 || page >= TAB_IDS.length) {
            page = 1;
        }
        // Fragment order must match TAB_IDS: index i is the page for TAB_IDS[i].
        fragments.add(new HairShowFragment(1));
        fragments.add(new HairShowFragment(2));
        fragments.add(new HairShowFragment(3));
        // Keeps the two other pages alive, so switching never destroys a page.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(page);
        tabGroup.check(TAB_IDS[page]);
        // The listener is attached after the initial check, so that check does not call
        // onCheckedChanged.
        tabGroup.setOnCheckedChangeListener(this);
        // The cursor's width is known only after layout.
        cursor.post(new Runnable() {
            @Override
            public void run() {
                // Example: on page 2 with a 120-pixel cursor, the cursor sits 240 pixels from the
                // left.
                cursor.setTranslationX(viewPager.getCurrentItem() * cursor.getWidth());
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked button back to its page; an id not in TAB_IDS changes nothing.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == checkedId) {
                // This triggers onPageSelected, which checks the same button again; RadioGroup
                // ignores a check of the already-checked id, so the two listeners do not loop.
                viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        tabGroup.check(TAB_IDS[position]);
        SPHelper.saveInt(this, KEY_PAGE, position);
        HairShowFragment fragment = (HairShowFragment) fragments.get(position);
        // init() needs the page's views; a page without them loads itself once they exist,
        // because the saved page number now names it.
        if (fragment.getView() != null) {
            fragment.init();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Follows the drag: halfway from page 0 to page 1 with a 120-pixel cursor gives 60 pixels.
        cursor.setTranslationX((position + positionOffset) * cursor.getWidth());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session tracking for the analytics library, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
