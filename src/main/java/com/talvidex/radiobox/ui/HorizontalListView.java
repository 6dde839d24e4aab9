package com.talvidex.radiobox.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * One horizontal row of adapter items, scrolled sideways by dragging or flinging. Every item is a
 * child (the explore rows are short), laid out left to right at its wrap_content width and the
 * row's height; scrolling moves the view's scrollX over them. A tap on an item that does not
 * consume touches itself reports it to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/** Set by setAdapter and by the adapter's notifications; the next measure rebuilds the children. */
	private boolean dataChanged;
	/** Item view type of each child, so a child is only offered back as convertView to its own type. */
	private int[] childTypes = new int[0];
	private int selectedPosition = INVALID_POSITION;
	private boolean pendingSelection;

	private final OverScroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private float downX;
	private float lastX;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		scroller = new OverScroller(context);
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	/** Replaces the adapter, drops the old children and scrolls back to the first item. */
	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		removeAllViewsInLayout();
		childTypes = new int[0];
		selectedPosition = INVALID_POSITION;
		scroller.forceFinished(true);
		scrollTo(0, 0);
		dataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public View getSelectedView() {
		return selectedPosition == INVALID_POSITION ? null : getChildAt(selectedPosition);
	}

	/** Remembers the position and scrolls its item to the left edge on the next layout. */
	@Override
	public void setSelection(int position) {
		selectedPosition = position;
		pendingSelection = true;
		requestLayout();
	}

	/** Asks the adapter for every item again, offering the child already at that index as convertView. */
	private void syncChildren() {
		int count = getCount();
		int[] types = new int[count];
		for (int i = 0; i < count; i++) {
			types[i] = adapter.getItemViewType(i);
			View old = i < getChildCount() ? getChildAt(i) : null;
			View convert = (old != null && i < childTypes.length && childTypes[i] == types[i]) ? old : null;
			View child = adapter.getView(i, convert, this);
			if (child == old) {
				continue;
			}
			if (old != null) {
				removeViewInLayout(old);
			}
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, i, lp, true);
		}
		if (getChildCount() > count) {
			removeViewsInLayout(count, getChildCount() - count);
		}
		childTypes = types;
		dataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			syncChildren();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int vPad = getPaddingTop() + getPaddingBottom();
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - vPad), heightMode);
		int totalWidth = getPaddingLeft() + getPaddingRight();
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int lpWidth = child.getLayoutParams().width;
			int childWidthSpec = lpWidth >= 0
					? MeasureSpec.makeMeasureSpec(lpWidth, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			totalWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec), resolveSize(maxHeight + vPad, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		if (pendingSelection && getSelectedView() != null) {
			scrollTo(getSelectedView().getLeft() - getPaddingLeft(), 0);
		}
		pendingSelection = false;
		scrollTo(clampScroll(getScrollX()), 0);
	}

	/** How far the row can scroll: the content's width past the view's own width. */
	private int getMaxScroll() {
		if (getChildCount() == 0) {
			return 0;
		}
		return Math.max(0, getChildAt(getChildCount() - 1).getRight() + getPaddingRight() - getWidth());
	}

	private int clampScroll(int x) {
		return Math.max(0, Math.min(x, getMaxScroll()));
	}

	/** Index of the item under x, in content coordinates (scroll included), or INVALID_POSITION. */
	private int positionAt(int x) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()) {
				return i;
			}
		}
		return INVALID_POSITION;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		boolean handled = super.dispatchTouchEvent(ev);
		int action = ev.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		return handled;
	}

	/** Every ACTION_DOWN comes through here first; once a drag starts the children get a cancel. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return trackDrag(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action != MotionEvent.ACTION_DOWN) {
			trackDrag(ev);
		}
		if (action == MotionEvent.ACTION_UP) {
			if (dragging && velocityTracker != null) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getXVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					scroller.fling(getScrollX(), 0, -velocity, 0, 0, getMaxScroll(), 0, 0);
					postInvalidateOnAnimation();
				}
			} else if (adapter != null) {
				int position = positionAt((int) ev.getX() + getScrollX());
				if (position != INVALID_POSITION) {
					performItemClick(getChildAt(position), position, adapter.getItemId(position));
				}
			}
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = false;
		}
		return isEnabled();
	}

	/** Returns true while the finger drags the row. A touch during a fling stops it and counts as a drag. */
	private boolean trackDrag(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			dragging = !scroller.isFinished();
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(x - downX) > touchSlop) {
				dragging = true;
				lastX = x;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (dragging) {
				scrollTo(clampScroll(getScrollX() + (int) (lastX - x)), 0);
				lastX = x;
			}
			break;
		}
		return dragging;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(clampScroll(scroller.getCurrX()), 0);
			postInvalidateOnAnimation();
		}
	}
}
