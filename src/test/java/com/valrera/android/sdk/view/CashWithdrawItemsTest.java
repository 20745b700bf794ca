/*
 * Tests the withdraw tier grid on its own, fed with tier lists parsed from JSON. The grid lays
 * tiers out three per row and reports each selection to a listener, which here appends to tips.
 * Each updateItems call rebuilds the rows. It keeps the selected tier if that tier is still listed
 * and not drawn, and otherwise picks the first open tier. A type 1 tier with residue 0 counts as
 * drawn and is styled grey.
 */
package com.valrera.android.sdk.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.WithdrawTestBase;
import com.valrera.android.xsbusi.module.WithdrawItemV3;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tier grid of WithdrawActivity: selection, its fallback, masking and the drawn-tier styles. */
public class CashWithdrawItemsTest extends WithdrawTestBase {
    /**
     * Every tier passed to the listener, in order; the last entry is the most recent selection.
     */
    private final List<WithdrawItemV3> tips = new ArrayList<>();

    private static List<WithdrawItemV3> items(String json) {
        return JSON.parseArray(json, WithdrawItemV3.class);
    }

    private static TextView value(CashWithdrawItems grid, int i) {
        // Tier i sits in row i / 3 at slot i % 3; for i = 5 that is row 1, third slot.
        return grid.getChildAt(i / 3).findViewById(new int[]{R.id.itemValue1, R.id.itemValue2, R.id.itemValue3}[i % 3]);
    }

    private static int badge(CashWithdrawItems grid, int i) {
        ImageView v = ((ViewGroup) value(grid, i).getParent()).findViewById(new int[]{R.id.itemStatus1, R.id.itemStatus2, R.id.itemStatus3}[i % 3]);
        // Returns 0 when the badge is hidden, so tests can assert that there is no badge.
        return v.getVisibility() == View.VISIBLE ? shadowOf(v.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void selectionFallsBackToTheFirstTierStillOpen() {
        CashWithdrawItems grid = new CashWithdrawItems(game, tips::add);
        grid.updateItems(items("[{id:1,type:1,balance:'0.3',residue:1},{id:2,type:2,balance:'300'},"
                + "{id:3,type:2,balance:'500'},{id:4,type:2,balance:'1000'}]"));
        assertEquals(2, grid.getChildCount());
        // Four tiers need two rows; unused slots such as index 5 are invisible rather than gone,
        // so the row keeps its width.
        assertEquals(View.INVISIBLE, ((View) value(grid, 5).getParent()).getVisibility());
        assertEquals(1, grid.getSelectedItem().id);
        assertEquals(1, tips.get(tips.size() - 1).id);
        assertTrue(value(grid, 0).isSelected());
        assertEquals("0.3元", value(grid, 0).getText().toString());
        // Type 2 tiers show a masked amount; only the type 1 tier shows its balance.
        assertEquals("???元", value(grid, 1).getText().toString());
        assertEquals(R.mipmap.hy_ic_coner_withdraw_item, badge(grid, 0));
        assertEquals(0, badge(grid, 1));

        value(grid, 2).performClick();
        assertEquals(3, grid.getSelectedItem().id);
        assertEquals(3, tips.get(tips.size() - 1).id);
        assertTrue(value(grid, 2).isSelected());
        assertFalse(value(grid, 0).isSelected());
        // Tier 3 is still listed and open, so it stays selected although one row now suffices.
        grid.updateItems(items("[{id:1,type:1,balance:'0.3',residue:1},{id:3,type:2,balance:'500'}]"));
        assertEquals(3, grid.getSelectedItem().id);
        assertEquals(1, grid.getChildCount());

        // 0.3 drawn and 500 gone: the drawn tier is passed over
        grid.updateItems(items("[{id:1,type:1,balance:'0.3',residue:0},{id:2,type:2,balance:'300'},{id:4,type:2,balance:'1000'}]"));
        assertEquals(2, grid.getSelectedItem().id);
        assertTrue(value(grid, 1).isSelected());
        // The drawn tier gets grey text, a drawn background and badge, and a tap on it only toasts
        // without moving the selection.
        assertEquals(0xFF898989, value(grid, 0).getCurrentTextColor());
        assertEquals(R.mipmap.hy_ic_withdrawitem_hasdraw, shadowOf(value(grid, 0).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.hy_ic_coner_withdraw_item_hasdraw, badge(grid, 0));
        value(grid, 0).performClick();
        assertEquals("已领取该福利", toast());
        assertEquals(2, grid.getSelectedItem().id);

        // An empty list keeps the previous selection and leaves one row.
        grid.updateItems(Collections.emptyList());
        assertEquals(1, grid.getChildCount());
        assertEquals(2, grid.getSelectedItem().id);
        int told = tips.size();
        grid.updateItems(items("[{id:1,type:1,balance:'0.3',residue:0}]"));
        // With only a drawn tier left, nothing can be selected and the listener is not called.
        assertNull(grid.getSelectedItem());
        assertEquals(told, tips.size());
    }
}
