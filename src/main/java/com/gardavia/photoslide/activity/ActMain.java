/*
 * Shows one button that opens the system picker for several images, once the storage permission is
 * held. Each picked image is copied into the cache and added to MyApplication.selectedImages, and
 * then the preview ActPre starts. Without the permission, the button asks for it first, and
 * onRequestPermissionsResult opens the picker once it is granted. Pressing back here raises
 * exitRequested before finishing.
 */
package com.gardavia.photoslide.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.Toast;

import com.gardavia.photoslide.MyApplication;
import com.gardavia.photoslide.model.ImageData;
import com.gardavia.photoslide.util.AudioUtils;

import image.montage.tovideo.music.mixer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** The start: picks the photos for a slideshow and opens the preview with them. */
public class ActMain extends AppCompatActivity {
    private static final int REQUEST_PICK = 201;
    private static final int REQUEST_PERMISSION = 202;
    // Set when the user leaves the app from here; screens still open finish on their next resume.
    public static boolean exitRequested;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Reset on each start so that an exit requested earlier does not close the screens opened
        // this time.
        exitRequested = false;
        Button createButton = new Button(this);
        createButton.setText(R.string.create_video);
        createButton.setOnClickListener(v -> {
            if (AudioUtils.checkPermission(this)) {
                pickImages();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{AudioUtils.STORAGE_PERMISSION}, REQUEST_PERMISSION);
            }
        });
        setContentView(createButton);
    }

    private void pickImages() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permission again instead of reading grantResults; on a denial the user simply
        // stays on the button.
        if (requestCode == REQUEST_PERMISSION && AudioUtils.checkPermission(this)) {
            pickImages();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or any other request, changes nothing.
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null) {
            return;
        }
        // Several picks arrive as ClipData; a single pick may come only through getData and counts
        // as one. Example: three photos give 3, while one photo gives 1 and is stopped by the
        // check below.
        int count = data.getClipData() != null ? data.getClipData().getItemCount() : 1;
        // A slideshow is made of transitions from one photo to the next, so it needs two at least.
        if (count < 2) {
            Toast.makeText(this, R.string.pick_two_photos, Toast.LENGTH_SHORT).show();
            return;
        }
        MyApplication app = MyApplication.getInstance();
        // Cleared after the count check, so a pick that is turned down keeps the earlier
        // selection.
        app.selectedImages.clear();
        try {
            for (int i = 0; i < count; i++) {
                Uri uri = data.getClipData() != null ? data.getClipData().getItemAt(i).getUri() : data.getData();
                // A content Uri has no path that a file reader can open, so each photo is copied.
                File file = new File(getCacheDir(), "picked_" + i);
                // Try-with-resources closes both streams even when reading or writing throws.
                try (InputStream in = getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                app.selectedImages.add(new ImageData(file.getAbsolutePath()));
            }
        } catch (Exception e) {
            Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(this, ActPre.class));
    }

    @Override
    public void onBackPressed() {
        exitRequested = true;
        finish();
    }
}
