/*
 * Tests the message bar that MainActivity shows from the page fetched from msgserver.example. Some
 * tests start MainActivity against a chosen page variant; others build a MainMessageView from
 * inline JSON. Io work runs in place and timers run on the shared TestScheduler, so rotation moves
 * only when advance is called. Read events travel over RxBus, and idle drains the main looper so
 * their effects reach the views. The last test checks RxBus keying and unregistering, and that a
 * detached bar ignores read events until it is attached again.
 */
package com.dalsaria.flames.ui.message;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsaria.flames.R;
import com.dalsaria.flames.provider.bus.ProcessorHolder;
import com.dalsaria.flames.provider.bus.RxBus;
import com.dalsaria.flames.provider.business.interactor.message.event.MessageReadEvent;
import com.dalsaria.flames.provider.dal.net.http.entity.message.ALLMessagePageData;
import com.dalsaria.flames.provider.dal.net.http.entity.message.MessageData;
import com.dalsaria.myapp.LauncherTest;
import com.dalsaria.myapp.MainActivity;
import com.dalsaria.myapp.util.base.tools.LayoutHelper;
import com.google.gson.Gson;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/**
 * Jobs 12 to 14: the message bar of MainActivity, fed by the stand-in message server; then the
 * rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBarTest {
    /**
     * An overlay file that the server serves in place of its own page; reset deletes it, so each
     * test starts from the server's own page.
     */
    static final Path PAGE = StubServer.OVERLAY.resolve("msgserver.example/message/page.json");
    /**
     * Static and shared across tests: computation timers fire only when it is advanced.
     */
    static final TestScheduler clock = new TestScheduler();
    MainActivity main;

    @BeforeClass
    public static void server() {
        StubServer.ensureRunning();
    }

    /** Network and timer subscriptions run in place; timers follow clock; the main looper stays. */
    @Before
    public void schedulers() {
        // Trampoline runs network subscriptions on the calling thread, so a page is loaded before
        // startBar returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void reset() throws Exception {
        // Restores the default schedulers so later test classes get real timers.
        RxJavaPlugins.reset();
        Files.deleteIfExists(PAGE);
    }

    /** Serves a page from stubs/server/data/msgserver.example/message/variants, or "" (no page). */
    static void serve(String variant) throws Exception {
        Files.createDirectories(PAGE.getParent());
        // An empty body gives the bar no page at all, as opposed to a page with no items.
        if (variant.isEmpty()) {
            Files.write(PAGE, new byte[0]);
        } else {
            Files.copy(StubServer.DATA.resolve("msgserver.example/message/variants/" + variant), PAGE, REPLACE_EXISTING);
        }
    }

    /**
     * Launches MainActivity and returns the first MainMessageView found in its view tree.
     */
    MainMessageView startBar() {
        main = LauncherTest.startMain();
        return LauncherTest.find(main.getWindow().getDecorView(), MainMessageView.class, new ArrayList<>()).get(0);
    }


    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the virtual clock first, then drains the looper so timer callbacks posted to it reach
     * the views.
     */
    static void advance(int seconds) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        idle();
    }

    static List<String> titles(MainMessageView bar) {
        List<String> titles = new ArrayList<>();
        for (MessageData messageData : bar.messages) titles.add(messageData.getTitle());
        return titles;
    }

    /**
     * The centre text shows when no unread message is left, as the all-read cases assert.
     */
    static int centre(MainMessageView bar) {
        return bar.findViewById(R.id.fla_view_main_message_center_tv).getVisibility();
    }

    @Test
    public void job12_barShowsTheUnreadMessagesOfThePage() throws Exception {
        // Counting first means get(asked) is the request made by this start.
        int asked = StubServer.log("msgserver.example", "/message/page.json").size();
        MainMessageView bar = startBar();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(Arrays.asList("新品上架", "本周推荐", "影视专题"), titles(bar));
        assertEquals(View.GONE, centre(bar));
        assertTrue(StubServer.log("msgserver.example", "/message/page.json").get(asked).contains("deviceid="));
    }

    @Test
    public void job13_headRotatesEverySwitchTimeOnlyWhenSwitchedOn() throws Exception {
        MainMessageView bar = startBar();
        // With the default page, the head advances one message every 5 s.
        advance(5);
        assertEquals("本周推荐", bar.getCurrentMessagData().getTitle());
        advance(5);
        assertEquals("影视专题", bar.getCurrentMessagData().getTitle());

        // This page turns rotation off, so the head stays put even after 60 s.
        serve("switch_off.json");
        bar = startBar();
        advance(60);
        assertEquals("新品上架", bar.getCurrentMessagData().getTitle());
    }

    @Test
    public void job14_clickOpensTheHeadMessageUntilNoneIsLeftThenTheList() {
        MainMessageView bar = startBar();
        ViewGroup.MarginLayoutParams wide = (ViewGroup.MarginLayoutParams) bar.getLayoutParams();
        // Kept to compare with the bar's shape once every message is read.
        int width = wide.width, left = wide.leftMargin;
        for (String title : Arrays.asList("新品上架", "本周推荐", "影视专题")) {
            // The first message is opened from its row, the others from the bar.
            (title.equals("新品上架") ? LauncherTest.find(bar, MessageItemView.class, new ArrayList<>()).get(0) : bar).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            // Builds the detail screen from the intent the click started and checks it shows the
            // clicked title.
            MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, opened).setup().get();
            assertEquals(title, ((TextView) detail.findViewById(R.id.fla_activity_message_detail_title_tv)).getText());
            // Lets the read event reach the bar, which then drops that title.
            idle();
            assertFalse(titles(bar).contains(title));
        }
        ViewGroup.MarginLayoutParams narrow = (ViewGroup.MarginLayoutParams) bar.getLayoutParams();
        // With nothing unread, the bar gets narrower, sits further right and shows the centre
        // text.
        assertTrue(narrow.width < width && narrow.leftMargin > left);
        assertEquals(View.VISIBLE, centre(bar));

        // A click on a bar with no unread message opens the list screen instead of a detail.
        bar.performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), list.getComponent().getClassName());
        MessageListActivity screen = Robolectric.buildActivity(MessageListActivity.class, list).setup().get();
        ListView rows = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The list screen's first content child is a ListView of four rows, one more than the
        // three messages the bar showed.
        assertEquals(4, rows.getCount());
        // Position 1 is the second row; its message travels to the detail screen as a Serializable
        // extra.
        rows.performItemClick(null, 1, 1);
        MessageData chosen = (MessageData) shadowOf(screen).getNextStartedActivity().getSerializableExtra(MessageDetailActivity.EXTRA_MESSAGE);
        assertEquals("系统公告", chosen.getTitle());
    }

    /** A bar given a page written in JSON with single quotes; its read reports go to reads. */
    static MainMessageView bar(String json, List<String> reads) {
        MainMessageView bar = new MainMessageView(RuntimeEnvironment.getApplication());
        // Records each read report as "all openid", with null when no message came with the
        // report.
        bar.setMessageReadChangeListener((all, m) -> reads.add(all + " " + (m == null ? null : m.getOpenid())));
        // Single quotes are turned into double quotes first, so the inline JSON stays short.
        bar.setMessageData(new Gson().fromJson(json.replace('\'', '"'), ALLMessagePageData.class));
        idle();
        return bar;
    }

    static void read(String openid) {
        RxBus.getInstance().send(new MessageReadEvent(openid));
        idle();
    }

    @Test
    public void barKeepsOnlyUnreadMessagesAndDropsEachAsItIsRead() {
        List<String> reads = new ArrayList<>();
        // Only isRead "read_yes" drops a message; a missing value or "read_no" keeps it.
        MainMessageView bar = bar("{'items':[{'openid':'a','title':'A','isRead':'read_yes'},"
                + "{'openid':'b','title':'B'},{'openid':'c','title':'C','isRead':'read_no'}]}", reads);
        assertEquals(Arrays.asList("B", "C"), titles(bar));
        // a was never shown and x matches nothing, so neither changes the list.
        read("a");
        read("x");
        assertEquals(Arrays.asList("B", "C"), titles(bar));
        read("b");
        read("c");
        // Of the reads of a and x, the listener gets one report, "false null". b and c each report
        // their openid, and true comes only when c, the last unread message, goes.
        assertEquals(Arrays.asList("false null", "false b", "true c"), reads);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, centre(bar));
    }

    @Test
    public void pageSwitchedOffOrMissingHidesTheBarAndAllReadShowsTheCentre() throws Exception {
        // The narrow bar is 302 design px wide and ends 344 px from the right edge of 1920, so its
        // left is 1274, scaled by width.
        int narrow = LayoutHelper.createParams(1920 - 302 - 344, 67, 302, 100, false).leftMargin;
        for (String variant : Arrays.asList("onoff.json", "", "all_read.json")) {
            serve(variant);
            MainMessageView bar = startBar();
            // A switched-off or empty page hides the bar, while an all-read page shows it with the
            // centre text; all three get the narrow margin.
            assertEquals(variant, variant.startsWith("all") ? View.VISIBLE : View.GONE, bar.getVisibility());
            assertEquals(variant, narrow, ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).leftMargin);
        }
    }

    @Test
    public void switchTimeDefaultsToFiveSecondsAndSwitchOnToOff() {
        // switch_on alone rotates after the default 5 s: nothing moves at 4 s, and the head
        // changes at 5 s.
        MainMessageView bar = bar("{'switch_on':1,'items':[{'title':'A'},{'title':'B'}]}", new ArrayList<>());
        advance(4);
        assertEquals("A", bar.getCurrentMessagData().getTitle());
        advance(1);
        assertEquals("B", bar.getCurrentMessagData().getTitle());

        // switch_time alone leaves rotation off.
        bar = bar("{'switch_time':1,'items':[{'title':'A'},{'title':'B'}]}", new ArrayList<>());
        advance(60);
        assertEquals("A", bar.getCurrentMessagData().getTitle());
    }

    @Test
    public void rotationMovesTheHeadToTheEndAndRestartsAfterARead() {
        MainMessageView bar = bar("{'switch_on':1,'switch_time':2,'items':[{'openid':'a','title':'A'},"
                + "{'openid':'b','title':'B'},{'openid':'c','title':'C'}]}", new ArrayList<>());
        // Each rotation moves the head to the end of the list.
        advance(2);
        assertEquals(Arrays.asList("B", "C", "A"), titles(bar));
        advance(2);
        assertEquals(Arrays.asList("C", "A", "B"), titles(bar));
        // Trace: at 4 s the list is C, A, B. Reading a at 5 s drops it and restarts the 2 s timer,
        // so nothing moves at 6 s and C, B becomes B, C at 7 s.
        advance(1);
        read("a");
        advance(1);
        assertEquals(Arrays.asList("C", "B"), titles(bar));
        advance(1);
        assertEquals(Arrays.asList("B", "C"), titles(bar));
    }

    static <T> ProcessorHolder<T> listen(ProcessorHolder<T> holder, String name, List<String> got) {
        // Each listener tags what it receives with its name, so one list shows which holder got
        // which value.
        holder.getProcessor().subscribe(holder.new CallbackSubscriber<T>(1) {
            @Override
            public void handleNext(T t) {
                got.add(name + " " + t);
            }
        });
        return holder;
    }

    @Test
    public void rxBusKeysByExactTagAndUnregisterStopsOnlyThatHolderUntilTheBarIsAttachedAgain() {
        RxBus bus = RxBus.getInstance();
        List<String> got = new ArrayList<>();
        // The Number holder gets nothing from send(7); only the exact class Integer is served.
        listen(bus.register(Number.class), "number", got);
        listen(bus.register(Integer.class), "int", got);
        ProcessorHolder<String> first = listen(bus.register("tag", String.class), "first", got);
        listen(bus.register("tag", String.class), "second", got);
        bus.send(7);
        bus.send("tag", "x");
        // Unregistering under String.class does not remove a holder registered under "tag", so
        // first still gets y.
        bus.unregister(String.class, first);
        bus.send("tag", "y");
        // Unregistering under the right tag removes only first; second keeps getting values.
        bus.unregister("tag", first);
        bus.send("tag", "z");
        assertEquals(Arrays.asList("int 7", "first x", "second x", "first y", "second y", "second z"), got);

        // A holder that unregisters while a value is being sent leaves the others under its tag served.
        List<String> once = new ArrayList<>();
        ProcessorHolder<String> leaving = bus.register("once", String.class);
        leaving.getProcessor().subscribe(leaving.new CallbackSubscriber<String>(1) {
            @Override
            public void handleNext(String s) {
                once.add("leaving " + s);
                // Unregisters itself in the middle of a send under its tag; b and c must still get
                // v.
                bus.unregister("once", leaving);
            }
        });
        listen(bus.register("once", String.class), "b", once);
        listen(bus.register("once", String.class), "c", once);
        bus.send("once", "v");
        assertEquals(Arrays.asList("leaving v", "b v", "c v"), once);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainMessageView bar = bar("{'items':[{'openid':'a','title':'A'}]}", new ArrayList<>());
        // Replacing the content view detaches the bar, so it ignores the read that follows.
        host.setContentView(bar);
        host.setContentView(new View(host));
        read("a");
        assertEquals(Arrays.asList("A"), titles(bar));
        // Once attached again, the bar handles reads and drops a.
        host.setContentView(bar);
        read("a");
        assertEquals(Arrays.asList(), titles(bar));
    }
}
