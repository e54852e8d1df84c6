/*
 * Measures in two passes: the first measures each visible child against the inner width and takes
 * the tallest child plus its vertical spacing as the height of every row; the second replays the
 * wrapping to count rows. That row height is kept in lineHeight, so onLayout relies on onMeasure
 * having run first, as Android's measure-then-layout order ensures. onLayout repeats the same wrap
 * rule offset by the padding and places each child at the top of its row.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps them onto a new row when the width runs out.
 * GONE children take no place. The spacing after each child comes from its
 * MultilineTabWidget.LayoutParams.
 */
public class FlowLayout extends ViewGroup {

	/**
	 * Row step computed by the last onMeasure and read by onLayout.
	 */
	private int lineHeight;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width left for children inside the horizontal padding.
		final int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int count = getChildCount();
		int line_height = 0;
		int xpos = 0;
		int ypos = 0;

		int childHeightMeasureSpec;
		// With no height limit the children are measured unconstrained; otherwise each may take at
		// most the inner height.
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else {
			childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
					heightSize - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
		}

		// Every row is as high as the highest child, so onLayout can step rows by lineHeight.
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final MultilineTabWidget.LayoutParams lp = (MultilineTabWidget.LayoutParams) child.getLayoutParams();
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), childHeightMeasureSpec);
				line_height = Math.max(line_height, child.getMeasuredHeight() + lp.vertical_spacing);
			}
		}
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final MultilineTabWidget.LayoutParams lp = (MultilineTabWidget.LayoutParams) child.getLayoutParams();
				final int childw = child.getMeasuredWidth();
				// A child wraps only when the row already holds something, so a child wider than
				// the row sits alone on its own row. Example: inner width 100, three children 40
				// wide with spacing 10: xpos goes 0, 50, 100, and 100 + 40 exceeds 100, so the
				// third child starts a second row.
				if (xpos > 0 && xpos + childw > width) {
					xpos = 0;
					ypos += line_height;
				}
				xpos += childw + lp.horizontal_spacing;
			}
		}
		this.lineHeight = line_height;

		// ypos covers the full rows above the last one; EXACTLY then takes the given size, and
		// AT_MOST caps the height at it.
		int height = ypos + line_height + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.EXACTLY || (heightMode == MeasureSpec.AT_MOST && height > heightSize)) {
			height = heightSize;
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new MultilineTabWidget.LayoutParams(0, 0, 0);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// The passed params are not copied; a new MultilineTabWidget.LayoutParams replaces them.
		return new MultilineTabWidget.LayoutParams(0, 0, 0);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Only MultilineTabWidget.LayoutParams pass, which the casts in onMeasure and onLayout
		// rely on.
		return p instanceof MultilineTabWidget.LayoutParams;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		final int right = r - l - getPaddingRight();
		int xpos = getPaddingLeft();
		int ypos = getPaddingTop();

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final int childw = child.getMeasuredWidth();
				final int childh = child.getMeasuredHeight();
				final MultilineTabWidget.LayoutParams lp = (MultilineTabWidget.LayoutParams) child.getLayoutParams();
				// Same wrap test as onMeasure, taken from the left padding against the inner right
				// edge, so rows break where they were counted.
				if (xpos > getPaddingLeft() && xpos + childw > right) {
					xpos = getPaddingLeft();
					ypos += lineHeight;
				}
				child.layout(xpos, ypos, xpos + childw, ypos + childh);
				xpos += childw + lp.horizontal_spacing;
			}
		}
	}
}
