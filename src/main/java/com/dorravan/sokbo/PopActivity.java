package com.dorravan.sokbo;

import android.os.Bundle;

import com.dorravan.sokbo.base.ParentCompatActivity;
import com.jalvetor.nwaar.module.listener.NWListener;

/**
 * 팝업 화면: DISP_HEIGHT 비율 높이의 창에 URL 페이지를 보여준다.
 */
public class PopActivity extends ParentCompatActivity implements NWListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawNWWebview(this, R.id.wv_body);
    }
}
