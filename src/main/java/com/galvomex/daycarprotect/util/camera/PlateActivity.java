package com.galvomex.daycarprotect.util.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galvomex.daycarprotect.R;

/**
 * Full-screen camera for a plate/VIN photo. The photo is cropped to the mask window and saved by
 * CameraPlateHelper; its path is returned as the "plateRes" extra with RESULT_OK.
 */
public class PlateActivity extends Activity implements TakePhotoCallback {

    /**
     * Callers match this code in onActivityResult.
     */
    public static final int REQUEST_PLATE = 3001;

    public static void startActivity(Activity activity) {
        activity.startActivityForResult(new Intent(activity, PlateActivity.class), REQUEST_PLATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plate);

        // Mask window: 80% of the screen width, about the 3:1 shape of a plate.
        PlateSurfaceView surfaceView = findViewById(R.id.plate_surface_view);
        // Integer arithmetic. A 1080 px wide screen gives a mask of 864 x 288 px.
        int maskWidth = getResources().getDisplayMetrics().widthPixels * 4 / 5;
        surfaceView.setMaskSize(maskWidth, maskWidth / 3);

        findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraPlateHelper.getInstance(PlateActivity.this).tackPicture(PlateActivity.this);
            }
        });
    }

    @Override
    public void onCapture(boolean result, String path) {
        // On failure no result is set, so the caller gets RESULT_CANCELED with null data.
        if (result) {
            Intent data = new Intent();
            data.putExtra("plateRes", path);
            setResult(RESULT_OK, data);
        }
        // The screen closes whether or not the capture worked.
        finish();
    }
}
