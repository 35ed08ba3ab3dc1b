/*
 * Builds a ViewPager and a bottom-centred dot row in code and keeps them in step. setAdapter
 * rebuilds the dots and restarts the timer, and onPageSelected moves the highlight. The
 * self-reposting autoScroll runnable advances one page every INTERVAL. The timer stops on touch
 * down and on detach, and is rescheduled on touch up, cancel, attach and each setAdapter.
 */
package cn.dorrivex.wst.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.dorrivex.wst.R;

/**
 * 轮播图：ViewPager 加底部的圆点指示器，每隔几秒自动翻到下一页 (手指按住时暂停).
 * 页面的点击由 adapter 给每页设的监听处理. 高度由布局给定.
 */
public class BannersLayout extends FrameLayout {

	private static final long INTERVAL = 4000;

	private ViewPager viewPager;
	private LinearLayout layoutDots;

	/**
	 * Wraps with a modulo, so with 3 pages index 2 moves to (2 + 1) % 3 = 0. It reposts itself
	 * even when there is no second page, so only removeCallbacks ends the cycle.
	 */
	private final Runnable autoScroll = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = viewPager.getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
			}
			postDelayed(this, INTERVAL);
		}
	};

	public BannersLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		layoutDots = new LinearLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		params.bottomMargin = dp(8);
		addView(layoutDots, params);

		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	/** 每次都可换一个新的 adapter (可为空列表)，圆点随之重建，自动翻页重新计时 */
	public void setAdapter(PagerAdapter adapter) {
		viewPager.setAdapter(adapter);
		layoutDots.removeAllViews();
		int count = adapter == null ? 0 : adapter.getCount();
		// 只有一页时不显示圆点
		for (int i = 0; count > 1 && i < count; i++) {
			View dot = new View(getContext());
			dot.setBackgroundResource(R.drawable.widget_banner_dot);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
			params.leftMargin = params.rightMargin = dp(3);
			layoutDots.addView(dot, params);
		}
		selectDot(viewPager.getCurrentItem());
		restartAutoScroll();
	}

	private void selectDot(int position) {
		for (int i = 0; i < layoutDots.getChildCount(); i++) {
			// A position past the last dot, or any position when there are no dots, leaves every
			// dot unselected.
			layoutDots.getChildAt(i).setSelected(i == position);
		}
	}

	private void restartAutoScroll() {
		// Removing first means repeated calls leave at most one pending autoScroll.
		removeCallbacks(autoScroll);
		if (viewPager.getAdapter() != null) {
			postDelayed(autoScroll, INTERVAL);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(autoScroll);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			restartAutoScroll();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		restartAutoScroll();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Without this, the runnable would keep reposting itself after the view leaves the window.
		removeCallbacks(autoScroll);
		super.onDetachedFromWindow();
	}

	private int dp(int value) {
		// Truncates: at density 1.5, dp(3) is 4 and dp(6) is 9.
		return (int) (value * getResources().getDisplayMetrics().density);
	}
}
