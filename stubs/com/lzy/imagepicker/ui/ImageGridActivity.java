// Stand-in for lzy ImagePicker's ImageGridActivity: shows the newest images from MediaStore in a
// grid built in code; a tap returns that image as a one-item ArrayList<ImageItem> under
// ImagePicker.EXTRA_RESULT_ITEMS with result code ImagePicker.RESULT_CODE_ITEMS. Back cancels.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class ImageGridActivity extends Activity {

    private static final int MAX_IMAGES = 200;
    private static final int COLUMNS = 3;

    private final ArrayList<ImageItem> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadImages();

        final int cell = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = (ImageView) convertView;
                if (view == null) {
                    view = new ImageView(ImageGridActivity.this);
                    view.setLayoutParams(new GridView.LayoutParams(cell, cell));
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                ImagePicker.getInstance().getImageLoader()
                        .displayImage(ImageGridActivity.this, images.get(position).path, view, cell, cell);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap ends the picker at once with just this image, unlike the library's grid,
                // which follows ImagePicker's selection limit, crop and camera settings.
                ArrayList<ImageItem> picked = new ArrayList<>();
                picked.add(images.get(position));
                Intent data = new Intent();
                data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked);
                setResult(ImagePicker.RESULT_CODE_ITEMS, data);
                finish();
            }
        });
        setContentView(grid);
    }

    private void loadImages() {
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            // Only the 200 newest images are listed, in one flat grid with no choice of image
            // folder as the library offers.
            while (cursor.moveToNext() && images.size() < MAX_IMAGES) {
                ImageItem item = new ImageItem();
                item.path = cursor.getString(0);
                images.add(item);
            }
        } finally {
            cursor.close();
        }
    }
}
