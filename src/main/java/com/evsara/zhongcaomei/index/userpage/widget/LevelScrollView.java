/*
 * Shows a horizontal row of level icons built from a LevelIconAdapter and snaps the row so that
 * one icon is enlarged and scrolled into place. setAdapter builds the row and registers a layout
 * listener that makes the first snap to the adapter's getIconAtNum position once layout has run.
 * After that, each drag that ends with more than 2 pixels of movement asks the adapter's
 * checkViewPosition for a new position. smoothScrollToByPosition shrinks the previously enlarged
 * holder, enlarges the target, and requests the scroll from the animation ends and again from a
 * background thread through the handler. The isChanged flag on each holder marks which icon is
 * currently enlarged.
 */
package com.evsara.zhongcaomei.index.userpage.widget;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.userpage.adapter.LevelIconAdapter;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LevelScrollView extends HorizontalScrollView implements Handler.Callback {
    /**
     * Routes messages to handleMessage on this view: a non-negative what is a scroll X, and a
     * negative one stands for a finger release.
     */
    private WeakReferenceHandler handler = new WeakReferenceHandler(this);
    private LevelIconAdapter adapter;
    /**
     * Runs the short sleeps that delay the extra scroll message, so the wait stays off the UI
     * thread.
     */
    private ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Holds the holders in adapter order, so an index here is an adapter position; the
     * LinearLayout's children also include dot images, so child indexes do not match these.
     */
    private List<LevelIconAdapter.ViewHolder> viewList;
    /**
     * Set by setAdapter and cleared after the first snap, because onGlobalLayout fires on every
     * layout pass and only the first pass after a new adapter should scroll.
     */
    private boolean hasNewAdapter = true;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public LevelScrollView(Context context) {
        super(context);

    }


    public LevelScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LevelScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(final LevelIconAdapter adapter) {
        // Rebuilds everything, so calling it again discards the old holders and dots.
        removeAllViews();
        hasNewAdapter = true;
        this.adapter = adapter;
        viewList = new ArrayList<>();
        LinearLayout linear = new LinearLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        linear.setLayoutParams(params);
        addView(linear);
        int length = adapter.getItemCount();
        for (int i = 0; i < length; i++) {
            LevelIconAdapter.ViewHolder viewholder = adapter.onCreateViewHolder(this, i);
            adapter.onBindViewHolder(viewholder, i);
            linear.addView(viewholder.getView());
            viewList.add(viewholder);
            // Dots go after items 1 through length-3, that is between consecutive items from 1 to
            // length-2. With 6 items, dots follow items 1, 2 and 3, while items 0 and 5, whose
            // widths smoothScrollToByPosition resets, get none.
            if (i != 0 && i < length - 2) {
                ImageView view = new ImageView(getContext());
                view.setImageResource(R.mipmap.dian);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params1.gravity = Gravity.CENTER_VERTICAL;
                view.setLayoutParams(params1);
                linear.addView(view);
            }
        }
        // Removing the previous setAdapter's listener keeps several listeners from snapping with
        // stale adapters.
        if (layoutListener != null) {
            getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (hasNewAdapter) {
                    smoothScrollToByPosition(adapter.getIconAtNum());
                    hasNewAdapter = false;
                }
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void smoothScrollToByPosition(int position) {
        if (adapter != null) {
            // Clamps into 0..count-1; with 6 items, -2 becomes 0 and 9 becomes 5.
            if (position < 0) {
                position = 0;
            }
            if (position >= adapter.getItemCount()) {
                position = adapter.getItemCount() - 1;
            }
            // When the row is at its start, or the target is the next-to-last item, and that
            // holder is already enlarged, nothing is redone. This stops repeated snaps to the same
            // icon from re-running the animations.
            if ((getScrollX() == 0 || position == adapter.getItemCount() - 2)) {
                if (viewList.get(position).hasChanged()) {
                    return;
                }
            }
            final int finalPosition = position;
            // Shrinks every holder still enlarged from 1.8 back to 1.0 and clears its flag; its
            // animation end also scrolls to the new target.
            for (LevelIconAdapter.ViewHolder viewHolder : viewList) {
                if (viewHolder.hasChanged()) {
                    viewHolder.makeIconChange(1.8f, 1.0f, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            smoothScrollTo(adapter.getListWidthByPosition(finalPosition), getScrollY());

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    viewHolder.setIsChanged(false);
                }
            }
            //如果当前选中等于活动界面的模式
            if (adapter.getIconAtNum() == position) {
                // The first and last holders are resized to half of Utils.getWidth minus 65 when
                // the target is the adapter's getIconAtNum item, and minus 47 otherwise, converted
                // through Utils.dip2px. This changes how far the row can scroll at either end.
                viewList.get(0).getView().setLayoutParams
                        (new LinearLayout.LayoutParams(Utils.dip2px(getContext(), Utils.getWidth(getContext()) / 2f - 65), LinearLayout.LayoutParams.MATCH_PARENT));
                viewList.get(viewList.size() - 1).getView().setLayoutParams
                        (new LinearLayout.LayoutParams(Utils.dip2px(getContext(), Utils.getWidth(getContext()) / 2f - 65), LinearLayout.LayoutParams.MATCH_PARENT));
            } else {
                viewList.get(0).getView().setLayoutParams
                        (new LinearLayout.LayoutParams(Utils.dip2px(getContext(), Utils.getWidth(getContext()) / 2f - 47), LinearLayout.LayoutParams.MATCH_PARENT));
                viewList.get(viewList.size() - 1).getView().setLayoutParams
                        (new LinearLayout.LayoutParams(Utils.dip2px(getContext(), Utils.getWidth(getContext()) / 2f - 47), LinearLayout.LayoutParams.MATCH_PARENT));
            }
            // Enlarges the target and flags it, so after this call only the target holder is
            // flagged.
            viewList.get(position).makeIconChange(1.0f, 1.8f, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    smoothScrollTo(adapter.getListWidthByPosition(finalPosition), getScrollY());
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            viewList.get(position).setIsChanged(true);
            // The same scroll is requested once more 200 ms later through the handler, in addition
            // to the requests at the animation ends. x must not be negative, or handleMessage
            // would treat it as a release.
            final int x = adapter.getListWidthByPosition(position);
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                        handler.sendEmptyMessage(x);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Without an adapter, the row just returns to its start.
            smoothScrollTo(0, 0);
        }
    }

    float downX = -10001;//按下时的X位置
    float moveX;//从按下位置起移动的距离
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                moveX = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // -10001 means no ACTION_DOWN was seen since the last reset, so the first move
                // becomes the start point.
                if (downX < -10000)
                    downX = ev.getRawX();
                moveX = ev.getRawX() - downX;
                break;
            case MotionEvent.ACTION_UP:
                // Only a release after more than 2 pixels of movement snaps. checkNum is the last
                // flagged holder (0 if none), and moveX > 0 tells checkViewPosition that the
                // finger moved right.
                if (Math.abs(moveX) > 2) {
                    if (adapter != null) {
                        int checkNum = 0;
                        int length = viewList.size();
                        for (int i = 0; i < length; i++) {
                            if (viewList.get(i).hasChanged()) {
                                checkNum = i;
                            }
                        }
                        smoothScrollToByPosition(adapter.checkViewPosition(getScrollX(), checkNum, moveX > 0));
                    }
                    downX = -10001;
                    moveX = 0;
                }
                break;
        }
        // ACTION_UP is consumed without reaching HorizontalScrollView, so its own release
        // handling, such as a fling, does not run and the snap decides where the row stops.
        if (ev.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(ev);
        } else {
            return true;
        }
    }

    /**
     * Posts what -1 after 300 ms, which handleMessage turns into a synthetic ACTION_UP.
     */
    private boolean callUp() {
        handler.sendEmptyMessageDelayed(-1, 300);
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what >= 0) {
            smoothScrollTo(msg.what, getScrollY());
        } else {
            // The synthetic event carries no coordinates; on release onTouchEvent uses only its
            // action, and snaps with the moveX left over from the last move.
            MotionEvent motionEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
            onTouchEvent(motionEvent);
        }
        return false;
    }

}
