/*
 * Lays children out left to right, wrapping to a new line when the next one would overflow the
 * padded width, and centers each line horizontally. onMeasure and onLayout apply the same wrap
 * rule, so the measured height matches the lines laid out; GONE children take no space.
 */
package mobi.ixlarel.my4d;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class BallWrapLayout extends ViewGroup {

  public BallWrapLayout(Context context) {
    super(context);
  }

  public BallWrapLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int availableWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
    int totalHeight = getPaddingTop() + getPaddingBottom();
    int lineWidth = 0;
    int lineHeight = 0;
    int maxLineWidth = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) continue;
      // Passes the height of finished lines as used, so children measure against the space left.
      // measureChildWithMargins takes off the padding itself, so only the lines count as used.
      measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec,
          totalHeight - getPaddingTop() - getPaddingBottom());
      MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
      int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
      int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
      // A child wraps only when the line already holds something, so a child wider than the row
      // still gets a line of its own. With 100 px available and children 40, 40 and 40 wide, the
      // lines are 80 and 40.
      if (lineWidth > 0 && lineWidth + childWidth > availableWidth) {
        maxLineWidth = Math.max(maxLineWidth, lineWidth);
        totalHeight += lineHeight;
        lineWidth = childWidth;
        lineHeight = childHeight;
      } else {
        lineWidth += childWidth;
        lineHeight = Math.max(lineHeight, childHeight);
      }
    }
    // The last line is never closed inside the loop, so its width and height are added here.
    maxLineWidth = Math.max(maxLineWidth, lineWidth) + getPaddingLeft() + getPaddingRight();
    setMeasuredDimension(resolveSize(maxLineWidth, widthMeasureSpec),
        resolveSize(totalHeight + lineHeight, heightMeasureSpec));
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int availableWidth = right - left - getPaddingLeft() - getPaddingRight();
    int x = getPaddingLeft();
    int y = getPaddingTop();
    int lineHeight = 0;
    int lineStart = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) continue;
      MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
      int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
      int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
      // x above the left padding means the line is not empty, and x minus that padding is the line
      // width, matching the test in onMeasure.
      if (x > getPaddingLeft() && x + childWidth - getPaddingLeft() > availableWidth) {
        centerLine(lineStart, i, x - getPaddingLeft(), availableWidth);
        x = getPaddingLeft();
        y += lineHeight;
        lineHeight = 0;
        lineStart = i;
      }
      int childLeft = x + params.leftMargin;
      int childTop = y + params.topMargin;
      child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
          childTop + child.getMeasuredHeight());
      x += childWidth;
      lineHeight = Math.max(lineHeight, childHeight);
    }
    // Centers the final line, which the loop leaves open.
    centerLine(lineStart, getChildCount(), x - getPaddingLeft(), availableWidth);
  }

  private void centerLine(int start, int end, int contentWidth, int availableWidth) {
    // Half the spare width, rounded down: lines of 80 and 40 in 100 px shift by 10 and 30. An
    // overflowing line gets a negative spare, clamped to 0, and stays left-aligned.
    int offset = Math.max(0, (availableWidth - contentWidth) / 2);
    if (offset == 0) return;
    for (int i = start; i < end; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) continue;
      child.offsetLeftAndRight(offset);
    }
  }

  @Override protected LayoutParams generateDefaultLayoutParams() {
    return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

  @Override public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new MarginLayoutParams(getContext(), attrs);
  }

  @Override protected LayoutParams generateLayoutParams(LayoutParams params) {
    return new MarginLayoutParams(params);
  }

  /**
   * Only margin params pass, since measuring and layout cast each visible child's params to
   * MarginLayoutParams.
   */
  @Override protected boolean checkLayoutParams(LayoutParams params) {
    return params instanceof MarginLayoutParams;
  }
}
