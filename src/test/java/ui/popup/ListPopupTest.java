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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.y_2;

import app.shell.PushStore;
import touch.TouchForwarder;

import java.time.Duration;
import java.util.List;
import java.util.Map;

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
        idle(200);
        assertNotEquals(2, popup.popupWindow.getInputMethodMode());
        idle(50);
        assertEquals(2, popup.popupWindow.getInputMethodMode());
        popup.popupWindow.setInputMethodMode(0);
        shadowOf(popup.listView).getOnScrollListener().onScrollStateChanged(popup.listView, 1);
        assertEquals(2, popup.popupWindow.getInputMethodMode());

        ListPopupView list = popup.listView;
        list.setListSelectionHidden(true);
        list.getOnItemSelectedListener().onItemSelected(list, null, -1, -1);
        assertTrue(list.isInTouchMode());
        list.getOnItemSelectedListener().onItemSelected(list, null, 3, 3);
        assertFalse(list.listSelectionHidden);
        SearchView search = new SearchView();
        search.suggestions = items;
        new SelectionListener(1, search).onItemSelected(null, null, 7, 7);
        assertEquals("item7", search.query);
    }

    @Test
    public void heldPressForwards() {
        for (int i = 0; i < 3; i++) {
            anchor.setEnabled(i != 1);
            anchor.setLongClickable(i == 2);
            TouchForwarder forwarder = new TouchForwarder(anchor, popup);
            forwarder.onTouch(anchor, touch(MotionEvent.ACTION_DOWN));
            idle(1000);
            assertEquals(i == 0, forwarder.forwarding);
            assertEquals(i == 0, forwarder.onTouch(anchor, touch(MotionEvent.ACTION_UP)));
            assertFalse(forwarder.forwarding);
        }
    }

    @Test
    public void weightedLayoutParamsReadAttrs() {
        AttributeSetBuilder attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.layout_width, "1px")
                .addAttribute(android.R.attr.layout_height, "1px");
        WeightedLayoutParams p = new WeightedLayoutParams(activity, attrs.build());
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
        fm.C.add(new y_2("a"));
        fm.C.add(new y_2("b"));
        fm.c.fragments.put("a", new Object());
        PushStore store = new PushStore(fm);
        for (int i = 0; i < 3; i++) store.b(Map.of("android.permission.CAMERA", true));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FragmentManager");
        assertEquals("Permission request result delivered for unknown Fragment b", logs.get(0).msg);
        assertTrue(logs.get(1).msg.startsWith("No permissions were requested"));
        assertEquals(2, logs.size());
    }
}
