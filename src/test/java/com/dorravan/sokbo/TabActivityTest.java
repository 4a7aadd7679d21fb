/*
 * Exercises TabActivity opened the way a page opens it. Setup stores the tab title and the tab
 * list through the bridge's property calls, asks the bridge to open TabActivity, and builds that
 * activity from the intent IntroActivity started. Each ^-separated entry of the list, a label and
 * a URL joined by |, becomes one tab whose fragment loads the URL in its own web view. Tests then
 * drive tab selection, retitling, floating buttons, back presses and a multipart post. They reach
 * each tab's web view with web(n), which finds the fragment by its 1-based selection number.
 */
package com.dorravan.sokbo;

import static com.dorravan.sokbo.TestSupport.SERVER;
import static com.dorravan.sokbo.TestSupport.await;
import static com.dorravan.sokbo.TestSupport.jsNative;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorravan.sokbo.base.Js_NativeInterface;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {
    /**
     * Started for each test in setUp and stopped in tearDown, so that each test gets the port.
     */
    private HttpServer server;
    /**
     * Kept so a test can recreate the activity and then read the new instance with get().
     */
    private ActivityController<TabActivity> controller;
    private TabActivity tab;
    private TabLayout tabs;

    @Before
    public void openTabsFromThePage() throws Exception {
        // The served folder starts empty. Most checks only compare the URLs given to the web
        // views, and only the post test needs an answer from the server.
        server = TestSupport.startServer(TestSupport.folder());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Js_NativeInterface page = jsNative(intro);
        page.NWSetPropertyOne("TAB_INFO_TIT", "업무");
        // Three entries give three tabs, labelled 공지, 일정 and 문서, with t1 to t3 as their pages.
        page.NWSetPropertyOne("TAB_INFO_ARR", "공지|" + SERVER + "/t1.html^일정|" + SERVER + "/t2.html^문서|" + SERVER + "/t3.html");
        // The property must be set before this call, because TabActivity builds its tabs from it.
        page.NWActivityOpen("TabActivity", SERVER + "/tab.html");
        controller = Robolectric.buildActivity(TabActivity.class, shadowOf(intro).getNextStartedActivity()).setup();
        tab = controller.get();
        // Runs the posted fragment work so that each tab's web view exists and has loaded its URL.
        shadowOf(Looper.getMainLooper()).idle();
        tabs = tab.findViewById(R.id.tabs);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The web view of tab n (1-based), as the tab's fragment made it. */
    private WebView web(int n) {
        // Every fragment is cast to PlaceholderFragment and matched by its number, not by its
        // place in the list.
        for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
            if (((TabActivity.PlaceholderFragment) f).mSelectionNumber == n) {
                return f.getView().findViewById(R.id.wv_body);
            }
        }
        // Reached when no fragment carries that number, for example before the fragments exist.
        throw new AssertionError("no tab " + n);
    }

    private String lastUrl(int n) {
        return shadowOf(web(n)).getLastLoadedUrl();
    }

    @Test
    public void eachTabShowsItsPageAndSelectionTellsIt() {
        assertEquals("업무", tab.getTitle().toString());
        assertEquals(3, tabs.getTabCount());
        // Tab index 1 holds the second entry of the list.
        assertEquals("일정", tabs.getTabAt(1).getText().toString());
        assertEquals(SERVER + "/t1.html", lastUrl(1));
        assertEquals(SERVER + "/t3.html", lastUrl(3));

        // Selecting tab index 1 sends the select event to tab number 2, so the page sees numbers
        // one above the TabLayout indices.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:$.fn.onTabSelectEvent('2'); ", lastUrl(2));
    }

    @Test
    public void aRecreatedTabScreenShowsTheSamePages() {
        // The tabs are rebuilt from the recreated activity, and tab 2 must load t2.html again.
        controller.recreate();
        tab = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SERVER + "/t2.html", lastUrl(2));
    }

    @Test
    public void pagesRetitleAndSelectTabsByNumber() {
        Js_NativeInterface page = (Js_NativeInterface) shadowOf(web(1)).getJavascriptInterface("jsNative");
        // The bridge takes 1-based tab numbers: 2 retitles TabLayout index 1.
        page.NWTabTitleChange("결재", 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("결재", tabs.getTabAt(1).getText().toString());

        // Tab number 2 becomes pager item 1; with true, tab 2's web view is reloaded once and then
        // told it was selected.
        page.NWTabSelection(2, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) tab.findViewById(R.id.container)).getCurrentItem());
        assertEquals(1, shadowOf(web(2)).getReloadInvocations());
        assertEquals("javascript:$.fn.onTabSelectEvent('2'); ", lastUrl(2));
    }

    @Test
    public void floatingButtonsCallTheFirstTabAndBackCollapsesTheMenu() {
        // The bridge comes from tab 2, yet the buttons' scripts are loaded into tab 1.
        Js_NativeInterface page = (Js_NativeInterface) shadowOf(web(2)).getJavascriptInterface("jsNative");
        // Each ^-separated button is a title, a script and an icon name joined by |.
        page.NWTabBtnSetting("메모|$.fn.memo()|ic_message_white_36dp^검색|$.fn.search()|ic_pageview_white_36dp");
        shadowOf(Looper.getMainLooper()).idle();
        FloatingActionsMenu menu = tab.findViewById(R.id.right_labels);
        assertEquals(View.VISIBLE, menu.getVisibility());

        FloatingActionButton search = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton && "검색".equals(((FloatingActionButton) child).getTitle())) {
                search = (FloatingActionButton) child;
            }
        }
        // Expanding the menu shows the linear_bg overlay.
        menu.expand();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.linear_bg).getVisibility());
        // The click loads "javascript:" + script + ";" into tab 1 and collapses the menu.
        search.performClick();
        assertEquals("javascript:$.fn.search();", lastUrl(1));
        assertFalse(menu.isExpanded());

        menu.expand();
        // While the menu is open, back collapses it and hides the overlay instead of closing the
        // screen; only the next back finishes.
        tab.onBackPressed();
        assertFalse(menu.isExpanded());
        assertEquals(View.GONE, tab.findViewById(R.id.linear_bg).getVisibility());
        assertFalse(tab.isFinishing());
        tab.onBackPressed();
        assertTrue(tab.isFinishing());
    }

    @Test
    public void multiPostAnswersTheTabThatAskedEscaped() throws Exception {
        Js_NativeInterface page = (Js_NativeInterface) shadowOf(web(2)).getJavascriptInterface("jsNative");
        // The memo holds an apostrophe, a less-than sign, one backslash and a percent sign to test
        // how the reply is escaped; the callback and tab number choose where it goes.
        page.NWHttpPostMulti(SERVER + "/main/memo.do?memo=it's a<b\\c%d", "cbMemo", 2);
        // The post runs off the main thread, and its result is posted back, hence the wait.
        await(() -> lastUrl(2).startsWith("javascript:cbMemo("));
        assertTrue(lastUrl(2), lastUrl(2).startsWith("javascript:cbMemo('{\\\"RETURN_CODE\\\":\\\"200\\\""));
        assertTrue(lastUrl(2), lastUrl(2).contains("\\\"memo\\\":\\\"its a\\u003cb\\\\\\\\c\\u0025d\\\""));
    }
}
