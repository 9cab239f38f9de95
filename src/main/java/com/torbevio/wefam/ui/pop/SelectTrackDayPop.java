/*
 * Month-calendar popup that pages through months with a ViewPager backed by just three recycled
 * CalendarCard views. Each page change compares the new position with the last one, moves the card
 * at that position (position mod 3) one month forward or back, and then shows the month from the
 * static CalendarCard.currentDate as the title. The previous and next buttons step the pager one
 * page, so they follow the same path. initViews must run before setTrackData, which gives the same
 * track list to all three cards.
 */
package com.torbevio.wefam.ui.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.adapter.ViewPagerAdapter;
import com.torbevio.wefam.ui.bean.TrackDateBean;
import com.torbevio.wefam.ui.interfaces.MyPageChangeListener;
import com.torbevio.wefam.ui.view.calendar.CalendarCard;
import com.torbevio.wefam.ui.view.calendar.CalendarDate;

import java.util.ArrayList;
import java.util.Locale;

public class SelectTrackDayPop extends BasePop implements View.OnClickListener {

    @BindView(R.id.btn_pre)
    ImageButton btnPre;
    @BindView(R.id.btn_next)
    ImageButton btnNext;
    @BindView(R.id.tv_month)
    TextView tvMonth;
    @BindView(R.id.pager)
    ViewPager mViewPager;


    /**
     * Starts equal to the pager's initial item in initViewPager, so the first page change is
     * measured against the starting page.
     */
    private int lastPosition = 498;

    private final int VIEWS_COUNT = 3;    // 当前页、前一页、后一页，共3页
    private int cardHeight;    // 卡片高度
    private CalendarCard[] calendarCards;
    private ViewPagerAdapter<CalendarCard> pagerAdapter;
    /**
     * 0 means no pending direction; refreshCards sets it back to 0 after each use.
     */
    private int scrollDirection = 0;// ViewPager滚动的方向， 1：向右，2：向左


    public SelectTrackDayPop(Context context) {
        super(context);
        setupPopup(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, null, false);
    }

    /**
     * 更新滚动的方向
     *
     * @param position 当前页
     */
    private void updateScrollDirection(int position) {
        // An equal position leaves the direction at the 0 refreshCards left behind, so no card
        // moves.
        if (position > lastPosition) {
            scrollDirection = 1;    // 向右滚动
        } else if (position < lastPosition) {
            scrollDirection = 2;  // 向左滚动
        }

        lastPosition = position;
    }

    /**
     * 显示日历卡片选项日期
     *
     * @param date 当前日期
     */
    private void showMonthTitle(CalendarDate date) {
        // The month is zero-padded, so month 3 shows as 03 after the year and a dash.
        String title = String.format(Locale.getDefault(), "%d-%02d",
                date.year, date.month);
        tvMonth.setText(title);
    }

    private void initViewPager() {
        mViewPager.setAdapter(pagerAdapter);
        // 498 is divisible by 3, so the first page shown uses calendarCards[0].
        mViewPager.setCurrentItem(498);

        mViewPager.addOnPageChangeListener(new MyPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // 更新滚动方向
                updateScrollDirection(position);

                // The direction must be updated first, because refreshCards reads it to choose
                // between nextMonth and prevMonth.
                refreshCards(position);

                // The title is read after refreshCards so any change the card makes to the shared
                // date is shown.
                showMonthTitle(CalendarCard.currentDate);
            }
        });
    }

    /**
     * 前后翻页时，刷新日历卡片
     *
     * @param position 当前页
     */
    private void refreshCards(int position) {
        if (scrollDirection == 1)// 向后滚动
        {
            // Example: going from page 498 to 499 gives direction 1, and card 499 % 3 = 1 advances
            // one month.
            calendarCards[position % calendarCards.length].nextMonth();
        } else if (scrollDirection == 2)    // 向前滚动
        {
            calendarCards[position % calendarCards.length].prevMonth();

        }

        // 重置ViewPager滚动方向
        scrollDirection = 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_selecttrackday;
    }

    @Override
    protected void initViews() {
        calendarCards = new CalendarCard[VIEWS_COUNT];

        //创建子页面
        for (int i = 0; i < VIEWS_COUNT; i++) {
            CalendarCard calendarCard = new CalendarCard(context,false);
            calendarCards[i] = calendarCard;
        }

        //获取卡片高度，适应不同尺寸
        if (cardHeight == 0) {
            final ViewTreeObserver vto = calendarCards[0].getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                              @Override
                                              public void onGlobalLayout() {
                                                  cardHeight = calendarCards[0].getMeasuredHeight();
                                                  calendarCards[0].getViewTreeObserver()
                                                          .removeGlobalOnLayoutListener(this);
                                                  //第一次适配高度
                                                  mViewPager.getLayoutParams().height = cardHeight;
                                              }
                                          }
            );
        }

        // The adapter must exist before initViewPager hands it to the pager.
        pagerAdapter = new ViewPagerAdapter<>(calendarCards, true);
        initViewPager();
        showMonthTitle(CalendarCard.currentDate);
        btnPre.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pre:
                // setCurrentItem fires onPageSelected for a new page, so button steps move cards
                // and the title the same way a swipe does.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                break;
            case R.id.btn_next:
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                break;
        }
    }

    public void setTrackData(ArrayList<TrackDateBean> trackData) {
        // calendarCards is created in initViews; every card gets the same list, so whichever card
        // scrolls into view already has it.
        for (CalendarCard card : calendarCards) {
            card.setData(trackData);
        }
    }
}
