/*
 * Adds a pull-down refresh header and a load-more footer to a ListView. onTouchEvent turns finger
 * travel into header top padding and drives the states DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH
 * and REFRESHING; a release past the header height calls OnRefreshListener. The footer shows only
 * when a footer listener is set and setOver(true) was called, and loadMore fires on a footer click
 * or when scrolling stops at the last row. The list is its own scroll listener and forwards events
 * to the one given to setOnScrollListener. onRefreshComplete and setOver end the loads.
 */
package com.renrelin.frame.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrelin.frame.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉（点击）加载更多的ListView。
 * <p>
 * 头部（布局 header_view）：箭头 head_arrowImageView、进度 head_progressBar、提示 head_tipsTextView、
 * 最近更新时间 head_lastUpdatedTextView；只有设置了 OnRefreshListener 才能下拉刷新。
 * <p>
 * 底部（布局 footer_view）：进度 pull_to_refresh_progress、文字 load_more。
 * setOver(true) 表示还有下一页：设置了 OnFooterCliclListener 时显示“点击加载更多”，点击或滚动到底部即加载；
 * setOver(false) 表示已是最后一页：底部隐藏。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新回调 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 加载更多回调 */
	public interface OnFooterCliclListener {
		void onLoadMore();
	}

	// 头部状态
	private static final int DONE = 0;
	/**
	 * onTouchEvent moves the header through these states, and onRefreshComplete returns it to
	 * DONE.
	 */
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/** 手指移动距离与头部露出距离之比 */
	private static final int RATIO = 2;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar headProgressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * Measured once in init; it is both the hidden offset and the pull distance needed to reach
	 * RELEASE_TO_REFRESH.
	 */
	private int headContentHeight;

	private FrameLayout footerContainer;
	private View footerView;
	private ProgressBar footerProgressBar;
	private TextView footerTextView;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	private int state = DONE;
	/**
	 * True once startY holds the start of the current pull, taken only while the header row is
	 * first visible; reset on UP or CANCEL.
	 */
	private boolean isRecorded;
	/**
	 * Set when a drag falls back from RELEASE_TO_REFRESH to PULL_TO_REFRESH, so
	 * changeHeaderViewByState plays the reverse arrow rotation once.
	 */
	private boolean isBack;
	private int startY;
	/**
	 * Updated in onScroll; 0 means the header row is the first visible item, the only time a pull
	 * may start.
	 */
	private int firstItemIndex;

	private OnRefreshListener refreshListener;
	private OnFooterCliclListener footerListener;
	/** 是否还有更多数据 */
	private boolean hasMore;
	/** 是否正在加载更多 */
	private boolean isLoadingMore;

	/**
	 * The outside listener; scroll events reach it only by forwarding from this class.
	 */
	private OnScrollListener userScrollListener;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		headView = inflater.inflate(R.layout.header_view, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// The header must be measured by hand here because the list has not been laid out yet.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		// A top padding of minus its own height hides the header above the list; pulling later
		// shrinks this negative padding.
		headView.setPadding(0, -headContentHeight, 0, 0);
		headView.invalidate();
		// Added with selectable false so the header is never treated as a selectable item.
		addHeaderView(headView, null, false);

		// The footer view sits in a container that stays added; updateFooter only toggles the
		// inner view's visibility, so the footer can hide and reappear without being added again.
		footerContainer = new FrameLayout(context);
		footerView = inflater.inflate(R.layout.footer_view, footerContainer, false);
		footerProgressBar = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
		footerTextView = (TextView) footerView.findViewById(R.id.load_more);
		footerContainer.addView(footerView);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footerContainer, null, false);
		updateFooter();

		// The arrow turns to -180 degrees over 250 ms once the pull passes the threshold, and back
		// over 200 ms when it drops below; fillAfter holds the end pose.
		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;
		changeHeaderViewByState();
		// Registered through super because this class's setOnScrollListener only stores an outside
		// listener.
		super.setOnScrollListener(this);
	}

	/**
	 * 设置下拉刷新监听；设置后才可下拉刷新
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 设置加载更多监听
	 */
	public void setOnFooterClickListener(OnFooterCliclListener footerListener) {
		this.footerListener = footerListener;
		updateFooter();
	}

	/**
	 * 设置是否还有下一页：true 显示“加载更多”，false 为已加载全部（隐藏底部）。同时结束正在进行的加载更多。
	 */
	public void setOver(boolean hasMore) {
		// Also clears isLoadingMore, so reporting the page result ends the current load and allows
		// the next one.
		this.hasMore = hasMore;
		this.isLoadingMore = false;
		updateFooter();
	}

	/**
	 * 刷新（或加载）结束：收起头部，记录更新时间，底部恢复
	 */
	public void onRefreshComplete() {
		// The timestamp is written only when a header refresh was running, not when this call ends
		// a load-more.
		if (state == REFRESHING) {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
			lastUpdatedTextView.setText(getContext().getString(R.string.p2refresh_refresh_lasttime) + time);
		}
		state = DONE;
		changeHeaderViewByState();
		isLoadingMore = false;
		updateFooter();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// 自身需要滚动事件，外部监听另行转发
		this.userScrollListener = l;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// onTouchEvent only starts recording a pull when this is 0.
		firstItemIndex = firstVisibleItem;
		if (userScrollListener != null) {
			userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停在最底部时自动加载更多
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			// ListView's count includes the header and footer, so this fires when the footer
			// container is the last visible row; loadMore's guards decide whether anything
			// happens.
			loadMore();
		}
		if (userScrollListener != null) {
			userScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a refresh listener the header stays hidden and touches go straight to ListView.
		if (refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The start point is recorded on DOWN only if the list is already at the top;
				// otherwise the first MOVE seen at the top records it, so a scroll that reaches
				// the top can turn into a pull.
				if (firstItemIndex == 0 && !isRecorded) {
					isRecorded = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!isRecorded && firstItemIndex == 0) {
					isRecorded = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecorded) {
					// Finger travel is divided by RATIO, so the header opens half as fast as the
					// finger moves.
					int distance = (tempY - startY) / RATIO;
					if (state == RELEASE_TO_REFRESH) {
						// Selecting position 0 keeps the list on the header row while it is being
						// pulled.
						setSelection(0);
						// Dropping under the header height returns to PULL_TO_REFRESH with the
						// reverse arrow animation; moving back above the start point collapses to
						// DONE.
						if (distance < headContentHeight && distance > 0) {
							state = PULL_TO_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (distance <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if (distance >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
						} else if (distance <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == DONE) {
						// Only a downward drag starts a pull; upward moves leave the list to
						// scroll normally.
						if (distance > 0) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						// Example with a 100px header: a 150px finger move gives distance 75 and
						// padding -25, showing 75px of header; 240px gives 120, at least 100, so
						// the state is RELEASE_TO_REFRESH and padding 20 leaves a gap above it.
						headView.setPadding(0, distance - headContentHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Released short of the threshold, the header collapses with no refresh.
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					// Released past the threshold, the header locks open and the listener runs; it
					// stays REFRESHING until onRefreshComplete.
					state = REFRESHING;
					changeHeaderViewByState();
					refreshListener.onRefresh();
				}
				// Cleared so the next gesture records a fresh start point.
				isRecorded = false;
				isBack = false;
				break;
			default:
				break;
			}
		}
		// Every event continues to ListView, so scrolling and item clicks keep working alongside
		// the pull.
		return super.onTouchEvent(event);
	}

	/** 按状态更新头部 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			headProgressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextView.setText(R.string.p2refresh_release_refresh);
			break;
		case PULL_TO_REFRESH:
			headProgressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// The reverse rotation plays only when coming back from RELEASE_TO_REFRESH; entering
			// from DONE leaves the arrow unrotated.
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		case REFRESHING:
			// Zero padding shows exactly the header's full height while refreshing.
			headView.setPadding(0, 0, 0, 0);
			headProgressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText(R.string.p2refresh_doing_head_refresh);
			break;
		case DONE:
		default:
			// Restores the negative padding from init, hiding the header again.
			headView.setPadding(0, -headContentHeight, 0, 0);
			headProgressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		}
	}

	/** 触发加载更多 */
	private void loadMore() {
		// Runs only with a listener, a next page, no load already running and no header refresh in
		// progress; footer clicks and scroll-to-bottom both pass through here.
		if (footerListener == null || !hasMore || isLoadingMore || state == REFRESHING) {
			return;
		}
		isLoadingMore = true;
		updateFooter();
		footerListener.onLoadMore();
	}

	/** 按状态更新底部 */
	private void updateFooter() {
		// The footer stays hidden unless a listener is set and setOver(true) reported more data.
		if (footerListener == null || !hasMore) {
			footerView.setVisibility(View.GONE);
			return;
		}
		footerView.setVisibility(View.VISIBLE);
		if (isLoadingMore) {
			footerProgressBar.setVisibility(View.VISIBLE);
			footerTextView.setText(R.string.p2refresh_doing_end_refresh);
		} else {
			footerProgressBar.setVisibility(View.GONE);
			footerTextView.setText(R.string.p2refresh_end_click_load_more);
		}
	}

	/** 测量头部高度 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The width spec sets no bound from a parent, since the list has no size yet at this
		// point.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed layout height is used exactly; other heights are measured unbounded, so the
		// result is the content height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
