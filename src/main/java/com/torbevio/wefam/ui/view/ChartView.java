/*
 * Line chart of heart rate, high blood pressure and low blood pressure over a list of
 * HeartRateBean readings. A touch-selected reading is shown with a dashed guide, a ringed marker
 * and a row of coloured values. setData stores the list and preselects a reading. onDraw draws the
 * axes, then either a plain legend or the selected values, the three series and the marker.
 * Touches after the down event go to handleTouch, which picks the nearest column and series point
 * and redraws. All drawing shares one TextPaint that setPaint only partly changes, so the order of
 * setPaint calls decides how each element looks.
 */
package com.torbevio.wefam.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.torbevio.wefam.ui.bean.HeartRateBean;
import com.torbevio.wefam.ui.util.AppLog;

import eu.norlario.four_family.R;

import java.util.ArrayList;

public class ChartView extends View {
  /**
   * Static, so every ChartView shares one label-size index, chosen by whichever view first draws
   * value labels; -1 means no size has been chosen yet.
   */
  private static int selectedTextSizeIndex = -1;

  /**
   * Recomputed on every onDraw and reused by handleTouch, which ignores touches until a first draw
   * has set them.
   */
  private int chartHeight;
  private int chartWidth;
  private float touchStrokeWidth;
  private float strokeWidth;
  private float pointRadius;
  /**
   * Measured once at the largest text size; it reserves the label strip below the chart.
   */
  private int textHeight;
  private float paddingStart;
  private float rightPadding;
  private float bottomPadding;
  private float itemSpacing;
  private ArrayList<HeartRateBean> data;

  private Path highPressurePath;
  private Path lowPressurePath;
  private Path heartRatePath;

  private TextPaint paint;
  private int touchIndex = -1;//按下点的 index

  /**
   * Ordered from largest to smallest; drawValueLabels uses the first size that fits.
   */
  private int[] textSizeIds = {
      R.dimen.text_size_xlarge,
      R.dimen.text_size_large,
      R.dimen.text_size_regular,
      R.dimen.text_size_small,
      R.dimen.text_size_xsmall
  };

  public ChartView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initPaints(context);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int hVal = MeasureSpec.getMode(heightMeasureSpec);

    // 高度未精确指定时使用默认高度
    if (hVal != MeasureSpec.EXACTLY) {
      float density = getResources().getDisplayMetrics().density;
      // The height is the label strip, the bottom padding and 80 dp of chart. At density 2 that is
      // textHeight + 10 + 160 px.
      int h = (int) (textHeight + bottomPadding + density * 160 / 2);
      setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  @Override
  protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
  }

  @Override
  public void computeScroll() {
    super.computeScroll();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Claiming the down event is what makes the later move, up and cancel events arrive here.
        return true;
      case MotionEvent.ACTION_MOVE:
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        handleTouch(event);
        return false;
    }
    return super.onTouchEvent(event);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int saved = canvas.save();

    canvas.restore();

    setPaint(1);
    // 预留 textHeight 的空间来显示文字
    // 获取图表实际绘制高度
    chartHeight = (int) (getHeight() - textHeight - bottomPadding);
    // The chart width leaves paddingStart on both sides plus rightPadding, while the x axis runs
    // on to paddingStart + chartWidth + rightPadding.
    chartWidth = (int) (getWidth() - paddingStart * 2 - rightPadding);
    canvas.drawLine(paddingStart, 0, paddingStart, chartHeight + 0, paint);
    canvas.drawLine(paddingStart, chartHeight, paddingStart + chartWidth + rightPadding,
        chartHeight, paint);

    float t1 = getHeight() - textHeight, offset = 0;
    int h;
    String text1, text2, text3;
    Resources resources = getResources();
    text1 = resources.getString(R.string.label_heart_rate);
    text2 = resources.getString(R.string.label_high_pressure);
    text3 = resources.getString(R.string.label_low_pressure);

    // The label row is centred in the strip reserved at the largest size, except when index 0, the
    // size textHeight was measured at, is selected.
    if (selectedTextSizeIndex != 0) {
      h = measureTextHeight(paint);
      offset = (textHeight - h) / 2f;
    }
    t1 += offset;

    // touchIndex is 0 or more only after setData or handleTouch selected a reading from a
    // non-empty list, so data is present here.
    if (touchIndex >= 0) {
      HeartRateBean item = data.get(touchIndex);
      drawValueLabels(canvas, text1, text2, text3, t1, item);

      // The lines are drawn before the marker because the marker reuses lowPressurePath for its
      // guide.
      drawLines(canvas, chartHeight, chartWidth);
      drawTouchMarker(canvas, chartHeight, chartWidth, item);
    } else {
      // 绘制图例
      drawLegend(canvas, text1, text2, text3, t1);
    }

    canvas.restoreToCount(saved);
  }

  private void drawLegend(Canvas canvas, String text1, String text2, String text3, float t1) {
    float left = paddingStart;
    setPaint(8);
    drawTextAt(canvas, text1, paddingStart, t1, paint);
    // Legend labels are separated by twice itemSpacing.
    left = left + paint.measureText(text1) + itemSpacing * 2;
    drawTextAt(canvas, text2, left, t1, paint);
    left = left + paint.measureText(text2) + itemSpacing * 2;
    drawTextAt(canvas, text3, left, t1, paint);
  }

  private void drawValueLabels(Canvas canvas, String text1, String text2, String text3, float t1,
      HeartRateBean item) {
    float left;
    paint.setStyle(Paint.Style.FILL);
    String dateText = HeartRateBean.SDF.format(item.time);
    // 初始化 textSize
    if (selectedTextSizeIndex == -1) {
      // Tries sizes from largest to smallest and keeps the first at which the whole row (three
      // labels, three values and the date) fits. The space allowed is the width minus both side
      // paddings and three spacings. If no size fits, the loop ends on the smallest.
      for (int i = 0; i < textSizeIds.length; i++) {
        selectedTextSizeIndex = i;
        paint.setTextSize(getResources().getDimensionPixelSize(textSizeIds[selectedTextSizeIndex]));
        if (getWidth() - paddingStart * 2 - itemSpacing * 3
            - paint.measureText(text1 + item.heartRate + text2 + item.highBloodPressure
            + text3 + item.lowBloodPressure + dateText) >= 0) {
          // 该 size 可以用
          break;
        }
      }
      AppLog.logInfo("curTextSizePosition = " + selectedTextSizeIndex);
    }
    // Applied on every call because the loop above sets the size only on the first call.
    paint.setTextSize(getResources().getDimensionPixelSize(textSizeIds[selectedTextSizeIndex]));

    left = paddingStart;
    setPaint(8);
    drawTextAt(canvas, text1, left, t1, paint);
    left = left + paint.measureText(text1);
    // Each grey label is followed at once by its value in the series colour, then by itemSpacing
    // before the next label.
    setPaint(2);
    String text = String.valueOf(item.heartRate);
    drawTextAt(canvas, text, left, t1, paint);
    left = left + paint.measureText(text) + itemSpacing;
    setPaint(8);
    drawTextAt(canvas, text2, left, t1, paint);
    left = left + paint.measureText(text2);
    setPaint(3);
    text = String.valueOf(item.highBloodPressure);
    drawTextAt(canvas, text, left, t1, paint);
    left = left + paint.measureText(text) + itemSpacing;
    setPaint(8);
    drawTextAt(canvas, text3, left, t1, paint);
    left = left + paint.measureText(text3);
    setPaint(4);
    drawTextAt(canvas, String.valueOf(item.lowBloodPressure), left, t1, paint);

    setPaint(8);
    float w = paint.measureText(dateText);
    // Right-aligns the date so it ends paddingStart from the right edge.
    float t = getWidth() - w - paddingStart;
    drawTextAt(canvas, dateText, t, t1, paint);
  }

  private void drawTouchMarker(Canvas canvas, int chartHeight, int chartWidth, HeartRateBean item) {
    setPaint(7);
    AppLog.logInfo("touchDataIndex = " + touchIndex);
    float xVal = pointX(touchIndex, chartWidth);
    // The dashed guide is built in lowPressurePath, which drawLines has already drawn this frame.
    lowPressurePath.reset();
    lowPressurePath.moveTo(xVal, 0);
    lowPressurePath.lineTo(xVal, chartHeight);
    canvas.drawPath(lowPressurePath, paint);
    // After setData, touchY is -1, so the marker snaps to the highest of the three values, which
    // is the one plotted highest.
    if (touchY < 0) {
      int val = maxValue(item);
      touchY = pointY(val, chartHeight);
    }
    // 绘制标记点
    paint.setPathEffect(null);
    // Draws a white fill first, then a grey ring of touchStrokeWidth on the same circle; the dash
    // effect was cleared just before, so the ring is solid.
    setPaint(6);
    canvas.drawCircle(xVal, touchY, pointRadius, paint);
    setPaint(5);
    canvas.drawCircle(xVal, touchY, pointRadius, paint);
  }

  private void drawLines(Canvas canvas, int h, int w) {
    paint.setStyle(Paint.Style.STROKE);
    // With two or more readings, each series becomes one path starting at x = paddingStart, drawn
    // with the STROKE style set above.
    if (data.size() > 1) {
      heartRatePath.reset();
      highPressurePath.reset();
      lowPressurePath.reset();
      for (int i = 0; i < data.size(); i++) {
        HeartRateBean bean = data.get(i);
        if (i == 0) {
          heartRatePath.moveTo(paddingStart, pointY(bean.heartRate, h));
          highPressurePath.moveTo(paddingStart, pointY(bean.highBloodPressure, h));
          lowPressurePath.moveTo(paddingStart, pointY(bean.lowBloodPressure, h));
        } else {
          float x = pointX(i, w);
          heartRatePath.lineTo(x, pointY(bean.heartRate, h));
          highPressurePath.lineTo(x, pointY(bean.highBloodPressure, h));
          lowPressurePath.lineTo(x, pointY(bean.lowBloodPressure, h));
        }
      }
      setPaint(2);
      canvas.drawPath(heartRatePath, paint);
      setPaint(3);
      canvas.drawPath(highPressurePath, paint);
      setPaint(4);
      canvas.drawPath(lowPressurePath, paint);
    } else {
      // 只有一个点要特殊处理
      // 不绘制线，只绘制点
      HeartRateBean bean = data.get(0);
      setPaint(2);
      // With one reading, pointX returns the horizontal centre of the chart whatever index is
      // passed, and each value becomes a 10 px circle stroked in its series colour.
      float x = pointX(data.size(), w);
      canvas.drawCircle(x, pointY(bean.heartRate, h), 10, paint);
      setPaint(3);
      canvas.drawCircle(x, pointY(bean.highBloodPressure, h), 10, paint);
      setPaint(4);
      canvas.drawCircle(x, pointY(bean.lowBloodPressure, h), 10, paint);
    }
  }

  /**
   * 点击时标记点的 y 坐标
   */
  private float touchY = -1;

  //仅设置当前画笔的style，color, stroke width等属性
  private void setPaint(int i) {
    // Cases 2 to 4 change only width and colour and keep the current style, so the same colours
    // give filled text in drawValueLabels and stroked lines in drawLines. The dash effect set by
    // case 7 stays on the paint until it is cleared.
    switch (i) {
      case 1:
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.warm_grey_two));
        break;
      case 2:
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getResources().getColor(R.color.cerulean));
        break;
      case 3:
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getResources().getColor(R.color.light_pink));
        break;
      case 4:
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getResources().getColor(R.color.denim_blue));
        break;
      case 5:
        //标记点的描边
        paint.setStrokeWidth(touchStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.warm_grey));
        break;
      case 6:
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.white));
        break;
      case 7:
        //x position 辅助线
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.warm_grey));
        paint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        break;
      case 8:
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.warm_grey));
        break;
    }
  }

  protected void drawTextAt(
      Canvas canvas,
      String text,
      float x,
      float y,
      Paint paint) {
    y = baselineOffset(paint, y);
    canvas.drawText(text, x, y, paint);
  }

  protected float baselineOffset(Paint paint, float y) {
    Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
    // FontMetrics top is negative, so y becomes the top of the text box: with a top of -20, text
    // placed at y = 100 gets its baseline at 120.
    return y - metrics.top;
  }

  protected int measureTextHeight(Paint paint) {
    Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
    return metrics.bottom - metrics.top;
  }

  private int maxValue(HeartRateBean item) {
    return Math.max(item.heartRate, Math.max(item.highBloodPressure, item.lowBloodPressure));
  }

  private float pointX(int index, int h) {
    // Spreads readings evenly over h: for 5 readings and h = 400, index 2 lands at paddingStart +
    // 200. A single reading sits at paddingStart + h / 2.
    return (data == null || data.isEmpty()) ? paddingStart :
        (paddingStart + (data.size() > 1 ? (index * h * 1f / (data.size() - 1)) : h / 2f));
  }

  /**
   * 数值 40 ~ 200 线性映射到图表高度，40 以下贴底
   */
  private float pointY(int heartRate, int chartHeight) {
    // For chartHeight 300, a value of 120 maps to 300 * (1 - 80 / 160) = 150. Values above 200
    // give a negative y, above the chart.
    return chartHeight * (1 - Math.max(0, 1f * heartRate - 40) / 160);
  }

  private void handleTouch(MotionEvent event) {
    if (chartHeight <= 0 || chartWidth <= 0) return;
    if (data == null || data.isEmpty()) return;
    float x = event.getX();
    float y = event.getY();

    // 1. 计算 index
    int index = -1;
    int count = data.size();
    // Columns are interval apart, and a touch matches the first column within 20 px horizontally.
    float interval = chartWidth * 1f / (count - 1);
    float xIndex = paddingStart;
    float xDis = 0;
    for (int i = 0; i < count; i++) {
      xIndex = paddingStart + i * interval;
      xDis = Math.abs(xIndex - x);
      if (xDis > 20) continue;
      index = i;
      // When columns are under 20 px apart several can match. Up to len - 1 following columns are
      // then checked, moving on while the distance keeps shrinking; for interval 5, len is 4.
      if (count <= 1 || interval >= 20) break;
      // 点较密时，向后查找更近的点
      int len = (int) (20 / interval);
      if (len <= 0) break;
      for (int j = 1; j < len; j++) {
        int next = i + j;
        if (next >= count) break;
        xIndex += interval;
        float xDis2 = Math.abs(xIndex - x);
        if (xDis2 >= xDis) break;
        xDis = xDis2;
        index = next;
      }
      break;
    }

    // 判断 index 是否在 0 ~ count-1 范围内
    if (index < 0 || index >= count) return;
    HeartRateBean item = data.get(index);
    float heartY = pointY(item.heartRate, chartHeight);
    float high = pointY(item.highBloodPressure, chartHeight);
    float low = pointY(item.lowBloodPressure, chartHeight);
    // 取离触摸点最近的数值
    if (Math.abs(heartY - y) > Math.abs(high - y)) {
      heartY = high;
    }
    if (Math.abs(heartY - y) > Math.abs(low - y)) {
      heartY = low;
    }
    // The nearest of the three values must be within 20 px vertically. An unchanged selection
    // returns without redrawing.
    if (Math.abs(heartY - y) > 20) return;
    if (touchY == heartY && touchIndex == index) return;

    touchY = heartY;

    touchIndex = index;
    AppLog.logInfo("touchDataIndex = " + touchIndex + "; touchPointY = " + touchY);
    // A selected value above 200 has a negative y, so it is stored but triggers no redraw here.
    if (touchY >= 0) invalidate();
  }

  public void setData(ArrayList<HeartRateBean> data) {
    this.data = data;
    if (data == null || data.isEmpty()) {
      touchIndex = -1;
    } else {
      // Preselects the second-to-last reading, or the only one. Setting touchY to -1 lets the
      // marker snap to that reading's highest value.
      touchIndex = Math.max(data.size() - 2, 0);
    }
    touchY = -1;
    invalidate();
  }

  private void initPaints(Context context) {
    paint = new TextPaint();
    paint.setAntiAlias(true);
    paint.setTextSize(getResources().getDimensionPixelSize(textSizeIds[0]));
    paint.setStyle(Paint.Style.FILL);

    highPressurePath = new Path();
    lowPressurePath = new Path();
    heartRatePath = new Path();

    textHeight =
        measureTextHeight(paint);
    Resources res = getResources();
    float density = res.getDisplayMetrics().density;
    // Spacings and widths are in dp: at density 2, paddingStart is 20 px and the marker radius is
    // 14 px.
    paddingStart = density * 10;
    rightPadding = density * 10;
    bottomPadding = density * 5;
    itemSpacing = density * 5;
    strokeWidth = density * 2;
    pointRadius = density * 7;// touch 点
    touchStrokeWidth = density * 2;
  }
}
