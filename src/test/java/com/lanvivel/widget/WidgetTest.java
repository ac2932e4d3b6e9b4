/*
 * Exercises the view helpers inside an activity that Robolectric builds and brings up to visible
 * before each test. Each test drives its widget directly, by showing the dialog and clicking a row
 * or by passing MotionEvents to onTouchEvent. It then reads back text, drawables, background
 * colours, layout positions or layout params. The image sizing check needs no activity and uses
 * the application context.
 */
package com.lanvivel.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvivel.incallalert.R;
import com.lanvivel.library.LanvivelAlertDialogWithIcon;
import com.lanvivel.library.LanvivelUserLeaveHint;
import com.lanvivel.slibrary.DwImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The view helpers: icon dialog, buttons, user-leave hint, image sizing.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private android.app.Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
    }

    @Test
    public void iconDialogListsItsItemsWithIconsAndReportsTheClickedOne() {
        final List<String> clicked = new ArrayList<>();
        LanvivelAlertDialogWithIcon dialog = new LanvivelAlertDialogWithIcon(activity, null, R.string.dw_btn_change) {
            @Override
            public DadwiItem[] buildItemList() {
                // Two rows; the test inspects and clicks the second, index 1.
                return new DadwiItem[] { new DadwiItem("Edit", R.drawable.ic_btn_edit_no_trim), new DadwiItem("Help", R.drawable.ic_btn_help_no_trim) };
            }

            @Override
            public void processOnClick(DialogInterface d, int which, DadwiItem[] items) {
                clicked.add(items[which].text);
            }
        };
        dialog.show();
        ShadowLooper.idleMainLooper();
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The adapter's row view is a TextView showing the item text, with its icon as the left
        // compound drawable.
        TextView row = (TextView) shown.getListView().getAdapter().getView(1, null, shown.getListView());
        assertEquals("Help", row.getText().toString());
        assertTrue(row.getCompoundDrawables()[0] != null);
        // Clicking position 1 makes processOnClick receive which = 1, so items[1].text, "Help", is
        // recorded.
        shown.getListView().performItemClick(null, 1, 1);
        assertEquals(List.of("Help"), clicked);
    }

    @Test
    public void buttonShowsTheClickedColourWhilePressed() {
        LanvivelButton button = new LanvivelButton(activity, Color.BLUE, Color.RED);
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Pressed shows the second colour given to the constructor; released shows the first.
        assertEquals(Color.RED, ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(Color.BLUE, ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void slideButtonFollowsTheFingerAndReportsASlidePastTheLimit() {
        Button button = new Button(activity);
        button.layout(100, 0, 200, 50);
        LanvivelSlideButton slide = new LanvivelSlideButton(activity, button, -100, 100);
        // The button follows the finger's offset from the down point: a move from 150 to 190
        // shifts left from 100 to 140. An offset of 110 passes the +100 bound and returns 1, and
        // -110 passes -100 and returns -1. Lifting the finger puts the button back at 100 to 200.
        assertEquals(0, slide.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 10, 0)));
        assertEquals(0, slide.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 190, 10, 0)));
        assertEquals(140, button.getLeft());
        assertEquals(1, slide.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 260, 10, 0)));
        assertEquals(-1, slide.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 10, 0)));
        slide.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 10, 0));
        assertEquals(100, button.getLeft());
        assertEquals(200, button.getRight());

        // the button's own events: their x counts from the button, which moves with the finger
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 10, 0);
        down.setLocation(50, 10);
        slide.onTouchEvent(down);
        for (int x : new int[] { 190, 200 }) {
            MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 10, 0);
            // Each move's x is measured from where the button stands after the previous move: 190
            // - 100 = 90, then 200 - 140 = 60. The expected left of 150 is 100 plus the finger's
            // 50-pixel travel from 150 to 200, not 100 plus 60 minus the down x of 50.
            move.setLocation(x - button.getLeft(), 10);
            slide.onTouchEvent(move);
        }
        assertEquals(150, button.getLeft());
    }

    @Test
    public void userLeaveHintIsReportedOnce() {
        LanvivelUserLeaveHint hint = new LanvivelUserLeaveHint();
        assertFalse(hint.pop());
        hint.push();
        assertTrue(hint.pop());
        assertFalse(hint.pop());
    }

    @Test
    public void imageViewSizeFixesTheSmallerBoundAndKeepsTheRatio() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Params are set first because the computed size is written into them and read back from
        // them.
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The bitmap is 2:1. Against bounds 300 and 500, the smaller, 300, sets the width and the
        // height follows at 150. With 500 and 300, the 300 sets the height and the width becomes
        // 600, beyond the 500 bound.
        DwImage.setImageViewSize(view, bitmap, 300, 500);
        assertEquals(300, view.getLayoutParams().width);
        assertEquals(150, view.getLayoutParams().height);
        DwImage.setImageViewSize(view, bitmap, 500, 300);
        assertEquals(600, view.getLayoutParams().width);
        assertEquals(300, view.getLayoutParams().height);
    }
}
