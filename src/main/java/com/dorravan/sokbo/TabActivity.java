/*
 * Shows a screen of up to five tabbed web views whose titles and URLs come from the application's
 * property map, and passes messages between this activity and the pages in them. onCreate splits
 * the tab list and builds the pager adapter, whose fragments each load one URL and store their web
 * view in a static slot by 1-based tab number. The NW callbacks reach the pages through those
 * slots by posting work to the front of the inherited handler's queue, where they run JavaScript,
 * reload pages, switch tabs, relabel tabs or fill a floating button menu. The static pager and
 * slots are shared by all instances and are cleared in onDestroy only by the activity that still
 * owns them.
 */
package com.dorravan.sokbo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.tabs.TabLayout;
import com.dorravan.sokbo.base.CustomViewPager;
import com.dorravan.sokbo.base.Js_NativeInterface;
import com.dorravan.sokbo.base.ParentCompatActivity;
import com.jalvetor.nwaar.module.custom.webview.NWWebview;
import com.jalvetor.nwaar.module.listener.NWListener;
import com.jalvetor.nwaar.module.listener.NWTabListener;

import java.util.HashMap;

public class TabActivity extends ParentCompatActivity implements NWListener, NWTabListener {
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private LinearLayout linear_bg              = null;
    /**
     * Static so the static fragment class and later callbacks reach the same pager; onDestroy
     * clears it only when it still belongs to the activity being destroyed.
     */
    private static CustomViewPager mViewPager   = null;
    /**
     * Tab entries in display order, each "title|url" after onCreate; NWTabTitleChange may later
     * replace an entry with a bare title.
     */
    private String[] mTabInfoArr                = null;
    /**
     * Button entries from NWTabBtnSetting, each "title|callback|icon".
     */
    private String[] mTabInfoBtn                = null;

    private FloatingActionsMenu rightLabels;

    /**
     * One slot per 1-based tab number, filled by PlaceholderFragment.onCreateView; a slot stays
     * null until its fragment has made its view, and tabs past the fifth get no slot.
     */
    private static NWWebview wv_body_1      = null;
    private static NWWebview wv_body_2      = null;
    private static NWWebview wv_body_3      = null;
    private static NWWebview wv_body_4      = null;
    private static NWWebview wv_body_5      = null;


    private TabLayout tabLayout;



    /**
     * Hides or shows the action bar according to the direction of recent scrolling in a
     * RecyclerView it is attached to.
     */
    public RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        boolean hideToolBar = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if(hideToolBar)
                getSupportActionBar().hide();
            else
                getSupportActionBar().show();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Between -5 and 20 pixels the flag keeps its last value: dy 30 sets hide, dy -10 sets
            // show, dy 10 changes nothing. The bar itself only changes when onScrollStateChanged
            // next runs.
            if(dy > 20)
                hideToolBar = true;
            else if(dy < -5)
                hideToolBar = false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);

        // The title from TAB_INFO_TIT is coloured white over its whole length.
        Spannable text = new SpannableString(myApplication.getMyProperty().get("TAB_INFO_TIT").toString());
        text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        setTitle(text);

        // Splitting on '^' gives one entry per tab, so "Home|home.html^News|news.html" makes two
        // tabs; the entry count sets the page count and the offscreen limit.
        mTabInfoArr = myApplication.getMyProperty().get("TAB_INFO_ARR").toString().split("\\^");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With the limit equal to the tab count, every page is kept once made, so each web view
        // slot stays filled and keeps its page while another tab is shown.
        mViewPager.setOffscreenPageLimit(mTabInfoArr.length);
        mViewPager.setPagingEnabled(false);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("viewp", "addOnPageChangeListener;"+position);

                // The pager position is 0-based while the slots and the page event are 1-based:
                // selecting position 2 calls onTabSelectEvent('3') in wv_body_3. Positions from 5
                // up send nothing.
                if(position == 0) {
                    wv_body_1.loadUrl("javascript:$.fn.onTabSelectEvent('" + (position + 1) + "'); ");
                }
                if(position == 1) {
                    wv_body_2.loadUrl("javascript:$.fn.onTabSelectEvent('" + (position + 1) + "'); ");
                }
                if(position == 2) {
                    wv_body_3.loadUrl("javascript:$.fn.onTabSelectEvent('" + (position + 1) + "'); ");
                }
                if(position == 3) {
                    wv_body_4.loadUrl("javascript:$.fn.onTabSelectEvent('" + (position + 1) + "'); ");
                }
                if(position == 4) {
                    wv_body_5.loadUrl("javascript:$.fn.onTabSelectEvent('" + (position + 1) + "'); ");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        rightLabels = findViewById(R.id.right_labels);
        // These callbacks run only after onCreate has returned, by which time linear_bg has been
        // found below; the backdrop is shown while the menu is open.
        rightLabels.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                linear_bg.setVisibility(View.VISIBLE);
            }
            @Override
            public void onMenuCollapsed() {
                linear_bg.setVisibility(View.GONE);
            }
        });

        // The menu stays hidden until NWTabBtnSetting receives a non-empty button list.
        rightLabels.setVisibility(View.GONE);

        tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager labels the tabs from the adapter's getPageTitle and relabels them
        // when the adapter reports a change.
        tabLayout.setupWithViewPager(mViewPager);

        linear_bg = findViewById(R.id.linear_bg);
        // Tapping the backdrop closes the menu as well as hiding the backdrop.
        linear_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linear_bg.setVisibility(View.GONE);
                rightLabels.collapse();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated gives an options menu with no items; the toolbar
        // still shows the up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds one tab's web view and publishes it into the static slot for its tab number.
     */
    public static class PlaceholderFragment extends Fragment {
        private final String ARG_SECTION_NUMBER = "section_number";
        public int mSelectionNumber             = 0;
        public String  mWebviewUrl              = "";

        public PlaceholderFragment() {
        }

        /**
         * Called from getItem with the 1-based tab number and the tab's URL.
         */
        public PlaceholderFragment(int selectionNum, String webviewUrl) {
            mSelectionNumber    = selectionNum;
            mWebviewUrl         = webviewUrl;
            // Kept as arguments too, so a tab that the system re-creates gets them back.
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, selectionNum);
            args.putString("webview_url", webviewUrl);
            setArguments(args);
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_tab, container, false);
            mSelectionNumber    = getArguments().getInt(ARG_SECTION_NUMBER);
            mWebviewUrl         = getArguments().getString("webview_url");

            NWWebview wv_body = rootView.findViewById(R.id.wv_body);
            wv_body.setDefaultOption();
            wv_body.getSettings().setSupportZoom(true);
            wv_body.getSettings().setBuiltInZoomControls(true);
            wv_body.getSettings().setDisplayZoomControls(false);
            wv_body.getSettings().setUseWideViewPort(true);
            // Pages in the web view reach native code through the object named jsNative, built
            // with the hosting activity.
            wv_body.addJavascriptInterface(new Js_NativeInterface(getActivity()), "jsNative");
            wv_body.loadUrl(mWebviewUrl);


            Log.d("tabv", "mSelectionNumber:"+ mSelectionNumber);

            // A re-created fragment overwrites the slot for its number, so the slot points to the
            // latest view made for that tab; numbers outside 1 to 5 are logged but not stored.
            if(mSelectionNumber == 1) {
                wv_body_1   = wv_body;
            }
            else if(mSelectionNumber == 2) {
                wv_body_2   = wv_body;
            }
            else if(mSelectionNumber == 3) {
                wv_body_3   = wv_body;
            }
            else if(mSelectionNumber == 4) {
                wv_body_4   = wv_body;
            }
            else if(mSelectionNumber == 5) {
                wv_body_5   = wv_body;
            }

            return rootView;
        }
    }

    /**
     * A FragmentPagerAdapter that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    protected class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Splits every entry but keeps the second field only of the one at position: for position
         * 1 with "Home|home.html^News|news.html" the URL is "news.html" and the fragment gets
         * number 2. Each entry needs a '|' followed by the URL here.
         */
        @Override
        public Fragment getItem(int position) {
            String[] arrList    = null;

            String url  = "";
            for(int i=0; i<mTabInfoArr.length; i++) {
                arrList     = mTabInfoArr[i].split("\\|");

                if(position == i) {
                    url     = arrList[1];
                }
            }

            Log.d("tabinfo", "URL:"+url);

            return new PlaceholderFragment(position + 1, url);
        }

        @Override
        public int getCount() {
            return mTabInfoArr.length;
        }

        /**
         * Returns the text before the first '|', or the whole entry when it has none, which is how
         * a title set by NWTabTitleChange is shown; null only for a position past the list.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String[] tit_arr    = null;
            for(int i=0; i<mTabInfoArr.length; i++) {
                tit_arr         = mTabInfoArr[i].split("\\|");

                if(position == i) {
                    return tit_arr[0];
                }
            }
            return null;
        }

        /**
         * Position is 0-based and ignored when beyond the current tabs. notifyDataSetChanged makes
         * TabLayout relabel from getPageTitle, so the caller must update mTabInfoArr before
         * calling.
         */
        public void setPageTitle(TabLayout tabLayout, int position, String title){
            if(position < tabLayout.getTabCount()) {
                mHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        tabLayout.getTabAt(position).setText(title);
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // wv_body is inherited; pointing it at the first tab's web view before the parent's
        // handling runs means any use the parent makes of it goes to tab 1, whatever tab is
        // showing.
        wv_body = wv_body_1;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void NWHttpPost(final HashMap<String, Object> params) {
        mHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                // Without DATA nothing is sent; CALLBACKFNC and SELECTION_WEBVIEW must then be
                // present, since toString is called on both.
                if (params.get("DATA") != null) {
                    String  message         = params.get("DATA").toString();
                    String callbackFnc      = params.get("CALLBACKFNC").toString();
                    String mTabIndex        = params.get("SELECTION_WEBVIEW").toString();

                    // Single quotes are dropped and newlines turned into spaces before escaping,
                    // so a message of it's "ok" arrives in the page as its \"ok\" inside the
                    // quoted argument.
                    String escaped           = toJsStringContent(message.replaceAll("\\'", "").replaceAll("\n", " "));

                    Log.d("viewp", "mTabIndex:"+mTabIndex);

                    // Any index other than "1" to "4", including "5" and unknown values, goes to
                    // the fifth tab.
                    if(mTabIndex.equals("1")) {
                        wv_body_1.loadUrl("javascript:" + callbackFnc + "('" + escaped + "'); ");
                    }
                    else if(mTabIndex.equals("2")) {
                        wv_body_2.loadUrl("javascript:" + callbackFnc + "('" + escaped + "'); ");
                    }
                    else if(mTabIndex.equals("3")) {
                        wv_body_3.loadUrl("javascript:" + callbackFnc + "('" + escaped + "'); ");
                    }
                    else if(mTabIndex.equals("4")) {
                        wv_body_4.loadUrl("javascript:" + callbackFnc + "('" + escaped + "'); ");
                    }
                    else {
                        wv_body_5.loadUrl("javascript:" + callbackFnc + "('" + escaped + "'); ");
                    }
                }
            }
        });
    }

    private static String toJsStringContent(String value) {
        // Sixteen spare chars leave room for a few escapes before the builder grows.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"':  sb.append("\\\""); break;
                case '\r': sb.append("\\r"); break;
                case '\n': sb.append("\\n"); break;
                default:
                    if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '#'
                            || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Page title and navigation requests from the pages do nothing on this screen.
     */
    @Override
    public void NWPageTitle(String title) {

    }

    @Override
    public void NWGoPage(String link) {

    }

    /**
     * Replaces the whole tab entry with the new title, dropping its URL part, then relabels the
     * tab; sendIndex must run from 1 to the tab count.
     */
    @Override
    public void NWTabTitleChange(String sendTitle, int sendIndex) {
        // sendIndex is 1-based
        mTabInfoArr[sendIndex-1]	= sendTitle;

        Log.d("nwtab", "NWTabTitleChange :"+sendTitle+" / "+sendIndex);

        mSectionsPagerAdapter.setPageTitle(tabLayout, sendIndex-1, sendTitle);
    }

    /**
     * Position is 1-based: 3 with isReload reloads wv_body_3, then selects pager item 2, which
     * fires onPageSelected and onTabSelectEvent('3') when the tab changes. Reload applies only to
     * 1 to 5.
     */
    @Override
    public void NWTabSelection(final int position, final boolean isReload) {
        Log.d("nwtab", "NWTabSelection :"+position+" / "+isReload);

        mHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if(isReload) {
                    if(position == 1)
                        wv_body_1.reload();
                    else if(position == 2)
                        wv_body_2.reload();
                    else if(position == 3)
                        wv_body_3.reload();
                    else if(position == 4)
                        wv_body_4.reload();
                    else if(position == 5)
                        wv_body_5.reload();
                }
                mViewPager.setCurrentItem(position - 1);
            }
        });
    }

    @Override
    public void NWTabBtnSetting(final String arrBtn) {
        mHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                // An empty string hides the menu; otherwise each '^' entry "title|callback|icon"
                // becomes a button, and each entry needs all three fields.
                if(!arrBtn.equals("")) {
                    mTabInfoBtn     = arrBtn.split("\\^");

                    Log.d("tabinfo", getTitle()+" / TAB("+mTabInfoArr.length+") / BTN("+arrBtn.trim()+")");

                    for(int i=0; i<mTabInfoBtn.length; i++) {
                        String[] tmp        = mTabInfoBtn[i].split("\\|");
                        final String tit    = tmp[0];
                        final String cbf    = tmp[1];
                        String imgNm     	= tmp[2];
                        int imgRes          = 0;

                        // Only these four icon names map to images; any other name leaves imgRes
                        // at 0.
                        if(imgNm.equals("ic_message_white_36dp"))
                            imgRes = R.mipmap.ic_message_white_36dp;
                        else if(imgNm.equals("ic_assignment_ind_white_36dp"))
                            imgRes = R.mipmap.ic_assignment_ind_white_36dp;
                        else if(imgNm.equals("ic_chrome_reader_mode_white_36dp"))
                            imgRes = R.mipmap.ic_chrome_reader_mode_white_36dp;
                        else if(imgNm.equals("ic_pageview_white_36dp"))
                            imgRes = R.mipmap.ic_pageview_white_36dp;

                        FloatingActionButton fab=new FloatingActionButton(TabActivity.this);
                        fab.setTitle(tit);
                        fab.setIcon(imgRes);

                        rightLabels.addButton(fab);

                        // Each button closes the menu and runs its callback in the first tab's
                        // page, whichever tab is showing.
                        fab.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Log.d("tabinfo", tit+" | "+cbf);

                                rightLabels.collapse();
                                wv_body_1.loadUrl("javascript:"+cbf+";");
                            }
                        });
                    }

                    rightLabels.setVisibility(View.VISIBLE);
                }
                else {
                    rightLabels.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open menu first; otherwise the screen finishes without calling the
        // parent's handler.
        if(rightLabels.isExpanded()) {
            rightLabels.collapse();
        }
        else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The shared views are let go unless a newer tab screen has taken them over.
        if (mViewPager != null && mViewPager.getContext() == this) {
            mViewPager = null;
            wv_body_1 = wv_body_2 = wv_body_3 = wv_body_4 = wv_body_5 = null;
        }
        super.onDestroy();
    }
}
