/*
 * Holds the home screen's LiveData and fills it from DataSever requests that are bound to the
 * passed LifecycleOwner. getMenus, getMessageCount, getApplyExamineCount and getCycleNewList each
 * start one request, and each request's callback unpacks the JSON or HTTP response and publishes
 * the result. Each kind of data has its own LiveData, so these requests are independent and can be
 * called in any order. In the three callback-based methods, a failed or non-matching response
 * leaves the previous LiveData value as it was.
 */
package com.garrevio.feportal.business.home.viewmodel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.garrevio.feportal.business.home.adapter.BaseSectionItem;
import com.garrevio.feportal.business.home.data.DataSever;
import com.garrevio.feportal.component.net.FeHttp;
import com.garrevio.feportal.component.net.FeSharkWork;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.tencent.tmf.webview.api.utils.GsonHelper;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class HomeFragmentViewModel extends AndroidViewModel {

    public CompositeDisposable compositeDisposable = new CompositeDisposable();

    public MutableLiveData<List<BaseSectionItem>> menusLiveData = new MutableLiveData<>();
    public MutableLiveData<String> messageCountLiveData = new MutableLiveData<>();
    public MutableLiveData<JsonArray> applyExamineLiveData = new MutableLiveData<>();
    /**
     * Raw List that holds the String titles taken from getCycleNewList, in the order of the
     * server's array.
     */
    public MutableLiveData<List> cycleNewListLiveData = new MutableLiveData<>();

    public HomeFragmentViewModel(@NonNull Application application) {
        super(application);
    }


    public void getNewsCount(LifecycleOwner owner) {

    }


    public void getMenus(LifecycleOwner owner) {
        // The section data arrives untyped and is cast to List. postValue lets the callback
        // publish it from any thread, and observers get it on the main thread.
        DataSever.getSectionData(owner, x -> menusLiveData.postValue((List) x));
    }


    public void getMessageCount(LifecycleOwner owner){
        DataSever.getMessageCount(owner, new FeSharkWork.SharkCallBack() {
            @Override
            public void successCallBack(JsonObject result) {
                super.successCallBack(result);

                // Status is compared as a string, so a numeric 200 and the string "200" both
                // match. Any other status, or no status field, leaves the count unchanged. A
                // numeric data value of 5 is posted as "5".
                if (result.has("status") && "200".equals(result.get("status").getAsString())) {
                    String data = result.get("data").getAsString();
                    messageCountLiveData.postValue(data);
                }
            }

            @Override
            public void errorCallBack(Throwable throwable) {
                super.errorCallBack(throwable);
            }
        });
    }

    /**
     * 获取待审批数量
     */
    public void getApplyExamineCount(LifecycleOwner owner) {
        DataSever.getApplyExamineCount(owner, new FeSharkWork.SharkCallBack() {
            @Override
            public void successCallBack(JsonObject jsonObject) {
                super.successCallBack(jsonObject);

                // A null response returns here without touching the LiveData.
                if (jsonObject == null) {
                    //获取数据失败
                    return;
                }
                // Only a Result of "0" counts as success. The Data array is then published as-is
                // with setValue, which dispatches to observers immediately.
                if ("0".equals(jsonObject.get("Result").getAsString())) {
                    JsonArray dataArray = jsonObject.get("Data").getAsJsonArray();
                    if (dataArray == null) {
                        return;
                    }

                    applyExamineLiveData.setValue(dataArray);
                }
            }

            @Override
            public void errorCallBack(Throwable throwable) {
                super.errorCallBack(throwable);
            }
        });
    }

    public void getCycleNewList(LifecycleOwner owner) {
        //网络请求 动态获取新闻数据
        DataSever.getCycleNews(owner, new FeHttp.HttpCallBack() {
            @Override
            public void successCallBack(Response response) {
                super.successCallBack(response);

                try {
                    // The body is read once as a string and parsed into a JsonObject. For example,
                    // {"data":[{"title":"A"},{"title":"B"}]} yields the list ["A","B"].
                    JsonObject jsonObject = GsonHelper.getInstance().fromJson(response.body().string(), JsonObject.class);
                    JsonArray data = jsonObject.get("data").getAsJsonArray();
                    List cycleNewsList = new ArrayList();
                    for (int i = 0; i < data.size(); i ++) {
                        JsonObject object = data.get(i).getAsJsonObject();
                        cycleNewsList.add(object.get("title").getAsString());
                    }
                    //回到主线程
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> cycleNewListLiveData.setValue(cycleNewsList));
                } catch (IOException | NullPointerException | JsonSyntaxException e) {
                    e.printStackTrace();
                }

            }
        });
    }



}
