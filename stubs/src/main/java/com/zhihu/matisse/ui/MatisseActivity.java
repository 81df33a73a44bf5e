/*
 * Stand-in for the image picker library's (Matisse) picker screen: lists the device's images of the spec's types, lets
 * the user check up to the spec's maximum, and returns them as the library does (extra_result_selection,
 * extra_result_selection_path).
 */
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.util.ArrayList;

public class MatisseActivity extends Activity {
    private final ArrayList<Uri> uris = new ArrayList<>();
    private final ArrayList<String> paths = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SelectionSpec spec = SelectionSpec.getInstance();
        // Only the images table is queried, so a video type such as MP4 in the spec never lists
        // anything, whereas Matisse also shows videos; capture, countable and the per-type limits
        // are not read here.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                for (MimeType type : spec.mimeTypeSet) {
                    if (type.toString().equals(cursor.getString(2))) {
                        uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                        paths.add(cursor.getString(1));
                    }
                }
            }
            cursor.close();
        }
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (list.getCheckedItemCount() > spec.maxSelectable) {
                list.setItemChecked(position, false);
                Toast.makeText(this, "最多选择" + spec.maxSelectable + "张", Toast.LENGTH_SHORT).show();
            }
        });
        Button apply = new Button(this);
        apply.setText("确定");
        apply.setOnClickListener(v -> apply(spec));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(apply);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void apply(SelectionSpec spec) {
        ArrayList<Uri> chosenUris = new ArrayList<>();
        ArrayList<String> chosenPaths = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            if (list.isItemChecked(i)) {
                chosenUris.add(uris.get(i));
                chosenPaths.add(paths.get(i));
            }
        }
        // The listener is told once, when the user applies, whereas Matisse calls it each time the
        // selection changes.
        if (spec.onSelectedListener != null) {
            spec.onSelectedListener.onSelected(chosenUris, chosenPaths);
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra("extra_result_selection", chosenUris);
        result.putStringArrayListExtra("extra_result_selection_path", chosenPaths);
        setResult(RESULT_OK, result);
        finish();
    }
}
