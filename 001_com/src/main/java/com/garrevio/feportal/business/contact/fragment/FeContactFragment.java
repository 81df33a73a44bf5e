/*
 * Builds the contacts tab: a list with letter-group dividers, an alphabetic side bar,
 * pull-to-refresh, search, and an edit mode for selecting and deleting contacts. Everything reads
 * one shared list, viewModel.dataSource, which the adapter and the title decoration both wrap.
 * viewModel.getCacheList() starts a load, and the dataSourceLiveData observer rebuilds that list,
 * refreshes the adapter and derives the side-bar letters from each contact's first pinyin
 * character. The edit button toggles viewModel.isEdit, which the row binder reads on every rebind.
 * The observer and the tip view are set up before the first getCacheList() call at the end of
 * onCreateView.
 */
package com.garrevio.feportal.business.contact.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.garrevio.feportal.R;
import com.garrevio.feportal.business.base.BaseAnimaRecycleAdapter;
import com.garrevio.feportal.business.base.FeBaseFragment;
import com.garrevio.feportal.business.contact.activity.ContactDetailActivity;
import com.garrevio.feportal.business.contact.activity.ContactSearchActivity;
import com.garrevio.feportal.business.contact.model.ContactModel;
import com.garrevio.feportal.business.contact.model.TitleItemDecoration;
import com.garrevio.feportal.business.contact.view.ContactRecycleView;
import com.garrevio.feportal.business.contact.viewmodel.ContactViewModel;
import com.garrevio.feportal.business.home.view.FePullRefreshLayout;
import com.garrevio.feportal.business.model.ContainerModel;
import com.garrevio.feportal.component.sidebar.AdvertiseLinearLayoutManager;
import com.garrevio.feportal.component.sidebar.ISideBarSelectCallBack;
import com.garrevio.feportal.component.sidebar.SideBar;
import com.garrevio.feportal.component.sidebar.SideBarBg;
import com.garrevio.feportal.util.CarefulNull;
import com.google.gson.JsonObject;
import com.gyf.immersionbar.ImmersionBar;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.tencent.tmf.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import shark.DisplayHelper;
import shark.DrawableHelper;
import shark.ViewHelper;

public class FeContactFragment extends FeBaseFragment {

    /**
     * Floating letter bubble shown in the middle of the screen while the side bar is used; it is
     * created in initTipView.
     */
    QMUIRoundButton selectedTip;
    ContactRecycleView mRecyclerView;
    ContactViewModel viewModel;


    // 请在此处进行初始化布局
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_contact, null, false);

        // The factory's create() builds a new ContactViewModel on each call, so each onCreateView
        // gets its own instance rather than one kept in a ViewModelStore.
        viewModel = ViewModelProvider.AndroidViewModelFactory
                .getInstance(mActivity.getApplication()).create(ContactViewModel.class);

        // The adapter holds the same list object as viewModel.dataSource, so changing that list
        // and calling notifyDataSetChanged is enough to update the rows.
        final BaseAnimaRecycleAdapter mAdapter = new BaseAnimaRecycleAdapter(R.layout.view_contact_item, viewModel.dataSource);

        ViewGroup stateBarView = view.findViewById(R.id.id_state_bar);
        ViewGroup.LayoutParams lp2 = stateBarView.getLayoutParams();
        // Sizes the placeholder strip to the status bar height so the top bar sits just below it.
        lp2.height = ImmersionBar.getStatusBarHeight(this);
        stateBarView.setLayoutParams(lp2);
        stateBarView.setBackgroundColor(Color.WHITE);
        QMUITopBarLayout topBar = view.findViewById(R.id.top_bar);
        topBar.setTitle("通讯录");
        int delId = ViewHelper.generateViewId();
        // The delete button starts hidden and is shown only while edit mode is on.
        Button delBtn = topBar.mTopBar.createTextButton("清除");
        topBar.mTopBar.addRightView(delBtn, delId, topBar.mTopBar.createButtonLayoutParams());
        delBtn.setVisibility(View.GONE);
        delBtn.setTextColor(Color.parseColor("#B90000"));
        delBtn.setOnClickListener(v -> {
            viewModel.deleteContacts();
        });
        Button editBtn = topBar.addRightTextButton("编辑", ViewHelper.generateViewId());
        editBtn.setOnClickListener(v -> {
            viewModel.isEdit = !viewModel.isEdit;
            if (viewModel.isEdit) {
                editBtn.setTextColor(Color.parseColor("#B90000"));
                editBtn.setText("完成");
                delBtn.setVisibility(View.VISIBLE);
            } else {
                editBtn.setTextColor(getResources().getColor(R.color.qmui_config_color_gray_3));
                editBtn.setText("编辑");
                delBtn.setVisibility(View.GONE);
            }
            // Rebinds every row so the delegate below shows or hides each row's selection control
            // for the new edit state.
            mAdapter.notifyDataSetChanged();
        });
        View searchButton = view.findViewById(R.id.id_searchButton);
        FePullRefreshLayout pullView = view.findViewById(R.id.id_pull_view);
        mRecyclerView = view.findViewById(R.id.id_recycle_view);
        AdvertiseLinearLayoutManager linearLayoutManager = new AdvertiseLinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        final TitleItemDecoration mDecoration = new TitleItemDecoration(mContext, viewModel.dataSource);
        mRecyclerView.addItemDecoration(mDecoration);
        mRecyclerView.setAdapter(mAdapter);
        // Tapping a row passes the contact to viewModel.setCacheList and opens the detail screen
        // with the contact's fields as extras; the "tel" extra carries SAPID.
        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            ContactModel bean = (ContactModel) viewModel.dataSource.get(position);
            viewModel.setCacheList(bean);
            ContainerModel containerModel = new ContainerModel(mActivity, "", "");
            JsonObject bodyModel = new JsonObject();
            bodyModel.addProperty("setNavigationColor", "#FFFFFF");
            bodyModel.addProperty("setStateBarColor", "#FFFFFF");
            bodyModel.addProperty("title", "详情");
            bodyModel.addProperty("photoUrl", bean.PhotoURL);
            bodyModel.addProperty("name", bean.emp_name);
            bodyModel.addProperty("email", bean.email);
            bodyModel.addProperty("phone", bean.mobile);
            bodyModel.addProperty("tel", bean.SAPID);
            bodyModel.addProperty("detail", "部门:" + bean.dept_name + "\n职位:" + bean.position);
            bodyModel.addProperty("position", bean.position);
            containerModel.setExtra(bodyModel);
            containerModel.startWindow(ContactDetailActivity.class);
        });
        mAdapter.setEmptyView(R.layout.view_empty_list);
        // Runs on each row bind, including recycled views, so every visual state is reset here
        // rather than assumed.
        mAdapter.setDelegateListener((adapter, holder, item) -> {
            ContactModel bean = (ContactModel) item;
            // The divider stays visible only when the next row's pinyin starts with the same first
            // letter. For example, with "li", "liu", "ma", the row "li" keeps it, "liu" hides it
            // before the new letter, and "ma" hides it as the last row. Rows with empty pinyin
            // always keep it.
            View spear = holder.getView(R.id.id_item_spear);
            spear.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(bean.name_pinyin)) {
                String mTag = bean.name_pinyin.substring(0, 1);
                int pos = adapter.getItemPosition(item) + 1;
                if(pos < viewModel.dataSource.size()) {
                    if(!CarefulNull.defaultIfNull(((ContactModel) viewModel.dataSource.get(pos)).name_pinyin, "").startsWith(mTag)) {
                        spear.setVisibility(View.GONE);
                    }
                } else {
                    spear.setVisibility(View.GONE);
                }
            }
            ViewGroup editButton = holder.getView(R.id.id_edit_button);
            QMUIRadiusImageView2 selectedImage = holder.getView(R.id.id_selected_image);
            // Reset to the unselected icon first, because a recycled view may still show another
            // contact's check mark.
            selectedImage.setImageResource(R.drawable.icon_selected_no);
            // Tapping the selector flips isSelected on the model itself, so the choice survives
            // scrolling and rebinds.
            editButton.setOnClickListener(v -> {
                bean.isSelected = !bean.isSelected;
                if(bean.isSelected) {
                    selectedImage.setImageResource(R.drawable.mh_gouxuan);
                } else {
                    selectedImage.setImageResource(R.drawable.icon_selected_no);
                }
            });
            if(viewModel.isEdit) {
                editButton.setVisibility(View.VISIBLE);
                if(bean.isSelected) {
                    selectedImage.setImageResource(R.drawable.mh_gouxuan);
                }
            } else {
                editButton.setVisibility(View.GONE);
            }
            String imgUrl = bean.PhotoURL;
            ImageView avatarImage = holder.getView(R.id.id_avatar);
            TextView nameView = holder.getView(R.id.id_name);
            TextView departmentView = holder.getView(R.id.id_department);
            // A null photo URL becomes an empty string before loading; the image is
            // center-cropped, rounded to a 10 px radius, and shows the default avatar while
            // loading.
            imgUrl = CarefulNull.defaultIfNull(imgUrl, "");
            RequestOptions options = new RequestOptions();
            Glide.with(mContext)
                    .load(imgUrl)
                    .apply(options.transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(10))))
                    .placeholder(R.drawable.mh_morentouxiang)
                    .into(avatarImage);
            nameView.setText((bean.emp_name));
            departmentView.setText(bean.dept_name);
        });
        pullView.setOnPullListener(new QMUIPullRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh() {
                // Ends any pending load-more state before requesting a fresh list.
                mAdapter.getLoadMoreModule().loadMoreComplete();
                viewModel.getCacheList();
            }

            @Override
            public void onMoveTarget(int offset) {
                // nothing to do
            }

            @Override
            public void onMoveRefreshView(int offset) {
                //nothing to do
            }
        });
        searchButton.setOnClickListener(v -> {
            // Search Button Click
            ContainerModel bean = new ContainerModel(mActivity, "", "");
            bean.startWindow(ContactSearchActivity.class, this);
        });
        SideBar sideBar = view.findViewById(R.id.id_side_bar);
        SideBarBg sideBarBg = view.findViewById(R.id.id_side_bar_bg);
        // 同步列表的监听器
        viewModel.dataSourceLiveData.observe(getViewLifecycleOwner(), receive -> {
            // The refresh spinner is stopped even when the result is null.
            pullView.finishRefresh();
            if(receive == null) {
                return;
            }
            // When isLoading is false, this is a fresh load: pageIndex resets to 1 and the list is
            // cleared, then pageIndex is incremented. A fresh load therefore ends at 2, and each
            // appended page adds one more.
            if(!viewModel.isLoading) {
                viewModel.pageIndex = 1;
                viewModel.dataSource.clear();
            }
            viewModel.pageIndex++;
            viewModel.dataSource.addAll(receive);
            mAdapter.notifyDataSetChanged();
            // Collects the distinct first pinyin letters in list order. For example, "an", "bo",
            // "ai" gives ["a", "b"].
            List<String> pinyinNames = new ArrayList<>();
            for(int i = 0; i < viewModel.dataSource.size(); i++) {
                ContactModel model = (ContactModel) viewModel.dataSource.get(i);
                if(!TextUtils.isEmpty(model.name_pinyin)) {
                    String pinyinStr = model.name_pinyin.substring(0, 1);
                    if(!pinyinNames.contains(pinyinStr)) {
                        pinyinNames.add(pinyinStr);
                    }
                }
            }
            // With no letters, the side-bar background is hidden and the side bar's last index is
            // reset to 0.
            if(pinyinNames.size() == 0) {
                sideBarBg.isGone = true;
                sideBar.lastIndex = 0;
            } else {
                sideBarBg.isGone = false;
            }
            sideBarBg.invalidate();
            sideBar.setDataResource(pinyinNames.toArray(new String[0]));
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.i("TAG", "onTouchEvent: 滑动监听" + new Date().getTime());
                // Keeps the side-bar highlight in step with the first visible row's letter. This
                // is skipped while the finger is on the side bar, so scrolling started by the side
                // bar does not move its own selection.
                if(recyclerView.getChildCount() > 0 && !sideBar.isTouching) {
                    try {
                        RecyclerView.LayoutParams p2 = (RecyclerView.LayoutParams) recyclerView.getChildAt(0).getLayoutParams();
                        int pos = p2.getViewAdapterPosition();
                        // getItemOrNull returns null when the position is outside the list, for
                        // example a row with no adapter position.
                        ContactModel bean = (ContactModel) mAdapter.getItemOrNull(pos);
                        if(bean != null && !TextUtils.isEmpty(bean.name_pinyin)) {
                            sideBar.setSelectedText(bean.name_pinyin.substring(0, 1));
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        });
        // Must run before the side-bar callback is registered, because that callback uses
        // selectedTip.
        initTipView();
        sideBar.setTextSize(13f);
        Runnable hideTip = () -> selectedTip.setVisibility(View.INVISIBLE);
        Handler handler = new Handler();
        sideBar.setOnStrSelectCallBack(new ISideBarSelectCallBack() {
            @Override
            public void onSelectStr(int index, String selectStr) {
                int position = viewModel.getPosByTag(selectStr);
                // Offset 0 places the first contact of the chosen letter at the top of the list.
                linearLayoutManager.scrollToPositionWithOffset(position, 0);
                selectedTip.setText(selectStr);
                selectedTip.setVisibility(View.VISIBLE);
                // Removing the pending hide before posting a new one keeps the bubble visible
                // until 500 ms after the most recent selection, not the first.
                handler.removeCallbacks(hideTip);
                handler.postDelayed(hideTip, 500);
            }

            @Override
            public void pointerCenter(float x, float y, float radius) {
                // Passes the pointer position and radius to the background view, which redraws at
                // that spot.
                sideBarBg.dx = x;
                sideBarBg.dy = y;
                sideBarBg.radius = radius;
                sideBarBg.invalidate();
            }
        });
        // The first load is started only after the observer is attached, so its result is not
        // missed.
        viewModel.getCacheList();
        return view;
    }

    /**
     * Any returning activity, including the search screen started with this fragment as target,
     * triggers a reload regardless of request or result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        viewModel.getCacheList();
    }

    /**
     * The bubble is a square one sixth of the screen width, with a corner radius of half that, so
     * it is drawn as a circle. For example, on a 1080 px wide screen it is 180 px, with a radius
     * of 90, and x = 540 - 90 = 450. It is added to the activity's content view, so it floats
     * above the whole screen and not just this fragment.
     */
    void initTipView() {
        selectedTip = new QMUIRoundButton(mContext);
        selectedTip.setTextSize(DisplayHelper.dpToPx(10));
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        int screenHeight = ScreenUtils.getScreenHeight(mContext);
        int width = screenWidth / 6;
        // The background color is a partly transparent light gray, given by the alpha byte in the
        // color literal.
        selectedTip.setBackgroundDrawable(DrawableHelper.createRoundRectDrawable(mContext.getResources(), width, width, width / 2, Color.parseColor("#AAEEEEEE")));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, width);
        selectedTip.setLayoutParams(params);
        selectedTip.setVisibility(View.INVISIBLE);
        selectedTip.setX(screenWidth / 2 - width / 2);
        selectedTip.setY(screenHeight / 2 - width / 2);
        selectedTip.setTextColor(Color.GRAY);
        mActivity.mContentView.addView(selectedTip);
    }

}
