/*
 * Shows one button as the whole screen. A click starts the system image picker for a result. An OK
 * result decodes the chosen image into the shared Util.bitmap and then starts ImageEditActivity,
 * whose intent carries no data. A cancelled pick starts nothing.
 */
package com.solrodor.cutpastephotoeffect.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.solrodor.cutpastephotoeffect.other.Util;

import java.io.FileNotFoundException;

/**
 * The launcher: its button opens the gallery picker, and the picked photo opens in the editor.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code that ties the picker's answer back to this activity in onActivityResult.
     */
    private static final int PICK_IMAGE = 1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button button = new Button(this);
        button.setText("Choose a photo");
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                MainActivity.this.startActivityForResult(intent, PICK_IMAGE);
            }
        });
        this.setContentView(button);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: a cancelled pick or a result for another request must leave
        // Util.bitmap as it is and open nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            try {
                // Set before the editor is started, since the new Intent carries no picture and
                // the editor reads this shared field.
                Util.bitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(data.getData()));
                this.startActivity(new Intent(this, ImageEditActivity.class));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
