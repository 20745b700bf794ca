/*
 * Renders a list of withdrawal amounts as a vertical stack of rows holding three cells each, and
 * tracks which item is selected by its id. updateItems fills the rows from cached row views,
 * rebinds every cell, then calls setSelected, which keeps the current selection if that item can
 * still be chosen and otherwise falls back to the first usable item in list order. Each selection
 * change, and each click on a cell, reaches the ActionHandler through showItemTip. The selection
 * and the id-to-cell map both depend on updateItems having run first.
 */
package com.valrera.android.sdk.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.List;

public class CashWithdrawItems extends LinearLayout {

    /**
     * Row views keyed by row index (item position divided by three); entries are reused on later
     * updateItems calls and are never removed, so a shorter list leaves unused rows cached but
     * detached.
     */
    private SparseArray<View> withdrawItemViewCache = new SparseArray<>();

    private List<WithdrawItemV3> mWithdrawItems;

    /**
     * Maps item id to that item's cell views, indexed by the ViewHolder constants; rebuilt on
     * every update, and a duplicate id keeps only the later item's cells. SparseArray keeps keys
     * sorted, so setSelected walks cells in ascending id order, not list order.
     */
    private SparseArray<View[]> itemIdView = new SparseArray<>();

    /**
     * Starts at 0 and becomes -1 when setSelected finds nothing selectable; getSelectedItem
     * matches items against it.
     */
    private int selectedId = 0;

    private ActionHandler mHandler;

    AnimatorSet animatorSet;

    /**
     * Only ever called with a non-null item, since showItemTip drops null before reaching the
     * handler.
     */
    public interface ActionHandler {
        void showItemTip(WithdrawItemV3 item);
    }

    class ViewHolder {

        public View itemView, itemView1, itemView2, itemView3;

        public TextView tvAmount1, tvAmount2, tvAmount3;
        public ImageView ivStatus1, ivStatus2, ivStatus3;

        public View[] item1, item2, item3;

        /**
         * item[column][INDEX_*] lets updateItems reach any cell of the row by column number alone.
         */
        public View[][] item;

        public static final int INDEX_ITEMVIEW = 0;
        public static final int INDEX_TVAMOUNT = 1;
        public static final int INDEX_TVSTATUS = 2;

        public ViewHolder(View itemView) {

            this.itemView = itemView;

            itemView1 = itemView.findViewById(R.id.item1);
            itemView2 = itemView.findViewById(R.id.item2);
            itemView3 = itemView.findViewById(R.id.item3);

            tvAmount1 = itemView.findViewById(R.id.itemValue1);
            tvAmount1.getPaint().setFakeBoldText(true);
            tvAmount2 = itemView.findViewById(R.id.itemValue2);
            tvAmount2.getPaint().setFakeBoldText(true);
            tvAmount3 = itemView.findViewById(R.id.itemValue3);
            tvAmount3.getPaint().setFakeBoldText(true);

            ivStatus1 = itemView.findViewById(R.id.itemStatus1);
            ivStatus2 = itemView.findViewById(R.id.itemStatus2);
            ivStatus3 = itemView.findViewById(R.id.itemStatus3);

            item1 = new View[3];
            item1[INDEX_ITEMVIEW] = itemView1;
            item1[INDEX_TVAMOUNT] = tvAmount1;
            item1[INDEX_TVSTATUS] = ivStatus1;

            item2 = new View[3];
            item2[INDEX_ITEMVIEW] = itemView2;
            item2[INDEX_TVAMOUNT] = tvAmount2;
            item2[INDEX_TVSTATUS] = ivStatus2;

            item3 = new View[3];
            item3[INDEX_ITEMVIEW] = itemView3;
            item3[INDEX_TVAMOUNT] = tvAmount3;
            item3[INDEX_TVSTATUS] = ivStatus3;

            item = new View[][]{item1, item2, item3};

        }

        /**
         * A reused row may hold fewer than three items, so every cell is hidden first and only
         * bound cells are made visible again; INVISIBLE rather than GONE keeps the remaining cells
         * in their column positions.
         */
        public void clearView() {
            itemView1.setVisibility(View.INVISIBLE);
            itemView2.setVisibility(View.INVISIBLE);
            itemView3.setVisibility(View.INVISIBLE);
        }

    }

    public CashWithdrawItems(Context context, ActionHandler handler) {
        super(context);
        this.mHandler = handler;
        init();
    }

    public void init() {
        this.setOrientation(VERTICAL);
    }

    /**
     * A null or empty list returns at once, leaving the previous rows, items and selection in
     * place.
     */
    public void updateItems(final List<WithdrawItemV3> items) {
        if (items == null || items.isEmpty()) return;
        mWithdrawItems = items;
        removeAllViews();
        itemIdView.clear();
        int i = 0;
        for (final WithdrawItemV3 item : items) {
            // Each cached row view holds three items
            View view = withdrawItemViewCache.get(i / 3);

            // Example: the fifth item (i = 4) lands in row 1, column 1; items 0 to 2 fill row 0.
            ViewHolder holder;
            if (view == null) {
                // Inflated without a parent; its layout params are supplied when the row is
                // attached below.
                view = LayoutInflater.from(getContext()).inflate(R.layout.hy_item_withdraw_layout, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
                withdrawItemViewCache.put(i / 3, view);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            int column = i % 3;
            // The first cell of each row is where the row is reset and attached, so rows are added
            // in order with a 4dp top margin.
            if (column == 0) {
                holder.clearView();
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = Utils.dip2px(getContext(), 4);
                addView(holder.itemView, layoutParams);
            }
            final View[] itemHolder = holder.item[column];
            final View itemView = itemHolder[ViewHolder.INDEX_ITEMVIEW];
            final TextView tvAmount = (TextView) itemHolder[ViewHolder.INDEX_TVAMOUNT];
            final ImageView ivStatus = (ImageView) itemHolder[ViewHolder.INDEX_TVSTATUS];

            tvAmount.setSelected(false);
            // The listener is replaced on every update so it captures the current item rather than
            // one from an earlier list.
            tvAmount.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showScaleAnim(itemView);

                    // A type 1 item with no residue refuses the click with a toast and leaves the
                    // selection unchanged.
                    if (item.type == 1) {
                        if (item.residue == 0) {
                            SafeToast.show(getContext(), "已领取该福利", Toast.LENGTH_SHORT);
                            return;
                        }
                    }

                    if (item.id != selectedId) {
                        selectedId = item.id;
                        setSelected();
                    }
                    // The tip is shown even when the clicked item was already selected; if
                    // setSelected moved the selection, the tip follows the item it settled on.
                    showItemTip(getSelectedItem());
                }
            });
            itemView.setVisibility(View.VISIBLE);
            itemIdView.put(item.id, itemHolder);
            tvAmount.setText(item.balance + "元");

            // Compared as a string, so only a balance written exactly as 0.3 gets the corner
            // badge; its image depends on whether residue remains.
            if ("0.3".equals(item.balance)) {
                ivStatus.setVisibility(VISIBLE);
                if (item.residue > 0) {
                    ivStatus.setImageResource(R.mipmap.hy_ic_coner_withdraw_item);
                } else {
                    ivStatus.setImageResource(R.mipmap.hy_ic_coner_withdraw_item_hasdraw);
                }
            } else {
                ivStatus.setVisibility(GONE);
            }

            // Type 1 items look available only while residue is above zero; at zero they get a
            // grey text and a used background.
            if (item.type == 1) {
                if (item.residue > 0) {
                    tvAmount.setTextColor(getResources().getColorStateList(R.drawable.hy_withdraw_text2_selector));
                    tvAmount.setBackgroundResource(R.drawable.hy_withdraw_btn1_selector);
                } else {
                    tvAmount.setTextColor(Color.parseColor("#898989"));
                    tvAmount.setBackgroundResource(R.mipmap.hy_ic_withdrawitem_hasdraw);
                }
            } else {
                // Other types always look available; their amount is masked while the
                // question-mark count exceeds the success count.
                if (XSBusiSdk.getQuestionMarkNum() > XSBusiSdk.getSUCCCount()) {
                    tvAmount.setText("???元");
                }
                tvAmount.setTextColor(getResources().getColorStateList(R.drawable.hy_withdraw_text2_selector));
                tvAmount.setBackgroundResource(R.drawable.hy_withdraw_btn1_selector);
            }

            i++;
        }
        // Runs after every cell is bound, so the selection and the tip match the new list.
        setSelected();
    }

    /**
     * Cancels any running pop so only one plays; the view scales from 1.1 back to 1 over 200ms.
     */
    private void showScaleAnim(View view) {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        animatorSet = new AnimatorSet();

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleX", 1.1f, 1f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY", 1.1f, 1f);
        animator1.setRepeatMode(ObjectAnimator.REVERSE);
        animator2.setRepeatMode(ObjectAnimator.REVERSE);

        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(animator1).with(animator2);

        animatorSet.start();
    }

    private void showItemTip(WithdrawItemV3 item) {
        if (item == null) {
            return;
        }
        mHandler.showItemTip(item);
    }

    /**
     * Works in two passes: first it highlights the cell whose id equals selectedId, unless that is
     * a type 1 item with no residue; if nothing was highlighted, it takes the first item in list
     * order that is either non-type-1 or has residue. Example: with items [A type 1 residue 0, B
     * type 2] and A selected, pass one clears A and the fallback selects B.
     */
    private void setSelected() {
        if (itemIdView.size() == 0) {
            onNoItemSelected();
            return;
        }
        if (mWithdrawItems == null || mWithdrawItems.isEmpty()) {
            onNoItemSelected();
            return;
        }

        boolean itemSelected = false;
        for (int k = 0; k < itemIdView.size(); k++) {
            View[] holder = itemIdView.valueAt(k);
            TextView tvAmount = (TextView) holder[ViewHolder.INDEX_TVAMOUNT];
            boolean selected = itemIdView.keyAt(k) == selectedId;
            if (selected) {
                WithdrawItemV3 selectedItem = getSelectedItem();
                if (selectedItem.type == 1 && selectedItem.residue == 0) {
                    tvAmount.setSelected(false);
                } else {
                    itemSelected = true;
                    tvAmount.setSelected(true);
                    onItemSelected(selectedItem);
                }
            } else {
                tvAmount.setSelected(false);
            }
        }
        // Fall back to the first item that can still be drawn
        if (!itemSelected) {
            for (WithdrawItemV3 withdrawItem : mWithdrawItems) {
                if (withdrawItem.type == 1) {
                    if (withdrawItem.residue != 0) {
                        // The loop stops at the first qualifying item even if it has no cell, in
                        // which case nothing is selected and onNoItemSelected runs.
                        View[] view = itemIdView.get(withdrawItem.id);
                        if (view != null) {
                            selectedId = withdrawItem.id;
                            itemSelected = true;
                            view[ViewHolder.INDEX_TVAMOUNT].setSelected(true);
                            onItemSelected(withdrawItem);
                        }
                        break;
                    }
                } else {
                    View[] view = itemIdView.get(withdrawItem.id);
                    if (view != null) {
                        selectedId = withdrawItem.id;
                        itemSelected = true;
                        view[ViewHolder.INDEX_TVAMOUNT].setSelected(true);
                        onItemSelected(withdrawItem);
                    }
                    break;
                }
            }
        }

        if (!itemSelected) {
            onNoItemSelected();
        }
    }

    /**
     * Resets the selection to -1; showItemTip ignores null, so the handler is not called here.
     */
    private void onNoItemSelected() {
        selectedId = -1;
        showItemTip(null);
    }

    private void onItemSelected(WithdrawItemV3 withdrawItem) {
        showItemTip(withdrawItem);
    }

    /**
     * Linear scan that returns the first item whose id matches selectedId, or null when the list
     * is unset or nothing matches.
     */
    public WithdrawItemV3 getSelectedItem() {
        if (mWithdrawItems == null || mWithdrawItems.isEmpty()) return null;
        for (WithdrawItemV3 withdrawItem : mWithdrawItems) {
            if (withdrawItem.id == selectedId) {
                return withdrawItem;
            }
        }
        return null;
    }

}
