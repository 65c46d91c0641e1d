/*
 * Lays out a header, a PullableListView, a bottom view and a no-match view, stacked and shifted by
 * the current pull offset. Vertical drags become pull-down-to-refresh, and reaching the list end
 * starts automatic load-more. dispatchTouchEvent feeds each move into pullDown or pullUp, which
 * grow pullDownDistance (positive) or pullUpDistance (negative) with a damping factor; handleMove
 * then advances the state and the header image. On release, a 5 ms Timer posts to a Handler that
 * steps the offset back toward zero, parking at the header height while refreshing. Load-more
 * starts from the list's scroll listener, which adds a footer and calls onLoadMore; callers end
 * each operation with finishRefresh or finishLoadMore.
 */
package com.huawei.devcloudmobile.View.List;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 上拉加载、下拉刷新的主页面布局
 */
public class PullToRefreshLayout extends RelativeLayout {

	/**
	 * 刷新回调接口
	 */
	public interface OnRefreshListener {
		/**
		 * 刷新操作
		 */
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout);
		/**
		 * 加载操作
		 */
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private static final String TAG = "PullToRefreshLayout";

	// 初始状态
	private static final int INIT = 0;
	// 释放刷新
	private static final int RELEASE_TO_REFRESH = 1;
	// 正在刷新
	private static final int REFRESHING = 2;
	// 释放加载
	private static final int RELEASE_TO_LOAD = 4;
	// 正在加载
	private static final int LOADING = 3;
	// 操作完毕
	private static final int DONE = 5;

	// 下拉箭头的转180°动画
	private RotateAnimation reverseRotateAnim;
	// 均匀旋转动画
	private RotateAnimation rotateAnim;

	// 当前刷新状态
	private int refreshState = INIT;

	// 用户下拉距离
	private float pullDownDistance = 0;
	// 用户上拉的距离
	private float pullUpDistance = 0;

	// 下拉时超过此值认为释放会执行刷新
	private float pullDownThreshold = 200;
	// 上拉时超过此值认为释放会执行加载
	private float pullUpThreshold = 200;

	// 回滚控制步长
	private float scrollStep = 8;

	// 手指按下位置的纵轴坐标
	private float initialY;
	// 上次手指位置的纵轴坐标
	private float lastY;
	// 回弹- 计时器
	private MyTimer timer;
	// 拖动因子
	private float dragFactor = 2;

	// 是否可以上拉
	private boolean canPullUp = true;
	// 是否可以下拉
	private boolean canPullDown = true;
	// 是否可以拖动
	private boolean touchable = true;
	// 是否已到达底部
	private boolean bottomReaching = false;
	// 是否自动加载
	private boolean autoLoading = false;

	// 下拉刷新、上拉加载的控件
	private View headerView, bottomView, noMatchView;
	/**
	 * Inflated once in findViews and added to the list only while loading more. Whether the list
	 * has any footer is what startAutoLoad and stopAutoLoad test.
	 */
	private RelativeLayout footerView;
	/**
	 * Header view that plays the frame animation while refreshing; it is hidden while a pull image
	 * is shown.
	 */
	private View loadingView;
	/**
	 * Icon inside the footer; it spins while LOADING and stops on INIT.
	 */
	private ImageView loadingIcon;
	/**
	 * Header image whose frame updatePullImage picks from the pull distance.
	 */
	private ImageView pullStateImage;

	// 下拉刷新-下拉效果
	private AnimationDrawable loadingAnimation;

	// 列表控件
	private PullableListView listView;

	// 执行自动回滚的Handler
	private Handler updateHandler;
	// 界面初始化的时候，获取头部或者底部的高度时使用
	private boolean thresholdsMeasured = false;
	// 刷新/加载中拖动过时为true，回滚时不停在头部/底部高度
	private boolean holdingPosition = false;
	// 下拉刷新/上拉加载监听
	private OnRefreshListener refreshListener;

	// Context.
	private Context context;

	/**
	 * Installed on the list by findViews; it starts load-more when the last item scrolls into
	 * view.
	 */
	private OnScrollChangedListener scrollListener = new OnScrollChangedListener();

	public PullToRefreshLayout(Context context) {
		super(context);
		// Only the handler, timer and animations are built here; child views are looked up in
		// onFinishInflate, once the children exist.
		initViews(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);

	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		// May be null; onRefresh and onLoadMore are called only when a listener is set.
		refreshListener = listener;
	}

	/**
	 * 初始化view.
	 * @param context
	 * 			到view的context
	 */
	private void initViews(Context context) {
		// 获取 Context
		this.context = context;

		// 回滚处理
		updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The step per 5 ms tick grows with the current offset: 8 + 5·tan(π/2·d/H), with H
				// the measured height. E.g. H=1000 and d=500 give 8 + 5·tan(π/4) = 13 px; at d=0
				// the step is 8 px.
				scrollStep = (float) (8 + 5 * Math.tan(Math.PI / 2
						/ getMeasuredHeight()
						* (pullDownDistance + Math.abs(pullUpDistance))));
				// pullDown and pullUp set holdingPosition when the user drags during REFRESHING or
				// LOADING. handleRelease clears it only on a release past the threshold, so a
				// shorter release while refreshing rolls all the way back instead of parking.
				if (!holdingPosition) {
					// While refreshing or loading, the roll-back stops once the offset reaches the
					// header or footer height, which leaves the loading indicator in view.
					if (refreshState == REFRESHING && pullDownDistance <= pullDownThreshold) {
						// 正在刷新且已回滚到头部高度，则停在此处
						pullDownDistance = pullDownThreshold;
						timer.stop();
					} else if (refreshState == LOADING && -pullUpDistance <= pullUpThreshold) {
						// 正在加载且已回滚到底部高度，则停在此处
						pullUpDistance = -pullUpThreshold;
						timer.stop();
					}
				}
				// Only one direction is stepped per tick, pull-down first.
				if (pullDownDistance > 0) {
					pullDownDistance = pullDownDistance - scrollStep;
				} else if (pullUpDistance < 0) {
					pullUpDistance = pullUpDistance + scrollStep;
				}
				// Overshot past zero: clamp to 0. A release or DONE state goes back to INIT, while
				// REFRESHING and LOADING are kept.
				if (pullDownDistance < 0) {
					// 已完成回弹
					pullDownDistance = 0;
					if (refreshState != REFRESHING && refreshState != LOADING) {
						changeState(INIT);
					}
					timer.stop();
					requestLayout();
				}
				if (pullUpDistance > 0) {
					// 已完成回弹
					pullUpDistance = 0;
					if (refreshState != REFRESHING && refreshState != LOADING) {
						changeState(INIT);
					}
					timer.stop();
					requestLayout();
				}
				// 刷新布局,会自动调用onLayout
				requestLayout();
				// Stops ticking once both offsets are zero, which also ends a timer started when
				// nothing was pulled.
				if (pullDownDistance + Math.abs(pullUpDistance) == 0) {
					timer.stop();
				}
			}
		};
		// 初始化计时器
		timer = new MyTimer(updateHandler);

		// These casts require the animation resources to be rotate animations.
		reverseRotateAnim = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.reverse_anim);
		rotateAnim = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);

		// Linear interpolation keeps the rotation speed constant.
		LinearInterpolator lir = new LinearInterpolator();
		reverseRotateAnim.setInterpolator(lir);
		rotateAnim.setInterpolator(lir);
		// 下拉刷新, 刷新时动画
		loadingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.pull_refresh_loading_anim);
	}

	/**
	 * 启动计时器
	 */
	private void startTimer() {
		// The first tick runs at once, then one every 5 ms until the handler stops it.
		timer.start(5);
	}

	/**
	 * 停止刷新
	 * @param refreshType
	 * 			刷新类型
	 */
	public void finishRefresh(int refreshType) {
		loadingView.setVisibility(View.GONE);
		loadingAnimation.stop();
		// Every refreshType value takes the default branch.
		switch(refreshType) {
			default:
				// Leaving REFRESHING lets the roll-back pass the header height and return to 0,
				// where the handler resets the state to INIT.
				changeState(DONE);
				// 进行rollback
				startTimer();
				break;
		}
	}

	/**
	 * 停止加载
	 * @param loadType
	 * 			加载类型
	 */
	public void finishLoadMore(int loadType) {
		// Removes the footer and sets DONE first, then INIT.
		stopAutoLoad();
		switch(loadType) {
			default:
				changeState(INIT);
				// autoLoading is cleared on a later message-queue pass, so layouts that run before
				// then still force pullUpDistance to 0.
				listView.post(new Runnable() {
					@Override
					public void run() {
						autoLoading = false;
					}
				});
		}
	}

	/**
	 * 改变刷新状态
	 * @param to
	 * 			状态
	 */
	private void changeState(int to) {
		// Update state.
		refreshState = to;
		// Apply change.
		switch(refreshState) {
			// Only INIT, REFRESHING and LOADING change views; the other states are only stored.
			case INIT:
				loadingIcon.clearAnimation();
				break;
			case REFRESHING:
				// Swaps the header's pull image for the frame animation.
				pullStateImage.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				loadingView.setBackgroundDrawable(loadingAnimation);
				loadingAnimation.start();
				break;
			case LOADING:
				loadingIcon.startAnimation(rotateAnim);
				break;
		}
	}

	/**
	 * 拖动前重置拉动标识
	 */
	private void resetPullFlags() {
		// Re-allows both directions; pullDown and pullUp clear one of these flags when a drag
		// crosses back through zero.
		canPullDown = true;
		canPullUp = true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (touchable) {
			switch (event.getActionMasked()) {
				// 按下
				case MotionEvent.ACTION_DOWN:
					// 记录位置
					initialY = lastY = event.getY();
					// 停止回滚
					timer.stop();
					// 拖动逻辑复位
					pullDownReady = 0;
					// Reset pull flags before drag.
					resetPullFlags();
					break;
				// 抬起
				case MotionEvent.ACTION_UP:
					// 松手时自己管理回弹
					handleRelease();
					break;
				// 滑动
				case MotionEvent.ACTION_MOVE:
					// After a pointer change, getY may report a different finger, so one move is
					// skipped. That move still reaches handleMove, which resets lastY, so the next
					// move measures from the new position instead of jumping.
					if (pullDownReady != 0) {
						// 多点触控之后跳过一次拉动处理
						pullDownReady = 0;
					} else if (pullDownDistance > 0 || (listView.canPullDown() && canPullDown && refreshState != LOADING)) {
						// 可以下拉，正在加载时不能下拉
						pullDown(event);
					} else if (pullUpDistance < 0 || ((listView.canPullUp() && canPullUp && refreshState != REFRESHING))) {
						// 可以上拉，正在刷新时不能上拉
						pullUp(event);
					} else {
						// Reset pull flags before drag.
						resetPullFlags();
					}
					// 更新位置与状态
					handleMove(event);
					break;
				// A second finger going down or up triggers the skip above.
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_POINTER_UP:
					pullDownReady = -1;
					break;
			}
		}
		// handleMove may have changed a move into ACTION_CANCEL, and the children get that
		// cancelled event here. Returning true keeps the whole gesture routed to this view whether
		// or not a child handled it.
		super.dispatchTouchEvent(event);
		return true;
	}

	/**
	 * 用户滑动时的处理
	 * @param event
	 * 			触摸事件
	 */
	private void handleMove(MotionEvent event) {
		// 记录当前位置
		lastY = event.getY();
		// 以控件高度为标准计算拖动阻尼因子
		dragFactor = (float) (Math.tan(Math.PI / 2 / getMeasuredHeight() * (pullDownDistance + Math.abs(pullUpDistance))) * 2 + 2);
		// 刷新布局
		if (pullDownDistance > 0 || pullUpDistance < 0)
			requestLayout();
		// 设置状态
		if (pullDownDistance > 0) {
			// The header image follows the pull distance on every move.
			updatePullImage(pullDownDistance);
			// Dragging back under the threshold from RELEASE_TO_REFRESH or DONE returns to INIT;
			// dragging never changes REFRESHING.
			if (pullDownDistance <= pullDownThreshold
					&& (refreshState == RELEASE_TO_REFRESH || refreshState == DONE)) {
				changeState(INIT);
			}
			// Crossing the threshold arms a refresh on release. The threshold is the header height
			// after the first layout, and 200 px before it.
			if (pullDownDistance >= pullDownThreshold && refreshState == INIT) {
				changeState(RELEASE_TO_REFRESH);
			}
		} else if (pullUpDistance < 0) {
			// bottomReaching is set from outside. While it is true, any pull-up sets
			// RELEASE_TO_LOAD, which handleRelease turns into DONE without calling onLoadMore.
			if (bottomReaching) {
				changeState(RELEASE_TO_LOAD);
			} else {
				if (-pullUpDistance <= pullUpThreshold && refreshState == DONE) {
					changeState(INIT);
				}
			}
		}

		// 如果拉动距离大于8个像素，取消子控件的事件
		if (pullDownDistance + Math.abs(pullUpDistance) > 8) {
			// Because super.dispatchTouchEvent runs after this, the list sees a cancel instead of
			// the move, so its own scrolling and presses stop while the layout is offset.
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
	}

	/**
	 * 更新下拉状态显示
	 * @param dragDistance
	 * 			拖动距离
	 */
	private void updatePullImage(float dragDistance) {
		String resourceName;
		// Maps distance to frames 1..121: e.g. d=150 gives ceil(70) = pull_state_img_70, d=80.5
		// gives 1, and d of 201 or more gives 121.
		if (dragDistance >= 201) {
			resourceName = "pull_state_img_" + (int) (120 + 1);
		} else if (dragDistance > 80) {
			resourceName = "pull_state_img_" + (int) Math.ceil(dragDistance - 80);
		} else {
			// 1~80
			resourceName = "pull_state_img_" + 1;
		}
		// 根据拖动距离获得拖动图层
		int resourceId = getResourceId(context, resourceName, "mipmap");
		// 根据资源id获取资源image
		pullStateImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), resourceId));
		// The pull image replaces the loading view while dragging.
		pullStateImage.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);

	}

	/**
	 * 获取资源id
	 * @param context
	 *          to context
	 * @param name
	 *          图层资源runtime name
	 * @param defType
	 *          资源类型
	 * @return id
	 */
	public static int getResourceId(Context context, String name, String defType) {
		// Looks the name up in the app's own package; Resources.getIdentifier returns 0 when
		// nothing matches.
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}

	/**
	 * 释放处理
	 * 1、到达预设阈值情况下防止重复触发自动拉回;
	 * 2、状态监测, 以便在处理完成后回到正确状态
	 *
	 */
	private void handleRelease() {
		// 不再持有位置，因为拖动完成
		if (pullDownDistance > pullDownThreshold || -pullUpDistance > pullUpThreshold)
			holdingPosition = false;
		// 开始执行刷新
		if (refreshState == RELEASE_TO_REFRESH) {
			// Releasing past the threshold starts the refresh, and the listener runs synchronously
			// within this touch event.
			changeState(REFRESHING);
			if (refreshListener != null) {
				refreshListener.onRefresh(this);
			}
		} else if (refreshState == RELEASE_TO_LOAD) {
			// A release in RELEASE_TO_LOAD only ends the pull; loading is started by the scroll
			// listener, not here.
			changeState(DONE);
		}
		// The roll-back runs after every release, including when nothing was pulled.
		startTimer();
	}

	/**
	 * 上拉
	 */
	private void pullUp(MotionEvent event) {
		// Moving the finger up gives a negative delta, so pullUpDistance becomes more negative.
		pullUpDistance += (event.getY() - lastY) / dragFactor;
		// Dragged back past zero: clamp the offset and hand later moves to pullDown.
		if (pullUpDistance > 0) {
			pullUpDistance = 0;
			canPullDown = true;
			canPullUp = false;
		}
		// The offset is capped at the layout height.
		if (pullUpDistance < -getMeasuredHeight()) {
			pullUpDistance = -getMeasuredHeight();
		}
		if (refreshState == LOADING) {
			// 正在加载时拖动过
			holdingPosition = true;
		}
	}

	/**
	 * 下拉
	 */
	private void pullDown(MotionEvent event) {
		// dragFactor is recomputed in handleMove after each move as 2 + 2·tan(π/2·d/H). At d=0 the
		// offset moves half the finger distance, and at d=H/2 a quarter.
		pullDownDistance += (event.getY() - lastY) / dragFactor;
		// Dragged back above the start: clamp the offset and let later moves go to pullUp.
		if (pullDownDistance < 0) {
			pullDownDistance = 0;
			canPullDown = false;
			canPullUp = true;
		}
		if (pullDownDistance > getMeasuredHeight()) {
			pullDownDistance = getMeasuredHeight();
		}
		if (refreshState == REFRESHING) {
			// 正在刷新时拖动过
			holdingPosition = true;
		}
	}

	/**
	 * When false, dispatchTouchEvent skips all pull tracking but still passes events to the
	 * children.
	 */
	public void setTouchable(boolean touchable) {
		DevCloudLog.debug(TAG, "jdoe setTouchable: " + touchable);
		this.touchable = touchable;
	}

	/**
	 * When true, a pull-up arms RELEASE_TO_LOAD and the scroll listener stops starting load-more.
	 */
	public void setBottomReaching(boolean bottomReaching) {
		this.bottomReaching = bottomReaching;
	}

	private void stopAutoLoad() {
		DevCloudLog.debug(TAG, "jdoe autoLoadStop start");
		// Acts only while the list has a footer. skipNextScroll makes the listener ignore the next
		// onScroll call, so it does not start another load right after the footer is removed.
		if (footerView != null && listView.getFooterViewsCount() != 0) {
			DevCloudLog.debug(TAG, "jdoe autoLoadStop start [IN]");
			scrollListener.skipNextScroll = true;
			listView.removeFooterView(footerView);
			changeState(DONE);
		}
	}

	private void startAutoLoad() {
		DevCloudLog.debug(TAG, "jdoe autoLoad start");
		// The footer-count check keeps a second load from starting while one is running.
		if (footerView != null && listView.getFooterViewsCount() == 0) {
			DevCloudLog.debug(TAG, "jdoe autoLoad start [IN]");
			autoLoading = true;

			listView.addFooterView(footerView);

			changeState(LOADING);
			if (refreshListener != null) {
				// onLoadMore is posted, so it runs after the current scroll callback returns
				// rather than inside it.
				listView.post(new Runnable() {
					@Override
					public void run() {
						refreshListener.onLoadMore(PullToRefreshLayout.this);
					}
				});
			}
		}
	}

	/**
	 * Needs headerView and listView, which onFinishInflate sets first.
	 */
	private void findViews() {
		// Header
		pullStateImage = (ImageView) headerView.findViewById(R.id.iv_refresh_pull_state);
		loadingView = headerView.findViewById(R.id.iv_refresh_loading);
		// Footer
		footerView = (RelativeLayout) View.inflate(context, R.layout.list_footer, null);
		listView.setOnScrollListener(scrollListener);

		loadingIcon = (ImageView)footerView.findViewById(R.id.loading_icon);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Children must be in this order in the layout: header, PullableListView (any other type
		// throws ClassCastException), bottom view, no-match view.
		headerView = getChildAt(0);
		listView = (PullableListView) getChildAt(1);
		bottomView = getChildAt(2);
		noMatchView = getChildAt(3);

		findViews();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A spring-back cut short by onDetachedFromWindow goes on once the page is shown again.
		if (pullDownDistance + Math.abs(pullUpDistance) != 0 && refreshState != REFRESHING && refreshState != LOADING) {
			startTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling the Timer ends its thread; startTimer creates a new one after the view is
		// attached again.
		timer.release();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Thresholds are read once, from the first child of the header and bottom views, which
		// must be ViewGroups already measured by now.
		if (!thresholdsMeasured) {
			thresholdsMeasured = true;
			pullDownThreshold = ((ViewGroup) headerView).getChildAt(0)
					.getMeasuredHeight();
			pullUpThreshold = ((ViewGroup) bottomView).getChildAt(0)
					.getMeasuredHeight();
		}
		// While auto-loading, any pull-up offset is dropped from the layout.
		if (autoLoading) {
			pullUpDistance = 0;
		}
		// The bottom view shows only when the list content does not all fit.
		if (canScroll()) {
			bottomView.setVisibility(View.VISIBLE);
		} else {
			bottomView.setVisibility(View.GONE);
		}
		// 改变子控件的布局，这里直接用(pullDownDistance + pullUpDistance)作为偏移量
		headerView.layout(0,
				(int) (pullDownDistance + pullUpDistance)
						- headerView.getMeasuredHeight(), headerView
						.getMeasuredWidth(), (int) (pullDownDistance + pullUpDistance));
		// All four children move by the same offset, with the header placed just above it: e.g. an
		// offset of 150 and a 100 px header put the header at 50..150 and the list top at 150.
		listView.layout(0, (int) (pullDownDistance + pullUpDistance), listView.getMeasuredWidth(),
				(int) (pullDownDistance + pullUpDistance)
						+ listView.getMeasuredHeight());
		// The bottom view sits directly under the list.
		bottomView.layout(0, (int) (pullDownDistance + pullUpDistance)
				+ listView.getMeasuredHeight(), bottomView.getMeasuredWidth(),
				(int) (pullDownDistance + pullUpDistance)
						+ listView.getMeasuredHeight()
						+ bottomView.getMeasuredHeight());

		// The no-match view covers the list at the same offset.
		noMatchView.layout(0, (int) (pullDownDistance + pullUpDistance),
				noMatchView.getMeasuredWidth(), (int) (pullDownDistance + pullUpDistance)
						+ noMatchView.getMeasuredHeight());
	}

	// 多点触控时为-1，否则为0
	private int pullDownReady;

	// 判断列表是否可以滚动
	private boolean canScroll() {
		int listViewCount = listView.getCount();
		int listFirstPosition = listView.getFirstVisiblePosition();
		int ListLastPosition = listView.getLastVisiblePosition();
		boolean canScroll;
		// The list counts as not scrollable only when position 0 and the last item are both
		// visible. An empty list (count 0, last -1) also counts as not scrollable.
		if((listFirstPosition == 0) && (listViewCount == ListLastPosition + 1)) {
			canScroll = false;
		} else {
			canScroll = true;
		}
		DevCloudLog.debug(TAG, "canScroll "+canScroll);
		return canScroll;
	}

	/**
	 * Wraps a java.util.Timer whose task only posts an empty message, so the roll-back step in
	 * handleMessage runs on the thread that created the Handler, not on the timer thread.
	 */
	class MyTimer {
		private Handler handler;
		private Timer timer;
		private MyTask mTask;

		public MyTimer(Handler handler) {
			this.handler = handler;
		}

		public void start(long time) {
			// Cancelling the previous task keeps only one task ticking at a time.
			if (mTask != null) {
				mTask.cancel();
				mTask = null;
			}
			// The Timer thread is created lazily and reused across starts until release.
			if (timer == null) {
				timer = new Timer();
			}
			mTask = new MyTask(handler);
			timer.schedule(mTask, 0, time);
		}

		public void release() {
			stop();
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}

		/**
		 * Cancels the task but keeps the Timer for the next start.
		 */
		public void stop() {
			if (mTask != null) {
				mTask.cancel();
				mTask = null;
			}
		}

		class MyTask extends TimerTask {

			private Handler handler;

			public MyTask(Handler handler) {
				this.handler = handler;
			}

			@Override
			public void run() {
				// The message content is unused; each message is one tick.
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * 用于判断底部完成初始化后，是否加载数据
	 */
	private class OnScrollChangedListener implements AbsListView.OnScrollListener {

		/**
		 * Set by stopAutoLoad so that one onScroll call is ignored.
		 */
		public boolean skipNextScroll = false;


		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
		                     int visibleItemCount, int totalItemCount) {
			DevCloudLog.debug(TAG, "jdoe onScroll start");
			// Load-more starts when the last item is visible and the list holds more items than
			// fit: e.g. 20 items, first 12, 8 visible gives 12+8 = 20 with 20 > 8.
			if (skipNextScroll) {
				skipNextScroll = false;
			} else if ((firstVisibleItem + visibleItemCount == totalItemCount)&&(totalItemCount > visibleItemCount)) {
				// Check if the we have reached the bottom of the list (or are very close).
				if (!bottomReaching)
					startAutoLoad();
			}
		}
	}

	public void setNoMatchText(String str) {
		// Looks up the text view inside the no-match view on each call.
		TextView noMatchTextView = (TextView) noMatchView.findViewById(R.id.work_item_list_no_match_text);
		noMatchTextView.setText(str);
	}
}
