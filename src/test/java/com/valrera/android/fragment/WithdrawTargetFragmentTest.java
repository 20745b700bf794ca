/*
 * Shows WithdrawTargetFragment as a dialog over an empty activity. It checks that the title text
 * appears exactly once in the dialog's layout and saves a screenshot of the activity with the
 * dialog drawn over it.
 */
package com.valrera.android.fragment;

import android.app.Activity;
import android.view.View;

import com.valrera.android.SdkTestBase;
import com.valrera.android.sdk.view.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WithdrawTargetFragmentTest extends SdkTestBase {

    @Test
    public void showsItsLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WithdrawTargetFragment target = new WithdrawTargetFragment();
        target.show(activity.getFragmentManager(), "target");
        // show commits the fragment transaction asynchronously, so the main looper must run before
        // getDialog and getView return the shown dialog.
        idle(10);
        assertTrue(target.getDialog().isShowing());
        ArrayList<View> found = new ArrayList<>();
        target.getView().findViewsWithText(found, "提现目标", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        Screens.png("withdraw_target", activity.getWindow().getDecorView(), target.getDialog().getWindow().getDecorView());
    }
}
