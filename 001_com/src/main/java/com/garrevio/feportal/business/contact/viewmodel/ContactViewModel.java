/*
 * Holds the contact screen's list state and feeds dataSourceLiveData from two sources. One is
 * paged server requests, built by requestData and sent through ContactServer; the other is a local
 * list cached in MMKV under "contactCacheList". Server results are parsed from the "Data" array
 * and posted. Cache reads and deletes run on a thread pool and hand their lists back on the main
 * thread. refresh resets paging before a request, loadMore requests with pageIndex unchanged, and
 * getPosByTag maps a pinyin initial to the first matching index in dataSource.
 */
package com.garrevio.feportal.business.contact.viewmodel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;

import com.garrevio.feportal.business.base.SingleLiveEvent;
import com.garrevio.feportal.business.contact.data.ContactServer;
import com.garrevio.feportal.business.contact.model.ContactModel;
import com.garrevio.feportal.business.model.BaseModel;
import com.garrevio.feportal.component.net.FeSharkWork;
import com.garrevio.feportal.util.CarefulNull;
import com.garrevio.feportal.util.ChineseToFirstCharUtil;
import com.garrevio.feportal.util.EncodeUtil;
import com.garrevio.feportal.util.MMKVUtil;
import com.garrevio.feportal.util.ToastUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tencent.tmf.utils.ThreadPoolUtils;
import com.tencent.tmf.webview.api.utils.GsonHelper;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactViewModel extends AndroidViewModel {

    public int pageIndex = 1;
    public String searchName = "";
    /**
     * True only after loadMore; refresh and getCacheList reset it to false.
     */
    public boolean isLoading = false;
    public boolean isEdit = false;

    /**
     * Cleared in onCleared, which drops any subscriptions added to it.
     */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();
    public final SingleLiveEvent<List> dataSourceLiveData = new SingleLiveEvent<>();
    public final SingleLiveEvent<String> textChangeLiveData = new SingleLiveEvent<>();
    public final SingleLiveEvent<Integer> loadMoreLiveData = new SingleLiveEvent<>();

    /**
     * Read by deleteContacts and getPosByTag. This class only clears it or removes selected
     * entries from it; it does not fill it from the posted lists.
     */
    public List<BaseModel> dataSource = new ArrayList<>();

    public ContactViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        compositeDisposable.clear();
        dataSource.clear();
    }

    public void getDataSource(LifecycleOwner owner , JsonObject param) {
        ContactServer.getContacts(owner, param, new FeSharkWork.SharkCallBack() {
            @Override
            public void successCallBack(JsonObject object) {
                super.successCallBack(object);
                // Without a "Data" field nothing is posted, so observers see no update for that
                // response.
                if (object.has("Data") && object.get("Data").getAsJsonArray() != null) {
                    JsonArray jsonArray = object.get("Data").getAsJsonArray();
                    try {
                        List<ContactModel> result = GsonHelper.getInstance().fromJson(jsonArray, new TypeToken<List<ContactModel>>() {}.getType());
                        // postValue may be called from any thread and delivers the list on the
                        // main thread.
                        dataSourceLiveData.postValue(result);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        ToastUtil.showToast(e.getMessage());
                    }
                }
            }

            @Override
            public void errorCallBack(Throwable throwable) {
                super.errorCallBack(throwable);
                // An empty list is posted on failure, so observers still receive a result.
                dataSourceLiveData.postValue(new ArrayList());
            }
        });
    }

    void requestData(LifecycleOwner owner){
        JsonObject json = new JsonObject();
        // All parameters are sent as strings: the page number, a fixed page size of 20, and the
        // encoded search text.
        json.addProperty("pageindex",""+pageIndex);
        json.addProperty("pageSize","20");
        json.addProperty("filter",EncodeUtil.getEncoderString(searchName));
        getDataSource(owner,json);
    }

    /**
     * Resets paging to page 1 before requesting, so the reply is the first page of results for
     * searchName.
     */
    public void refresh(LifecycleOwner owner) {
        pageIndex = 1;
        isLoading = false;
        requestData(owner);
    }

    /**
     * pageIndex is sent as it stands; this method does not advance it.
     */
    public void loadMore(LifecycleOwner owner) {
        isLoading = true; //加载更多的时候
        requestData(owner);
    }

    /**
     * Resets paging and empties dataSource, then reads the cache off the main thread.
     */
    public void getCacheList(){
        isLoading = false;
        dataSource.clear();
        pageIndex = 1;
        final ContactViewModel viewModel = this;
        Runnable runnable = () -> {
            String result = MMKVUtil.getMMKV().getString("contactCacheList", "");
            // Gson returns null for the empty default string, and the next line turns that into an
            // empty list.
            List<ContactModel> list = GsonHelper.getInstance().fromJson(result,new TypeToken<List<ContactModel>>(){}.getType());
            list = list == null ? new ArrayList<>():list;
            List<ContactModel> finalList = list;
            // setValue must run on the main thread, hence the Handler on the main looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                viewModel.dataSourceLiveData.setValue(finalList);
            });
        };
        ThreadPoolUtils.get().executor().execute(runnable);
    }

    /**
     * Runs synchronously on the caller's thread. If a contact with the same emp_name is already
     * cached, the cache is left unchanged. Otherwise the contact gets a computed name_pinyin, is
     * inserted at the front, and the list is re-sorted and saved.
     */
    public void setCacheList(ContactModel contactModel){
        String cacheResult = MMKVUtil.getMMKV().getString("contactCacheList", "");
        List<ContactModel> cacheResultList = GsonHelper.getInstance().fromJson(cacheResult,new TypeToken<List<ContactModel>>(){}.getType());
        cacheResultList = cacheResultList == null ? new ArrayList<>():cacheResultList;
        boolean isExit = false;
        for (int i = 0; i < cacheResultList.size(); i++) {
            if (cacheResultList.get(i).emp_name.equals(contactModel.emp_name)) {
                isExit = true;
                break;
            }
        }
        if (!isExit) {
            contactModel.name_pinyin = ChineseToFirstCharUtil.conventChinese(contactModel.emp_name);
            cacheResultList.add(0,contactModel);
            // Orders by name_pinyin with the case-sensitive String.compareTo. For example, adding
            // a contact with pinyin "chen" to ["li", "wang"] gives ["chen", "li", "wang"]. The
            // comparator also writes its normalized pinyin back into each model.
            Collections.sort(cacheResultList,((model1, model2) -> {
                model1.name_pinyin = CarefulNull.<String>defaultIfNull(model1.name_pinyin,"");
                model2.name_pinyin = CarefulNull.<String>defaultIfNull(model2.name_pinyin,"");
                return CarefulNull.defaultIfNull(model1.name_pinyin,ChineseToFirstCharUtil.conventChinese(model1.name_pinyin)).compareTo(CarefulNull.defaultIfNull(model2.name_pinyin,ChineseToFirstCharUtil.conventChinese(model2.name_pinyin)));
            }));
            MMKVUtil.setKeyAndValue("contactCacheList", GsonHelper.getInstance().toJson(cacheResultList));
        }

    }

    public void deleteContacts() {
        final ContactViewModel viewModel = this;
        // Runs on the thread pool and edits dataSource in place.
        Runnable runnable = () -> {
            for (int i = 0; i < dataSource.size(); i++) {
                if (dataSource.get(i).isSelected) {
                    // Stepping i back after a remove rechecks the element that shifted into slot
                    // i. For example, with A and B selected at slots 0 and 1, removing A moves B
                    // to slot 0, where it is removed next.
                    dataSource.remove(i);
                    i--;
                }
            }
            // A fresh copy is saved and posted, so observers receive a list that is separate from
            // dataSource.
            List<BaseModel> init = new ArrayList<BaseModel>();
            init.addAll(dataSource);
            MMKVUtil.setKeyAndValue("contactCacheList", GsonHelper.getInstance().toJson(init));
            new Handler(Looper.getMainLooper()).post(() -> {
                viewModel.dataSourceLiveData.setValue(init);
            });
        };
        ThreadPoolUtils.get().executor().execute(runnable);
    }

    /**
     * Returns the index of the first contact whose name_pinyin starts with tag, or -1 for an empty
     * list, an empty tag or no match. For example, "w" over ["li", "wang", "wu"] gives 1. Matching
     * is case-sensitive, and each entry must be a ContactModel.
     */
    public int getPosByTag(String tag) {
            if (dataSource == null || dataSource.isEmpty()) {
                return -1;
            }
            if (TextUtils.isEmpty(tag)) {
                return -1;
            }
            for (int i = 0; i < dataSource.size(); i++) {
                String pinyin = ((ContactModel) dataSource.get(i)).name_pinyin;
                if (!TextUtils.isEmpty(pinyin) && tag.equals(pinyin.substring(0, 1))) {
                    return i;
                }
            }
            return -1;
    }

}
