/*
 * Lays out adapter-supplied views as a grid of rowCount by columnCount cells per page, with the
 * pages side by side in one RelativeLayout inside this horizontal scroll view. The child at each
 * index of that container belongs to the adapter position with the same index, and the blur layer
 * is appended as the last child. dispatchTouchEvent times every gesture. A short press gives a
 * click and a longer press starts a drag; horizontal movement switches pages through the Scroller.
 * A drag shows a floating window copy of the cell and animates the other cells aside; on release
 * it calls the adapter's exchange and rebuilds the grid. setPageRect writes a shared pageRect that
 * later math reads, and setViews does nothing useful until onLayout has set the cell sizes, so an
 * early call only sets needFresh.
 */
package com.gartetor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcelable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.gartetor.R;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.L;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * Cells are positioned only with RelativeLayout margins computed from pageRect, so each cell's
 * place depends on childWidth, childHeight, the spacings, pageOffset and paddingTop.
 */
public class ScrollPager extends HorizontalScrollView {

    private static final String TAG = "ScrollPager";
    /**
     * The row, column and cell size defaults here are placeholders: initViewContainer reads rows
     * and columns from attributes, and onLayout recomputes the cell width and height.
     */
    private int rowCount = 3;
    private int columnCount = 2;
    private int childWidth = 240;
    private int childHeight = 284;
    /**
     * Must equal rowCount * columnCount, and is recomputed wherever either of them changes,
     * because page and position arithmetic divides by it.
     */
    private int childrenPerPage = rowCount * columnCount;
    /**
     * After setViews, children 0 to count-1 match adapter positions 0 to count-1, and blurLayer is
     * the final child.
     */
    private RelativeLayout rlViewContainer;// 放置所有页view的容器
    private int blurColor = Color.argb(0x40, 0xff, 0xff, 0xff);
    /**
     * Scratch rectangle that setPageRect overwrites; pointToPage leaves it on the matched page, or
     * on the last page tested, and pointToPosition then reads it.
     */
    private Rect pageRect;// 每页里可放置view的矩形区域
    private ScrollPagerAdapter mAdapter;// view的数据适配器
    private int mCurScreen = 0;// 当前页索引
    private int mDefaultScreen = 0;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    /**
     * Set by onInterceptTouchEvent; while it is TOUCH_STATE_SCROLLING, onTouchEvent treats moves
     * as page swipes.
     */
    private int mTouchState = TOUCH_STATE_REST;
    /**
     * Replaced in initViewContainer by the platform's scaled touch slop.
     */
    private int mTouchSlop = 10;
    /**
     * The last-motion fields follow each event, while the first-motion fields keep the DOWN point
     * so drift is measured from where the finger landed.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    private float mFirstMotionX;
    private float mFirstMotionY;
    /**
     * Latest touch coordinates, written by every touch callback and read later by performClick and
     * performLongPress.
     */
    private float xx;
    private float yy;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private WindowManager windowManager = null;
    /**
     * Window parameters for the floating drag copy; they are non-null only between startDrag and
     * stopDrag.
     */
    private WindowManager.LayoutParams windowParams = null;
    private Vibrator mVibrator;
    private View dragView;// 正在拖动的view
    private int dragOffsetX;
    private int dragOffsetY;
    /**
     * Slot the dragged item currently occupies; onMove advances it as the finger crosses cells.
     */
    private int dragPosition;// 当前正在拖动的view的位置
    private boolean dragging = false;// 是否正在拖动
    private View selectedView;// 被拖动的原view
    private View blurLayer;// 覆盖在所有页之上的空白层
    /**
     * Blank strip on each side of a page, so one page is pageRect.width() + 2 * pageOffset wide.
     */
    private int pageOffset = 10;// 每页左右两侧的留白宽度
    private int totalPage;//总页面数
    private int verticalSpace = 2;
    private int horizontalSpace = 2;
    private int paddingTop;
    /**
     * Per-slot record of which view sits in each slot during a drag; startDrag sizes it to the
     * adapter count and move() reorders it.
     */
    private ArrayList<ViewPosition> positions = new ArrayList<ViewPosition>();
    private int dragChangePageOffsetPx = 30;
    private OnMyItemClickListener onItemClickListener;
    private OnPageChangedListener onPageChangedListener;
    private OnDragListener onDragListener;
    private OnAddPageListener onAddPageListener;
    /**
     * All timeouts are in milliseconds; a long press is detected at clickTimeOut plus
     * (longPressTimeOut - clickTimeOut), which is 500 ms, or 300 ms in edit mode.
     */
    private int changePageTimeOut = 500;
    private int longPressTimeOut = 500;
    private int longPressTimeOutEditMode = 300;
    private int clickTimeOut = 200;
    private int startPosition;// 拖动前的位置
    private boolean longPressHandled = false;
    private boolean moved = false;
    /**
     * TOUCH_MODE_UP tells ClickRunnable that the finger has lifted, so no long press gets
     * scheduled.
     */
    private int mTouchMode = TOUCH_MODE_IDEL;
    private static final int TOUCH_MODE_IDEL = 0;
    private static final int TOUCH_MODE_TIP = 1;
    private static final int TOUCH_MODE_UP = 3;
    private ChangePageRunnable changeScreenRunnable;
    private LongPressRunnable longPressRunnable;
    private ClickRunnable clickRunnable;
    private ReleaseViewResourceRunnable releaseViewResourceRunnable;
    private boolean performedClick = false;
    private PagerObserver mObserver;
    /**
     * Marks a refresh that was postponed because layout had not happened yet or a scroll animation
     * was running.
     */
    private boolean needFresh = false;
    /**
     * True while the Scroller is still producing offsets; computeScroll updates it.
     */
    private boolean scrolling = false;
    private boolean isLayouted = false;
    public static final int SCROLL_DIRECTION_IDEL = 0;
    public static final int SCROLL_DIRECTION_RIGHT = 1;
    public static final int SCROLL_DIRECTION_LEFT = 2;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_FLIPPING = 1;
    public static final int SCROLL_STATE_MOVING = 2;
    private ScrollDirection mScrollDirection = ScrollDirection.SCROLL_DIRECTION_IDEL;
    private int stateBarHeightInpx = 25;
    private int titleBarHeightInpx = 0;
    
    /**
     * Every constructor ends in initViewContainer, so the container, runnables and observer always
     * exist before any other method runs.
     */
    public ScrollPager(Context context) {
        super(context);
        initViewContainer(context, null);
    }

    public ScrollPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewContainer(context, attrs);
    }
    
    public ScrollPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViewContainer(context, attrs);
    }
    
    /**
     * Reads row and column counts from the ScrollPager styled attributes (defaults 4 and 2), then
     * builds the container, blur layer, scroller, runnables and observer; the blur layer is only
     * added to the container later, by addBlurLayer.
     */
    protected void initViewContainer(Context context, AttributeSet attrs) {
        //读取行列数
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScrollPager);
        rowCount = typedArray.getInt(R.styleable.ScrollPager_row, 4);
        columnCount = typedArray.getInt(R.styleable.ScrollPager_column, 2);
        typedArray.recycle();
        // rowCount and columnCount were just replaced, so the field initializer's product is
        // stale.
        childrenPerPage = rowCount * columnCount;
        rlViewContainer = new RelativeLayout(context, attrs);
        rlViewContainer.setId(View.NO_ID);
        rlViewContainer.setClickable(true);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The container is this scroll view's only direct child; addBlurLayer later resizes it to
        // span every page.
        addView(rlViewContainer, params);
        //创建空白层view
        blurLayer = new View(context, attrs);
        blurLayer.setBackgroundColor(Color.TRANSPARENT);
        blurLayer.setClickable(false);
        
        // This Scroller drives both snapToScreen (300 ms) and setToScreen (0 ms) through
        // computeScroll.
        mScroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        mCurScreen = mDefaultScreen;
        // Touch slop in pixels for this display; both drift checks use it to tell a tap from a
        // move.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        longPressRunnable = new LongPressRunnable();
        clickRunnable = new ClickRunnable();
        
        pageRect = new Rect();
        
        // Created here but only registered with an adapter in setAdapter.
        mObserver = new PagerObserver();
        
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

    }

    public void showBlurLayer(boolean show) {
    }

    /**
     * Rebuilds every page. Before layout it only sets needFresh, and onLayout calls back once
     * sizes exist. Existing children are rebound in place and missing ones are created, so the
     * child count ends equal to the adapter count plus the blur layer.
     */
    public void setViews() {
        if (!isLayouted) {//还未布局时，延后到布局完成再刷新
            needFresh = true;
            return;
        }
        
        // The last child is the blur layer from the previous refresh, so removing it first keeps
        // child indices equal to adapter positions; after setAdapter's removeAllViews there is
        // nothing to remove.
        if (rlViewContainer.getChildCount() > 0) {
            rlViewContainer.removeViewAt(rlViewContainer.getChildCount() - 1);
        }
        if (onAddPageListener != null) {
            onAddPageListener.onClearPages();
        }
        
        int count = mAdapter.getCount();
        // Ceiling division: with 13 items and 8 per page, 13 % 8 = 5, so totalPage = 1 + 1 = 2; 16
        // items give exactly 2; 0 items give 0.
        if (count % childrenPerPage == 0) {
            totalPage = count / childrenPerPage;
        } else {
            totalPage = count / childrenPerPage + 1;
        }
        
        // Keeps the current page valid when items were removed; with zero pages mCurScreen is left
        // unchanged.
        if ((mCurScreen >= totalPage) && (totalPage > 0)) {
            mCurScreen = totalPage - 1;
        }
        
        int position = 0;
        // Sets pageRect even when there are no pages, so addBlurLayer still has a height to use.
        setPageRect(0);
        
        for (int k = 0; k < totalPage && position < count; k++) {
            setPageRect(k);
            for (int i = 0; i < rowCount && position < count; i++) {
                for (int j = 0; j < columnCount && position < count; j++, position++) {
                    View child = rlViewContainer.getChildAt(position);

                    if (child == null) {
                        // The third argument is true only for cells on the page being shown.
                        child = mAdapter.getView(position, child, (k == mCurScreen));
                        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(childWidth, childHeight);
                        // For a page at 10 px offset with 100 px cells and 2 px spacing, page 1
                        // starts at 10 + (20 + 202) * 1 = 232, so column 1 gets a left margin of
                        // 232 + 102 = 334.
                        param.setMargins(pageRect.left + (childWidth + horizontalSpace) * j, (childHeight + verticalSpace) * i + paddingTop, 0, 0);//设置每页view的位置
                        child.setLayoutParams(param);
                        rlViewContainer.addView(child, param);
                    } else {
                        child = mAdapter.getView(position, child, (k == mCurScreen));
                        // While dragging, the dragged and shifted cells keep their layout params,
                        // so their animated offsets stay valid.
                        if (!dragging) {
                            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(childWidth, childHeight);
                            param.setMargins(pageRect.left + (childWidth + horizontalSpace) * j, (childHeight + verticalSpace) * i + paddingTop, 0, 0);//设置每页view的位置
                            child.setLayoutParams(param);
                            // Drops any fill-after translation left by move(), so the view shows
                            // exactly at its new margins.
                            child.clearAnimation();
                        }
                    }
                }
            }
            // Called once per page index, right after that page's cells are bound.
            if (onAddPageListener != null) {
                onAddPageListener.onAddPage(k);
            }
        }

        // Trims children left over from a larger earlier data set, so the blur layer added next
        // lands right after the last cell.
        if (position < rlViewContainer.getChildCount()) {
            rlViewContainer.removeViews(position, rlViewContainer.getChildCount() - position);
        }

        addBlurLayer();
        needFresh = false;
    }
    
    /**
     * 对滚动的view进行排版，设置空白层的大小和摆放位置
     */
    public void addBlurLayer() {
        // Stretches the container to totalPage * getPageWidth() and the height of the last
        // computed pageRect; for example 3 pages of 222 px give 666 px. It then appends blurLayer
        // over the whole area as the final child, which is what setViews expects to remove.
        LayoutParams rlLp = (LayoutParams) rlViewContainer.getLayoutParams();
        if (rlLp != null) {//重新设置父容器的大小
            rlLp.width = totalPage * getPageWidth();
            rlLp.height = pageRect.height();
            rlViewContainer.setLayoutParams(rlLp);
        }
        RelativeLayout.LayoutParams blurLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (rlLp != null) {
            blurLp.width = rlLp.width;
            blurLp.height = rlLp.height;
        }
        blurLp.leftMargin = 0;
        blurLp.topMargin = 0;
        // Added last so it sits above every cell in drawing order.
        rlViewContainer.addView(blurLayer, blurLp);
    }

    /**
     * 根据当前页码和每页放置的view的数量、行列数、view的大小、view之间的间隙、每页到顶部或左部的偏移量，总体确定每页view的位置
     */
    protected boolean setViews(int page) {
        // Rebinds only one page's cells and returns false only for a negative page, which is how
        // onTouchEvent learns there is no page to the left. A page at or past totalPage starts
        // beyond the adapter count, so no cell is touched, yet the blur layer is re-added and the
        // result is true.
        boolean result = false;
        if (page >= 0) {
            if (rlViewContainer.getChildCount() > 0) {
                // Removes the blur layer just as setViews does, so addBlurLayer below can append
                // it last again.
                rlViewContainer.removeViewAt(rlViewContainer.getChildCount() - 1);
            }

            int position = getPageFirstPosition(page);//算出来开始的位置

            int count = mAdapter.getCount();
            setPageRect(page);

            for (int i = 0; i < rowCount && position < count; i++) {
                for (int j = 0; j < columnCount && position < count; j++) {
                    View child = rlViewContainer.getChildAt(position);
                    if (child == null) {
                        // The position advances inside the call rather than in the loop header, so
                        // each cell consumes exactly one adapter position.
                        child = mAdapter.getView(position++, child, true);
                        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(childWidth, childHeight);
                        param.setMargins(pageRect.left + (childWidth + horizontalSpace) * j, (childHeight + verticalSpace) * i + paddingTop, 0,
                                0);//设置每页view的位置
                        child.setLayoutParams(param);
                        rlViewContainer.addView(child, param);
                    } else {
                        child = mAdapter.getView(position++, child, true);
                        if (!dragging) {
                            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(childWidth, childHeight);
                            param.setMargins(pageRect.left + (childWidth + horizontalSpace) * j, (childHeight + verticalSpace) * i + paddingTop, 0,
                                    0);//设置每页view的位置
                            child.setLayoutParams(param);
                        }
                    }
                }
            }
            addBlurLayer();
            needFresh = false;
            result = true;
        }
        return result;
    }

    /**
     * Lets the adapter release resources for every existing cell on one page; it does nothing
     * during a drag or for a negative page, and a page past the data has no cells to visit.
     */
    protected void releasePageViewResources(int page) {
        if (page >= 0 && !dragging) {

            int position = getPageFirstPosition(page);//算出来开始的位置

            int count = mAdapter.getCount();

            for (int i = 0; i < rowCount && position < count; i++) {
                for (int j = 0; j < columnCount && position < count; j++, position++) {
                    View child = rlViewContainer.getChildAt(position);
                    if (child != null) {
                        mAdapter.releaseViewResources(position, child);
                    }
                }
            }
        }
    }

    /**
     * Page 2 with 8 cells per page starts at position 16.
     */
    public int getPageFirstPosition(int page) {
        return childrenPerPage * page;
    }

    /**
     * Rounds the scroll offset to the nearest page: with 222 px pages and scrollX 300, (300 + 111)
     * / 222 = 1.
     */
    public void snapToDestination() {
        final int screenWidth = getPageWidth();
        final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
        snapToScreen(destScreen);
    }

    /**
     * Animates to a page over 300 ms after clamping it to 0..totalPage-1 (0 when there are no
     * pages). If the view already rests on that page, nothing happens and no listener is called.
     */
    public void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, totalPage - 1));
        if (getScrollX() != (getPageWidth() * whichScreen)) {
            final int delta = getPageWidth() * whichScreen - getScrollX();
            mScroller.startScroll(getScrollX(), 0, delta, 0, 300);
            if (mCurScreen != whichScreen) {
                // The old page is released after the same 300 ms the scroll lasts; onTouchEvent
                // ignores swipes until this runnable has run.
                releaseViewResourceRunnable = new ReleaseViewResourceRunnable(mCurScreen);
                postDelayed(releaseViewResourceRunnable, 300);
            }
            mCurScreen = whichScreen;
            invalidate();
            if (onPageChangedListener != null) {
                onPageChangedListener.onPageChange(mCurScreen);
            }
        }
    }

    /**
     * Same clamping as snapToScreen, but the scroll has zero duration, so the target page is
     * rebound and the old page is released at once instead of after a delay.
     */
    public void setToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, totalPage - 1));
        if (getScrollX() != (getPageWidth() * whichScreen)) {
            final int delta = getPageWidth() * whichScreen - getScrollX();
            mScroller.startScroll(getScrollX(), 0, delta, 0, 0);
            if (mCurScreen != whichScreen) {
                setViews(whichScreen);
                releasePageViewResources(mCurScreen);
            }
            mCurScreen = whichScreen;
            invalidate();
            if (onPageChangedListener != null) {
                onPageChangedListener.onPageChange(mCurScreen);
            }
        }
    }

    /**
     * A 202 px wide page rectangle with 10 px offsets gives 222 px per page.
     */
    public int getPageWidth() {
        return pageRect.width() + (pageOffset << 1);
    }

    public int getCurScreen() {
        return mCurScreen;
    }

    /**
     * The framework calls this while drawing; each frame applies the Scroller's next offset, and
     * when it is done any refresh deferred during the scroll rebinds the current page.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
            scrolling = true;
        } else {
            scrolling = false;
            if (needFresh) {
                setViews(mCurScreen);
            }
        }
    }

    /**
     * Computes page 0's rectangle from the grid sizes, then shifts it right by page * pageWidth.
     * Four 100 px rows with 2 px spacing and no top padding give a bottom of 4 * 102 - 2 = 406.
     */
    protected void setPageRect(int page) {
        pageRect.left = pageOffset;
        pageRect.top = paddingTop;
        pageRect.right = pageRect.left + columnCount * (childWidth + horizontalSpace) - horizontalSpace;
        pageRect.bottom = pageRect.top + rowCount * (childHeight + verticalSpace) - verticalSpace;

        int width = pageRect.width();

        pageRect.left += (((pageOffset << 1) + width) * page);
        pageRect.right = pageRect.left + width;
    }

    /**
     * Tests each page rectangle in turn; the pageOffset gaps between pages belong to none, so a
     * point there gives -1.
     */
    protected int pointToPage(int x, int y) {
        int page = -1;
        for (int i = 0; i < totalPage; i++) {
            setPageRect(i);
            if (pageRect.contains(x, y)) {
                page = i;
                break;
            }
        }
        return page;
    }

    /**
     * Maps a point to an adapter position. The column comes from the offset inside the matched
     * pageRect and the row from the offset below paddingTop, but the page part comes from
     * mCurScreen. With 102 px steps, an x offset of 150 gives column 1 and a y offset of 210 gives
     * row 2; with 8 per page, 2 columns and page 1 that is 8 + 4 + 1 = 13. Points in the spacing
     * count toward the cell to their left or above, and positions beyond the adapter count return
     * INVALID_POSITION.
     */
    protected int pointToPosition(int x, int y) {
        int position = AdapterView.INVALID_POSITION;
        if (pointToPage(x, y) != -1) {
            int num = (x - pageRect.left) / (childWidth + horizontalSpace);
            int row = (y - paddingTop) / (childHeight + verticalSpace);
            position = mCurScreen * childrenPerPage + columnCount * row + num;
            if (position >= mAdapter.getCount()) {
                position = AdapterView.INVALID_POSITION;
            }
        }
        return position;
    }

    /**
     * Inverse of pointToPosition in container coordinates: index 13 with 8 per page and 2 columns
     * is page 1, column 1, row 5 / 2 = 2.
     */
    protected Point positionToPoint(int index) {
        Point p = new Point();
        int page = index / childrenPerPage;
        int num = index % columnCount;
        int row = (index % childrenPerPage) / columnCount;
        setPageRect(page);
        p.x = pageRect.left + (childWidth + horizontalSpace) * num;
        p.y = (childHeight + verticalSpace) * row + paddingTop;
        return p;
    }

    /**
     * Like positionToPoint but measured from the page's own left edge with no page offset, which
     * is what the drag window placement needs.
     */
    protected Point positionToPointInPage(int index) {
        Point p = new Point();
        int num = index % columnCount;
        int row = (index % (rowCount * columnCount)) / columnCount;
        p.x = (childWidth + horizontalSpace) * num;
        p.y = (childHeight + verticalSpace) * row + paddingTop;
        return p;
    }

    public int positionToPage(int index) {
        return index / childrenPerPage;
    }

    /**
     * Runs before interception and onTouchEvent, so it can time every gesture. It records the
     * coordinates and runs the click and long-press timers. When isLeftSlidingBarOpened is true
     * the event is dropped entirely and false is returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        xx = ev.getX();
        yy = ev.getY();
        if (!isLeftSlidingBarOpened(ev)) {// 如果SlidingMenu不是处于open状态（或open或处于正关闭动画中或正打开动画中）
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    longPressHandled = false;
                    moved = false;
                    mFirstMotionX = xx;
                    mFirstMotionY = yy;
                    // Restarts the click timer; when it fires, ClickRunnable schedules the long
                    // press for the time that remains.
                    removeCallbacks(clickRunnable);
                    postDelayed(clickRunnable, clickTimeOut);
                    mTouchMode = TOUCH_MODE_TIP;
                    performedClick = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Drift is measured from the DOWN point, so slow movement that adds up beyond
                    // the slop cancels the click and the long press.
                    int xDiff = (int) Math.abs(mFirstMotionX - xx);
                    int yDiff = (int) Math.abs(mFirstMotionY - yy);
                    if (xDiff > mTouchSlop || yDiff > mTouchSlop) {
                        removeCallbacks(longPressRunnable);
                        removeCallbacks(clickRunnable);
                        moved = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mTouchMode = TOUCH_MODE_UP;
                    removeCallbacks(longPressRunnable);
                    // A tap only counts when no click already ran, no long press fired and the
                    // finger never passed the slop.
                    if (!performedClick) {
                        if (!longPressHandled && !moved) {
                            performClick();
                        }
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                    mTouchMode = TOUCH_MODE_UP;
                    removeCallbacks(longPressRunnable);
                    break;
            }
            // The normal dispatch still runs after the timers, so children and onTouchEvent see
            // the event.
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }
    
    /**
     * True when the event's raw screen x is more than 100 px beyond its local x plus this view's
     * on-screen left edge.
     */
    private boolean isLeftSlidingBarOpened(MotionEvent ev) {
        float rawX = ev.getRawX();
        float x = ev.getX();
        int[] location = new int[2];
        getLocationOnScreen(location);
        return rawX > x + location[0] + 100;
    }

    /**
     * Takes over the gesture once horizontal movement since DOWN exceeds the slop. On DOWN it also
     * takes over if a snap animation is still running. UP or CANCEL ends any drag here, because
     * onTouchEvent may never see those events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = true;
        final int action = ev.getAction();
        // Once a swipe or drag has begun, every move goes straight to onTouchEvent without being
        // checked again.
        if ((action == MotionEvent.ACTION_MOVE) && ((mTouchState != TOUCH_STATE_REST) || dragging)) {
            return result;
        }

        xx = ev.getX();
        yy = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                final int xDiff = (int) Math.abs(mLastMotionX - xx);
                if (xDiff > mTouchSlop) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                mLastMotionX = xx;
                mLastMotionY = yy;
                mFirstMotionX = xx;
                mFirstMotionY = yy;
                // A DOWN during an unfinished snap starts in scrolling mode, so a new swipe can
                // take over at once.
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouchState = TOUCH_STATE_REST;
                if (dragging) {
                    stopDrag();
                }
                break;
        }

        if (mTouchState == TOUCH_STATE_REST) {
            result = false;
        }
        return result;
    }

    /**
     * Always returns true, so this view keeps receiving the gesture. super.onTouchEvent is never
     * called, so the content does not follow the finger: in swipe mode a move only picks the
     * direction and readies the neighbouring page, and the snap happens on UP.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        final int action = event.getAction();
        xx = event.getX();
        yy = event.getY();
        if (dragging) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = xx;
                    mLastMotionY = yy;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // moved is set by dispatchTouchEvent once the slop is passed, so the floating
                    // copy stays put until then, while onMove can already reorder cells.
                    if (moved) {
                        onDrag(xx, yy);
                    }
                    onMove(xx, yy);
                    mLastMotionX = xx;
                    mLastMotionY = yy;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        stopDrag();
                    }
                    break;
                default:
                    break;
            }
        } else if (mTouchState == TOUCH_STATE_SCROLLING) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mScrollDirection = ScrollDirection.SCROLL_DIRECTION_IDEL;
                    mLastMotionX = xx;
                    mLastMotionY = yy;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves are ignored while a snap animation runs or an old page's release is
                    // still pending, so a page is not rebound while it is being released.
                    if (mScroller.isFinished()
                            && (releaseViewResourceRunnable == null || releaseViewResourceRunnable.isFinished())) {
                        // A positive delta means the finger moved left, which asks for the next
                        // page.
                        int deltaX = (int) (mLastMotionX - xx);
                        mLastMotionX = xx;
                        mLastMotionY = yy;
                        Log.d(TAG, "mScrollDirection " + mScrollDirection);
                        // The direction is latched once per gesture, so the neighbouring page is
                        // rebound only once even over many move events.
                        if (deltaX > 0 && mScrollDirection != ScrollDirection.SCROLL_DIRECTION_LEFT) {
                            // For the next page setViews never returns false, since the index is
                            // not negative; the page before the current one is released, keeping
                            // the current and next ones bound.
                            if (setViews(mCurScreen + 1)) {
                                Log.d(TAG, "SCROLL_DIRECTION_LEFT " + (mCurScreen + 1));
                                mScrollDirection = ScrollDirection.SCROLL_DIRECTION_LEFT;
                                releasePageViewResources(mCurScreen - 1);
                            } else {
                                return result;
                            }
                        } else if (deltaX < 0 && mScrollDirection != ScrollDirection.SCROLL_DIRECTION_RIGHT) {
                            // On page 0 the previous page is -1, setViews returns false, and the
                            // event is reported as unhandled.
                            if (setViews(mCurScreen - 1)) {
                                Log.d(TAG, "SCROLL_DIRECTION_RIGHT " + (mCurScreen - 1));
                                mScrollDirection = ScrollDirection.SCROLL_DIRECTION_RIGHT;
                                releasePageViewResources(mCurScreen + 1);
                            } else {
                                return result;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mVelocityTracker.computeCurrentVelocity(1000);
                    // If a snap is still animating, no new one starts, but the tracker and the
                    // swipe state are still reset below.
                    if (mScroller.isFinished()) {
                        if (mScrollDirection == ScrollDirection.SCROLL_DIRECTION_RIGHT
                                && mCurScreen > 0) {//这里不用velocity判断，按滑动方向决定页码的变换
                            L.i("snap left page=%d", mCurScreen - 1);
                            snapToScreen(mCurScreen - 1);
                        } else if (mScrollDirection == ScrollDirection.SCROLL_DIRECTION_LEFT
                                && mCurScreen < totalPage - 1) {
                            L.i("snap right page=%d", mCurScreen + 1);
                            snapToScreen(mCurScreen + 1);
                        } else {
                            // Reached with no latched direction or at either end of the pages; it
                            // returns to the nearest page, normally the current one.
                            snapToDestination();
                            L.i("snap dest");
                        }
                    }
                    
                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                    mTouchState = TOUCH_STATE_REST;
                    mScrollDirection = ScrollDirection.SCROLL_DIRECTION_IDEL;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mTouchState = TOUCH_STATE_REST;
                    break;
            }
        }
        return true;
    }

    /**
     * Sizes the cells so that rowCount rows fill the measured height and columnCount columns fill
     * the width minus both page offsets. For example 480 px wide with 10 px offsets and 2 px
     * spacing gives (480 - 20 - 2) / 2 = 229, and 800 px high with 4 rows gives (800 - 6) / 4 =
     * 198. Any value from setChildWidth or setChildHeight is overwritten on every layout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {//根据测量尺寸计算子view的大小
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        childHeight = (height - (rowCount - 1) * verticalSpace) / rowCount;
        childWidth = (width - pageOffset * 2 - (columnCount - 1) * horizontalSpace) / columnCount;
        super.onLayout(changed, l, t, r, b);
        // Only the first layout triggers the deferred full refresh; later layouts change the
        // sizes, and cells pick them up at the next setViews.
        if (!isLayouted) {
            isLayouted = true;
            if (mAdapter != null) {//没有适配器时等setAdapter再刷新
                setViews();
            }
        }
    }

    /**
     * Starts a drag for a cell view. It finds the slot from the view's centre and asks the adapter
     * for a fresh copy with no view to reuse. The copy is shown as a floating window at 80%
     * opacity that ignores touches, so the pager keeps receiving the gesture. It then vibrates,
     * prepares the slot records, and sets dragging last.
     */
    public void startDrag(View v) {
        int x = v.getLeft() + v.getWidth() / 2;
        int y = v.getTop() + v.getHeight() / 2;
        // startPosition stays fixed for the final exchange, while dragPosition follows the finger.
        startPosition = dragPosition = pointToPosition(x, y);
        selectedView = v;
        
        // Taken now so the window y values here and in onDrag share one base.
        titleBarHeightInpx = getTitlebarHeight();
        
        if (onDragListener != null) {//进行drag时更新操作按钮视图
            onDragListener.onDragStart();
        }
        
        dragView = mAdapter.getView(dragPosition, null, true);
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        // 放到正确位置
        Point p = positionToPointInPage(dragPosition);
        // The in-page slot position, plus the caller's drag offsets and the page offset, plus the
        // title bar height vertically, converts view coordinates into window coordinates.
        windowParams.x = p.x + dragOffsetX + pageOffset;
        windowParams.y = p.y + dragOffsetY + paddingTop + titleBarHeightInpx;

        windowParams.alpha = 0.8f;
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.height = selectedView.getHeight();
        windowParams.width = selectedView.getWidth();
        // FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE let touches and focus go to the window
        // underneath.
        windowParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(dragView, windowParams);

        // Vibrating needs the app to hold the VIBRATE permission.
        mVibrator.vibrate(50);

        // 初始化位置记录
        int i;
        // Existing records are reset to invalid, then the list is grown to the adapter count;
        // move() fills each invalid record the first time it is needed.
        for (i = 0; i < positions.size(); i++) {
            positions.get(i).reset();
        }
        if (positions.size() <= getAdapter().getCount()) {
            for (; i < getAdapter().getCount(); i++) {
                positions.add(new ViewPosition(null, -1, -1));
            }
        }
        
        dragging = true;
    }
    
    /**
     * Ends a drag. It returns the original view to the slot it ended in and shows it again,
     * removes the floating copy, and calls the adapter's exchange with the start and end slots
     * before a full rebind.
     */
    public void stopDrag() {
        
        if (onDragListener != null) {//退出drag时更新操作按钮视图
            onDragListener.onDragStop();
        }
        
        // Must be cleared before the setViews call below, which skips resetting layout params
        // while dragging is true.
        dragging = false;

        Point destPoint = positionToPoint(dragPosition);

        if (selectedView != null) {
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) selectedView.getLayoutParams();
            lp1.leftMargin = destPoint.x;
            lp1.topMargin = destPoint.y;
            selectedView.setVisibility(View.VISIBLE);
            selectedView.setLayoutParams(lp1);
        }

        // The fields are nulled, so a second stopDrag skips the window removal.
        if (windowManager != null && dragView != null) {
            windowManager.removeView(dragView);
            windowManager = null;
            windowParams = null;
            dragView = null;
        }

        // 设置View位置
        needFresh = true;
        mAdapter.exchange(startPosition, dragPosition);
        setViews();
    }

    private int dp2px(int dp) {
        return DisplayUtil.dp2px(getContext(), dp);
    }
    
    /**
     * Follows the finger with the floating copy and turns the screen edges into page changes. The
     * window x centres the cell on the finger. With a 480 px wide view, 229 px cells and a 10 px
     * offset, a finger at 350 gives x = 350 - 114 + 10 = 246, and 246 + 229 = 475 stays below 480,
     * but a finger at 355 reaches 480 and schedules the next page.
     */
    public void onDrag(float x, float y) {
        if (selectedView != null && selectedView.getVisibility() == View.VISIBLE) {
            selectedView.setVisibility(View.INVISIBLE);
        }
        windowParams.x = (int) (x - childWidth / 2 + pageOffset);
        //拖到顶部和底部附近时不再纵向移动
        if (y + childHeight / 2 - dp2px(10) < getHeight() && y - childHeight / 2 + dp2px(10) > 0) {
            windowParams.y = (int) (y - childHeight / 2 + titleBarHeightInpx);
        }
        windowManager.updateViewLayout(dragView, windowParams);
        
        if (windowParams.x + childWidth >= getWidth()) {
            // Only one page change is pending at a time; a new one is posted 500 ms later only
            // when none is pending.
            if (changeScreenRunnable == null || changeScreenRunnable.isFinished()) {
                changeScreenRunnable = new ChangePageRunnable(mCurScreen + 1);
                postDelayed(changeScreenRunnable, changePageTimeOut);
            }
        } else if (windowParams.x <= 0) {
            if (changeScreenRunnable == null || changeScreenRunnable.isFinished()) {
                changeScreenRunnable = new ChangePageRunnable(mCurScreen - 1);
                postDelayed(changeScreenRunnable, changePageTimeOut);
            }
        } else {
            // Moving back into the middle marks the pending change finished, so it does nothing
            // when its delay ends.
            if (changeScreenRunnable != null && !changeScreenRunnable.isFinished()) {
                changeScreenRunnable.setFinished(true);
            }
        }
        
        if (onDragListener != null) {
            onDragListener.onDragMove(x, y);
        }
    }

    /**
     * Slot changes only happen over a valid, different slot; spacing gaps, page margins and slots
     * past the data leave dragPosition unchanged.
     */
    public void onMove(float x, float y) {
        int tempPosition = pointToPosition((int) x, (int) y);

        if (tempPosition != AdapterView.INVALID_POSITION && tempPosition != dragPosition) {
            // 交换item,并且设置相应动画
            move(dragPosition, tempPosition);
            dragPosition = tempPosition;
        }
    }

    /**
     * 拖动过程中view位置移动，除拖动的外其他view会相继移动，同时拖动的view会位置替换
     */
    public void move(int startPosition, int endPosition) {
        // Reorders the slot records and animates the cells between the two slots one step toward
        // the start slot. Empty records are filled from the container child at the same index,
        // with that index as the original position, and 0 marks the record valid. For start 2 and
        // end 4, the cells in slots 3 and 4 slide to slots 2 and 3, and the dragged record lands
        // in slot 4.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            ViewPosition vp = positions.get(i);
            if (positions.get(i).isInvalid()) {
                vp.set(rlViewContainer.getChildAt(i), i, 0);
            }
        }
        boolean isUp = startPosition < endPosition;
        if (isUp) {
            ViewPosition tempVP = positions.get(startPosition);
            int i;
            for (i = startPosition + 1; i <= endPosition; i++) {
                ViewPosition realVP = positions.get(i);
                // Offsets are computed from the view's original position, because its layout
                // params still hold that slot and only the animation moves it.
                Animation anim = getAnimation(i, realVP.position, true);
                View child = realVP.view;
                // The new animation starts from slot i, where the previous fill-after animation
                // left the view.
                child.clearAnimation();
                child.startAnimation(anim);
                positions.set(i - 1, realVP);
            }
            // The dragged item's record fills the end slot, so the list again maps every slot to
            // one view.
            positions.set(endPosition, tempVP);
        } else {
            ViewPosition tempVP = positions.get(startPosition);
            int i;
            for (i = startPosition - 1; i >= endPosition; i--) {
                ViewPosition realVP = positions.get(i);
                Animation anim = getAnimation(i, realVP.position, false);
                View child = realVP.view;
                child.clearAnimation();
                child.startAnimation(anim);
                positions.set(i + 1, realVP);
            }
            positions.set(endPosition, tempVP);
        }
    }

    /**
     * Animates every cell after start back one slot, hides the start cell and removes it from the
     * container. end is the blur layer's index, so the loop stops before the blur layer.
     */
    public void locationMove(int start) {
        int end = rlViewContainer.getChildCount() - 1;
        View v = rlViewContainer.getChildAt(start);
        v.setVisibility(View.INVISIBLE);
        for (int i = start + 1; i < end; i++) {
            View child = rlViewContainer.getChildAt(i);
            int offsetX, offsetY, offsetP;
            offsetX = offsetY = offsetP = 0;
            // The first cell of the next page is rebound to the data of the position before it.
            if (i == (mCurScreen + 1) * childrenPerPage) {
                child = mAdapter.getView((i - 1), child, true);
            }
            // The first cell of a page moves one cell step left plus pageOffset and down rowCount
            // - 1 rows; the first cell of any other row moves right columnCount - 1 columns and up
            // one row; every other cell moves one column left.
            if (i % columnCount == 0) {
                if (i % childrenPerPage == 0) {
                    offsetX = -1;
                    offsetY = rowCount - 1;
                    offsetP = -1;
                } else {
                    offsetX = columnCount - 1;
                    offsetY = -1;
                }
            } else {
                offsetX = -1;
            }
            MyTranslateAnimation go = new MyTranslateAnimation(child, (childWidth + horizontalSpace) * offsetX + pageOffset
                    * offsetP, (childHeight + verticalSpace) * offsetY);

            // The final cell's animation sets needFresh, so a refresh can still run after it.
            if (i == end - 1) {
                needFresh = true;
            }
            child.startAnimation(go);
        }
        if (v != null) {
            rlViewContainer.removeView(v);
        }

    }

    /**
     * Builds the translation in units of the view's own size, from slot nowPosition to its
     * neighbour, both measured from the view's laid-out slot realPosition; each page difference
     * counts as columnCount cell widths. With 2 columns, 4 rows and nowPosition = realPosition = 8
     * moving up to 7, the target is page 0, row 3, column 1, so toX = 1 + (0 - 1) * 2 = -1 and toY
     * = 3.
     */
    private Animation getAnimation(int nowPosition, int realPosition, boolean isUp) {
        int columns = columnCount;
        int rows = rowCount;
        int toPosition = isUp ? nowPosition - 1 : nowPosition + 1;

        int nowPage = nowPosition / (rows * columns);
        int nowRow = nowPosition % (rows * columns) / columns;
        int nowColumn = nowPosition % columns;

        int realPage = realPosition / (rows * columns);
        int realRow = realPosition % (rows * columns) / columns;
        int realColumn = realPosition % columns;

        int toPage = toPosition / (rows * columns);
        int toRow = toPosition % (rows * columns) / columns;
        int toColumn = toPosition % columns;

        int fromXValue = nowColumn - realColumn + (nowPage - realPage) * columns;
        int fromYValue = nowRow - realRow;

        int toXValue = toColumn - realColumn + (toPage - realPage) * columns;
        int toYValue = toRow - realRow;

        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXValue, Animation.RELATIVE_TO_SELF, toXValue, Animation.RELATIVE_TO_SELF,
                fromYValue, Animation.RELATIVE_TO_SELF, toYValue);
        // fillAfter keeps the view at its destination until setViews clears the animation after
        // the drag.
        anim.setDuration(500);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);

        return anim;

    }

    /**
     * getStartDragAnimation: 开始拖动的动画
     * 
     */
    public Animation getStartDragAnimation() {
        // Builds an AnimationSet (sharing one interpolator) of two 300 ms scales pivoting on the
        // view's centre, 1.0 to 1.1 and 1.1 to 1.0; neither has a start offset.
        AnimationSet scale = new AnimationSet(true);
        Animation zoomOut = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation zoomIn = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoomOut.setDuration(300);
        zoomIn.setDuration(300);
        scale.addAnimation(zoomOut);
        scale.addAnimation(zoomIn);

        return scale;
    }

    /**
     * getStopDragAnimation: 释放拖动时的动画
     * 
     */
    public Animation getStopDragAnimation(int fromX, int toX, int fromY, int toY) {

        // Starts (fromX - toX, fromY - toY) pixels away and ends at the view's laid-out position,
        // so a view already placed at (toX, toY) appears to slide in from (fromX, fromY) over 300
        // ms and stays there.
        TranslateAnimation go = new TranslateAnimation(Animation.ABSOLUTE, fromX - toX, Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, fromY - toY, Animation.RELATIVE_TO_SELF, 0);
        go.setDuration(300);
        go.setFillAfter(true);

        return go;
    }

    public ScrollPagerAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * The adapter must not be null, since the observer is registered on it directly. The old
     * adapter is unregistered first so its changes no longer trigger refreshes.
     */
    public void setAdapter(ScrollPagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        // Clears old cells and the blur layer, so no view from the previous adapter is rebound as
        // a reused view.
        rlViewContainer.removeAllViews();
        setViews();

        if (onPageChangedListener != null) {
            onPageChangedListener.onPageChange(mCurScreen);
        }
    }

    public int getRowCount() {
        return rowCount;
    }

    /**
     * Keeps childrenPerPage in step; existing cells move only at the next setViews.
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
        this.childrenPerPage = columnCount * rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Keeps childrenPerPage in step; existing cells move only at the next setViews.
     */
    public void setColumnCount(int column) {
        this.columnCount = column;
        this.childrenPerPage = rowCount * column;
    }

    public int getChildrenPerPage() {
        return this.childrenPerPage;
    }

    public OnMyItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnMyItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnPageChangedListener getOnPageChangedListener() {
        return onPageChangedListener;
    }

    public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
        this.onPageChangedListener = onPageChangedListener;
    }

    public OnDragListener getOnDragListener() {
        return onDragListener;
    }

    public void setOnDragListener(OnDragListener onDragListener) {
        this.onDragListener = onDragListener;
    }

    /**
     * Uses the last recorded touch point. A drag starts only for slots below the adapter's
     * getDataCount, which may be smaller than getCount. It always returns true, so the long press
     * counts as handled and the UP that follows is not a click.
     */
    public boolean performLongPress() {
        int index = pointToPosition((int) xx, (int) yy);
        if (index != AdapterView.INVALID_POSITION && index < mAdapter.getDataCount()) {
            View v = rlViewContainer.getChildAt(index);
            startDrag(v);
        }
        return true;
    }

    @Override
    public boolean performClick() {
        performedClick = true;
        int index = pointToPosition((int) xx, (int) yy);
        if (onItemClickListener != null) {
            if (index != AdapterView.INVALID_POSITION) {
                onItemClickListener.onItemClick(index);
            } else {
                onItemClickListener.onInvalidPlaceClick();
            }
        }
        return true;
    }

    /**
     * 获取每一个子view的宽度
     */
    public int getChildWidth() {
        // onLayout recomputes this value, so a value set through setChildWidth lasts only until
        // the next layout.
        return childWidth;
    }
    
    public void setChildWidth(int childWidth) {
        this.childWidth = childWidth;
    }
    
    /**
     * 获取子view的高度
     */
    public int getChildHeight() {
        // onLayout recomputes this value, so a value set through setChildHeight lasts only until
        // the next layout.
        return childHeight;
    }
    
    public void setChildHeight(int childHeight) {
        this.childHeight = childHeight;
    }
    
    public int getDragOffsetX() {
        return dragOffsetX;
    }
    
    /**
     * Added to the floating copy's starting window position in startDrag.
     */
    public void setDragOffsetX(int dragOffsetX) {
        this.dragOffsetX = dragOffsetX;
    }
    
    public int getDragOffsetY() {
        return dragOffsetY;
    }
    
    public void setDragOffsetY(int dragOffsetY) {
        this.dragOffsetY = dragOffsetY;
    }
    
    public int getDragChangePageOffsetPx() {
        return dragChangePageOffsetPx;
    }
    
    public void setDragChangePageOffsetPx(int dragChangePageOffsetPx) {
        this.dragChangePageOffsetPx = dragChangePageOffsetPx;
    }
    
    public int getTotalPage() {
        return this.totalPage;
    }

    public OnAddPageListener getOnAddPageListener() {
        return onAddPageListener;
    }
    
    public void setOnAddPageListener(OnAddPageListener onAddPageListener) {
        this.onAddPageListener = onAddPageListener;
    }
    
    public int getVerticalSpace() {
        return verticalSpace;
    }
    
    public void setVerticalSpace(int verticalSpace) {
        // Spacing enters page width, cell size and hit testing, but cells move only at the next
        // layout and setViews.
        this.verticalSpace = verticalSpace;
    }
    
    public int getHorizontalSpace() {
        return horizontalSpace;
    }
    
    public void setHorizontalSpace(int horizontalSpace) {
        this.horizontalSpace = horizontalSpace;
    }
    
    public int getPageOffset() {
        return pageOffset;
    }
    
    public void setPageOffset(int pageOffset) {
        // Changes page width, cell width in onLayout, and the drag window x together.
        this.pageOffset = pageOffset;
    }

    /**
     * Returns this widget's own top offset for the grid rather than the view's real padding.
     */
    @Override
    public int getPaddingTop() {
        return paddingTop;
    }
    
    /**
     * 设置每一页的顶部的padding
     */
    public void setPaddingTop(int paddingTop) {
        // Only affects grid placement; the View's real padding is not touched.
        this.paddingTop = paddingTop;
    }
    
    public int getStateBarHeightInpx() {
        return stateBarHeightInpx;
    }
    
    /**
     * This view's top in its window minus DisplayUtil's title bar height; adding it converts
     * in-view y values into the y values the floating window uses.
     */
    private int getTitlebarHeight() {
        int[] location = new int[2];
        getLocationInWindow(location);
        
        return location[1] - DisplayUtil.getScreenTitleBarHeight(getContext());
    }
    
    public void setStateBarHeightInpx(int stateBarHeightInpx) {
        this.stateBarHeightInpx = stateBarHeightInpx;
    }
    
    class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            // Stores the result so the UP handling in dispatchTouchEvent knows the press was
            // consumed.
            longPressHandled = performLongPress();
        }
    }
    
    /**
     * 长按后拖拽时切换页面的runnable
     *
     */
    class ChangePageRunnable implements Runnable {
        
        /**
         * One-shot page change for a drag held at an edge. finished is set when it runs, or early
         * by onDrag when the finger leaves the edge. It accepts whichScreen equal to totalPage,
         * but snapToScreen clamps that to the last page.
         */
        private boolean finished = false;
        private int whichScreen = 0;
        
        public ChangePageRunnable(int whichScreen) {
            this.whichScreen = whichScreen;
        }
        
        @Override
        public void run() {
            if (!finished && whichScreen >= 0 && whichScreen <= totalPage) {
                // The target page is rebound before the snap, so its cells are ready as it scrolls
                // into view.
                setViews(whichScreen);
                snapToScreen(whichScreen);
                finished = true;
            }
        }
        
        public boolean isFinished() {
            return finished;
        }
        
        public void setFinished(boolean finished) {
            this.finished = finished;
        }
        
    }

    /**
     * 点击view的时候的处理runnable
     *
     */
    class ClickRunnable implements Runnable {
        /**
         * Fires clickTimeOut after DOWN; if the finger is still down, it schedules the long press
         * for the rest of the timeout, 500 - 200 = 300 ms normally or 300 - 200 = 100 ms in edit
         * mode. A move past the slop removes both callbacks.
         */
        @Override
        public void run() {
            if (mTouchMode != TOUCH_MODE_UP) {
                int timeOut;
                if (mAdapter.isEditMode()) {
                    timeOut = longPressTimeOutEditMode;
                } else {
                    timeOut = longPressTimeOut;
                }
                postDelayed(longPressRunnable, timeOut - clickTimeOut);
            }
        }
    }
    
    /**
     * 移动view时的位移动画
     *
     */
    class MyTranslateAnimation extends TranslateAnimation {
        /**
         * A translation by absolute pixels over 250 ms; when it ends, the offset is written into
         * the view's margins and the whole grid is rebound.
         */
        private boolean animEnded;
        private View animView;
        private float xx;
        private float yy;
        
        public MyTranslateAnimation(View v, float x, float y) {
            super(TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, x, TranslateAnimation.ABSOLUTE, 0.0f,
                    TranslateAnimation.ABSOLUTE, y);
            this.animView = v;
            this.xx = x;
            this.yy = y;
            this.setDuration(250);
            this.setFillAfter(true);
            this.setInterpolator(new DecelerateInterpolator());
            this.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The animation is cleared before the margins change, so the view is not drawn
                    // with the translation and the new margins at once.
                    animView.clearAnimation();
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) animView.getLayoutParams();
                    lp.leftMargin = (int) (lp.leftMargin + MyTranslateAnimation.this.xx);
                    lp.topMargin = (int) (lp.topMargin + MyTranslateAnimation.this.yy);
                    animView.setLayoutParams(lp);
                    animView.invalidate();
                    animEnded = true;
                    // The full rebind places every cell at its computed slot again, replacing the
                    // interim margins.
                    setViews();
                    blurLayer.setClickable(false);
                }
            });
        }
        
        public boolean hasAnimEnded() {
            return animEnded;
        }
    }

    /**
     * onItemClick gets the adapter position under a tap; onInvalidPlaceClick is used when the tap
     * hits no cell.
     */
    public interface OnMyItemClickListener {
        public void onItemClick(int position);
        public void onInvalidPlaceClick();
    }

    /**
     * onPageChange is called by snapToScreen, setToScreen and setAdapter with the page now
     * current.
     */
    public interface OnPageChangedListener {
        void onPageChange(int currentPage);
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onPageScrollStateChanged(int state);
    }

    /**
     * Called by startDrag, stopDrag and each floating-window update in onDrag, with finger
     * coordinates in this view's space.
     */
    public interface OnDragListener {
        public void onDragStart();
        public void onDragStop();
        public void onDragMove(float x, float y);
    }
    
    /**
     * setViews calls onClearPages once, then onAddPage once for each page index after binding it.
     */
    public interface OnAddPageListener {
        public void onAddPage(int position);
        public void onClearPages();
    }

    /**
     * 拖拽view的位置变换记录
     * 
     */
    private class ViewPosition {
        /**
         * Slot record for drags: the view, the position it was laid out at, and a third field
         * whose only role is to mark the record valid when it is not -1.
         */
        View view;
        int position;
        int firstVisiblePosition;
        
        public ViewPosition(View view, int position, int firstVisiblePosition) {
            this.view = view;
            this.position = position;
            this.firstVisiblePosition = firstVisiblePosition;
        }
        
        public void reset() {
            view = null;
            position = -1;
            firstVisiblePosition = -1;
        }
        
        public void set(View view, int position, int firstVisiblePosition) {
            this.view = view;
            this.position = position;
            this.firstVisiblePosition = firstVisiblePosition;
        }
        
        /**
         * Any unset field makes the record invalid, so move() refills it from the container.
         */
        public boolean isInvalid() {
            return view == null || position == -1 || firstVisiblePosition == -1;
        }
    }

    /**
     * 监听数据变化并刷新view
     *
     */
    private class PagerObserver extends DataSetObserver {
        /**
         * Rebinds at once when no scroll animation is running and otherwise defers through
         * needFresh to computeScroll. During a swipe gesture only the current page is rebound, so
         * a partial swipe is not disturbed.
         */
        @Override
        public void onChanged() {
            if (!scrolling) {
                if (mScrollDirection != ScrollDirection.SCROLL_DIRECTION_IDEL) {
                    setViews(mCurScreen);
                } else {
                    setViews();
                }
                needFresh = false;
            } else {
                needFresh = true;
            }
        }
        
        @Override
        public void onInvalidated() {
            if (!scrolling) {
                if (mScrollDirection != ScrollDirection.SCROLL_DIRECTION_IDEL) {
                    setViews(mCurScreen);
                } else {
                    setViews();
                }
                needFresh = false;
            } else {
                needFresh = true;
            }
        }
        
    }

    /**
     * Only this enum is used for mScrollDirection; the public int constants with the same names
     * are separate values.
     */
    private enum ScrollDirection {
        SCROLL_DIRECTION_IDEL, SCROLL_DIRECTION_RIGHT, SCROLL_DIRECTION_LEFT
    }

    /**
     * 释放原有页面资源
     *
     */
    class ReleaseViewResourceRunnable implements Runnable {

        /**
         * Posted by snapToScreen to release the page just left after the scroll time; its finished
         * flag tells onTouchEvent when swipes may resume.
         */
        private int page;
        private boolean finished = false;
        
        public ReleaseViewResourceRunnable(int page) {
            this.page = page;
            this.finished = false;
        }
        
        @Override
        public void run() {
            releasePageViewResources(page);
            finished = true;
        }
        
        public boolean isFinished() {
            return finished;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // If the given state is not HorizontalScrollView's SavedState, it is wrapped in one
        // through reflection on that class's Parcelable constructor, so the superclass receives
        // the type it reads.
        try {
            Class clazz = Class.forName("android.widget.HorizontalScrollView$SavedState");
            if (state.getClass() != clazz) {
                Constructor constructor = clazz.getDeclaredConstructor(Parcelable.class);
                constructor.setAccessible(true);
                Object obj = constructor.newInstance(state);
                constructor.setAccessible(false);
                super.onRestoreInstanceState((Parcelable) obj);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRestoreInstanceState(state);
    }
}
