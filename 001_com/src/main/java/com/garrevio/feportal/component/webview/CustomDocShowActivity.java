package com.garrevio.feportal.component.webview;

import com.tencent.tmf.x5docpreview.impl.ShowContentActivity;

/**
 * The app's document view: the web container's downloads (PreviewDocImpl) and feDocumentReader open files here
 * (extra "file_path").
 */
public class CustomDocShowActivity extends ShowContentActivity {
}
