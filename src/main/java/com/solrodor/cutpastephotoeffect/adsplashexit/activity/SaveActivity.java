package com.solrodor.cutpastephotoeffect.adsplashexit.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.solrodor.cutpastephotoeffect.activity.ImageEditActivity;

/**
 * The save screen: shows the saved picture. Leaving it returns RESULT_OK, which ends the edit.
 */
public class SaveActivity extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(ImageEditActivity.finalBitmap);
        this.setContentView(imageView);
        // Set as soon as the screen opens, so every way out, back included, returns RESULT_OK.
        this.setResult(RESULT_OK);
    }
}
