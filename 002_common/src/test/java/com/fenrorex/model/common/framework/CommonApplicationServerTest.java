/*
 * Verifies what initApplication sets up. Before it, HttpRequestClient has no strategy and throws a
 * RuntimeException with a fixed message. After it, a GET to a refused port returns null. A
 * SmartRefreshLayout built without an explicit header or footer then gets MonoRefreshHeader and
 * MonoLoadMoreFooter as its defaults.
 */
package com.fenrorex.model.common.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.view.View;

import com.fenrorex.model.common.TestSupport;
import com.fenrorex.model.common.freshview.footer.MonoLoadMoreFooter;
import com.fenrorex.model.common.freshview.header.MonoRefreshHeader;
import com.fenrorex.model.common.http.client.HttpRequestClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class CommonApplicationServerTest {

    @Test
    public void initSetsUpTheHttpClientAndTheDefaultHeaderAndFooter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the strategy first keeps the throw check independent of anything an earlier
        // test left in the singleton.
        HttpRequestClient.getInstance().setHttpRequestStrategy(null);
        try {
            HttpRequestClient.getInstance().httpGet(app, "http://127.0.0.1/");
            fail();
        } catch (RuntimeException e) {
            assertEquals("the HttpRequestStrategy is null,please set it before use the HttpRequestClient", e.getMessage());
        }

        assertSame(app, TestSupport.init());
        int closedPort;
        // Binding port 0 and closing the socket again yields a local port that nothing listens on,
        // so the connection is refused at once.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The OkHttp strategy answers now: a refused connection gives null instead of the throw.
        assertNull(HttpRequestClient.getInstance().httpGet(app, "http://127.0.0.1:" + closedPort + "/"));

        SmartRefreshLayout layout = new SmartRefreshLayout(app);
        layout.addView(new View(app));
        // The checks follow an exact 480 by 800 measure pass, and they expect the defaults at
        // indexes 1 and 2, after the added content view.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        assertTrue(layout.getChildAt(1) instanceof MonoRefreshHeader);
        assertTrue(layout.getChildAt(2) instanceof MonoLoadMoreFooter);
    }
}
