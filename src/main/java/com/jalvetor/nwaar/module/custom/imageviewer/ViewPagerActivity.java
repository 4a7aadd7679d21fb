/*
 * Full-screen image gallery. It takes an array of image URLs, an optional title and a start index
 * from the launching intent, and pages through the images with one fragment per URL. A button
 * downloads the image on screen. The page listener keeps thisPosition in step with the visible
 * page so the download picks the right URL, and the jump to the start index runs in a Runnable
 * posted 100 ms after onCreate.
 */
package com.jalvetor.nwaar.module.custom.imageviewer;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalvetor.nwaar.R;
import com.jalvetor.nwaar.module.log.NWLog;
import com.jalvetor.nwaar.module.util.NWUtil;

import java.io.File;
import java.util.List;

public class ViewPagerActivity extends FragmentActivity{


    private ViewPager page;
    /**
     * Set from the PIC_URL_ARR extra; the adapter reads its length and its entries by position, so
     * the activity depends on that extra being present.
     */
    private String[] IMAGES = null;
    private String mTitle = "";
    private int mSelIndex = 0;
    /**
     * Index of the page last selected; it stays 0, the first page, until the pager reports a
     * selection.
     */
    private int thisPosition = 0;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            Intent _intent = getIntent();
            // Read before the layout and adapter are set up, since the adapter reads IMAGES.
            IMAGES = _intent.getStringArrayExtra("PIC_URL_ARR");
            mTitle = _intent.getStringExtra("PIC_TITLE");
            mSelIndex = _intent.getIntExtra("PIC_SEL_IDX",0);
            setContentView(R.layout.view_pager);
            ScreenSlidePagerAdapter adapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
            page = findViewById(R.id.pager);
            page.setAdapter(adapter);
            page.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    thisPosition = position;
                }


                @Override
                public void onPageScrollStateChanged(int arg0) {

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }});

            NWLog.d("selpic", "mSelIndex:"+mSelIndex);
            RelativeLayout text = findViewById(R.id.text);
            TextView note = findViewById(R.id.note);
            // The title bar keeps its layout's default visibility unless a non-empty title was
            // passed.
            if(mTitle != null && !mTitle.equals("")){
                note.setText(mTitle);
                text.setVisibility(View.VISIBLE);
            }
            ImageView imgdown = findViewById(R.id.btn_down);
            imgdown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String TAG = "nwdown";
                    String dir = Environment.getExternalStorageDirectory()+File.separator+"download";
                    try {
                        // A URL the download manager can't take is caught below and told to the user.
                        String url = IMAGES[thisPosition];
                        String filename = NWUtil.getFileName(IMAGES[thisPosition]);
                        Log.d(TAG,url+" / "+filename);
                        Uri uri = Uri.parse(url);
                        List<String> params = uri.getPathSegments();
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        request.setDescription("첨부파일 다운로드");
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, params.isEmpty() ? filename : params.get(params.size()-1));

                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
                        // Allows both Wi-Fi and mobile data, and the notification stays visible
                        // during the download and after it completes.
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                        request.setTitle(filename);

                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        // enqueue only queues the job with the system download service and
                        // returns; the activity gets no callback when it finishes.
                        dm.enqueue(request);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ViewPagerActivity.this, "다운로드할 수 없는 주소입니다.", Toast.LENGTH_SHORT).show();
                    }

                }
            });


            // Runs on the main looper after onCreate returns. setCurrentItem scrolls smoothly to
            // the requested page and, if that page differs from the current one, fires
            // onPageSelected, which updates thisPosition.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page.setCurrentItem(mSelIndex, true);
                    // Because getItemPosition returns POSITION_NONE, this makes the pager drop and
                    // recreate every live page fragment.
                    page.getAdapter().notifyDataSetChanged();
                }
            }, 100);


        }catch(Exception e){e.printStackTrace();}

    }

    /**
     * Builds a fresh ViewPagerFragment for each position and hands it the URL at that index;
     * FragmentStatePagerAdapter saves the state of fragments that scroll away and destroys them.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ViewPagerFragment vp = new ViewPagerFragment();
            vp.setAsset(IMAGES[position]);
            return vp;
        }

        @Override
        public int getCount() {
            return IMAGES.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // Tells the pager that no existing fragment keeps its place, so any data change
            // rebuilds them all.
            return POSITION_NONE;
        }

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options menu item closes the viewer.
        finish();
        return true;
    }
}
