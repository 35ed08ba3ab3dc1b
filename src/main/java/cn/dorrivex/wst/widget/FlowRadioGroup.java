/*
 * Lays children out in wrapping rows instead of RadioGroup's single line, and extends single
 * choice to RadioButtons inside nested containers. addView walks each non-RadioButton container as
 * it is added and hooks its buttons up to check. onMeasure and onLayout run the same row-wrapping
 * pass, one to size the group and one to place the children.
 */
package cn.dorrivex.wst.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 自动换行的 RadioGroup：子 View 从左到右排，一行放不下就换到下一行.
 * 子 View 里嵌套的 RadioButton 也保持单选.
 */
public class FlowRadioGroup extends RadioGroup {

	/** 子 View 之间的横向、纵向间距 */
	private final int spacing;

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (!(child instanceof RadioButton) && child instanceof ViewGroup) {
			bindNested((ViewGroup) child);
		}
	}

	/** 嵌套的 RadioButton 选中时由本组 check，组会取消之前选中的那个 */
	private void bindNested(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View view = group.getChildAt(i);
			if (view instanceof RadioButton) {
				((RadioButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button, boolean isChecked) {
						if (isChecked) {
							check(button.getId());
						}
					}
				});
			} else if (view instanceof ViewGroup) {
				bindNested((ViewGroup) view);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// A child wraps only when it isn't first on its row, so a child wider than maxWidth
			// sits alone on its own row. With maxWidth 300, spacing 8 and three children 120 wide,
			// the first two end at 120 and 248; the third would reach 376, so it starts a new row.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth();
			// Width is taken before the trailing spacing is added, so the widest row counts no gap
			// after its last child.
			width = Math.max(width, x);
			x += spacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Uses the same wrap test as onMeasure, against the laid-out width. The two must stay
			// in step, or children land outside the measured height.
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + spacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}
}
