// Stand-in for the telegramgallery library (not served by any registry): a plain list of the
// pictures and videos on the device's external storage. Checked pictures (at most the limit, one
// with singlePhoto) come back as "PHOTOS", a list of paths; a tapped video comes back at once as
// "VIDEOS", its path.
package com.tangxiaolv.telegramgallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GalleryActivity extends Activity {
    private static final String PICTURES = ".*\\.(jpg|jpeg|png|gif|bmp|webp)";
    private static final String VIDEOS = ".*\\.(mp4|3gp|mkv|webm)";

    private final List<String> paths = new ArrayList<>();

    public static void openActivity(Activity activity, int requestCode, GalleryConfig config) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("CONFIG", config);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final GalleryConfig config = (GalleryConfig) getIntent().getSerializableExtra("CONFIG");
        collect(Environment.getExternalStorageDirectory());

        final ListView list = new ListView(this);
        list.setChoiceMode(config.singlePhoto ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                if (path.toLowerCase().matches(VIDEOS)) {
                    setResult(RESULT_OK, new Intent().putExtra("VIDEOS", path));
                    finish();
                } else if (list.getCheckedItemCount() > config.limitPickPhoto) {
                    list.setItemChecked(position, false);
                    Toast.makeText(GalleryActivity.this, config.limitPickPhoto + "장까지 선택할 수 있습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button done = new Button(this);
        done.setText("선택 완료");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> photos = new ArrayList<>();
                for (int i = 0; i < paths.size(); i++) {
                    if (list.isItemChecked(i)) {
                        photos.add(paths.get(i));
                    }
                }
                setResult(RESULT_OK, new Intent().putExtra("PHOTOS", photos));
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(done);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory() && !name.startsWith(".")) {
                collect(file);
            } else if (name.matches(PICTURES) || name.matches(VIDEOS)) {
                paths.add(file.getAbsolutePath());
            }
        }
    }
}
