/*
 * Lets each row's front view be dragged sideways to reveal a back view and settle open or closed,
 * keeping open state per position so recycled rows are placed correctly. handleSwipe receives
 * touches from both onInterceptTouchEvent and onTouchEvent: DOWN records the row, MOVE chooses
 * between a horizontal swipe and a vertical scroll and then tracks the finger, and UP or CANCEL
 * picks a target from velocity or distance. animateTo moves the front view and reports onOpened or
 * onClosed. syncRows re-applies translations from the opened map after every layout.
 */
package com.view.swipelistview;

import java.util.IdentityHashMap;
import java.util.Map;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorrevo.R;

/**
 * 可侧滑的ListView：每行由前视图（swipeFrontView）盖在后视图（swipeBackView）上，
 * 横向滑动前视图即露出后视图（例如“删除”按钮），松手后停在打开或关闭位置。
 * 打开时前视图移出 (行宽 - offset) 像素。只实现露出（reveal）动作。
 */
public class SwipeListView extends ListView {

	/**
	 * SWIPE_MODE_DEFAULT is only a listener answer meaning use this list's swipeMode, as modeFor
	 * shows.
	 */
	public static final int SWIPE_MODE_DEFAULT = -1;
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;

	/**
	 * Every action except SWIPE_ACTION_NONE reveals the back view here; NONE blocks that side in
	 * canOpen.
	 */
	public static final int SWIPE_ACTION_REVEAL = 0;
	public static final int SWIPE_ACTION_DISMISS = 1;
	public static final int SWIPE_ACTION_CHOICE = 2;
	public static final int SWIPE_ACTION_NONE = 3;

	/** 行状态：关闭、向左打开（前视图左移）、向右打开 */
	private static final int CLOSED = 0;
	/**
	 * Values stored in opened; the sign matches the direction the front view moves.
	 */
	private static final int OPEN_LEFT = -1;
	private static final int OPEN_RIGHT = 1;

	private int frontViewId;
	private int backViewId;
	private int swipeMode = SWIPE_MODE_BOTH;
	private int swipeActionLeft = SWIPE_ACTION_REVEAL;
	private int swipeActionRight = SWIPE_ACTION_REVEAL;
	/**
	 * Width in pixels of the front view left visible when open on that side; see openX.
	 */
	private float offsetLeft;
	private float offsetRight;
	private long animationTime;
	private boolean openOnLongPress = true;
	/**
	 * When true, a vertical scroll gesture closes every open row.
	 */
	private boolean closeAllItemsWhenMoveList = true;

	private SwipeListViewListener listener;
	/** 打开着的行：position -> OPEN_LEFT / OPEN_RIGHT */
	private final SparseIntArray opened = new SparseIntArray();
	/** 正在动画中的前视图 */
	private final Map<View, Boolean> animating = new IdentityHashMap<View, Boolean>();

	/**
	 * From ViewConfiguration: the drag distance before a move counts as a swipe or scroll, and the
	 * pixels-per-second range used to detect and cap a fling.
	 */
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private VelocityTracker velocityTracker;
	private float downX;
	private float downY;
	/**
	 * Gesture state captured on ACTION_DOWN and cleared by resetGesture; a non-null downFront
	 * means the touched row can be swiped.
	 */
	private int downPosition = INVALID_POSITION;
	private View downRow;
	private View downFront;
	private int downMode;
	/**
	 * True once a horizontal drag passed the slop and startSwipe ran; from then on this view
	 * consumes the gesture.
	 */
	private boolean swiping;
	/** 本次手势已判定为上下滚动 */
	private boolean ignoreGesture;

	/**
	 * Kept so setAdapter can unregister the observer from the previous adapter before registering
	 * on the new one.
	 */
	private ListAdapter observedAdapter;
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onDataChanged();
		}

		@Override
		public void onInvalidated() {
			onDataChanged();
		}
	};

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Defaults to the platform's short animation time; a positive swipeAnimationTime attribute
		// overrides it.
		animationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		frontViewId = R.id.front;
		backViewId = R.id.back;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
			swipeMode = a.getInt(R.styleable.SwipeListView_swipeMode, SWIPE_MODE_BOTH);
			swipeActionLeft = a.getInt(R.styleable.SwipeListView_swipeActionLeft, SWIPE_ACTION_REVEAL);
			swipeActionRight = a.getInt(R.styleable.SwipeListView_swipeActionRight, SWIPE_ACTION_REVEAL);
			offsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
			offsetRight = a.getDimension(R.styleable.SwipeListView_swipeOffsetRight, 0);
			openOnLongPress = a.getBoolean(R.styleable.SwipeListView_swipeOpenOnLongPress, true);
			closeAllItemsWhenMoveList = a.getBoolean(R.styleable.SwipeListView_swipeCloseAllItemsWhenMoveList, true);
			int time = a.getInteger(R.styleable.SwipeListView_swipeAnimationTime, 0);
			if (time > 0) {
				animationTime = time;
			}
			// Front and back ids default to R.id.front and R.id.back unless the swipeFrontView and
			// swipeBackView attributes name others.
			frontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, frontViewId);
			backViewId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, backViewId);
			a.recycle();
		}
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	// ---------------------------------------------------------------- 设置

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		this.listener = listener;
	}

	/** SWIPE_MODE_NONE / BOTH / RIGHT / LEFT */
	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	/** 左滑动作：SWIPE_ACTION_NONE 表示不能左滑，其余都按露出后视图处理 */
	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	/** 左滑打开后前视图留在屏幕上的宽度（像素） */
	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setAnimationTime(long animationTime) {
		// Zero or a negative value restores the platform short animation time.
		this.animationTime = animationTime > 0 ? animationTime
				: getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	/** 长按前视图时打开该行 */
	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
		this.openOnLongPress = openOnLongPress;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(dataObserver);
		}
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// Open state is keyed by position, so it cannot carry over to a new adapter.
		opened.clear();
		super.setAdapter(adapter);
	}

	private void onDataChanged() {
		// 数据变化后下标可能错位，全部按关闭处理
		opened.clear();
		// Open rows are forgotten without animation; the next layout's syncRows moves visible
		// front views back to 0.
		if (listener != null) {
			listener.onListChanged();
		}
	}

	// ---------------------------------------------------------------- 打开/关闭

	/**
	 * 关闭某一行（带动画）
	 */
	public void closeAnimate(int position) {
		int state = opened.get(position, CLOSED);
		if (state == CLOSED) {
			return;
		}
		// Removed before animating so the row already counts as closed and a new swipe or long
		// press starts from CLOSED.
		opened.delete(position);
		// Null when the row is off screen; animateTo then only sends onClosed.
		View front = frontAt(position);
		if (listener != null) {
			listener.onStartClose(position, state == OPEN_RIGHT);
		}
		animateTo(front, position, 0, state, CLOSED);
	}

	/**
	 * 关闭所有打开的行
	 */
	public void closeOpenedItems() {
		// Keys are copied first because closeAnimate deletes from opened during the loop.
		int[] positions = new int[opened.size()];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = opened.keyAt(i);
		}
		for (int position : positions) {
			closeAnimate(position);
		}
	}

	/**
	 * 打开某一行（长按时）
	 */
	private void openAnimate(int position) {
		View front = frontAt(position);
		// Off-screen rows and rows already open are left alone.
		if (front == null || opened.get(position, CLOSED) != CLOSED) {
			return;
		}
		int mode = modeFor(position);
		int state;
		// Left is tried first, so a BOTH row opened by long press opens to the left unless left
		// swiping is disabled.
		if (canOpen(mode, OPEN_LEFT)) {
			state = OPEN_LEFT;
		} else if (canOpen(mode, OPEN_RIGHT)) {
			state = OPEN_RIGHT;
		} else {
			return;
		}
		opened.put(position, state);
		if (listener != null) {
			listener.onStartOpen(position, SWIPE_ACTION_REVEAL, state == OPEN_RIGHT);
		}
		animateTo(front, position, openX(rowAt(position), state), CLOSED, state);
	}

	private void animateTo(final View front, final int position, float x, final int from, final int to) {
		// With no view to animate, the state change is reported at once.
		if (front == null) {
			notifyState(position, from, to);
			return;
		}
		// Marks the view so syncRows keeps its translation and ACTION_DOWN ignores it until the
		// end action runs.
		animating.put(front, Boolean.TRUE);
		front.animate().translationX(x).setDuration(animationTime).withEndAction(new Runnable() {
			@Override
			public void run() {
				animating.remove(front);
				notifyState(position, from, to);
				// Re-places rows in case the list was laid out or rows were recycled during the
				// animation.
				syncRows();
			}
		});
	}

	private void notifyState(int position, int from, int to) {
		// No event when a gesture settles where it started, such as an open row dragged slightly
		// and released.
		if (listener == null || from == to) {
			return;
		}
		if (to == CLOSED) {
			listener.onClosed(position, from == OPEN_RIGHT);
		} else {
			listener.onOpened(position, to == OPEN_RIGHT);
		}
	}

	// ---------------------------------------------------------------- 行视图

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Runs after every layout so recycled row views take the translation of the position they
		// now show.
		syncRows();
	}

	/**
	 * 按打开状态摆放可见各行的前视图（行被复用后也正确），并挂上前/后视图的点击
	 */
	private void syncRows() {
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			View front = row.findViewById(frontViewId);
			if (front == null) {
				continue;
			}
			// Same numbering as pointToPosition and getPositionForView, which the opened keys come
			// from.
			final int position = first + i;
			if (!animating.containsKey(front)) {
				front.setTranslationX(openX(row, opened.get(position, CLOSED)));
			}
			// The listeners are shared and look up the position at click time, so reattaching them
			// each pass stays correct after recycling.
			front.setOnClickListener(frontClick);
			if (openOnLongPress) {
				front.setOnLongClickListener(frontLongClick);
			} else {
				// Clearing the listener alone leaves the view long-clickable, so that flag is
				// reset too.
				front.setOnLongClickListener(null);
				front.setLongClickable(false);
			}
			View back = row.findViewById(backViewId);
			if (back != null) {
				back.setOnClickListener(backClick);
			}
		}
	}

	private final OnClickListener frontClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getPositionForView(v);
			if (listener != null && position != INVALID_POSITION) {
				listener.onClickFrontView(position);
			}
		}
	};

	private final OnClickListener backClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getPositionForView(v);
			if (listener != null && position != INVALID_POSITION) {
				listener.onClickBackView(position);
			}
		}
	};

	private final OnLongClickListener frontLongClick = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int position = getPositionForView(v);
			// A long press during a drag is refused so it cannot open the row mid-swipe.
			if (position == INVALID_POSITION || swiping) {
				return false;
			}
			openAnimate(position);
			return true;
		}
	};

	private View rowAt(int position) {
		// Null for positions not currently laid out, including INVALID_POSITION.
		int index = position - getFirstVisiblePosition();
		if (index < 0 || index >= getChildCount()) {
			return null;
		}
		return getChildAt(index);
	}

	private View frontAt(int position) {
		View row = rowAt(position);
		return row == null ? null : row.findViewById(frontViewId);
	}

	/** 某状态下前视图的横向位置 */
	private float openX(View row, int state) {
		// Example: a 1080px row with offsetLeft 200 opens left at -880; with offsetRight 200 it
		// opens right at 880; an offset wider than the row clamps to 0.
		int width = row == null ? getWidth() : row.getWidth();
		if (state == OPEN_LEFT) {
			return Math.min(0, -(width - offsetLeft));
		} else if (state == OPEN_RIGHT) {
			return Math.max(0, width - offsetRight);
		}
		return 0;
	}

	private int modeFor(int position) {
		// Lets the listener choose a mode per row; no listener or SWIPE_MODE_DEFAULT falls back to
		// swipeMode.
		int mode = listener == null ? SWIPE_MODE_DEFAULT : listener.onChangeSwipeMode(position);
		return mode == SWIPE_MODE_DEFAULT ? swipeMode : mode;
	}

	private boolean canOpen(int mode, int state) {
		if (state == OPEN_LEFT) {
			// A side opens only when the mode allows it and its action is not SWIPE_ACTION_NONE.
			return (mode == SWIPE_MODE_BOTH || mode == SWIPE_MODE_LEFT) && swipeActionLeft != SWIPE_ACTION_NONE;
		}
		return (mode == SWIPE_MODE_BOTH || mode == SWIPE_MODE_RIGHT) && swipeActionRight != SWIPE_ACTION_NONE;
	}

	// ---------------------------------------------------------------- 触摸

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Sees events while a child row holds the gesture; returning true takes the rest of it,
		// and the child receives ACTION_CANCEL.
		if (handleSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Gets events no child took, or all events after interception; a DOWN seen here a second
		// time is just reset and recorded again.
		if (handleSwipe(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 处理侧滑手势
	 * @return 本事件是否被侧滑消费
	 */
	private boolean handleSwipe(MotionEvent ev) {
		// ACTION_MASK drops the pointer index, so multi-touch pointer events fall to the default
		// branch.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			resetGesture();
			downX = ev.getX();
			downY = ev.getY();
			// pointToPosition gives INVALID_POSITION outside any row; frontAt then returns null
			// and the gesture is not recorded.
			int position = pointToPosition((int) downX, (int) downY);
			View front = frontAt(position);
			if (front != null && !animating.containsKey(front)) {
				downPosition = position;
				downRow = rowAt(position);
				downFront = front;
				downMode = modeFor(position);
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(ev);
			}
			// DOWN is never consumed, so the list and rows still handle taps, scrolls and long
			// presses.
			return false;

		case MotionEvent.ACTION_MOVE:
			if (downFront == null || ignoreGesture) {
				return false;
			}
			velocityTracker.addMovement(ev);
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			int state = opened.get(downPosition, CLOSED);
			if (!swiping) {
				// A swipe starts only when horizontal travel beats both the slop and the vertical
				// travel; dx is measured from the down point, so the first drag step catches the
				// front view up with the finger.
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
					// An open row can always be dragged; a closed row only toward a side canOpen
					// allows.
					boolean allowed = state != CLOSED || canOpen(downMode, dx < 0 ? OPEN_LEFT : OPEN_RIGHT);
					// SWIPE_MODE_NONE blocks even rows that are already open.
					if (!allowed || downMode == SWIPE_MODE_NONE) {
						ignoreGesture = true;
						return false;
					}
					startSwipe(ev, state, dx);
				} else {
					// Vertical travel past the slop marks the rest of the gesture as a scroll.
					if (Math.abs(dy) > touchSlop) {
						ignoreGesture = true;
						if (closeAllItemsWhenMoveList) {
							closeOpenedItems();
						}
					}
					return false;
				}
			}
			View row = downRow;
			// Example: a 1080px row with offsetLeft 200 in left-only mode gives min -880 and max
			// 0; a closed row dragged dx -300 sits at -300, and dragging right stops at 0.
			float min = (state == OPEN_LEFT || canOpen(downMode, OPEN_LEFT)) ? openX(row, OPEN_LEFT) : 0;
			float max = (state == OPEN_RIGHT || canOpen(downMode, OPEN_RIGHT)) ? openX(row, OPEN_RIGHT) : 0;
			float x = Math.max(min, Math.min(max, openX(row, state) + dx));
			downFront.setTranslationX(x);
			if (listener != null) {
				listener.onMove(downPosition, x);
			}
			return true;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				resetGesture();
				return false;
			}
			velocityTracker.addMovement(ev);
			// Velocity in pixels per second, capped at maxFlingVelocity.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			finishSwipe(velocityTracker.getXVelocity());
			resetGesture();
			return true;

		default:
			// Other actions, such as extra pointers, are consumed only while a swipe is in
			// progress.
			return swiping;
		}
	}

	private void startSwipe(MotionEvent ev, int state, float dx) {
		swiping = true;
		if (getParent() != null) {
			// Stops ancestors from intercepting the rest of this horizontal gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// 取消列表自己的按下/长按状态
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		// Sent straight to ListView's handler, not this.onTouchEvent, so handleSwipe does not take
		// the cancel as the end of the swipe.
		super.onTouchEvent(cancel);
		cancel.recycle();
		if (listener != null) {
			if (state == CLOSED) {
				// The last argument is true for a rightward drag; the reported action is the one
				// set for that side.
				listener.onStartOpen(downPosition, dx < 0 ? swipeActionLeft : swipeActionRight, dx > 0);
			} else {
				listener.onStartClose(downPosition, state == OPEN_RIGHT);
			}
		}
	}

	/**
	 * 松手：快速滑动按方向，否则停到最近的位置
	 */
	private void finishSwipe(float velocityX) {
		View row = downRow;
		int state = opened.get(downPosition, CLOSED);
		float x = downFront.getTranslationX();
		int target;
		// A fling toward the side opposite an open row closes it; otherwise it opens that side if
		// allowed or already open there, and closes if neither.
		if (Math.abs(velocityX) > minFlingVelocity) {
			if (velocityX < 0) {
				target = state == OPEN_RIGHT ? CLOSED : (canOpen(downMode, OPEN_LEFT) || state == OPEN_LEFT ? OPEN_LEFT : CLOSED);
			} else {
				target = state == OPEN_LEFT ? CLOSED : (canOpen(downMode, OPEN_RIGHT) || state == OPEN_RIGHT ? OPEN_RIGHT : CLOSED);
			}
		} else if (x < 0) {
			// Without a fling, the row opens past half its open distance: with an open x of -880,
			// x -500 passes -440 and opens, while -300 closes.
			target = x < openX(row, OPEN_LEFT) / 2 ? OPEN_LEFT : CLOSED;
		} else if (x > 0) {
			target = x > openX(row, OPEN_RIGHT) / 2 ? OPEN_RIGHT : CLOSED;
		} else {
			target = CLOSED;
		}
		// opened is updated before animating so later gestures and layouts see the target state.
		if (target == CLOSED) {
			opened.delete(downPosition);
		} else {
			opened.put(downPosition, target);
		}
		// from is the state at the start of the gesture, so a release back into that state sends
		// no callback.
		animateTo(downFront, downPosition, openX(row, target), state, target);
	}

	private void resetGesture() {
		// DOWN also calls this, so a tracker left from a gesture that never ended here is released
		// before a new one is obtained.
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		downRow = null;
		downFront = null;
		downPosition = INVALID_POSITION;
		swiping = false;
		ignoreGesture = false;
	}
}
