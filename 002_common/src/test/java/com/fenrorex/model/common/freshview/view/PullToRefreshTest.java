/*
 * Drives each pull-to-refresh container with synthetic touch drags and counts refresh and
 * load-more callbacks. Every test starts from a fresh initApplication and runs the shared
 * pullAndSwitch sequence. It passes the view's own mode setter because the recycler view calls it
 * setMode and the others setModel. Header texts are read by walking the view tree, and the main
 * looper is idled between steps.
 */
package com.fenrorex.model.common.freshview.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.model.common.R;
import com.fenrorex.model.common.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.IntConsumer;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {
    private Application app;
    /**
     * These count listener calls; JUnit makes a new instance per test, so they start at zero.
     */
    private int refreshes;
    private int loads;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.init();
    }

    @Test
    public void listView() {
        PullToRefreshListView view = new PullToRefreshListView(app);
        view.setOnRefreshListeners(l -> refreshes++).setOnLoadMoreListeners(l -> loads++);
        pullAndSwitch(view, view::setModel);
        // A refresh through OnRefreshListener turns load-more back on, even after mode 1.
        view.setModel(1);
        drag(view, 300);
        TestSupport.idle(2000);
        drag(view, -300);
        // One load comes from the mode-2 step of pullAndSwitch and one from the drag just before.
        assertEquals(2, loads);
    }

    @Test
    public void recyclerView() {
        PullToRefreshRecyclerView view = new PullToRefreshRecyclerView(app);
        view.setOnRefreshListener(l -> refreshes++).setOnLoadMoreListener(l -> loads++);
        pullAndSwitch(view, view::setMode);
    }

    @Test
    public void scrollViewWithXmlContent() {
        PullToRefreshScrollView view = new PullToRefreshScrollView(app);
        // What the inflater does with <PullToRefreshScrollView><LinearLayout id=content_view/>...
        LinearLayout content = new LinearLayout(app);
        content.setId(R.id.content_view);
        view.addView(content);
        // onFinishInflate is called by hand because nothing inflates the view; the assert checks
        // that the child was moved into the refresh view.
        view.onFinishInflate();
        assertEquals(view.getRefreshView(), content.getParent());
        view.setOnRefreshListeners(l -> refreshes++).setOnLoadMoreListeners(l -> loads++);
        pullAndSwitch(view, view::setModel);
    }

    @Test
    public void webView() {
        PullToRefreshWebView view = new PullToRefreshWebView(app);
        view.setOnRefreshListeners(l -> refreshes++).setOnLoadMoreListeners(l -> loads++);
        pullAndSwitch(view, view::setModel);
    }

    /** Pulls down to refresh, then checks modes 2 (load-more only) and 4 (neither). */
    private void pullAndSwitch(ViewGroup view, IntConsumer mode) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        // A 40 px drag must stay too short to refresh, while the 300 px drag after it refreshes
        // once.
        drag(view, 40);
        assertEquals(0, refreshes);
        drag(view, 300);
        assertEquals(1, refreshes);
        String texts = texts(view);
        assertTrue(texts, texts.contains("正在刷新…") && texts.contains("上次更新 "));
        TestSupport.idle(2000);
        assertTrue(texts(view).contains("下拉刷新"));

        // In mode 2 the downward drag must not refresh, while the upward one loads once.
        mode.accept(2);
        drag(view, 300);
        drag(view, -300);
        assertEquals(1, refreshes);
        assertEquals(1, loads);
        assertTrue(texts(view).contains("正在加载…"));
        TestSupport.idle(2500);

        // Both counters must stay at one, whatever the drag direction.
        mode.accept(4);
        drag(view, -300);
        drag(view, 300);
        assertEquals(1, refreshes);
        assertEquals(1, loads);
    }

    /**
     * Sends a down at y 400, four evenly spaced moves, then an up at 400 + dy. Positive dy pulls
     * down and negative pushes up. Example: dy 300 moves through 475, 550, 625 and 700.
     */
    private static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400 + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
    }

    /**
     * Joins every TextView's text depth-first, each followed by a bar, so one contains check
     * covers all labels.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
