/*
 * Shows the user's profile as a list of six rows, built from the JSON string in the intent extra
 * param_extra once the first draw finishes. Row 0 shows the avatar loaded from photoUrl, and
 * tapping it opens a sheet for choosing the camera or the gallery. A permission check then leads
 * to choose, which starts the picker with request code 1 or 2. onActivityResult loads the result
 * into avatarImageView, the view captured while row 0 was bound. A camera bitmap is also written
 * to external storage by saveImage.
 */
package com.garrevio.feportal.business.mine.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.garrevio.feportal.R;
import com.garrevio.feportal.business.base.BaseAnimaRecycleAdapter;
import com.garrevio.feportal.business.base.FeBaseActivity;
import com.garrevio.feportal.business.mine.model.FeMineDetailModel;
import com.garrevio.feportal.util.FileUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.tmf.demo.ui.decorator.DividerItemDecoration;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import shark.BottomSheet;

/**
 * 个人信息详情页
 */
@QAPMInstrumented
public class FeMineDetailActivity extends FeBaseActivity {
    /**
     * Stays empty unless the extra has a photoUrl key. Glide then loads this value when row 0
     * binds.
     */
    private String photoUrl ="";
    /**
     * Captured in the row binder when position 0 binds. onActivityResult loads picked images into
     * this view.
     */
    private ImageView avatarImageView;

    @Override
    public void setStateBarTextColor(String color) {
        // Ignores its argument and always passes dark.
        super.setStateBarTextColor("dark");
    }

    /**
     * This array fixes the row order. Row 0 must be the avatar, because the binder and the click
     * listener check position 0. The divider logic uses the array's length.
     */
    String[] titles = new String[]{"头像", "姓名", "账号", "分机号码", "手机号码", "邮箱"};

    private RecyclerView mRecyclerView;
    private BaseAnimaRecycleAdapter mBaseAnimaRecycleAdapter;

    @Override
    public void onFirstDrawFinish() {
        super.onFirstDrawFinish();
        mRecyclerView = findViewById(R.id.id_recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        final List models = new ArrayList<>();
        final String paramExtra = getIntent().getStringExtra("param_extra");
        final JsonObject paramExtraJsonObject = new Gson().fromJson(paramExtra, JsonObject.class);

        // The avatar title has no branch below, so its detail keeps whatever FeMineDetailModel
        // starts with.
        for (final String title : titles) {
            final FeMineDetailModel model = new FeMineDetailModel();
            model.title = title;
            if("姓名".equals(title)){
                // get returns null for an absent key, and getAsString would then throw.
                // FeMineFragment.openDetail always writes these keys as strings, empty when the
                // source is JSON null.
                model.detail = paramExtraJsonObject.get("name").getAsString();
            }
            if("账号".equals(title)){
                model.detail = paramExtraJsonObject.get("username").getAsString();
            }
            if("手机号码".equals(title)){
                model.detail = paramExtraJsonObject.get("phone").getAsString();
            }
            if("分机号码".equals(title)){
                model.detail = paramExtraJsonObject.get("tel").getAsString();
            }
            if("邮箱".equals(title)){
                model.detail = paramExtraJsonObject.get("email").getAsString();
            }
            models.add(model);
        }
        // Only the key's presence is checked; its value replaces the empty default.
        if(paramExtraJsonObject.get("photoUrl")!= null){
            photoUrl = paramExtraJsonObject.get("photoUrl").getAsString();
        }

        mBaseAnimaRecycleAdapter = new BaseAnimaRecycleAdapter(R.layout.item_mine_avatar, models);
        mRecyclerView.setAdapter(mBaseAnimaRecycleAdapter);
        // 1: vertical orientation; no divider below the last row
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(FeMineDetailActivity.this, 1) {
            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                final int left = parent.getPaddingLeft();
                final int right = parent.getWidth() - parent.getPaddingRight();

                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);

                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // With six titles, positions 0 to 4 get a line under them and position 5 gets
                    // none.
                    if (params.getViewLayoutPosition() < titles.length - 1) {
                        // Adds translationY so the line moves with a row that is being animated.
                        final int top = child.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
                        final int bottom = top + mDivider.getIntrinsicHeight();
                        mDivider.setBounds(left, top, right, bottom);
                        mDivider.draw(c);
                    }
                }
            }
        };

        mRecyclerView.addItemDecoration(dividerItemDecoration);

        mRecyclerView.setBackgroundColor(Color.WHITE);
        final FeMineDetailActivity activity = this ;
        mBaseAnimaRecycleAdapter.setDelegateListener((adapter, holder, item) -> {
            // Looks the model up by adapter position in the same list the adapter was built with.
            final FeMineDetailModel feMineDetailModel = (FeMineDetailModel) models.get(holder.getAdapterPosition());

            final TextView title = holder.getView(R.id.id_title);
            title.setText(feMineDetailModel.title);
            final View avatarRoot = holder.getView(R.id.id_avatar_root);
            // RecyclerView reuses holders, so the avatar area is reset on every bind. Without
            // this, a holder recycled from row 0 would show the avatar on another row. INVISIBLE
            // keeps the space taken.
            avatarRoot.setVisibility(View.INVISIBLE);
            if(holder.getAdapterPosition() ==0){
                avatarRoot.setVisibility(View.VISIBLE);
                avatarImageView = holder.getView(R.id.id_avatar);
                final RequestOptions multiTransformation = RequestOptions.bitmapTransform(new RoundedCorners(10));
                Glide.with(activity).load(photoUrl).apply(multiTransformation).into(avatarImageView);
            }

            final TextView detail = holder.getView(R.id.id_detail);
            detail.setText(feMineDetailModel.detail);
        });
        mBaseAnimaRecycleAdapter.setOnItemClickListener((adapter, view, position) -> {
            if(position==0){
                showBottomSheetList();
            }

        });
    }
    private void showBottomSheetList() {
        final BottomSheet.ListBuilder builder = new BottomSheet.ListBuilder(this)
                .addItem("相机").addItem("相册");
        // Sheet position 0 is the camera and 1 is the gallery, and choose receives it as its flag.
        // The CAMERA permission is checked for both choices.
        builder.itemClickListener = (dialog, view1, position, tag) -> {
            dialog.dismiss();
            checkPermission(Manifest.permission.CAMERA,position);
        };
        builder.build().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the camera launch in choose. That intent sets no output file,
        // so the image arrives as a Bitmap in the data extra. The Bitmap is shown and then saved
        // under a random UUID name.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Bitmap bm = (Bitmap) data.getExtras().get("data");

            final RequestOptions multiTransformation = RequestOptions.bitmapTransform(new RoundedCorners(20));
            Glide.with(this).load(bm).apply(multiTransformation).into(avatarImageView);
            try {
                saveImage(UUID.randomUUID().toString(), bm);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Request code 2 comes from the gallery pick. The returned content Uri is handed straight
        // to Glide.
        if ((requestCode == 2 && resultCode == RESULT_OK) && data != null) {
            try {
                final Uri originalUri = data.getData();
                FileUtil.getFilePathByUri(this, originalUri);

                final RequestOptions multiTransformation = RequestOptions.bitmapTransform(new RoundedCorners(20));
                Glide.with(this).load(originalUri).apply(multiTransformation).into(avatarImageView);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Writes the bitmap into the root of external storage as key plus .jpg. For example, key k
     * gives <root>/k.jpg. It returns that absolute path, or null if writing fails with an
     * IOException. try-with-resources closes the stream on both paths.
     */
    public String saveImage(String key, Bitmap bitmap){
        final String rootDir = Environment.getExternalStorageDirectory().getPath();
        File savePath = new File(rootDir);
        // Creates the directory only when it is missing; the result of mkdir isn't checked.
        if(!savePath.exists()){
            savePath.mkdir();
        }
        String saveFileName = key + ".jpg";
        File file = new File(savePath, saveFileName);
        String img_path = file.getAbsolutePath();
        try (FileOutputStream fout = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return img_path;
    }


    /**
     * When the permission is already granted, choose runs at once. Otherwise it runs only after
     * the nested request completes and CAMERA is reported granted. If it never is, no picker
     * opens.
     */
    void checkPermission(String permission, int flag){
        RxPermissions rxPermissions = new RxPermissions(this);
        if(!rxPermissions.isGranted(permission)){
           final FeMineDetailActivity activity = this;
            rxPermissions.request(permission)
                    .subscribe((Consumer<Boolean>) o -> {
                        rxPermissions.request(permission)
                                .subscribe((Consumer<Boolean>) o1 -> {
                                    if (rxPermissions.isGranted(Manifest.permission.CAMERA)){
                                        activity.choose(flag);
                                    }
                                });
                    });
        }else{
            choose(flag);
        }
    }

    /**
     * Flag 0 starts image capture with request code 1, and flag 1 starts a gallery pick with
     * request code 2. These codes must match the checks in onActivityResult. Any other flag does
     * nothing.
     */
    void choose(int flag){
        Intent intent = null;
        switch (flag){
            case 0:
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 1);
                break;
            case 1:
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 2);
                break;
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_mine_detail;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // As in FeAboutActivity, each lifecycle override wraps the superclass call with QAPM
        // hooks, the begin hook before it and the end hook after it.
        QAPMTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMAppInstrumentation.activityCreateEndIns();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }
    @Override
    public void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }
    @Override
    public void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }
    @Override
    public void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
