/*
 * Adapter for the horizontal level strip. The item count is the number of level thresholds plus
 * two. Position 0 and the last position are blank spacers sized by headPx and footPx. Body
 * position p stands for level p-1: the user's current level shows the avatar block, and every
 * other level shows its label and threshold. The width helpers turn positions into scroll offsets
 * and back, treating the current level's item as ICON_WIDTH dp and every other body item as
 * UNICON_WIDTH dp. The Level object is shared with the activity, and setIconAtNum writes into it.
 */
package com.evsara.zhongcaomei.index.userpage.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Level;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;

public class LevelIconAdapter extends RecyclerView.Adapter<LevelIconAdapter.ViewHolder> implements View.OnClickListener {
    private static final int HEAD = 0;
    private static final int FOOT = 1;
    private static final int BODY = 2;
    /**
     * Widths in dp of an ordinary body item (UNICON_WIDTH) and the current-level item
     * (ICON_WIDTH). getListWidthByPosition uses them to compute offsets.
     */
    public static final int UNICON_WIDTH = 91;
    public static final int ICON_WIDTH = 111;
    private Level level;
    private float halfScreenWidth;
    private int headPx, footPx;
    private Context context;
    private OnClickListener onClickListener;

    public interface OnClickListener {
        void onClick(View view, int position);
    }

    /**
     * The head spacer shifts every level by one position, so level lv sits at position lv + 1.
     */
    public int getIconAtNum() {
        return level.getLv() + 1;
    }

    /**
     * Both spacer widths are in pixels. They take effect the next time the head and foot items are
     * bound.
     */
    public void changeHeadFoot(int px) {
        headPx = px;
        footPx = px;
    }

    /**
     * Writes the new current level into the shared Level, then resizes the spacers. The head uses
     * halfScreenWidth-44 for level 0 and -34 otherwise. The foot uses -44 when iconAtNum equals
     * getItemCount()-3, which is the last level index, and -34 otherwise.
     */
    public void setIconAtNum(int iconAtNum) {
        level.setLv(iconAtNum);
        headPx = Utils.dip2px(context, iconAtNum == 0 ? halfScreenWidth - 44 : halfScreenWidth - 34);
        footPx = Utils.dip2px(context, iconAtNum == getItemCount() - 3 ? halfScreenWidth - 44 : halfScreenWidth - 34);
    }

    public LevelIconAdapter(Context context, Level level) {
        this.context = context;
        this.level = level;
        // Half of Utils.getWidth, which is then passed to dip2px as a dp value. The spacers start
        // at that width minus 55.
        halfScreenWidth = Utils.getWidth(context) / 2.0F;
        headPx = Utils.dip2px(context, halfScreenWidth - 55);
        footPx = Utils.dip2px(context, halfScreenWidth - 55);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // One layout serves all three view types. Binding decides which parts are visible and how
        // wide the item is.
        View view = LayoutInflater.from(context).inflate(R.layout.item_level_head, viewGroup, false);
        return new ViewHolder(view);

    }

    @Override
    public int getItemViewType(int position) {
        // Example: three thresholds give a count of 5. Position 0 is HEAD, position 4 is FOOT, and
        // positions 1 to 3 are BODY.
        return position == 0 ? HEAD : position == getItemCount() - 1 ? FOOT : BODY;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Holders are recycled, so both areas are hidden first. This stops a spacer or another
        // level from keeping an earlier item's content.
        viewHolder.iconArea.setVisibility(View.GONE);
        viewHolder.lvArea.setVisibility(View.GONE);
        if (getItemViewType(i) == HEAD) {
            viewHolder.view.setLayoutParams(new LinearLayout.LayoutParams(headPx, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (getItemViewType(i) == FOOT) {
            viewHolder.view.setLayoutParams(new LinearLayout.LayoutParams(footPx, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // Only the item whose level equals the current level shows the avatar block. The
            // adapter position is stored under the level_head_icon_lv key, and onClick reads it
            // back from there.
            if (i - 1 == level.getLv()) {
                viewHolder.iconArea.setVisibility(View.VISIBLE);
                viewHolder.lvArea.setVisibility(View.GONE);
                viewHolder.iconArea.setTag(R.id.level_head_icon_lv, i);
                viewHolder.iconArea.setOnClickListener(this);
            } else {
                viewHolder.lvArea.setVisibility(View.VISIBLE);
                viewHolder.iconArea.setVisibility(View.GONE);
                viewHolder.lvArea.setTag(R.id.level_head_icon_lv, i);
                viewHolder.lvArea.setOnClickListener(this);
            }
            // Guards the threshold lookup. The avatar block shows the user's total experience and
            // current level, and the plain block shows its own level number and threshold.
            if (i - 1 < level.getLvs().size()) {
                viewHolder.iconEmpNum.setText(String.valueOf(level.getExp()));
                viewHolder.iconLvNum.setText(String.format("LV%s", level.getLv()));
                viewHolder.iconImg.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + UserContext.getInstance().getCurrentUser().getHeadimg()));

                viewHolder.lvNum.setText(String.format("LV%s", i - 1));
                viewHolder.lvEmp.setText(String.valueOf(level.getLvs().get(i - 1)));
            }
        }
    }

    @Override
    public int getItemCount() {
        // With null thresholds the strip has only the two spacers.
        int itemCount = level.getLvs() != null ? level.getLvs().size() : 0;
        itemCount += 2;
        return itemCount;
    }

    @Override
    public void onClick(View view) {
        // Unboxes the position tag set during binding. Clicks are dropped while no listener is
        // set.
        int position = (Integer) view.getTag(R.id.level_head_icon_lv);
        if (onClickListener != null) {
            onClickListener.onClick(view, position);
        }
    }

    /**
     * Snaps a scroll offset to a body position. An offset of 0 gives 1, the first level. Otherwise
     * it finds the first position whose left offset exceeds offset. Far from currentPosition, it
     * picks whichever of that position and the one before lies closer. At currentPosition or the
     * next one, it uses the direction: right gives i-1, left gives i. If no position's offset
     * exceeds offset, it returns the last body position, getItemCount()-2.
     */
    public int checkViewPosition(int offset, int currentPosition, boolean isGoRight) {
        if (offset != 0) {
            for (int i = 0; i < getItemCount() - 1; i++) {
                int viewX = getListWidthByPosition(i);
                if (viewX > offset) {
                    if (i > currentPosition + 1) {
                        if (Math.abs(Math.abs(offset) - viewX) > Math.abs(getListWidthByPosition(i - 1) - Math.abs(offset))) {
                            i = i - 1;
                        }
                        return i;
                    } else if (i < currentPosition) {
                        if (Math.abs(Math.abs(offset) - viewX) > Math.abs(getListWidthByPosition(i - 1) - Math.abs(offset))) {
                            i = i - 1;
                        }
                        return i;
                    } else {
                        if (isGoRight) {
                            return i - 1;
                        } else {
                            return i;
                        }
                    }
                }
            }
            return getItemCount() - 2;
        }
        return 1;
    }

    /**
     * Returns the first position whose left offset is greater than offset, or 0 if none is.
     */
    public int getPositionByDisplace(int offset) {
        for (int i = 0; i < getItemCount() - 1; i++) {
            int viewX = getListWidthByPosition(i);
            if (viewX > offset) {
                return i;
            }
        }
        return 0;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public int getHeadPx() {
        return headPx;
    }

    public int getFootPx() {
        return footPx;
    }

    /**
     * Total pixel width of the body items before position, leaving out the head spacer. Positions
     * after the current one add one ICON_WIDTH plus (position-2) UNICON_WIDTHs. The others add
     * (position-1) UNICON_WIDTHs. Example: with the current level at position 2, position 3 gives
     * 111+91=202 dp and position 1 gives 0.
     */
    public int getListWidthByPosition(int position) {
        int px = 0;
        if (position > getIconAtNum()) {
            px += Utils.dip2px(context, ICON_WIDTH);
            for (int i = 0; i < position - 2; i++) {
                px += Utils.dip2px(context, UNICON_WIDTH);
            }
        } else if (position < getIconAtNum()) {
            for (int i = 0; i < position - 1; i++) {
                px += Utils.dip2px(context, UNICON_WIDTH);
            }
        } else {
            for (int i = 0; i < position - 1; i++) {
                px += Utils.dip2px(context, UNICON_WIDTH);
            }
        }
        return px;
    }

    public static class  ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Flag for callers to track whether this holder was already resized; the adapter itself
         * never sets it.
         */
        private boolean isChanged = false;
        private View view;
        private RelativeLayout iconArea;
        private SimpleDraweeView iconImg;
        private TextView iconLvNum, iconEmpNum;
        private ImageView iconImgBack;

        private RelativeLayout lvArea;
        private TextView lvNum, lvEmp;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            iconArea = (RelativeLayout) view.findViewById(R.id.level_head_icon_area);
            iconImg = (SimpleDraweeView) view.findViewById(R.id.level_head_icon_img);
            iconLvNum = (TextView) view.findViewById(R.id.level_head_icon_lv);
            iconEmpNum = (TextView) view.findViewById(R.id.level_head_icon_emp);
            iconImgBack = (ImageView) view.findViewById(R.id.level_head_icon_back);

            lvArea = (RelativeLayout) view.findViewById(R.id.level_head_lv_area);
            lvNum = (TextView) view.findViewById(R.id.level_head_lv_num);
            lvEmp = (TextView) view.findViewById(R.id.level_head_lv_emp);
        }

        public View getView() {
            return view;
        }

        public boolean hasChanged() {
            return isChanged;
        }

        public void setIsChanged(boolean isChanged) {
            this.isChanged = isChanged;
        }

        /**
         * Animates a scale factor from oriRate to rate over 300 ms. Each frame resizes the avatar
         * (37 dp), its backing image (52 dp), the small level text (11 dp, text size 4.5×rate) and
         * the level label (32 dp, text size 12×rate). Example: rate 1.5 makes the avatar the 37 dp
         * pixel size times 1.5. Views without layout params are skipped.
         */
        public void makeIconChange(final float oriRate, final float rate, Animator.AnimatorListener listener) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            ValueAnimator animator = ValueAnimator.ofFloat(oriRate, rate);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float rate = (Float) animation.getAnimatedValue();
                    RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) iconImg.getLayoutParams();
                    if (imgParams != null) {
                        imgParams.width = (int) (Utils.dip2px(iconImg.getContext(), 37) * rate);
                        imgParams.height = (int) (Utils.dip2px(iconImg.getContext(), 37) * rate);
                        iconImg.setLayoutParams(imgParams);
                    }

                    RelativeLayout.LayoutParams imgBackParams = (RelativeLayout.LayoutParams) iconImgBack.getLayoutParams();
                    if (imgBackParams != null) {
                        imgBackParams.width = (int) (Utils.dip2px(iconImgBack.getContext(), 52) * rate);
                        imgBackParams.height = (int) (Utils.dip2px(iconImgBack.getContext(), 52) * rate);
                        iconImgBack.setLayoutParams(imgBackParams);
                    }

                    RelativeLayout.LayoutParams txtParams = (RelativeLayout.LayoutParams) iconLvNum.getLayoutParams();
                    if (txtParams != null) {
                        txtParams.width = (int) (Utils.dip2px(iconLvNum.getContext(), 11) * rate);
                        txtParams.height = (int) (Utils.dip2px(iconLvNum.getContext(), 11) * rate);
                        iconLvNum.setLayoutParams(txtParams);
                        // setTextSize with a single float uses sp units.
                        iconLvNum.setTextSize(4.5f * rate);
                    }

                    RelativeLayout.LayoutParams lvParams = (RelativeLayout.LayoutParams) lvNum.getLayoutParams();
                    if (lvParams != null) {
                        lvParams.width = (int) (Utils.dip2px(lvNum.getContext(), 32) * rate);
                        lvParams.height = (int) (Utils.dip2px(lvNum.getContext(), 32) * rate);
                        lvNum.setLayoutParams(lvParams);
                        lvNum.setTextSize(12 * rate);
                    }
                }
            });
            // The optional listener is attached to the set, so it fires when the whole resize
            // finishes.
            if (listener != null) {
                animatorSet.addListener(listener);
            }
            animatorSet.play(animator);
            animatorSet.start();
        }
    }
}
