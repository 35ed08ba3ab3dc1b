/*
 * Tracks a vertical drag on the wrapped view T and turns it into the height of a header or footer
 * indicator. onInterceptTouchEvent takes over the gesture once T is at its top or bottom and the
 * finger has moved past touchSlop. onTouchEvent maps the drag to distance, and showPulling resizes
 * and labels the indicator. On release, the code either calls startRefresh or collapses the
 * indicator through onRefreshComplete.
 */
package cn.dorrivex.wst.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorrivex.wst.R;

/**
 * 下拉刷新 / 上拉加载的外壳：包着一个可滚动的 View (T)，在它到顶时下拉、到底时上拉，
 * 松手时若拉够了提示条的高度就进入刷新状态并回调监听，直到 onRefreshComplete.
 * 提示条 (下拉的 header 与上拉的 footer) 由子类放进 T 里.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 可拉的方向 */
	public enum Mode {
		/** 不能拉 */
		DISABLED,
		/** 只能上拉 (加载下一页) */
		PULL_FROM_END,
		/** 下拉与上拉 */
		BOTH
	}

	public interface OnRefreshListener<V extends View> {
		/** 下拉或上拉都回调这一个 */
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 不在拉 / 下拉 / 上拉 */
	private static final int PULL_NONE = 0, PULL_DOWN = 1, PULL_UP = -1;

	private T refreshableView;
	/** 下拉提示条所在的行，子类把它放到 T 的最前面 */
	protected final FrameLayout headerLayout;
	/** 上拉提示条所在的行，子类把它放到 T 的最后面 */
	protected final FrameLayout footerLayout;

	/**
	 * Starts DISABLED, so nothing can be pulled until setMode is called.
	 */
	private Mode mode = Mode.DISABLED;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;

	private int pulling = PULL_NONE;
	private boolean refreshing;
	private float startY;
	private int distance;
	/** 提示条的完整高度，拉过它松手才刷新 */
	private final int threshold;
	private final int touchSlop;

	/**
	 * headerLayout and footerLayout must exist before createRefreshableView runs, because the
	 * subclass places them into T there. threshold is 50dp, which is 100 pixels at density 2.
	 */
	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (50 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerLayout = createLoadingLayout(context);
		footerLayout = createLoadingLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 建出被包的 View，并把 headerLayout、footerLayout 放进去 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** T 已滚到顶 */
	protected abstract boolean isReadyForPullStart();

	/** T 已滚到底 */
	protected abstract boolean isReadyForPullEnd();

	/** 让 T 滚到最后，使 footerLayout 可见 */
	protected abstract void scrollToEnd();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/**
	 * Both listener kinds can be set at once. startRefresh calls the OnRefreshListener2 method
	 * before OnRefreshListener.
	 */
	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
	}

	/** 结束刷新，收起提示条；不在刷新时调用也无妨 */
	public void onRefreshComplete() {
		refreshing = false;
		pulling = PULL_NONE;
		setIndicatorHeight(headerLayout, 0);
		setIndicatorHeight(footerLayout, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pulling = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - startY;
			// A downward pull needs Mode.BOTH. An upward pull works in PULL_FROM_END and BOTH,
			// since DISABLED has already returned above.
			if (dy > touchSlop && mode == Mode.BOTH && isReadyForPullStart()) {
				pulling = PULL_DOWN;
			} else if (dy < -touchSlop && isReadyForPullEnd()) {
				pulling = PULL_UP;
			}
			if (pulling != PULL_NONE) {
				// Restarting from the current y keeps the touchSlop already travelled out of the
				// indicator height.
				startY = ev.getY();
				distance = 0;
			}
			break;
		}
		// Returning true takes the rest of the gesture away from T and sends it to onTouchEvent.
		return pulling != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pulling == PULL_NONE) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// 拉动距离减半作为提示条高度，手感更"沉"
			distance = Math.max(0, (int) ((ev.getY() - startY) * pulling / 2));
			showPulling();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture always collapses the indicator, even past threshold.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= threshold) {
				startRefresh();
			} else {
				onRefreshComplete();
			}
			break;
		}
		return true;
	}

	private void showPulling() {
		boolean down = pulling == PULL_DOWN;
		FrameLayout layout = down ? headerLayout : footerLayout;
		setIndicatorHeight(layout, distance);
		String text;
		if (distance >= threshold) {
			text = down ? "松开刷新" : "松开加载更多";
		} else {
			text = down ? "下拉刷新" : "上拉加载更多";
		}
		setIndicator(layout, text, false);
		// The footer grows at the end of T, so T is kept scrolled to its end to keep the footer in
		// sight.
		if (!down) {
			scrollToEnd();
		}
	}

	/**
	 * The indicator stays at threshold height until onRefreshComplete clears refreshing. Until
	 * then, onInterceptTouchEvent won't start another pull, so each refresh must end with that
	 * call.
	 */
	private void startRefresh() {
		refreshing = true;
		boolean down = pulling == PULL_DOWN;
		FrameLayout layout = down ? headerLayout : footerLayout;
		setIndicatorHeight(layout, threshold);
		setIndicator(layout, down ? "正在刷新..." : "正在加载...", true);
		if (!down) {
			scrollToEnd();
		}
		if (onRefreshListener2 != null) {
			if (down) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}

	private FrameLayout createLoadingLayout(Context context) {
		FrameLayout layout = new FrameLayout(context);
		View indicator = View.inflate(context, R.layout.widget_pull_header, null);
		// The indicator starts at height 0, so its row is inside T from the beginning but shows
		// nothing.
		layout.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
		return layout;
	}

	private void setIndicatorHeight(FrameLayout layout, int height) {
		// Child 0 is the indicator that createLoadingLayout inflated.
		View indicator = layout.getChildAt(0);
		indicator.getLayoutParams().height = height;
		indicator.requestLayout();
	}

	private void setIndicator(FrameLayout layout, String text, boolean loading) {
		((TextView) layout.findViewById(R.id.widget_pull_text)).setText(text);
		layout.findViewById(R.id.widget_pull_progress).setVisibility(loading ? View.VISIBLE : View.GONE);
	}
}
