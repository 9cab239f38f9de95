/*
 * Draws a month as a 6×7 grid of square day cells, with an optional footer strip, and reports day
 * taps and month changes to a listener. buildGrid fills the grid from the static currentDate:
 * leading days from the previous month, the shown month's days, then trailing days from the next
 * month, with today and later days of the current month marked separately. onDraw draws every
 * label, then every dot, then the grid lines, switching the one shared Paint between styles
 * through setupPaint. A short tap highlights the touched cell through a temporary background
 * bitmap and selects that cell. prevMonth and nextMonth change currentDate in place and rebuild
 * the grid.
 */
package com.torbevio.wefam.ui.view.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.bean.TrackDateBean;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 月历视图
 */
public class CalendarCard extends View {

    /**
     * Implemented by the hosting Context to receive callbacks. initialize adopts the Context as
     * the listener only when it implements this interface.
     */
    public interface CalendarListener {
        // 月份切换时回调
        void onMonthChanged(CalendarDate date);

        // 日选中时回调
        void onDaySelected(CalendarDate date);
    }

    /**
     * 当前页日期
     */
    public static CalendarDate currentDate;

    private WeekRow[] weeks = new WeekRow[6];
    private DayCell selectedCell;
    private ArrayList<TrackDateBean> trackDates;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Remembers which setupPaint style the shared paint holds now, so asking again for the same
     * style skips the reset. -1 means no style has been applied yet.
     */
    private int paintStyle = -1; // 画笔样式

    /**
     * These four sizes are static and are recomputed from the display density by each new
     * instance.
     */
    private static int dotMargin; // 圆点中心距格子边缘的距离
    private static int dotRadius;
    private static int smallMargin;
    private static int footerHeight;

    private float cellSize;     // 格子的尺寸（高=宽）
    private float textBaseline; // 文字的基线坐标
    private int textHeight;     // 文字的高度
    private CalendarListener listener;

    private boolean sized;       // 是否测量完尺寸
    private float downX, downY; // 触摸点下时的位置
    private int touchRow, touchCol;
    private Canvas cacheCanvas;
    private Bitmap cacheBitmap;
    private int touchSlop; // 滑动多大距离才算离开
    private boolean showFooter;

    /**
     * 缓存画笔，不同的画笔采用不同的颜色/大小
     *
     * @param style 画笔风格
     */
    private Paint setupPaint(int style) {
        // On a cache hit, any color set directly on paint since the last switch is kept.
        if (paintStyle == style) {
            return paint;
        }
        paintStyle = style;
        paint.reset();
        paint.setAntiAlias(true);
        switch (style) {
            case 0: // 画界线
                paint.setColor(getResources().getColor(R.color.gray209));
                paint.setStrokeWidth(1);
                break;
            case 1: // 小圆点
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(getResources().getColor(R.color.blue48));
                break;
            case 2: // 文本
                paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.x14));
                break;
            case 3: // 背景-点下时
                paint.setColor(getResources().getColor(R.color.gray209));
                break;
            case 4:
                paint.setColor(getResources().getColor(R.color.gray103));
                break;
        }
        return paint;
    }

    /**
     * 构造日历格子（6行7列）的单元内容
     */
    private void buildGrid() {
        // Fills all 42 cells. Positions are numbered j×7+i, and first is the column of day 1 with
        // Monday as 0. For example, when first = 2 and the previous month has 31 days, positions 0
        // and 1 become days 30 and 31 of that month, positions 2 onward count 1 to lastDays, and
        // position first+lastDays becomes day 1 of the next month.
        int selectDay = CalendarUtils.currentDay();
        CalendarDate today = currentDate;
        // month - 1 can be 0; daysInMonth turns that into December of the year before.
        int prevDays = CalendarUtils.daysInMonth(today.year, today.month - 1);
        int lastDays = CalendarUtils.daysInMonth(today.year, today.month);
        int first = CalendarUtils.firstWeekday(today.year, today.month);
        int i = 0, j = 0, n = 0;
        boolean currentMonth = CalendarUtils.isCurrentMonth(today);
        while (j < 6) {
            weeks[j] = new WeekRow(j);
            for (i = 0; i < 7; i++) {
                int pos = j * 7 + i;
                if (pos >= first && pos < first + lastDays) { // 当月日期
                    n++;
                    weeks[j].cells[i] = new DayCell(CalendarDate.withDay(currentDate, n),
                            DayType.CURRENT_MONTH_DAY, i, j);
                    // 今日处理 从这里当sate不为TODAY时,如果这个日期>今天，设state=UNREACH_DAY
                    if (currentMonth && n == selectDay) {
                        CalendarDate c = CalendarDate.withDay(currentDate, n);
                        weeks[j].cells[i] = new DayCell(c, DayType.TODAY, i, j);
                    }
                    if (currentMonth && n > selectDay) {
                        weeks[j].cells[i] = new DayCell(CalendarDate.withDay(currentDate, n),
                                DayType.UNREACH_DAY, i, j);
                    }
                } else if (pos < first) { // 前个月日期
                    // The constructor wraps month 0 or 13 into the neighbouring year. The day
                    // counts back from the previous month's last day: pos = first-1 gives prevDays
                    // and pos = 0 gives prevDays-first+1.
                    weeks[j].cells[i] = new DayCell(new CalendarDate(today.year, today.month - 1,
                            prevDays - (first - pos - 1)), DayType.PAST_MONTH_DAY, i, j);
                } else if (pos >= first + lastDays) { // 后个月日期
                    weeks[j].cells[i] = new DayCell(new CalendarDate(today.year, today.month + 1,
                            pos - first - lastDays + 1), DayType.NEXT_MONTH_DAY, i, j);
                }
            }
            j++;
        }
    }

    /**
     * 计算文本的基线坐标
     */
    protected float computeBaseline(Paint p, float low, float high) {
        // Centres the text vertically between low and high. top is negative and bottom positive,
        // so with top = -20, bottom = 5, low = 0 and high = 40, the baseline is (40 - 5 + 20) / 2
        // = 27.5.
        Paint.FontMetricsInt fontMetrics = p.getFontMetricsInt();
        // 获取到字体的上边缘值和下边缘值
        return ((low + high) - fontMetrics.bottom - fontMetrics.top) / 2;
    }

    public CalendarCard(Context context, boolean showFooter) {
        super(context);
        this.showFooter = showFooter;
        initialize(context);
    }

    public CalendarCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        // A listener is only attached this way. No setter for it appears in this class.
        if (context instanceof CalendarCard.CalendarListener) {
            listener = (CalendarListener) context;
        }
        float density = getResources().getDisplayMetrics().density;
        // 圆点尺寸
        dotRadius = (int) (4 * density + 0.5f);
        smallMargin = (int) (5 * density + 0.5f);
        // Putting the dot centre one radius further in leaves a gap of smallMargin between the
        // dot's edge and the cell's top and right borders.
        dotMargin = smallMargin + dotRadius;
        // footer
        footerHeight = (int) (20 * density + 0.5f);
        // 测量文字高度
        Paint p = setupPaint(2);
        Paint.FontMetricsInt fontMetrics = p.getFontMetricsInt();
        textHeight = fontMetrics.bottom - fontMetrics.top;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Resets the shared static date to today before the first grid is built.
        currentDate = new CalendarDate(); // 设置当前日期
        buildGrid();
    }

    private void selectCell(int col, int row) {
        // Touches right of column 6 or below row 5, such as in the footer, are ignored. Negative
        // indices are not checked here.
        if (col >= 7 || row >= 6) {
            return;
        }
        if (selectedCell != null) { // 清理上次选中的痕迹
            // Writes the saved copy of the previous selection back into its grid position before a
            // new one is chosen.
            weeks[selectedCell.row].cells[selectedCell.column] = selectedCell;
        }
        if (weeks[row] != null) { // 设置选中单元格
            DayCell cell = weeks[row].cells[col];
            selectedCell = new DayCell(cell.date, cell.type, cell.column, cell.row);
            // Stores the column as the weekday, 0 to 6 counting from Monday, because the grid
            // columns start on Monday.
            weeks[row].cells[col].date.weekday = col; // 设置选中日期的星期
            if (listener != null) {
                listener.onDaySelected(cell.date);
            }
        }
    }

    private void recycleCache() {
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
        }
        cacheBitmap = null;
    }

    /**
     * January steps back to December of the previous year. The listener gets the shared
     * currentDate object itself, and refresh then drops the selection and rebuilds the grid.
     */
    public void prevMonth() {
        CalendarDate date = currentDate;
        if (date.month == 1) {
            date.month = 12;
            date.year -= 1;
        } else {
            date.month -= 1;
        }
        if (listener != null) {
            listener.onMonthChanged(date);
        }
        refresh();
    }

    /**
     * December steps forward to January of the next year, and otherwise the same as prevMonth.
     */
    public void nextMonth() {
        CalendarDate date = currentDate;
        if (date.month == 12) {
            date.month = 1;
            date.year += 1;
        } else {
            date.month += 1;
        }
        if (listener != null) {
            listener.onMonthChanged(date);
        }
        refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint p;
        // 画数字
        p = setupPaint(2);
        // The baseline centres a text box of height textHeight inside a cell, measured from the
        // cell's top. drawLabel adds each row's offset.
        textBaseline = computeBaseline(p, (cellSize - textHeight) / 2,
                (cellSize - textHeight) / 2 + textHeight);
        for (int i = 0; i < 6; i++) {
            // Cells draw with the shared paint field, so the setupPaint call before each pass
            // decides which style they use.
            if (weeks[i] != null) {
                weeks[i].drawLabels(canvas);
            }
        }
        // 画小圆点
        p = setupPaint(1);
        for (int i = 0; i < 6; i++) {
            if (weeks[i] != null) {
                weeks[i].drawDots(canvas);
            }
        }
        // 画线
        p = setupPaint(0);
        // Grid lines stop above the footer so they do not cross it.
        int height = getHeight() - (showFooter ? footerHeight : 0);// 高度需要减去footer的高度
        // Six vertical lines separate seven columns, and five horizontal lines separate six rows.
        // The outer border is not drawn.
        for (int i = 0; i < 6; i++) { // 画竖
            canvas.drawLine(cellSize * (i + 1), 0, cellSize * (i + 1), height, paint);
        }
        for (int i = 0; i < 5; i++) { // 画横
            canvas.drawLine(0, cellSize * (i + 1), getWidth(), cellSize * (i + 1), paint);
        }
        // 画footer
        if (showFooter) {
            paint.setColor(getResources().getColor(R.color.gray102));
            canvas.drawRect(0, height, getWidth(), getHeight(), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Six rows of cells that are each width/7 wide, plus the footer when it is shown. For
        // example, a width of 700 gives a grid height of 600.
        setMeasuredDimension(width, (width * 6 / 7) + (showFooter ? footerHeight : 0));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Taking the smaller of the two keeps cells square. With a footer, h/6 is larger than w/7,
        // so the width decides the size, for example 700/7 = 100.
        cellSize = Math.min(h / 6.0f, w / 7.0f); // 格子为正方形
        if (!sized) {
            sized = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = evt.getX();
                downY = evt.getY();
                // Each press paints the touched cell onto a fresh full-size bitmap that is used as
                // the background, showing the pressed highlight behind the labels.
                cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                if (cacheCanvas == null) {
                    cacheCanvas = new Canvas(cacheBitmap);
                } else {
                    cacheCanvas.setBitmap(cacheBitmap);
                    // When the canvas is reused, it is cleared first so it holds only the new
                    // highlight.
                    cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // 清空覆写
                }
                touchCol = (int) (downX / cellSize);
                touchRow = (int) (downY / cellSize);
                if (paintStyle != 3) {
                    setupPaint(3);
                }
                cacheCanvas.drawRect(touchCol * cellSize, touchRow * cellSize,
                        (touchCol + 1) * cellSize, (touchRow + 1) * cellSize, paint);
                this.setBackgroundDrawable(new BitmapDrawable(cacheBitmap));
                break;
            case MotionEvent.ACTION_UP:
                float endX = evt.getX() - downX;
                float endY = evt.getY() - downY;

                // Counts as a tap only when the finger moved less than the system touch slop on
                // both axes. A drag releases the finger without selecting anything.
                if (Math.abs(endX) < touchSlop && Math.abs(endY) < touchSlop) {
                    selectCell(touchCol, touchRow);
                }
            // ACTION_UP falls through to here, so a finished tap also removes the highlight.
            case MotionEvent.ACTION_CANCEL:
                // The background drawable is replaced before the bitmap is recycled, so the view
                // no longer draws from it.
                this.setBackgroundColor(Color.TRANSPARENT);
                recycleCache();
                break;
        }
        // Returning true for every event keeps the down, move and up sequence coming to this view.
        return true;
    }

    public void refresh() {
        selectedCell = null;
        buildGrid();
        invalidate();
    }

    /**
     * Sets the track records that drawDot checks, then redraws.
     */
    public void setData(ArrayList<TrackDateBean> trackDates) {
        this.trackDates = trackDates;
        this.invalidate();
    }

    /**
     * After this, paint is null, so the view must not be drawn again.
     */
    public void release() {
        recycleCache();
        paint.reset();
        paint = null;
    }



    enum DayType {
        TODAY, CURRENT_MONTH_DAY, PAST_MONTH_DAY, NEXT_MONTH_DAY, UNREACH_DAY,
    }

    class DayCell {

        CalendarDate date;
        int column;
        int row;
        DayType type;


        DayCell(CalendarDate date, DayType type, int column, int row) {
            this.date = date;
            this.type = type;
            this.column = column;
            this.row = row;
        }

        void drawDot(Canvas canvas) {
            // With no track data, no dots are drawn at all.
            if(CalendarCard.this.trackDates == null || CalendarCard.this.trackDates.isEmpty()){
                return;
            }
            // Numbers are unpadded, so month 3 and day 7 give "…-3-7". A dot appears only if some
            // TrackDateBean.time has exactly this form and its isHasData is true.
            String trackDate = String.format(Locale.getDefault(),"%d-%d-%d",date.year, date.month,date.day);
            boolean has = false;
            for(TrackDateBean trackDateBean:CalendarCard.this.trackDates){
                if(TextUtils.equals(trackDateBean.time,trackDate)){
                    if(trackDateBean.isHasData){
                        has = true;
                        break;
                    }
                }
            }
            if(has){
                // Centres the dot dotMargin in from the cell's top-right corner.
                canvas.drawCircle((column + 1) * cellSize - dotMargin, row * cellSize + dotMargin, dotRadius, paint);
            }
        }

        void drawLabel(Canvas canvas) {
            int color = 0;
            switch (type) {
                case TODAY: // 今天
                    color = getResources().getColor(R.color.blue48);
                    break;
                case CURRENT_MONTH_DAY: // 当前月日期
                    color = getResources().getColor(R.color.gray209);
                    break;
                case PAST_MONTH_DAY:
                case UNREACH_DAY: //大于今日的日期
                case NEXT_MONTH_DAY:
                    color = getResources().getColor(R.color.gray214);
                    break;
            }
            // Today shows the string resource instead of its day number. Every DayType sets a
            // nonzero color, so the label color is always updated.
            String text = type == DayType.TODAY ? getResources().getString(R.string.today) : ""+date.day;
            if (color != 0) {
                paint.setColor(color);
            }
            float textWidth = paint.measureText(text);
            // Centres the text horizontally in its column and places it on the shared baseline,
            // offset down by the row.
            canvas.drawText(text, column * cellSize + ((cellSize - textWidth) / 2), cellSize
                    * row + textBaseline, paint);
        }

    }

    class WeekRow {

        DayCell[] cells = new DayCell[7];

        WeekRow(int week) {
        }

        // 画小圆点
        void drawDots(Canvas canvas) {
            for (DayCell cell : cells) {
                if (cell != null) {
                    cell.drawDot(canvas);
                }
            }
        }

        // 画数字
        void drawLabels(Canvas canvas) {
            for (DayCell cell : cells) {
                if (cell != null) {
                    cell.drawLabel(canvas);
                }
            }
        }

    }

}
