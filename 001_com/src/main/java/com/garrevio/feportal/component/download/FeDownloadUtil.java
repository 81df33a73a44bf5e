/*
 * Holds the in-memory list of download models the app works from and mirrors it to a database
 * table through the DAO helpers. recoveryData rebuilds the list from stored rows, starting each
 * model's task. If reading fails, it drops and recreates the table, discarding saved records.
 * addModel and insertModel keep URLs unique unless the new model's file is missing on disk;
 * removeModel and clear delete both list entries and stored rows. The list lives on a singleton,
 * and only addModel and removeModel lock on the class.
 */
package com.garrevio.feportal.component.download;

import android.util.Log;

import com.garrevio.feportal.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

//单例

public class FeDownloadUtil {
    private String TAG = "FeDownloadManager";
    private static FeDownloadUtil instance;

    public static synchronized FeDownloadUtil getInstance() {
        if (instance == null) {
            instance = new FeDownloadUtil();
        }
        return instance;
    }

    //存储当前所有任务
    ArrayList<DownloadModel> dataSource = new ArrayList<DownloadModel>();

    public void recoveryData() {
        try {
            List<DownloadInfo> models = DaoUtilsStore.getInstance().getmDownloadInfoDaoUtils().queryAll();
            for (int i = 0; i < models.size(); i++) {
                DownloadInfo downloadInfo = models.get(i);
                DownloadModel downloadModel = new DownloadModel(downloadInfo.id ,downloadInfo.url,downloadInfo.parentPath,downloadInfo.fileName,downloadInfo.fileSize,downloadInfo.status);
                downloadModel.category = downloadInfo.category;
                // Each restored model's task is started before the add, even when addModel then
                // rejects it as a duplicate.
                downloadModel.startTask();
                addModel(downloadModel);
            }
        }catch (Throwable e){
            e.printStackTrace();
            try {
                DaoManager.getInstance().deleteTable();
                DaoManager.getInstance().setDaoMaster(null);
                DaoManager.getInstance().setDaoSession(null);
                DownloadInfoDao.createTable(DaoManager.getInstance().getDaoSession().getDatabase(),true);
            }catch (Throwable e1){
                e1.printStackTrace();
            }
        }
    }

    /**
     * Appends at the end; the class lock keeps the duplicate check and the add together.
     */
    public static boolean addModel( DownloadModel model){
        synchronized (FeDownloadUtil.class) {
            return insertModel(getInstance().dataSource.size(), model);
        }
    }

    /**
     * An existing model with the same URL blocks the insert, but if the new model's filePath does
     * not exist the insert goes ahead anyway. For example, with URL A already listed and no file
     * at the new model's path, isExist is reset to false and a second A entry is added. Returns
     * false for a duplicate or on any exception, such as an index out of range.
     */
    public static boolean insertModel(int index, DownloadModel model){
        try {
            boolean isExist = false;
            for(int i = 0 ; i < getInstance().dataSource.size(); i++){
                DownloadModel temp = getModelIndex(i);
                if(model.url.equals(temp.url)){
                    isExist = true;//已经存在
                    break;
                }
            }
            if(!FileUtil.checkFileExist(model.filePath)){
                Log.i("TAG", "insertModel: " + model.filePath);
                isExist = false;
            }

            if(isExist){
                return false;
            }
            getInstance().dataSource.add(index, model);
            return true;
        }catch (Throwable e){
            e.printStackTrace();
        }
        return false;
    }

    public static int getIndexModel(DownloadModel model){
        return getInstance().dataSource.indexOf(model);
    }

    public static DownloadModel getModelIndex(int index){
        return  getInstance().dataSource.get(index);
    }

    /**
     * Linear scan that returns the first model with an equal URL, or null.
     */
    public static DownloadModel  getModelWithUrl(String url){
        for(int i = 0 ; i < getInstance().dataSource.size(); i++){
            if(getInstance().dataSource.get(i).url.equals(url)){
                return getInstance().dataSource.get(i);
            }

        }
        return null;
    }

    public static void removeModel(DownloadModel model){
        synchronized (FeDownloadUtil.class) {
            try {
                // The DownloadInfo is rebuilt from the model's fields to identify the row to
                // delete; a database failure is only logged, and the list entry is removed anyway.
                DownloadInfo downloadInfo = new DownloadInfo(model.id, model.url, model.key, model.filePath, model.name, model.parentFile.getPath(), model.category, model.startTime, model.fileSize, model.status);
                DaoUtilsStore.getInstance().getmDownloadInfoDaoUtils().delete(downloadInfo);
                DaoManager.getInstance().closeConnection();
            }catch (Throwable e){
                e.printStackTrace();
            }
            getInstance().dataSource.remove(model);
        }
    }

    public static ArrayList<DownloadModel> getAllModels(){
        return getInstance().dataSource;
    }

    /**
     * Removes each model's task before emptying the list and the table; unlike addModel and
     * removeModel, this does not take the class lock.
     */
    public static void clear(){
        for(int i = 0 ; i < getInstance().dataSource.size(); i++){
            getInstance().dataSource.get(i).removeTask();
        }
        getInstance().dataSource.clear();
        try {
            DaoUtilsStore.getInstance().getmDownloadInfoDaoUtils().deleteAll();
            DaoManager.getInstance().closeConnection();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}
