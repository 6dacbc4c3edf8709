/*
 * Helpers shared by the portal tests: they talk to the server at StandIns.SERVER over HTTP,
 * register and sign in a user, and build a ViewStateActivity, then wait until its web view shows a
 * given page. signIn goes before open, because it points the app at the server and sets the
 * current user that the opened page shows. js runs a bridge call on its own thread and rethrows on
 * the test thread whatever the call threw. answer serves one raw HTTP response from a socket in
 * timed parts, so a download's progress can be watched.
 */
package com.dalsara.box.h3box.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dalsara.box.core.entity.User;
import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.PhoneUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.Screens;
import com.dalsara.box.h3box.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A signed-in user, a portal opened as UserActivity opens it, and the page's side: what the web
 * view shows and bridge calls made on a background thread, as Crosswalk makes them.
 */
public final class Portal {
    /**
     * One client serves every call, so all calls share one connection pool.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    private Portal() {
    }

    /** A server call: GET without a body, else POST. */
    static String call(String path, RequestBody body) throws IOException {
        Request.Builder request = new Request.Builder().url(StandIns.SERVER.getBaseUrl() + path);
        // A null body keeps the builder's default GET. The response body is read whole into a
        // string, and a non-2xx status is not rejected.
        return HTTP.newCall((body == null ? request : request.post(body)).build()).execute().body().string();
    }

    static RequestBody json(String json) {
        return RequestBody.create(MediaType.parse("application/json"), json);
    }

    /**
     * Static, so it carries over between tests in the same JVM; it is null until the first signIn.
     */
    private static Long lastUser;

    /**
     * Registers a user on this pad, signs them in there and makes them the app's user. They come
     * as visitors, which the pad's registration limit leaves out, and the user before them turns
     * back into one, so other tests find the pad as they left it.
     */
    static User signIn(String name, String accountStatus) throws IOException {
        StandIns.pointAppAtThem();
        long pad = PhoneUtil.getPadId();
        if (lastUser != null) {
            // The user from the last signIn goes back to account status "02" before a new one is
            // registered.
            StandIns.SERVER.markUser(lastUser, null, "02");
        }
        // The server answers with the new id as plain text, which is parsed as a long; any other
        // answer throws NumberFormatException. The name goes into the JSON as it is, so it must
        // need no escaping.
        lastUser = Long.parseLong(call("rest/transmit/saveVisitorInfo/", json("{\"padId\":" + pad + ",\"userName\":\"" + name + "\"}")));
        StandIns.SERVER.markUser(lastUser, null, accountStatus);
        // A GET, since the body is null, that ties the pad to the new user on the server.
        call("rest/transmit/updateUserId/" + pad + "/" + lastUser, null);
        User user = new User();
        user.setId(lastUser);
        user.setUserName(name);
        user.setAccountStatus(accountStatus);
        // The same user is set locally, so the app has its current user without fetching it.
        App.getApplication().setCurrentUser(user);
        return user;
    }

    static String url(String path) {
        return StandIns.SERVER.getBaseUrl() + path;
    }

    static <T extends ViewStateActivity> T open(Class<T> portal, String index) {
        // setup() takes the activity through create, start and resume before the wait for the
        // index page.
        T activity = Robolectric.buildActivity(portal).setup().get();
        shown(activity, url(index));
        return activity;
    }

    /** Waits until the page at url is on screen, and returns its HTML. */
    static String shown(ViewStateActivity activity, String url) {
        // The base URL must equal url, so the page shown before a click can't satisfy the wait
        // while the new page is still loading. Layer 2, the loading layer, must also be hidden and
        // the view state must be the web state; the wait gives up after 5000 ms.
        StandIns.waitFor(() -> page(activity) != null && url.equals(page(activity).baseUrl) && !visible(activity, 2)
                && activity.viewState == ViewStateActivity.VIEW_STATE_WEB, 5000);
        return page(activity).data;
    }

    private static ShadowWebView.LoadDataWithBaseURL page(ViewStateActivity activity) {
        // Null until the web view exists, so the wait condition can be polled before it is
        // created.
        return activity.webView == null ? null : shadowOf(activity.webView).getLastLoadDataWithBaseURL();
    }

    /** The layers over the web view: 1 content (fragments), 2 loading, 3 error. */
    static boolean visible(ViewStateActivity activity, int layer) {
        View frame = (View) activity.findViewById(R.id.main_activity_framelayout).getParent();
        return ((android.view.ViewGroup) frame).getChildAt(layer).getVisibility() == View.VISIBLE;
    }

    @SuppressWarnings("unchecked")
    static <B> B bridge(ViewStateActivity activity, String name) {
        // The cast is unchecked: a wrong type parameter shows up only as a ClassCastException
        // where the result is used.
        return (B) shadowOf(activity.webView).getJavascriptInterface(name);
    }

    interface Call {
        void run() throws Exception;
    }

    /** Calls a bridge from a background thread, as the page does. */
    static void js(Call call) throws Exception {
        Screens.settle();
        // A one-element array lets the lambda hand its exception back, since captured locals must
        // be effectively final.
        Exception[] thrown = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                call.run();
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        thread.start();
        // join makes js synchronous, but work the bridge posts to the main looper may still be
        // pending, so callers wait for its effects.
        thread.join();
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }

    /** An ECG result of three points for the user, as the ECG measurement uploads it. */
    static RequestBody ecg(User user) {
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("ecg", "e.ewt", RequestBody.create(MediaType.parse("text"), "12\n-5\n30\n"))
                .addFormDataPart("info", "{\"userId\":" + user.getId() + ",\"checkType\":\"02\"}").build();
    }

    /**
     * Answers the next request on site in the background: the status at once, then the body in
     * four parts, each after a pause.
     */
    public static Thread answer(ServerSocket site, String status, byte[] body, long pause) {
        Thread thread = new Thread(() -> {
            try (Socket socket = site.accept()) {
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.0 " + status + "\r\nContent-Type: text/html\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
                for (int i = 0; i < 4; i++) {
                    Thread.sleep(pause);
                    // Part i runs from byte i*n/4 to byte (i+1)*n/4 in integer division, so the
                    // parts meet without a gap or an overlap for any n. For n = 10 the offsets are
                    // 0, 2, 5, 7 and 10, which gives lengths 2, 3, 2 and 3.
                    out.write(body, i * body.length / 4, (i + 1) * body.length / 4 - i * body.length / 4);
                    out.flush();
                }
            } catch (Exception e) {
                // An AssertionError thrown here ends only this thread; it does not fail the test
                // by itself.
                throw new AssertionError(e);
            }
        });
        thread.start();
        return thread;
    }

    /**
     * Null until the activity has evaluated a script.
     */
    static String lastScript(ViewStateActivity activity) {
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    static void assertBack(ViewStateActivity activity, String text) {
        assertEquals(text, ((com.dalsara.box.h3box.view.ImageTextButton) activity.findViewById(R.id.main_activity_back)).getButtonTextView().getText().toString());
    }
}
