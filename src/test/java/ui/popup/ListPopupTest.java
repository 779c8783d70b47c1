/*
 * Tests ListPopup, ListPopupView, SelectionListener, TouchForwarder and WeightedLayoutParams in a
 * Robolectric activity whose content is the anchor button, plus PushStore's handling of permission
 * results on the stub FragmentManager. The popup lists 40 items. idle advances the main looper's
 * clock, so timed callbacks run without real waiting, and touch builds an event at (10, 10).
 */
package ui.popup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentManager.LaunchedFragmentInfo;

import app.shell.PushStore;
import touch.TouchForwarder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ListPopupTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final Button anchor = new Button(activity);
    final ArrayAdapter<String> items = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
    final ListPopup popup = new ListPopup(anchor, items, 200, 100);

    {
        activity.setContentView(anchor);
        for (int i = 0; i < 40; i++) items.add("item" + i);
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    MotionEvent touch(int action) {
        return MotionEvent.obtain(0, 0, action, 10, 10, 0);
    }

    @Test
    public void heldTouchScrollAndSelection() {
        popup.show();
        idle(0);
        popup.listView.getRootView().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // Input method mode 2 is PopupWindow.INPUT_METHOD_NOT_NEEDED; a held touch switches to it
        // after more than 200 ms and no later than 250 ms.
        idle(200);
        assertNotEquals(2, popup.popupWindow.getInputMethodMode());
        idle(50);
        assertEquals(2, popup.popupWindow.getInputMethodMode());
        popup.popupWindow.setInputMethodMode(0);
        // Scroll state 1 is SCROLL_STATE_TOUCH_SCROLL, which sets the mode back to 2 after the
        // test reset it to 0.
        shadowOf(popup.listView).getOnScrollListener().onScrollStateChanged(popup.listView, 1);
        assertEquals(2, popup.popupWindow.getInputMethodMode());

        ListPopupView list = popup.listView;
        list.setListSelectionHidden(true);
        // Position -1 while selection is hidden leaves the list in touch mode; a real position
        // then clears the hidden flag.
        list.getOnItemSelectedListener().onItemSelected(list, null, -1, -1);
        assertTrue(list.isInTouchMode());
        list.getOnItemSelectedListener().onItemSelected(list, null, 3, 3);
        assertFalse(list.listSelectionHidden);
        SearchView search = new SearchView();
        search.suggestions = items;
        // The listener fills the query with the adapter item at the picked position, here item7.
        new SelectionListener(1, search).onItemSelected(null, null, 7, 7);
        assertEquals("item7", search.query);
    }

    @Test
    public void heldPressForwards() {
        List<Integer> clicked = new ArrayList<>();
        // Per pass: i = 0 and i = 3 are enabled plain buttons and start forwarding after the hold,
        // i = 1 is disabled, and i = 2 is long-clickable, so neither of those two forwards.
        for (int i = 0; i < 4; i++) {
            anchor.setEnabled(i != 1);
            anchor.setLongClickable(i == 2);
            TouchForwarder forwarder = new TouchForwarder(anchor, popup);
            forwarder.onTouch(anchor, touch(MotionEvent.ACTION_DOWN));
            idle(1000);
            assertEquals(i % 3 == 0, forwarder.forwarding);
            // Set once, on the first pass, so only the release over row 1 in pass 3 reaches it.
            if (i == 0) popup.listView.setOnItemClickListener((parent, row, position, id) -> clicked.add(position));
            // i == 0 releases above the list; i == 3 moves onto the second row (the anchor is at 0,0) and releases there.
            MotionEvent release = touch(MotionEvent.ACTION_UP);
            if (i == 3) {
                int[] list = new int[2];
                popup.listView.getLocationOnScreen(list);
                MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, list[1] + popup.listView.getChildAt(1).getTop() + 1, 0);
                forwarder.onTouch(anchor, move);
                release.setLocation(move.getX(), move.getY());
            }
            // onTouch consumes the release only when it was forwarding, and every release ends
            // forwarding.
            assertEquals(i % 3 == 0, forwarder.onTouch(anchor, release));
            assertFalse(forwarder.forwarding);
        }
        assertEquals(List.of(1), clicked);
    }

    @Test
    public void weightedLayoutParamsReadAttrs() {
        AttributeSetBuilder attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.layout_width, "1px")
                .addAttribute(android.R.attr.layout_height, "1px");
        WeightedLayoutParams p = new WeightedLayoutParams(activity, attrs.build());
        // With no weight or gravity attribute, the defaults are 0 and -1.
        assertEquals(0f, p.weight, 0);
        assertEquals(-1, p.gravity);
        p = new WeightedLayoutParams(activity, attrs.addAttribute(android.R.attr.layout_weight, "2")
                .addAttribute(android.R.attr.layout_gravity, "center").build());
        assertEquals(2f, p.weight, 0);
        assertEquals(Gravity.CENTER, p.gravity);
    }

    @Test
    public void permissionResultMatchesOldestRequest() {
        FragmentManager fm = new FragmentManager();
        fm.mLaunchedFragments.add(new LaunchedFragmentInfo("a", 7));
        fm.mLaunchedFragments.add(new LaunchedFragmentInfo("b", 8));
        List<String> delivered = new ArrayList<>();
        fm.mFragmentStore.fragments.put("a", new Fragment() {
            @Override public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
                delivered.add(code + " " + Arrays.toString(permissions) + " " + Arrays.toString(results));
            }
        });
        PushStore store = new PushStore(fm);
        // Three results meet two pending requests. The first goes to fragment a with code 7, the
        // second names b, which is not registered, and the third finds no request left. The
        // TreeMap fixes the permission order; true becomes 0 (PERMISSION_GRANTED) and false
        // becomes -1 (PERMISSION_DENIED).
        for (int i = 0; i < 3; i++) store.onActivityResult(new TreeMap<>(Map.of("android.permission.CAMERA", true, "android.permission.RECORD_AUDIO", false)));
        assertEquals(List.of("7 [android.permission.CAMERA, android.permission.RECORD_AUDIO] [0, -1]"), delivered);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FragmentManager");
        assertEquals("Permission request result delivered for unknown Fragment b", logs.get(0).msg);
        assertTrue(logs.get(1).msg.startsWith("No permissions were requested"));
        // Exactly two log lines: one for the unknown fragment and one for the empty queue.
        assertEquals(2, logs.size());
    }
}
