/*
 * Searches contacts through ContactViewModel and shows the results in a paged RecyclerView with
 * pull-to-refresh and load-more. Typing stores the text in the view model and schedules a refresh
 * one second later, cancelling any pending one. Results arrive on dataSourceLiveData, whose
 * observer replaces or appends to the view model's dataSource list, the same list the adapter
 * displays. Tapping a row records it with setCacheList and opens ContactDetailActivity. The
 * contact's fields go into a JSON extra under the keys that screen parses.
 */
package com.garrevio.feportal.business.contact.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.garrevio.feportal.R;
import com.garrevio.feportal.business.base.BaseAnimaRecycleAdapter;
import com.garrevio.feportal.business.base.FeBaseActivity;
import com.garrevio.feportal.business.contact.model.ContactModel;
import com.garrevio.feportal.business.contact.view.UserDefineEditText;
import com.garrevio.feportal.business.contact.viewmodel.ContactViewModel;
import com.garrevio.feportal.business.home.view.FePullRefreshLayout;
import com.garrevio.feportal.business.model.ContainerModel;
import com.garrevio.feportal.component.view.IconFontTextView;
import com.garrevio.feportal.util.CarefulNull;
import com.google.gson.JsonObject;
import com.gyf.immersionbar.ImmersionBar;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

@QAPMInstrumented
public class ContactSearchActivity extends FeBaseActivity {

	@Override
	public void setHideNav(boolean hideNav) {
		// Always hides the base navigation bar, whatever value is passed in. This layout draws its
		// own status-bar spacer and search bar instead.
		super.setHideNav(true);
	}

	RecyclerView mRecyclerView;
	ContactViewModel viewModel;

	@Override
	public void onFirstDrawFinish() {
		super.onFirstDrawFinish();
		viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(ContactViewModel.class);

		//状态栏
		ViewGroup stateBarView = findViewById(R.id.id_state_bar);
		ViewGroup.LayoutParams stateBarViewLayoutParams = stateBarView.getLayoutParams();
		// The spacer view is sized to the real status-bar height and painted white, so the content
		// below starts under the status bar.
		stateBarViewLayoutParams.height = ImmersionBar.getStatusBarHeight(this);
		stateBarView.setLayoutParams(stateBarViewLayoutParams);
		stateBarView.setBackgroundColor(Color.WHITE);

		IconFontTextView searchIcon = findViewById(R.id.id_search_icon);
		searchIcon.setText(R.string.ic_font_search);

		findViewById(R.id.id_quxiao).setOnClickListener(v -> {
			searchIcon.clearFocus();
			close();
		});

		// The adapter is given viewModel.dataSource itself. The observer below clears and appends
		// to that list, then calls notifyDataSetChanged, and that is how the display changes.
		BaseAnimaRecycleAdapter mAdapter = new BaseAnimaRecycleAdapter(R.layout.view_contact_item, viewModel.dataSource);
		//设置刷新
		FePullRefreshLayout pullRefreshLayout = findViewById(R.id.id_pull_view);
		//获取组件
		mRecyclerView = findViewById(R.id.id_recycle_view);
		//实例化布局管理器
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		//设置管理器
		mRecyclerView.setLayoutManager(layoutManager);
		//设置项目动画效果
		mAdapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn);
		//设置适配器
		mRecyclerView.setAdapter(mAdapter);


		mAdapter.setOnItemClickListener((adapter, view, position) -> {
			searchIcon.clearFocus();
			// The click position indexes dataSource directly, which holds because the adapter is
			// showing that same list.
			ContactModel record = (ContactModel) viewModel.dataSource.get(position);
			viewModel.setCacheList(record);

			ContainerModel containerModel = new ContainerModel(this, "", "");

			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("setNavigationColor", "#FFFFFF");
			jsonObject.addProperty("setStateBarColor", "#FFFFFF");
			jsonObject.addProperty("title", "详情");
			jsonObject.addProperty("photoUrl", record.PhotoURL);
			jsonObject.addProperty("name", record.emp_name);
			jsonObject.addProperty("email", record.email);
			jsonObject.addProperty("phone", record.mobile);
			// The "tel" field is filled from SAPID, and "detail" puts the department and the
			// position on two lines.
			jsonObject.addProperty("tel", record.SAPID);
			jsonObject.addProperty("detail", "部门:" + record.dept_name + "\n职位:" + record.position);
			jsonObject.addProperty("position", record.position);

			containerModel.setExtra(jsonObject);
			containerModel.startWindow(ContactDetailActivity.class);
		});


		mAdapter.setEmptyView(R.layout.view_empty_list);
		mAdapter.setDelegateListener((adapter, viewHolder, model) -> {
			//获取模型
			ContactModel contactModel = (ContactModel) model;
			//获取数据
			String ico = contactModel.PhotoURL;
			//获取组件
			ImageView avatar = viewHolder.getView(R.id.id_avatar);
			TextView name = viewHolder.getView(R.id.id_name);
			TextView department = viewHolder.getView(R.id.id_department);
			//绑定数据
			ico = CarefulNull.defaultIfNull(ico, "");
			RequestOptions requestOptions = new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(10)));
			Glide.with(this).load(ico).apply(requestOptions).placeholder(R.drawable.mh_morentouxiang).into(avatar);

			//本地分词搜索方式
			char[] childs = viewModel.searchName.toCharArray();
			String sourceName = contactModel.emp_name;
			SpannableStringBuilder spannableString = new SpannableStringBuilder(sourceName);
			for (char child : childs) {
				String tempText = String.valueOf(child);
				if (contactModel.emp_name.contains(tempText)) {
					ForegroundColorSpan blue = new ForegroundColorSpan(Color.parseColor("#B90000"));
					int index = contactModel.emp_name.indexOf(tempText);
					spannableString.setSpan(blue, index, index + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
			name.setText(spannableString);

			department.setText(contactModel.dept_name);
		});

		pullRefreshLayout.setOnPullListener(new QMUIPullRefreshLayout.OnPullListener() {
			@Override
			public void onRefresh() {
				// Clears any load-more in progress before refreshing, so the two requests do not
				// both show an indicator.
				mAdapter.getLoadMoreModule().loadMoreComplete();
				viewModel.refresh(ContactSearchActivity.this);
			}

			@Override
			public void onMoveTarget(int offset) {

			}

			@Override
			public void onMoveRefreshView(int offset) {

			}
		});

		//初始化加载更多功能
		mAdapter.getLoadMoreModule().setEnableLoadMore(false);
		//配置加载数据时的动作
		BaseLoadMoreModule loadMoreModule = mAdapter.getLoadMoreModule();
		// Starting a load-more first ends any pull-refresh. Load-more stays disabled while this
		// listener is attached and is enabled right after.
		loadMoreModule.setOnLoadMoreListener(() -> {
			pullRefreshLayout.finishRefresh();
			viewModel.loadMore(this);
		});
		loadMoreModule.setEnableLoadMore(true);
		//配置过载件数
		mAdapter.getLoadMoreModule().setPreLoadNumber(3);


		//搜索框
		UserDefineEditText userDefineEditText = findViewById(R.id.id_search_edit);
		//输入停止1秒后再搜索
		Handler handler = new Handler();
		// Each change in the search text cancels the pending refresh and posts a new one one
		// second later. For example, typing "a" and then "ab" within a second produces a single
		// refresh, run with "ab".
		Runnable runnable = () -> viewModel.refresh(this);
		userDefineEditText.callBack = s -> {
			viewModel.searchName = s;
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 1000);
		};


		// When isLoading is false the result is a refresh, so the list is cleared and the page
		// restarts. A null or empty result ends paging (a refresh then shows the empty list). A
		// page shorter than 20 items is treated as the last one. For example, a refresh of 20
		// leaves pageIndex at 2 with more allowed, and a following page of 7 sets it to 3 and
		// stops paging.
		viewModel.dataSourceLiveData.observe(this, list -> {
			// Any delivered result ends both the pull-refresh and the load-more indicators,
			// whichever one started the request.
			pullRefreshLayout.finishRefresh();
			mAdapter.getLoadMoreModule().loadMoreComplete();
			if (viewModel.isLoading == false) {
				viewModel.pageIndex = 1;
				viewModel.dataSource.clear();
			}
			if (list == null || list.size() == 0) {
				mAdapter.notifyDataSetChanged();
				mAdapter.getLoadMoreModule().loadMoreEnd();
				return;
			}
			viewModel.pageIndex++;
			viewModel.dataSource.addAll(list);
			mAdapter.notifyDataSetChanged();

			if (list.size() < 20) {
				mAdapter.getLoadMoreModule().loadMoreEnd();
			}
		});

		// Initial load, run with whatever searchName the view model already holds.
		viewModel.refresh(this);
	}

	/**
	 * Returns the layout that holds the state-bar spacer, search field, cancel button and
	 * pull-refresh list looked up above.
	 */
	public int getLayoutId() {
		return R.layout.activity_contact_serach;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate, and the lifecycle overrides below wrap their super
		// calls in the same monitoring calls.
		QAPMTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		QAPMAppInstrumentation.activityCreateEndIns();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
		return super.onKeyDown(keyCode, event);
	}

	public void onRestart() {
		QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		QAPMAppInstrumentation.activityRestartEndIns();
	}

	public void onResume() {
		QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		QAPMAppInstrumentation.activityResumeEndIns();
	}

	public void onStart() {
		QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		QAPMAppInstrumentation.activityStartEndIns();
	}

	public void onStop() {
		QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}
