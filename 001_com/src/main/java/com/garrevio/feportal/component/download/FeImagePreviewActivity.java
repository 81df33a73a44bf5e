/*
 * Shows the single image file named by the launching intent's path extra in a FePhotoView bound to
 * the layout's preview view.
 */
package com.garrevio.feportal.component.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garrevio.feportal.R;
import com.garrevio.feportal.business.base.FeWebViewActivity;
import com.garrevio.feportal.component.view.FePhotoView;

import java.io.File;
import java.util.Collections;

public class FeImagePreviewActivity extends FeWebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fe_image_preview);
        Intent intent=getIntent();
        // The path extra must be present, because new File(null) throws a NullPointerException.
        String path=intent.getStringExtra("path");
        new FePhotoView(this, Collections.singletonList(Uri.fromFile(new File(path)).toString()), findViewById(R.id.id_image_preview));

    }

}
