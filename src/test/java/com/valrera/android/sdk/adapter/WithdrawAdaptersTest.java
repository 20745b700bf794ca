/*
 * Builds each withdraw grid adapter into a three-column RecyclerView and checks every cell's tip
 * visibility and text, the background resources of its tip and amount views, and the positions
 * passed to the tap callbacks. Both adapters share the `list` field and the `taps` list, so the
 * second half reads the ball grid and its taps are added after the amount grid's.
 */
package com.valrera.android.sdk.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valrera.android.SdkTestBase;
import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.module.WithdrawConfigV6Bean;
import com.valrera.android.xsbusi.module.WithdrawItemV3;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The cell styles of WithdrawActivity2's amount and ball grids, by selection and what is left. */
public class WithdrawAdaptersTest extends SdkTestBase {
    private RecyclerView list;

    /**
     * Child i is read straight from whichever grid `grid` built last, so a call before `grid`
     * fails on a null list.
     */
    private TextView view(int i, int id) {
        return list.getChildAt(i).findViewById(id);
    }

    private int art(int i, int id) {
        // Robolectric's shadow gives the resource id the background was created from, so cell
        // styles are compared as mipmap ids, not as pixels.
        return shadowOf(view(i, id).getBackground()).getCreatedFromResId();
    }

    private void grid(RecyclerView.Adapter<?> adapter) {
        // A new RecyclerView is made on each call, so views of the earlier adapter are no longer
        // reachable through `list`.
        list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new GridLayoutManager(list.getContext(), 3));
        list.setAdapter(adapter);
    }

    @Test
    public void cellStylesFollowSelectionAndWhatIsLeft() {
        WithdrawAmountAdapter adapter = new WithdrawAmountAdapter(RuntimeEnvironment.getApplication(), R.layout.hy_item_withdraw_new);
        List<Integer> taps = new ArrayList<>();
        adapter.setOnWithdrawAmountCallback(taps::add);
        // Cell 0 still has some left, cell 1 has none left (residue 0), and cell 2 is the other
        // type, which shows no tip and an amount ending in 元.
        adapter.setData(JSON.parseArray("[{type:1,balance:'0.3',residue:1},{type:1,balance:'0.5',residue:0},"
                + "{type:2,balance:'300'}]", WithdrawItemV3.class));
        // Selecting cell 1, which has none left, is what gives it the combined select_over style
        // checked below.
        adapter.setCurrentPosition(1);
        grid(adapter);
        assertEquals(View.VISIBLE, view(0, R.id.tv_tip).getVisibility());
        assertEquals(R.mipmap.zs_ic_nw_tip, art(0, R.id.tv_tip));
        assertEquals(R.mipmap.zs_ic_nw_unselect, art(0, R.id.tv_amount));
        assertEquals(R.mipmap.zs_ic_nw_tip2, art(1, R.id.tv_tip));
        assertEquals(R.mipmap.zs_ic_nw_select_over, art(1, R.id.tv_amount));
        assertEquals(View.INVISIBLE, view(2, R.id.tv_tip).getVisibility());
        assertEquals("300元", view(2, R.id.tv_amount).getText().toString());
        // Moving the selection only restyles cells after notifyDataSetChanged: cell 1 falls back
        // to plain over and cell 2 gets select.
        adapter.setCurrentPosition(2);
        adapter.notifyDataSetChanged();
        assertEquals(R.mipmap.zs_ic_nw_over, art(1, R.id.tv_amount));
        assertEquals(R.mipmap.zs_ic_nw_select, art(2, R.id.tv_amount));
        // The tap on a cell with none left still reaches the callback with its position, 1.
        list.getChildAt(1).performClick();
        assertEquals(List.of(1), taps);

        WithdrawBallAdapter balls = new WithdrawBallAdapter(list.getContext(), R.layout.hy_item_withdraw_new);
        balls.setOnWithdrawBallCallback(taps::add);
        balls.setData(JSON.parseArray("[{balance:'0.3',residue:1,spTotalGates:3},{balance:'25',residue:0,spTotalGates:15}]",
                WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs.class));
        grid(balls);
        assertEquals("3个", view(0, R.id.tv_tip).getText().toString());
        assertEquals(R.mipmap.zs_ic_nw_tip, art(0, R.id.tv_tip));
        // No position has been set on the ball adapter, yet cell 0 is expected to be drawn as
        // selected.
        assertEquals(R.mipmap.zs_ic_nw_select, art(0, R.id.tv_amount));
        assertEquals(R.mipmap.zs_ic_nw_tip2, art(1, R.id.tv_tip));
        assertEquals(R.mipmap.zs_ic_nw_over, art(1, R.id.tv_amount));
        // A position of -1 clears the selection, so cell 0 turns to unselect.
        balls.setCurrentPosition(-1);
        balls.notifyDataSetChanged();
        assertEquals(R.mipmap.zs_ic_nw_unselect, art(0, R.id.tv_amount));
        list.getChildAt(0).performClick();
        // The ball tap adds 0 after the amount grid's earlier 1, because both callbacks add to one
        // list.
        assertEquals(List.of(1, 0), taps);
    }
}
