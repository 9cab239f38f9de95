/*
 * Shows a list of image addresses as full-screen pages the user swipes through, with an "n /
 * total" counter and a save action. launch packs the list and a start index into intent extras
 * that initViews reads back. initViews builds one BigImageFragment per address, in order, and
 * serves them to the pager through an adapter over that same list. Page changes update only the
 * counter; the save click forwards to the fragment stored at currentPosition.
 */
package com.torbevio.wefam.ui.view.photoView;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.activity.BaseFragmentActivity;
import com.torbevio.wefam.ui.interfaces.MyPageChangeListener;
import com.torbevio.wefam.ui.util.AppLog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 查看大图
 */
public class BigImageActivity extends BaseFragmentActivity {

    @BindView(R.id.pager) HackyViewPager pager;
    @BindView(R.id.tv_count) TextView tvCount;

    /**
     * Start index read from the intent in initViews; onSaveClick indexes fragments with it.
     */
    private int currentPosition;
    private ArrayList<BigImageFragment> fragments;
    private ArrayList<String> imageUrls;

    private void onSaveClick(View v) {
        // Guards against a click before initViews has built the list, and against an index outside
        // it, such as a start index of 5 with 3 addresses.
        if (fragments == null || currentPosition >= fragments.size() || currentPosition < 0) {
            return;
        }
        BigImageFragment currentFragment = fragments.get(currentPosition);
        if (currentFragment == null) {
            return;
        }
        currentFragment.saveImage();
    }

    private void updateCount(int position) {
        // With a single image the counter is hidden rather than showing "1 / 1".
        if (imageUrls.size() == 1) {
            tvCount.setVisibility(View.GONE);
            return;
        }
        // position is zero-based, so page 0 of 4 reads "1 / 4".
        tvCount.setText(String.format(Locale.getDefault(), "%d / %d", position + 1, imageUrls.size()));
    }

    /**
     * The extra keys used here must match the ones initViews reads.
     */
    public static void launch(Context context, ArrayList<String> imageUrls, int position) {
        Intent intent = new Intent(context, BigImageActivity.class);
        intent.putStringArrayListExtra("img_url_list", imageUrls);
        intent.putExtra("img_show_index", position);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_big_image;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.view_img);

        findViewById(R.id.tv_back_right).setOnClickListener(v -> {
            onSaveClick(v);
        });

        Intent intent = getIntent();
        this.imageUrls = intent.getStringArrayListExtra("img_url_list");
        this.currentPosition = intent.getIntExtra("img_show_index", 0);
        // Without addresses there is nothing to page through, so the activity closes before any
        // adapter is set.
        if (imageUrls == null || imageUrls.isEmpty()) {
            AppLog.logError("数据异常");
            finish();
            return;
        }

        fragments = new ArrayList<>(imageUrls.size());
        for (final String url: imageUrls) {
            BigImageFragment fragment = BigImageFragment.newInstance(url);
            fragments.add(fragment);
        }

        // getItem returns the prebuilt instances, so fragments[i] is the page the pager shows at
        // index i.
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new MyPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateCount(position);
            }
        });
        pager.setCurrentItem(currentPosition);

        // The counter is set directly here, so it appears even when setting the start page fires
        // no selection event.
        updateCount(currentPosition);
    }
}
