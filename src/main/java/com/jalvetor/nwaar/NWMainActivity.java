/*
 * An activity that only shows the activity_nwmain layout when it is created.
 */
package com.jalvetor.nwaar;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class NWMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nwmain);
    }
}
