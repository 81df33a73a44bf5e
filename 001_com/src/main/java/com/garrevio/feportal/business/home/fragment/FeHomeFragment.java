/*
 * Drives the home tab: a header with approval, application and notice counters, a rotating notice
 * banner, a message badge and a four-column grid of menu tiles. onCreateView finds the views and
 * then calls initData, which creates HomeFragmentViewModel and subscribes to its LiveData, so
 * menus, counts and banner text all arrive through observers that rewrite the views. The grid
 * adapter and the drag helper share the one dataSource list, and menu reloads refill that list in
 * place. Badge updates come through the FeConnerMark singleton's callback, which is set in
 * onCreateView and cleared in onDestroyView. Tile clicks go to itemClick, which either opens a web
 * window or passes the item to page script.
 */
package com.garrevio.feportal.business.home.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.feportal.R;
import com.garrevio.feportal.business.base.FeBaseFragment;
import com.garrevio.feportal.business.base.FeWebViewActivity;
import com.garrevio.feportal.business.home.activity.MessageListActivity;
import com.garrevio.feportal.business.home.adapter.BaseSectionItem;
import com.garrevio.feportal.business.home.adapter.FeItemTouchHelperCall;
import com.garrevio.feportal.business.home.adapter.HomeAdapter;
import com.garrevio.feportal.business.home.data.DataSever;
import com.garrevio.feportal.business.home.model.FeConnerMark;
import com.garrevio.feportal.business.home.model.HomeItem;
import com.garrevio.feportal.business.home.view.FePullRefreshLayout;
import com.garrevio.feportal.business.home.view.FeTextSwitchBanner;
import com.garrevio.feportal.business.home.viewmodel.HomeFragmentViewModel;
import com.garrevio.feportal.business.model.ContainerModel;
import com.garrevio.feportal.component.net.FeSharkWork;
import com.garrevio.feportal.component.view.IconFontTextView;
import com.garrevio.feportal.constant.FeConstant;
import com.garrevio.feportal.feInterface.FeWindowControl;
import com.garrevio.feportal.util.AntiShakeUtils;
import com.garrevio.feportal.util.CarefulNull;
import com.garrevio.feportal.util.EncodeUtil;
import com.garrevio.feportal.util.UserInfoUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;
import com.tencent.tmf.webview.api.utils.GsonHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import shark.DisplayHelper;
import shark.StatusBarHelper;

public class FeHomeFragment extends FeBaseFragment implements FeWindowControl {
    private FeTextSwitchBanner m_textSwitchBanner;
    protected HomeAdapter mAdapter;
    //下拉刷新
    FePullRefreshLayout mPullRefreshLayout;
    /**
     * Backing list for the grid, shared by reference with mAdapter and FeItemTouchHelperCall, so
     * it must be mutated, never reassigned.
     */
    private List<BaseSectionItem> dataSource;
    private RecyclerView mRecyclerView;
    HomeFragmentViewModel homeViewModel;
    TextView examineTextView;
    TextView applyTextView;
    TextView messageTextView;
    TextView messageCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the singleton's callback so badge pushes stop reaching updateConnerMark, which
        // writes to this fragment's views, once those views are gone.
        FeConnerMark.getInstance().feNotifyInterface = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
        mPullRefreshLayout = (FePullRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        // Pull-to-refresh is switched off here; the listener set in initRefreshLayout only closes
        // the spinner anyway.
        mPullRefreshLayout.setEnabled(false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.section_layout);

        // Every counter starts as a zero count with the number enlarged to 30sp until
        // applyExamineLiveData reports real values.
        SpannableString spannableString = convertToSpanString("0 条", DisplayHelper.sp2px(getContext(), 30));

        examineTextView = (TextView) rootView.findViewById(R.id.id_header_title_1);
        examineTextView.setText(spannableString);
        applyTextView = rootView.findViewById(R.id.id_header_title_2);
        applyTextView.setText(spannableString);
        messageTextView = rootView.findViewById(R.id.id_header_title_3);
        messageTextView.setText(spannableString);

        rootView.findViewById(R.id.id_examine_button).setOnClickListener((v) -> {
            // The page path is passed once as a full URL and once as a relative path, because
            // createModel hands both to ContainerModel.
            ContainerModel model = createModel(FeConstant.APP_HOST + "/BP/BP1/NBP1001.html", "/BP/BP1/NBP1001.html", "我的审批");
            model.startWindow(FeWebViewActivity.class);
        });
        rootView.findViewById(R.id.id_apply_button).setOnClickListener((v) -> {
            ContainerModel model = createModel(FeConstant.APP_HOST + "/BP/BP0/NBP0001.html", "/BP/BP0/NBP0001.html", "我的申请");
            model.startWindow(FeWebViewActivity.class);
        });
        rootView.findViewById(R.id.id_news_button).setOnClickListener((v) -> {
            ContainerModel model = createModel(FeConstant.APP_HOST + "/NO/NO0/NNO0001.html", "/NO/NO0/NNO0001.html", "通知公告");
            model.startWindow(FeWebViewActivity.class);
        });

        IconFontTextView iconFontTextView = rootView.findViewById(R.id.id_bell);
        iconFontTextView.setText(R.string.ic_font_bell);
        iconFontTextView = rootView.findViewById(R.id.id_arrow);
        iconFontTextView.setText(R.string.ic_font_arrow);
        TextView textView = rootView.findViewById(R.id.icon_news);
        textView.setText(R.string.ic_font_news);
        textView.setTextSize(25);

        rootView.findViewById(R.id.id_news).setOnClickListener((v) -> {
            // Opens the message list with empty data and URL and no extra, unlike the header
            // buttons.
            ContainerModel model = new ContainerModel(mActivity, "", "");
            model.startWindow(MessageListActivity.class);
        });


        TextSwitcher m_textSwitcher = rootView.findViewById(R.id.id_text_switcher);
        m_textSwitchBanner = new FeTextSwitchBanner(getActivity(), m_textSwitcher);
        m_textSwitchBanner.setOnItemClickListener((jArray, index)->{
            Object jObject = homeViewModel.cycleNewListLiveData.getValue().get(index);
        });

        messageCount = rootView.findViewById(R.id.message_count_tv);
        // initData needs mRecyclerView and messageCount, so it must run after they are looked up
        // above.
        initRefreshLayout();
        initData();
        // Registered after initData because updateConnerMark iterates dataSource and refreshes
        // mAdapter, which initData creates.
        FeConnerMark.getInstance().feNotifyInterface = msg-> {
            updateConnerMark(msg);
        };

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times per view; removing earlier observers first keeps the banner
        // from being updated once per past start.
        homeViewModel.cycleNewListLiveData.removeObservers(this);
        homeViewModel.cycleNewListLiveData.observe(this, strings->{
            m_textSwitchBanner.update(strings);
        });
        // The banner text is re-requested on each start, and the observer above pushes each result
        // into m_textSwitchBanner.
        homeViewModel.getCycleNewList(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Under show/hide fragment switching the banner keeps cycling unless it is stopped while
        // hidden and restarted when shown.
        if(hidden){
            m_textSwitchBanner.stop();
        }else{
            m_textSwitchBanner.start();
        }
        StatusBarHelper.setStatusBarLightMode(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu grid is reloaded on each resume; the menusLiveData observer keeps the existing
        // badges across the reload.
        homeViewModel.getMenus(mActivity);
    }

    //下拉刷新设置
    private void initRefreshLayout() {
        mPullRefreshLayout.setOnPullListener(new QMUIPullRefreshLayout.OnPullListener() {
            @Override
            public void onMoveTarget(int offset) {

            }

            @Override
            public void onMoveRefreshView(int offset) {

            }

            @Override
            public void onRefresh() {
                // No data is reloaded; the spinner is simply dismissed after 500 ms.
                mPullRefreshLayout.postDelayed(() -> {
                    mPullRefreshLayout.finishRefresh();
                }, 500);
            }
        });
    }

    private void initData() {
        // The ViewModel is made directly by the factory, not fetched through a ViewModelProvider
        // store, so each call to initData builds a fresh instance.
        homeViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(HomeFragmentViewModel.class);

        dataSource = new ArrayList<>();
        homeViewModel.menusLiveData.observe(this, datas -> {
            datas = CarefulNull.defaultIfNull(datas, new ArrayList<>());
            // For each old tile, any new tile with the same name takes over its connerMark, so
            // badges set by updateConnerMark survive a menu reload; new tiles with no match keep
            // their own value.
            for (BaseSectionItem section0 : dataSource) {
                HomeItem home0 = (HomeItem) section0.getObject();
                for (BaseSectionItem section : datas) {
                    HomeItem home = (HomeItem) section.getObject();
                    if (home0.name.equals(home.name)) {
                        home.connerMark = home0.connerMark;
                    }
                }
            }
            // The list is cleared and refilled, not replaced, because the adapter and the drag
            // callback hold this same list object.
            dataSource.clear();
            dataSource.addAll(datas);

            getActivity().runOnUiThread(() -> {
                mAdapter.notifyDataSetChanged();
            });
        });
        //消息数
        homeViewModel.getMessageCount(mActivity);
        // This observer is added after getMessageCount is called, so LiveData still delivers a
        // value that is already set when observation starts.
        homeViewModel.messageCountLiveData.observe(this, strings -> {
            messageCount.setText(strings);
        });

        mAdapter = new HomeAdapter(R.layout.home_item_layout, R.layout.home_section_header, dataSource);
        // Four tiles per row; section headers are rows of the same adapter.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Header rows carry no tile, so clicks on them are ignored before itemClick casts the
            // row to HomeItem.
            if (mAdapter.getItem(position).isHeader()) return;
            itemClick(position);
        });

        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Repeated taps inside the debounce window are dropped, so only one all-tools page
            // opens.
            if (AntiShakeUtils.setRepeatedClick()) {
                return;
            }
            ContainerModel model = createModel(FeConstant.APP_HOST + "/HP/HP0/NHP0002.html", "", "所有工具");
            model.startWindow(FeWebViewActivity.class);
        });

        //设置拖曳及滑动的监听器
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new FeItemTouchHelperCall(mAdapter, dataSource));
        //将mRecyclerView设置给ItemTouchHelper
        itemTouchHelper.attachToRecyclerView(mRecyclerView);



        // Observed with the activity's lifecycle rather than the fragment's, unlike the other
        // observers here.
        homeViewModel.applyExamineLiveData.observe(mActivity, datas -> {
            for (int i = 0; i < datas.size(); i++) {
                JsonObject jo = datas.get(i).getAsJsonObject();
                // Entries without WorkItemType are skipped; type "1" sets the approval counter and
                // "2" sets the application counter, and any other type changes nothing.
                if (!jo.has("WorkItemType")) {
                    continue;
                }
                if ("1".equals(jo.get("WorkItemType").getAsString())) {
                    String count = jo.get("UnCompletedCount").getAsString();
                    SpannableString spannableString = convertToSpanString(count + " 条", DisplayHelper.sp2px(getContext(), 30));
                    examineTextView.setText(spannableString);
                }
                if ("2".equals(jo.get("WorkItemType").getAsString())) {
                    String count = jo.get("UnCompletedCount").getAsString();
                    SpannableString spannableString = convertToSpanString(count + " 条", DisplayHelper.sp2px(getContext(), 30));
                    applyTextView.setText(spannableString);
                }
            }
        });
        // The request is sent only after the observer above is attached.
        homeViewModel.getApplyExamineCount(mActivity);

    }

    /**
     * 转换Span（数字部分与“条”字体大小不一样）
     */
    SpannableString convertToSpanString(String needToConvertCount, int textSize) {
        // Enlarges all but the final character. For "12 条" the spaceless text "12条" has length 3,
        // so the span covers indices 0 to 2, the digits "12", and the trailing character keeps the
        // view's normal size.
        SpannableString msp = new SpannableString(needToConvertCount);
        String plainText = needToConvertCount.replaceAll(" ", "");
        // A one-character input without spaces has nothing before its final character to enlarge,
        // so it is returned unstyled.
        if (plainText.length() > 1) {
            msp.setSpan(new AbsoluteSizeSpan(textSize), 0, needToConvertCount.replaceAll(" ", "").length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return msp;
    }

    void itemClick(int position) {
        // position is used directly as an index into dataSource, which the adapter also uses as
        // its data.
        BaseSectionItem sectionItem = dataSource.get(position);
        HomeItem item = (HomeItem) sectionItem.getObject();

        // A null or empty URL means the tile has no target, and only a toast is shown.
        String url = item.url == null ? "" : item.url;
        if (url.equals("")) {
            Toast.makeText(mActivity, "功能开发中", Toast.LENGTH_LONG).show();
        } else {
            // The raw url is passed as data and the host-prefixed url as the page address, in the
            // same order as createModel.
            ContainerModel m = new ContainerModel(mActivity, url, FeConstant.APP_HOST + url);

            JsonObject extra = new JsonObject();
            extra.addProperty("title", item.name);
            extra.addProperty("pullRefreshEnable", false);
            extra.addProperty("swipeBackEnable", true);

            // Tag extras are copied in last, so a tag key such as title overrides the defaults set
            // just above.
            JsonObject tagExtra = getExtras(item.tag);
            if (tagExtra != null) {
                for (Map.Entry<String, JsonElement> entry : tagExtra.entrySet()) {
                    extra.add(entry.getKey(), entry.getValue());
                }
            }

            // This target opens only after the token request succeeds; the window is started
            // inside the callback, hence the return so the generic branch does not also open it.
            if (url.equals("yuandongxueyuan")) {
                JsonObject finalExtra = extra;
                // Nothing is passed for failure here, so when the request fails no window opens.
                DataSever.requestYDEToken(new FeSharkWork.SharkCallBack() {
                    @Override
                    public void successCallBack(JsonObject jData) {
                        super.successCallBack(jData);
                        m.data = "http://college.portal.example:82/pad/study/default.aspx?cookietoken=" + jData.get("data").getAsString();
                        m.setExtra(finalExtra);
                        m.startWindow(FeWebViewActivity.class);
                    }
                });
                return;
            } else if (url.equals("yunwendang")) {

                // Builds a sign-on token from the user name and the current millisecond time,
                // Base64-encodes it, strips the newline the DEFAULT flag inserts, then MD5-hashes
                // it; the same time goes into the query so the hash can be checked.
                Long time = new Date().getTime();
                String userName = UserInfoUtil.getUserName() + "@portal.example";
                String token = Base64.encodeToString((userName + "_LENOVOYUN_" + time).getBytes(), Base64.DEFAULT);
                token = token.replace("\n", "");
                String md5 = EncodeUtil.md5(token);
                m.data = "https://cloudbox.portal.example/custom-sso-token/tokensso/login?token="
                  + md5 + "&slug=" + userName + "&timestamp=" + time;
            }

            // Absolute links are not opened here: the whole item is serialized to JSON and handed
            // to the activity's onHomeItemClick script function. Relative paths, including the
            // token case above, go to the else branch and open a web window.
            if (url.startsWith("https://") || url.startsWith("http://")) {
                if ("mh_cheliangguanli".equals(item.icon)) {
                    m.setData(url);
                }

                // Round-trips the item through a JSON string to get a JsonObject for executeJs;
                // url is reused as that string.
                url = GsonHelper.getInstance().toJson(item);
                JsonObject jsonObject = GsonHelper.getInstance().fromJson(url, JsonObject.class);
                mActivity.executeJs("onHomeItemClick", jsonObject);
            } else {
                m.setExtra(extra);
                m.startWindow(FeWebViewActivity.class);
            }
        }
    }

    @Override
    public void close() {

    }

    /**
     * url and data are passed to the constructor in the opposite order, so callers give the full
     * address first and the relative path second.
     */
    ContainerModel createModel(String url, String data, String title) {
        ContainerModel model = new ContainerModel(mActivity, data, url);

        JsonObject extra = new JsonObject();
        extra.addProperty("title", title);
        extra.addProperty("pullRefreshEnable", false);
        extra.addProperty("swipeBackEnable", true);
        model.setExtra(extra);
        return model;
    }

    /**
     * Reads tile options from a comma-separated tag. For "a,extras?x=true&y=abc" the part "a" is
     * skipped and the result is {"x": true, "y": "abc"}; only "true" and "false" become booleans,
     * and everything else stays a string.
     */
    JsonObject getExtras(String tag) {
        if (tag == null) {
            // Returns null only for a null tag; a tag with no usable pairs yields an empty object.
            return null;
        }
        JsonObject extra = new JsonObject();

        //extras?key=value&key=value
        String[] extras = tag.split(",");
        for (String extra0 : extras) {
            if (!extra0.startsWith("extras")) {
                continue;
            }

            extra0 = extra0.replace("extras?", "");
            String[] keyValues = extra0.split("&");
            for (String keyValue : keyValues) {
                String[] kv = keyValue.split("=");
                // Pairs with no value after "=" are dropped, and for "k=a=b" only "a" is kept; a
                // repeated key takes the later value.
                if (kv != null & kv.length > 1) {
                    if ("true".equals(kv[1])) {
                        extra.addProperty(kv[0], true);
                    }
                    else if ("false".equals(kv[1])) {
                        extra.addProperty(kv[0], false);
                    }
                    else extra.addProperty(kv[0], kv[1]);
                }
            }
        }

        return extra;
    }

    void updateConnerMark(String msg) {
        // msg is a JSON string whose name picks the target and whose count is the badge text; a
        // missing or empty name ends the update.
        JsonObject connerMark = GsonHelper.getInstance().fromJson(msg, JsonObject.class);
        if (!connerMark.has("name")) {
            return;
        }
        String name = connerMark.get("name").getAsString();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        String mark = connerMark.get("count").getAsString();
        // "0" becomes an empty string, so a zero count clears the badge instead of showing 0.
        if ("0".equals(mark)) {
            mark = "";
        }

        // The name "message" drives the header message counter, which is hidden when the count is
        // empty; for {"name":"message","count":"0"} it ends up gone with empty text.
        if ("message".equals(name)) {
            if (TextUtils.isEmpty(mark)) {
                messageCount.setVisibility(View.GONE);
            } else {
                messageCount.setVisibility(View.VISIBLE);
            }
            messageCount.setText(mark);
        } else {
            // Every tile with this exact name gets the mark, and the grid is refreshed once for
            // each match; with no match nothing changes.
            for (BaseSectionItem section : dataSource) {
                HomeItem item = (HomeItem) section.getObject();
                if (item.name.equals(name)) {
                    item.connerMark = mark;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
