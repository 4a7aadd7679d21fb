/*
 * Entry screen that puts the configured server URL into the launching intent when it has no URL
 * extra, and copies any PUSH_NEXT_URL extra into the application's property map. It then draws the
 * web view into wv_body and starts a connect receiver for it. onPause stores the current tick,
 * which onResume later passes to checkTimeTickAndLogout along with the idle-time resource.
 */
package com.dorravan.sokbo;

import android.content.Intent;
import android.os.Bundle;

import com.dorravan.sokbo.base.ParentCompatActivity;
import com.jalvetor.nwaar.module.conf.NWProperty;
import com.jalvetor.nwaar.module.listener.NWListener;

/**
 * 시작 화면: 서버의 메인 페이지를 웹뷰(jsNative 연결)로 보여준다.
 */
public class IntroActivity extends ParentCompatActivity implements NWListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub);

        Intent intent = getIntent();
        if (intent.getStringExtra("URL") == null) {
            intent.putExtra("URL", NWProperty.Server.URL);
        }
        // 푸시 알림으로 실행된 경우 페이지가 이동할 URL
        if (intent.getStringExtra("PUSH_NEXT_URL") != null) {
            myApplication.getMyProperty().put("PUSH_NEXT_URL", intent.getStringExtra("PUSH_NEXT_URL"));
        }

        drawNWWebview(this, R.id.wv_body);
        startConnectReceiver(wv_body);
    }

    @Override
    public void onResume() {
        super.onResume();
        // parseInt throws NumberFormatException if the prop_idle_time string resource is not a
        // plain decimal integer.
        checkTimeTickAndLogout(Integer.parseInt(getString(R.string.prop_idle_time)), wv_body);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setTimeTickNow();
    }

    @Override
    protected void onDestroy() {
        stopConnectReceiver();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
