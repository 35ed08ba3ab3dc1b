/*
 * Stacks header views at full width, then lays out adapter items in two columns, each item going
 * under whichever column is currently shorter; the view scrolls all content itself with drag and
 * fling. populate rebuilds every child whenever the headers, the adapter or its data change.
 * onMeasure computes each child's position into lefts and tops, plus contentHeight, and onLayout
 * and the touch code read them back. Children sit in content coordinates and are moved with
 * scrollTo, so a tap adds getScrollY before hit-testing.
 */
package cn.dorrivex.wst.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * 瀑布流：header 占满整行排在最上面，adapter 的每一项依次放进当前最短的一列 (共两列)，
 * 整体竖直滚动. 所有项一次建好 (商品列表不长)，数据变化时按位置复用旧的 View.
 * onItemClick 的 parent 是它自己，position 计入 header，id 是 adapter 的 getItemId.
 */
public class StaggeredGridView extends AdapterView<ListAdapter> {

	private static final int COLUMN_COUNT = 2;

	private ListAdapter adapter;
	/**
	 * Headers always occupy child indexes 0 to headers.size() - 1, so adapter item i is child
	 * headers.size() + i.
	 */
	private final ArrayList<View> headers = new ArrayList<View>();
	/** 每个子 View 的左、上坐标 (按 position) */
	private int[] lefts = new int[0], tops = new int[0];
	/** 内容总高 (含上下 padding) */
	private int contentHeight;
	/** 列与列、项与项之间的间距 */
	private final int spacing;

	private final int touchSlop;
	private final int maxFlingVelocity;
	private final OverScroller scroller;
	private VelocityTracker velocityTracker;
	private float downY, lastY;
	private boolean dragging;

	/**
	 * Both notifications rebuild with reuse, passing each old item view back to getView at the
	 * same position.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate(true);
		}

		@Override
		public void onInvalidated() {
			populate(true);
		}
	};

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// spacing is 5dp, which is 10 pixels at density 2.
		spacing = (int) (5 * getResources().getDisplayMetrics().density);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		scroller = new OverScroller(context);
	}

	public void addHeaderView(View view) {
		headers.add(view);
		// Rebuilds without reuse, so every item view is requested from the adapter again.
		populate(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering keeps a replaced adapter from triggering populate. The old item views are
		// dropped rather than reused, since they came from a different adapter.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		scrollTo(0, 0);
		populate(false);
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// 没有选中状态
	}

	/**
	 * 重建子 View：header 在前，随后是 adapter 的每一项.
	 * reuse 为 true 时 (同一个 adapter 的数据变了) 把原来同位置的项作为 convertView.
	 */
	private void populate(boolean reuse) {
		// old is indexed by adapter position. With one header and a change from five items to
		// seven, children 1 to 5 serve as convertView for positions 0 to 4, and positions 5 and 6
		// get null.
		ArrayList<View> old = new ArrayList<View>();
		for (int i = headers.size(); reuse && i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		// The in-layout add and remove calls skip per-view layout requests; one requestLayout
		// follows at the end.
		removeAllViewsInLayout();
		for (View header : headers) {
			addChild(header);
		}
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			addChild(adapter.getView(i, i < old.size() ? old.get(i) : null, this));
		}
		requestLayout();
		invalidate();
	}

	private void addChild(View child) {
		LayoutParams params = child.getLayoutParams();
		// A child without LayoutParams gets the default WRAP_CONTENT pair, which measureItem
		// treats as an unspecified height.
		addViewInLayout(child, -1, params == null ? generateDefaultLayoutParams() : params, true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int innerWidth = width - getPaddingLeft() - getPaddingRight();
		// At 720 pixels wide, with no padding and spacing 10, each column is (720 - 10) / 2 = 355,
		// and the second column starts at 365.
		int columnWidth = (innerWidth - spacing * (COLUMN_COUNT - 1)) / COLUMN_COUNT;
		int childCount = getChildCount();
		lefts = new int[childCount];
		tops = new int[childCount];

		int y = getPaddingTop();
		int[] columnBottoms = new int[COLUMN_COUNT];
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			boolean isHeader = i < headers.size();
			measureItem(child, isHeader ? innerWidth : columnWidth);
			if (isHeader) {
				lefts[i] = getPaddingLeft();
				tops[i] = y;
				y += child.getMeasuredHeight();
				continue;
			}
			// Both columns start just below the last header, once the first adapter item is
			// reached.
			if (i == headers.size()) {
				for (int c = 0; c < COLUMN_COUNT; c++) {
					columnBottoms[c] = y;
				}
			}
			// 放进最短的一列
			int column = 0;
			for (int c = 1; c < COLUMN_COUNT; c++) {
				// Strict < gives ties to the left column. Items 200, 300 and 150 tall with spacing
				// 10 go left, right, left; the third starts 210 below the headers, where the left
				// column ends.
				if (columnBottoms[c] < columnBottoms[column]) {
					column = c;
				}
			}
			lefts[i] = getPaddingLeft() + column * (columnWidth + spacing);
			tops[i] = columnBottoms[column];
			columnBottoms[column] += child.getMeasuredHeight() + spacing;
		}
		for (int c = 0; c < COLUMN_COUNT && childCount > headers.size(); c++) {
			// Each column bottom carries one spacing after its last item, which is removed here.
			// Without items, y stays at the bottom of the headers.
			y = Math.max(y, columnBottoms[c] - spacing);
		}
		contentHeight = y + getPaddingBottom();

		int height;
		switch (MeasureSpec.getMode(heightMeasureSpec)) {
		// Width is always the spec size, while height follows the spec mode and falls back to
		// contentHeight.
		case MeasureSpec.EXACTLY:
			height = MeasureSpec.getSize(heightMeasureSpec);
			break;
		case MeasureSpec.AT_MOST:
			height = Math.min(contentHeight, MeasureSpec.getSize(heightMeasureSpec));
			break;
		default:
			height = contentHeight;
			break;
		}
		setMeasuredDimension(width, height);
	}

	private void measureItem(View child, int width) {
		LayoutParams params = child.getLayoutParams();
		// A fixed height in LayoutParams is used exactly. MATCH_PARENT or WRAP_CONTENT lets the
		// item measure its own height.
		int heightSpec = params.height >= 0
				? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Stops at lefts.length, so children added after the last measure are skipped until the
		// next measure.
		for (int i = 0; i < getChildCount() && i < lefts.length; i++) {
			View child = getChildAt(i);
			child.layout(lefts[i], tops[i], lefts[i] + child.getMeasuredWidth(), tops[i] + child.getMeasuredHeight());
		}
		// 数据变少后不要停在内容之外
		scrollTo(0, Math.min(getScrollY(), getMaxScrollY()));
	}

	private int getMaxScrollY() {
		// Content 2000 pixels high in an 800-pixel view allows scrollY up to 1200. Content shorter
		// than the view allows no scrolling.
		return Math.max(0, contentHeight - getHeight());
	}

	/**
	 * Called from both onInterceptTouchEvent and onTouchEvent, because when no child takes
	 * ACTION_DOWN it reaches onTouchEvent after the intercept. A running fling is stopped at once.
	 */
	private void onDown(MotionEvent ev) {
		downY = lastY = ev.getY();
		// 正在惯性滚动时按下只是让它停住
		dragging = !scroller.isFinished();
		scroller.forceFinished(true);
	}

	/** 移动超过 touchSlop 才开始拖动 */
	private void checkDrag(MotionEvent ev) {
		if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
			dragging = true;
			// Resetting lastY here keeps the slop distance from turning into a sudden jump.
			lastY = ev.getY();
			// Stops scrolling ancestors from taking the gesture once this view is dragging.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// Children keep taps and short moves; the gesture is taken only once a drag starts.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			if (dragging) {
				// Moving the finger up makes lastY - y positive, which raises scrollY. The result
				// is clamped to 0..getMaxScrollY.
				int y = getScrollY() + (int) (lastY - ev.getY());
				scrollTo(0, Math.max(0, Math.min(y, getMaxScrollY())));
				lastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				// The tracker reports upward finger speed as negative while scrollY must grow, so
				// the fling uses -velocity. The fling is bounded to the same range as dragging.
				scroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, getMaxScrollY());
				ViewCompat.postInvalidateOnAnimation(this);
			} else {
				// Child bounds are in content coordinates: scrolled 400 pixels, a tap at y 100
				// tests y 500.
				performClickAt(ev.getX(), ev.getY() + getScrollY());
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// ACTION_UP falls through to here, so the tracker is recycled after every gesture and
			// obtained again on the next event.
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		// Always returns true, so the rest of the gesture keeps arriving here.
		return true;
	}

	/** 点在哪个子 View 上就以它的 position 回调 OnItemClickListener */
	private void performClickAt(float x, float y) {
		for (int position = 0; position < getChildCount(); position++) {
			View child = getChildAt(position);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				// Headers report id -1. With two headers, child 5 is adapter item 3 and uses that
				// item's getItemId. A tap that hits no child does nothing.
				long id = position < headers.size() ? -1 : adapter.getItemId(position - headers.size());
				performItemClick(child, position, id);
				return;
			}
		}
	}

	@Override
	public void computeScroll() {
		// Called while drawing; each step scrolls to the scroller's current y and schedules
		// another frame until the fling ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}
}
