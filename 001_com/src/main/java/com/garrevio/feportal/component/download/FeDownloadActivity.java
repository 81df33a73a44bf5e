/*
 * Shows the list of downloads held by FeDownloadUtil and acts on a row's file. onCreate binds the
 * adapter to that shared list and opens a tapped row's file according to its type. It also wires
 * the adapter's delete and re-download callbacks to confirmation dialogs; these cancel the engine
 * task, change the list and the file on disk, and then refresh the whole list. initDownloadInfo
 * clears the stored download records, starts a model for each URL, and stores a record for every
 * model the list accepts.
 */
package com.garrevio.feportal.component.download;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.feportal.R;
import com.garrevio.feportal.business.base.FeWebViewActivity;
import com.garrevio.feportal.component.video.FeVideoPlayActivity;
import com.garrevio.feportal.util.AntiShakeUtils;
import com.garrevio.feportal.util.DialogUtils;
import com.garrevio.feportal.util.FileType;
import com.garrevio.feportal.util.FileUtil;
import com.tencent.tmf.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeDownloadActivity extends FeWebViewActivity {

    protected RecyclerView recyclerView;

    private FeDownloadAdapter downloadAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_fe_download;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recyclerView = findViewById(R.id.id_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(FeDownloadActivity.this));

        // Downloads go to a download folder under the app's external cache directory; the
        // re-download path writes to the same folder.
        String path = FeDownloadActivity.this.getExternalCacheDir().getAbsolutePath() + "/download";
        String[] ss = {
                "visit/2019/11/22/6b0d8142-2a57-46a1-8a68-7b14e2fb057f.jpeg",
                "visit/2019/11/22/6b0d8142-2a57-46a1-8a68-7b14e2fb057f.jpeg",
                "visit/2019/11/14/435d7a8f-b9f9-4c9e-80d7-4b39a71f3b02.jpeg",
                "visit/2019/12/27/5867fb98-b56b-459c-96d0-cdfa5c51862f.jpeg",
                "visit/2019/12/27/bb7e7a5c-0ce4-4fed-984b-cd6ae7c30ee7.jpeg",
                "visit/2019/12/30/be0d4b06-fb6b-411f-83af-04f96d8db9b5.jpeg",
                "visit/2019/12/30/c21a7b00-4eb9-4785-a7a0-a142076fae3d.jpeg",
                "visit/2019/12/31/e7b50c2b-311b-4495-8564-ccfb45586c15.jpeg",
                "visit/2020/01/02/4e8e1cfb-2492-4321-91ca-91701dc2f0d5.jpeg",
                "visit/2020/01/03/0bf24447-32b2-4cc8-b6b3-4125716c1fba.jpeg",
                "visit/2020/01/07/0f3ab3b9-086b-40fd-8a16-a17c703a048f.jpeg",
                "visit/2020/01/09/8f0d4f65-c2d9-443f-9acb-debd08350a9d.jpeg",
                "visit/2020/01/17/e0d07ace-e8a5-4d8b-a3b7-290dbffe32f8.jpeg",
                "visit/2020/01/17/3617bf96-2fdc-4aca-af0d-7d14a59bf436.jpeg",
                "visit/2020/01/20/8b406332-9490-4d0f-9b87-6f206cbb2d09.jpeg",
                "visit/2020/01/21/047e2191-9306-4fa7-8d06-8a46e15fb547.jpeg",
                "visit/2020/01/22/5a7d1dad-1c92-431d-8716-b997d88df3c4.jpeg",
                "visit/2020/01/23/e6f6f492-306c-483d-b520-af749bcdfab4.jpeg",
                "visit/2020/02/12/f4368f76-8fce-4730-bed8-92f00efad991.jpeg",
                "visit/2020/02/13/ef173bd1-d2bf-4d43-88bd-da794a170721.jpeg",
                "visit/2020/02/13/0c5d6c28-fdf5-4589-aac6-f407d9a27567.jpeg",
                "visit/2020/02/13/91045daf-85cc-4d45-adfd-a957fbc669f5.jpeg",
                "visit/2020/02/14/941422c9-2899-47c0-a054-0ddfb2ed7b0c.jpeg",
                "visit/2020/03/11/35e3250d-f247-42c1-ace5-4ff489093c8b.jpeg",
                "visit/2020/03/12/4a6a50de-9694-4480-b385-a63cb32fccac.jpeg",
                "visit/2020/03/13/2f344496-6374-48f4-afc0-772e78afca9c.jpeg",
                "visit/2020/03/13/2589aa74-a8f4-48f6-ac0d-58cfde56bd91.jpeg",
                "visit/2020/03/18/dc5dd519-0045-4559-98f1-52e5d73f4385.jpeg",
                "visit/2020/03/19/be587c2d-f90a-4aed-a579-3c2c36b1a499.jpeg",
                "visit/2020/03/20/a7af8d9b-12b3-483a-9b4a-90af09772f0d.jpeg",
                "visit/2020/03/20/19441861-1e6e-4873-b95b-2bfb56a2ce24.jpeg",
                "visit/2020/04/10/555799b7-ae41-48f9-b78c-181645d7e6a8.jpeg",
                "visit/2020/04/22/06d249f7-d5af-4c20-b116-9fdcdad0f47b.jpeg",
                "visit/2020/05/06/d022178e-8833-4b07-b794-09ef255d7040.jpeg",
                "visit/2020/05/06/9d3313be-2b48-444d-bcf7-984f94435fd6.jpeg",
                "visit/2020/05/07/60c40d87-107f-48d9-8edf-64db4f14787e.jpeg",
                "visit/2020/05/19/3bd62916-d949-47ac-bd12-02c0de671ef7.jpeg",
                "visit/2020/06/01/92ebcd95-0036-443c-85c6-a2a0dd450acd.jpeg",
                "visit/2020/06/03/7c924db6-0167-4aab-8ada-2c984c98cc64.jpeg",
                "visit/2020/06/04/fc1ed5bc-7430-43a5-a2fb-3820df3fb67e.jpeg"
        };

        // The adapter is built on FeDownloadUtil's dataSource list, which the delete and
        // re-download paths change through FeDownloadUtil before they refresh the adapter.
        downloadAdapter = new FeDownloadAdapter(R.layout.item_download, FeDownloadUtil.getInstance().dataSource);

        downloadAdapter.setOnItemClickListener((adapter, view1, position) -> {

            // A repeated tap on the same view inside AntiShakeUtils' window is dropped.
            if (AntiShakeUtils.isInvalidClick(view1)) return;

            DownloadModel model = FeDownloadUtil.getModelIndex(position);

            // The type is taken from the local file path; only "jpg" and "mp4" open anything, and
            // a null or other type is ignored.
            String fileType = FileType.getFileType(model.filePath);

            if(fileType != null){
                switch (fileType) {

                    case "jpg":
                        // The image preview receives only the local path.
                        Intent intent = new Intent(FeDownloadActivity.this, FeImagePreviewActivity.class);
                        intent.putExtra("path", model.filePath);
                        FeDownloadActivity.this.startActivity(intent);
                        break;
                    case "mp4":
                        // The player receives the remote URL, the local path and the two ids.
                        Intent intent2 = new Intent(FeDownloadActivity.this, FeVideoPlayActivity.class);
                        intent2.putExtra("data",model.url);
                        intent2.putExtra("localPath",model.filePath);
                        intent2.putExtra("uniqueId",model.uniqueId);
                        intent2.putExtra("videoUniqueId",model.videoUniqueId);
                        FeDownloadActivity.this.startActivity(intent2);
                        break;

                    default:
                        break;
                }
            }

        });

        downloadAdapter.setDelegate(new FeDownloadAdapter.FeDownloadAdapterDelegate() {
            @Override
            public void delete(DownloadModel model) {

                int index = FeDownloadUtil.getInstance().dataSource.indexOf(model);

                // Nothing is removed until the user confirms.
                DialogUtils.getInstance(FeDownloadActivity.this).setTitel("温馨提示")
                        .setContent("是否删除此文件?")
                        .setConfirmName("删除")
                        .setCancelName("取消")
                        .setIsCancelButton(true)
                        .setConfirmListener(new DialogUtils.ConfirmListener() {
                            @Override
                            public void confirm() {

                                // Order: cancel the engine task and drop it from the hub, remove
                                // the model from the shared list, then delete the file; if
                                // deleteFile reports failure, forceDelete is tried on the same
                                // path.
                                model.removeTask();
                                FeDownloadUtil.removeModel(model);

                                boolean pass = FileUtil.deleteFile(model.filePath);
                                if (!pass){
                                    FileUtil.forceDelete(new File(model.filePath));
                                }

                                // The whole list is refreshed because the removed position is not
                                // passed to the adapter.
                                downloadAdapter.notifyDataSetChanged();
                            }
                        }).init()
                        .show();
            }

            @Override
            public void reDownload(DownloadModel model) {
                // The index is read before removal so the replacement model lands in the same row.
                int index = FeDownloadUtil.getAllModels().indexOf(model);

                DialogUtils.getInstance(FeDownloadActivity.this).setTitel("温馨提示")
                        .setContent("是否重新下载此文件?")
                        .setConfirmName("是")
                        .setCancelName("否")
                        .setIsCancelButton(true)
                        .setConfirmListener(new DialogUtils.ConfirmListener() {
                            @Override
                            public void confirm() {

                                // The old file is deleted before the new model is built, so both
                                // its constructor and the adapter find no file and show the row as
                                // in progress.
                                FileUtil.deleteFile(model.filePath);
                                FeDownloadUtil.removeModel(model);
                                model.removeTask();

                                // A fresh model with a null id and the same ids, URL and name,
                                // saved in the onCreate folder; it gets a new tag and a new task
                                // instead of reusing the old ones.
                                DownloadModel model1 = new DownloadModel(null, model.uniqueId,model.videoUniqueId,model.url, path, model.name);
                                model1.startTask();
                                // The new model is already started when it takes the old position.
                                FeDownloadUtil.insertModel(index, model1);

                                downloadAdapter.notifyDataSetChanged();
                            }
                        }).init()
                        .show();
            }
        });

        recyclerView.setAdapter(downloadAdapter);

        downloadAdapter.notifyDataSetChanged();

    }

    /**
     * Rebuilds the stored records from a fixed URL list; deleteAll wipes every stored record
     * first, so only URLs accepted in this run remain afterwards.
     */
    private void initDownloadInfo() {
        String path = FeDownloadActivity.this.getExternalCacheDir().getAbsolutePath() + "/download";

        String[] ss = {
                "http://files.example/fa/file/visit/2019/11/22/6b0d8142-2a57-46a1-8a68-7b14e2fb057f.jpeg",
                "http://files.example/fa/file/visit/2020/06/01/92ebcd95-0036-443c-85c6-a2a0dd450acd.jpeg"
        };

        // The DAO layer is initialised with the application before the first store access.
        DaoManager.getInstance().init(getApplication());
        DaoUtilsStore.getInstance().getmDownloadInfoDaoUtils().deleteAll();

        List<DownloadInfo> lst = new ArrayList<>();

        for (int i = 0; i < ss.length; i++) {

            String url = ss[i];
            // An empty name means the file is named after the URL's last segment, and the record
            // built below stores that empty name.
            DownloadModel model = new DownloadModel(null,0,0,url, path);
            // Each model is started before addModel decides whether to keep it.
            model.startTask();
            boolean isExist = FeDownloadUtil.addModel(model);

            // When addModel returns false, the toast is shown and no record is stored.
            if (!isExist){
                ToastUtils.show(this,"任务已存在");
            } else {
                try {

                    // The record copies the model's fields right after start, so fileSize and
                    // status hold whatever the model had then; a failing insert is printed and the
                    // loop moves on to the next URL.
                    DownloadInfo info = new DownloadInfo(model.id, model.url, model.key,
                            model.filePath, model.name, path, "",
                            model.startTime, model.fileSize,model.status);
                    lst.add(info);

                    DaoUtilsStore.getInstance().getmDownloadInfoDaoUtils().insert(info);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        List<DownloadModel> lst2 = FeDownloadUtil.getAllModels();
    }
}
