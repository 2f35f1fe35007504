/*
 * Pages horizontally between child views laid side by side, one screen per child, driven by touch
 * drags, flings and a Scroller animation. onMeasure passes its own specs to every child and
 * re-aligns the scroll to the current screen, and onLayout places visible children left to right.
 * onInterceptTouchEvent claims a gesture once it moves far enough sideways, and onTouchEvent drags
 * the content with limits at both ends. On release, scrollToScreen or snapToNearestScreen starts
 * an animation from prevScrX. computeScroll steps that animation and, once it ends on a different
 * screen, reports the move to the OnScreenChangeListener and records it in m_LastScreen.
 */
package com.pelvodex.paymentpay.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.pelvodex.paymentmain.util.PaymentLog;

public class ScrollLayout extends ViewGroup {
    
    public VelocityTracker m_VelocityTracker;// 用于判断甩动手势
    public float mLastMotionX;
    public Scroller m_Scroller;
    public int m_CurScreen;
    /**
     * 0 when idle, 1 while a horizontal drag or a still-running scroll owns the gesture; reset on
     * ACTION_UP and ACTION_CANCEL.
     */
    public int isDragging;// 该标志位用于判断是否正处于滚动状态
    /**
     * Refreshed after every touch event and every animation frame; it is the start point of
     * scrollToScreen and the position snapToNearestScreen rounds.
     */
    public int prevScrX = 0;// 记录上一次的滚动位置
    public int m_LastScreen = 0;// 上一次停留的屏
    /**
     * The constructors add the platform's scaled touch slop to this base of 100 pixels, so a drag
     * must travel further than the sum before it is intercepted.
     */
    public int touchSlop = 100;
    public OnScreenChangeListener onScreenChangeListener;// 记录滚屏停止监听器
    
    public OnScrollListener scrollListener;
    public int m_TotalScreenCount;
    /**
     * Set by setTag instead of the View tag; when it is a RelativeLayout, touches within that
     * layout's vertical band are left to the children.
     */
    public Object m_Tag = null;
    
    /**
     * 屏幕变化监听器
     * 
     * <p>
     * Description:
     * 
     */
    public interface OnScreenChangeListener {
        
        /**
         * 滑动到当前屏后被触发
         * 
         * @param screenIndex
         *        屏的索引
         */
        void onScreenChanged(int screenIndex, int swipDirection, Boolean isNearBy, int lastScreenIndex);
        
    }
    
    /**
     * 向下滚动监听器
     * 
     * <p>
     * Description:
     * 
     */
    public interface OnScreenDownListener {
    }
    
    /**
     * 定位Screen处理
     */
    
    public class ScrollHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            // Moves to the screen index carried in arg1, with the clamping scrollToScreen applies.
            scrollToScreen(msg.arg1);
            super.handleMessage(msg);
        }
    }
    
    public static interface OnScrollListener {
        
        void onScrolled(int position);
    }
    
    public ScrollLayout(Context context) {
        super(context);
        setmScroller(new Scroller(context));
        touchSlop += ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    
    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setmScroller(new Scroller(context));
        new ScrollHandler();
        touchSlop += ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        m_CurScreen = 0;
    }
    
    // 屏幕内子视图的布局
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Counts every child, GONE ones included, and getTotalScreenCount returns this value after
        // a layout pass.
        m_TotalScreenCount = getChildCount();// 子视图的个数
        int childLeft = 0;
        for (int i = 0; i < m_TotalScreenCount; i++) {
            try {
                View child = getChildAt(i);
                // GONE children take no horizontal space, so the next visible child starts where
                // the previous visible one ended.
                if (child.getVisibility() != View.GONE) {
                    int childWidth = child.getMeasuredWidth();
                    child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                    childLeft += childWidth;// 下一个视图的开始位置
                }
            } catch (Exception e) {
                // A child that throws is logged and skipped, and the remaining children are still
                // placed.
                PaymentLog.getInstance().E("ScrllLayout", e);
            }
            
        }
    }
    
    /**
     * <p> 测量自己的宽度和根据宽度计算出来的高度 </p> {@inheritDoc}
     * 
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child gets the same specs this layout received, so with exact specs each screen
            // is as wide as the layout.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        // Keeps the view on the current screen whenever it is measured; for example, screen 2 at
        // width 720 scrolls to x 1440.
        scrollTo(m_CurScreen * width, 0);
    }
    
    /**
     * 滑动至目标屏
     * 
     * @param whichScreen
     */
    public void scrollToScreen(int whichScreen) {// 滚动至指定的屏
        // Out-of-range indices are clamped: with 5 children, 7 becomes 4 and -1 becomes 0.
        if (whichScreen >= getChildCount())
            whichScreen = getChildCount() - 1;
        else if (whichScreen < 0)
            whichScreen = 0;
        m_CurScreen = whichScreen;
        int whichX = m_CurScreen * getWidth();
        // The animation starts from prevScrX, not from the end of an earlier scroll. For example,
        // width 720, prevScrX 900 and screen 2 give whichX 1440 and delta 540.
        final int delta = whichX - prevScrX;
        getmScroller().startScroll(prevScrX, 0, delta, 0);
        // The redraw makes the framework call computeScroll, which moves the animation forward
        // frame by frame.
        invalidate();
    }
    
    /**
     * 判断触屏点是否在某个区域之外
     * 
     * @param event
     * @param view
     * @return
     */
    public final boolean isTouchOutside(MotionEvent event, View view) {
        float x = event.getX();
        int y = (int) event.getRawY();
        int location[] = new int[2];
        // 得到子视图在窗口中的位置
        view.getLocationInWindow(location);
        // 得到子视图在屏幕中的位置
        view.getLocationOnScreen(location);
        // Only the vertical bounds are tested. Both sides are in screen coordinates, since getRawY
        // is screen-relative, and a touch exactly on the top or bottom edge counts as outside.
        int bottom = location[1] + view.getHeight();
        // 为左右滚动而设，当突破布局区域才可以滚动屏幕
        return (y <= location[1] || y >= bottom);
    }
    
    @Override
    public void computeScroll() {
        // computeScrollOffset returns true for every frame of a running scroll, the last one
        // included, and on that last frame isFinished becomes true. So the block below runs once
        // per completed animation, and a scroll ended by abortAnimation never reaches it.
        if (getmScroller().computeScrollOffset()) {
            prevScrX = getmScroller().getCurrX();
            scrollTo(prevScrX, 0);
            postInvalidate();
            // 检查停止状态
            if (m_Scroller.isFinished()) {
                // The listener is called without a null check, so it has to be set before any
                // animation ends on a different screen. Direction 2 means a higher index and 1 a
                // lower one. A one-screen move passes isNearBy true and -1; a longer move passes
                // false and the screen it left, so 0 to 3 gives (3, 2, false, 0).
                if (m_CurScreen > m_LastScreen) {// 向左移动屏幕
                    if (m_CurScreen - m_LastScreen > 1) {// 拖动
                        // 得到有两点：停留位置与现在位置的差值超过一个屏幕宽度；停留位置大于起始位置
                        onScreenChangeListener.onScreenChanged(m_CurScreen, 2, false, m_LastScreen);
                    } else {// 正常翻动
                        onScreenChangeListener.onScreenChanged(m_CurScreen, 2, true, -1);
                    }
                } else if (m_CurScreen < m_LastScreen) {// 向右移动屏幕
                    if (m_LastScreen - m_CurScreen > 1) {// 拖动
                        // 得到有两点：停留位置与现在位置的差值超过一个屏幕宽度；停留位置小于起始位置
                        onScreenChangeListener.onScreenChanged(m_CurScreen, 1, false, m_LastScreen);
                    } else {// 正常翻动
                        onScreenChangeListener.onScreenChanged(m_CurScreen, 1, true, -1);
                    }
                } else {
                    System.out.println("888");
                }
                // Updated only when an animation completes, so the next comparison measures the
                // whole move since the last stop.
                m_LastScreen = m_CurScreen;
            }
        }
    }
    
    public int getCurScreen() {
        return m_CurScreen;
    }
    
    public int getMoveScreenWidth() {
        return getWidth();
    }
    
    @Override
    public Object getTag() {
        return m_Tag;
    }
    
    public int getTotalScreenCount() {
        return m_TotalScreenCount;
    }
    
    public Scroller getmScroller() {
        return m_Scroller;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches inside the tagged layout's vertical band are never intercepted, so its own
        // children keep them.
        if (m_Tag != null) {
            if (m_Tag instanceof RelativeLayout) {
                RelativeLayout layout = (RelativeLayout) m_Tag;
                // 触摸点在布局区域之内时不拦截
                if (!isTouchOutside(ev, layout)) {
                    return false;
                }
            }
        }
        final int action = ev.getAction();
        // 已处于滚动状态时直接拦截移动事件
        if ((action == MotionEvent.ACTION_MOVE) && (isDragging != 0)) {
            return true;
        }
        final float x = ev.getX();// MotionEvent对象的getX()方法用以获取相对地下的x坐标
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                
                mLastMotionX = x;
                // A touch that lands while the scroller is still animating is grabbed at once, so
                // a moving pager can be caught mid-scroll.
                isDragging = getmScroller().isFinished() ? 0 : 1;
                break;
            case MotionEvent.ACTION_MOVE:
                final int xDiff = (int) Math.abs(x - mLastMotionX);// 得到x偏移量
                // The distance is measured from the DOWN position, not from the previous move.
                boolean xMoved = xDiff > touchSlop;// 是否移动了足够的偏移量
                if (xMoved) {
                    isDragging = 1;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = 0;
                break;
        }
        return isDragging != 0;
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (m_VelocityTracker == null) {
            m_VelocityTracker = VelocityTracker.obtain();// 速率监听器,获得一个VelocityTracker对象
        }
        // Every event is fed to the tracker, so the velocity read at ACTION_UP covers the whole
        // gesture.
        m_VelocityTracker.addMovement(event);
        final int action = event.getAction();// MotionEvent的取值常量一般有ACTION_DOWN、ACTION_HOVER_MOVE、ACTION_MOVE、ACTION_CANCEL、ACTION_OUTSIDE、ACTION_POINTER_2_DOWN、ACTION_POINTER_2_UP、ACTION_POINTER_3_DOWN、ACTION_POINTER_3_UP、ACTION_POINTER_DOWN、ACTION_POINTER_UP、ACTION_SCROLL、ACTION_UP
        
        final float x = event.getX();
        
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!getmScroller().isFinished()) {// 检查是否停止滚动
                    getmScroller().abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, which scrolls the content toward higher
                // screens; mLastMotionX advances on each move, so deltaX is per event.
                final int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                if (deltaX < 0) {// 右移屏幕动作
                    // On the first screen a rightward drag is refused and the event is reported as
                    // unhandled.
                    if (m_CurScreen == 0) {// 处于第一屏
                        return false;// 停止
                    }
                    // At or left of x 0 the drag moves at half speed; otherwise it is capped so it
                    // stops at x 0, so prevScrX 30 with deltaX -50 scrolls by -30.
                    if (prevScrX <= 0) {// 当前位置未移出第一屏就行滑动
                        scrollBy(deltaX / 2, 0);
                    } else {
                        final int availableToScroll0 = Math.max(-prevScrX, deltaX);
                        scrollBy(availableToScroll0, 0);
                    }
                } else if (deltaX > 0) {// 左移屏幕动作
                    if (m_CurScreen == getChildCount() - 1) {// 判断是否在末屏状态
                        return false;
                    }
                    View lastChild = getChildAt(getChildCount() - 1);
                    if (lastChild != null) {
                        // This is the distance left before the last child's right edge meets this
                        // view's right edge. Right 2160, prevScrX 1400 and width 720 leave 40, so
                        // a deltaX of 60 scrolls only 40.
                        final int availableToScroll = (lastChild.getRight() - prevScrX) - getWidth();
                        if (availableToScroll <= 0) {// 已经移出末屏
                        
                            // Past the end, a registered OnScrollListener is told the current
                            // screen and the move is consumed without scrolling; without a
                            // listener the drag goes on at half speed.
                            if (scrollListener != null) {
                                scrollListener.onScrolled(m_CurScreen);
                                return true;
                            }
                            scrollBy(deltaX / 2, 0);
                        } else {
                            final int availableToScroll1 = Math.min(availableToScroll, deltaX);
                            scrollBy(availableToScroll1, 0);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                final VelocityTracker velocityTracker = m_VelocityTracker;
                // Velocity is in pixels per second. Above 500 (finger moving right) goes back one
                // screen, below -500 goes forward one, and anything slower snaps to the nearest
                // screen.
                velocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) velocityTracker.getXVelocity();
                if (velocityX > 500 && m_CurScreen > 0) {// 滑动速率达到能够滚动的条件
                    scrollToScreen(m_CurScreen - 1);// 向左滑动
                } else if (velocityX < -500 && m_CurScreen < getChildCount() - 1) {// 右移
                    scrollToScreen(m_CurScreen + 1);// 向右滑动
                } else {
                    snapToNearestScreen();
                }
                if (m_VelocityTracker != null) {
                    // The tracker is recycled after each gesture, and a fresh one is obtained on
                    // the next event.
                    m_VelocityTracker.recycle();
                    m_VelocityTracker = null;
                }
                isDragging = 0;// 初始化
                break;
            case MotionEvent.ACTION_CANCEL:
                isDragging = 0;// 初始化
                break;
        }
        // Syncs prevScrX with the real scroll position, so the animation started at release begins
        // where the drag left the content.
        prevScrX = getScrollX();
        return true;
    }
    
    @Override
    public void removeView(View view) {
        super.removeView(view);
    }
    
    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
    }
    
    @Override
    public void removeViewInLayout(View view) {
        super.removeViewInLayout(view);
    }
    
    @Override
    public void removeViews(int start, int count) {
        super.removeViews(start, count);
    }
    
    @Override
    public void removeViewsInLayout(int start, int count) {
        super.removeViewsInLayout(start, count);
    }
    
    public void setOnScreenChangeListener(OnScreenChangeListener listener) {
        this.onScreenChangeListener = listener;
    }
    
    public void setOnScreenDowListener(OnScreenDownListener listener) {
    }
    
    public void setOnScreenScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }
    
    /**
     * Replaces the View tag storage; onInterceptTouchEvent reads the value back from m_Tag.
     */
    @Override
    public void setTag(Object tag) {
        this.m_Tag = tag;
    }
    
    /**
     * 滚动至指定的屏ID
     * 
     * @param whichScreen
     */
    public void setToScreen(int whichScreen) {
        m_CurScreen = whichScreen;
        int whichX = whichScreen * getWidth();
        // A zero-distance, 10 ms scroll that starts at the target jumps there on the next frame
        // and still runs computeScroll's listener check. Unlike scrollToScreen, the index is not
        // clamped.
        getmScroller().startScroll(whichX, 0, 0, 0, 10);
        this.invalidate();
    }
    
    public void setmScroller(Scroller scroller) {
        this.m_Scroller = scroller;
    }
    
    /**
     * 快速移动至目标屏
     */
    public final void snapToNearestScreen() {
        final int screenWidth = getWidth();// 当前屏幕宽度
        // Adding half a width rounds to the nearest screen. With width 720, prevScrX 1100 gives
        // (1100+360)/720 = 2, and prevScrX 1000 gives 1.
        int whichScreen = (prevScrX + (screenWidth / 2)) / screenWidth;// 移动过半屏幕宽度才会标注成新的目标屏，准备移动
        scrollToScreen(whichScreen);// 滑动至目标屏
    }
}
