/*
 * Shows one contact's details as native grouped rows on top of the web-view activity base, using a
 * JSON string passed in the intent extra "param_extra". After the first draw, initGroupListView
 * parses photoUrl, name, email, phone, tel, detail and position from that string. It builds a
 * section with an avatar row and the three contact rows, then a second section with the position
 * row. Tapping the extension or mobile row goes through the confirmation dialog in openCall to
 * callPhone, which asks for the call permission if needed before dialing. Tapping the email row
 * opens a mail chooser through sendEmail2, and the overridden navigation hooks fix the title,
 * visibility and status-bar text color whatever value is passed in.
 */
package com.garrevio.feportal.business.contact.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.garrevio.feportal.R;
import com.garrevio.feportal.business.base.FeWebViewActivity;
import com.garrevio.feportal.business.mine.view.FeMineAvatarItemView;
import com.garrevio.feportal.util.UserInfoUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.tmf.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import shark.Dialog;
import shark.DensityUtils;
import shark.GroupListItemView;
import shark.StatusBarUtils;

@QAPMInstrumented
public class ContactDetailActivity extends FeWebViewActivity {

	/**
	 * Looked up in onFirstDrawFinish, so initGroupListView and createSeparator can only work after
	 * that call has run.
	 */
	QMUIGroupListView mGroupListView;

	@Override
	public void onFirstDrawFinish() {
		super.onFirstDrawFinish();
		StatusBarUtils.setStatusBarLightMode(this);
		// The rows are built here, after the first draw, and not in onCreate, so the view lookups
		// run against the layout returned by getLayoutId.
		mGroupListView = (QMUIGroupListView) findViewById(R.id.groupListView);
		initGroupListView();
	}

	private void initGroupListView() {
		// The extra must be a JSON object string. A null extra makes fromJson return null, and a
		// missing key makes get return null; either one throws inside the try. Because the fields
		// are read in order, the catch leaves that field and every later one as the empty string.
		String params = getIntent().getStringExtra("param_extra");
		String photoUrl="";
		String name="";
		String email="";
		String phone="";
		String tel="";
		String detail="";
		String position="";
		try {
			JsonObject  jsonObject = new Gson().fromJson(params, JsonObject.class);
			photoUrl = jsonObject.get("photoUrl").isJsonNull() ? "" : jsonObject.get("photoUrl").getAsString();
			name = jsonObject.get("name").isJsonNull() ? "" : jsonObject.get("name").getAsString();
			email = jsonObject.get("email").isJsonNull() ? "" : jsonObject.get("email").getAsString();
			phone = jsonObject.get("phone").isJsonNull() ? "" : jsonObject.get("phone").getAsString();
			tel = jsonObject.get("tel").isJsonNull() ? "" :jsonObject.get("tel").getAsString();
			detail = jsonObject.get("detail").isJsonNull() ? "" : jsonObject.get("detail").getAsString();
			position = jsonObject.get("position").isJsonNull() ? "" : jsonObject.get("position").getAsString();
		}catch (Throwable throwable){
			throwable.printStackTrace();
		}

		//头像
		int navigationBarHeight=ScreenUtils.getScreenHeight(this)/7;
		// The avatar row is one seventh of the screen height and the image is 60% of that,
		// truncated. For example, a 2100 px screen gives a 300 px row and a 180 px image.
		FeMineAvatarItemView avatarItem = new FeMineAvatarItemView(this,(int)(navigationBarHeight*0.6));
		avatarItem.setOrientation(LinearLayout.HORIZONTAL);
		avatarItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,navigationBarHeight));
		avatarItem.setImageDrawable(getResources().getDrawable(R.drawable.mh_morentouxiang));
		if(!TextUtils.isEmpty(photoUrl)){
			// The default drawable set just above stays in place unless photoUrl is non-empty.
			// DiskCacheStrategy.NONE keeps this photo out of Glide's disk cache, and the image is
			// center-cropped and then given 10 px rounded corners.
			RequestOptions requestOptions = new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(10))).diskCacheStrategy(DiskCacheStrategy.NONE);
			Glide.with(this).load(photoUrl).apply(requestOptions).into(avatarItem.avatarView());
		}
		avatarItem.setText(name);
		avatarItem.getTextView().setTextSize(23f);
		avatarItem.setDetailText(detail);
		avatarItem.setAccessoryType(0);


		//第一个分组（个人信息）
		GroupListItemView telItem = mGroupListView.createItemView("分机号码");
		telItem.setAccessoryType(0);
		telItem.setOrientation(LinearLayout.VERTICAL);
		// An empty value shows placeholder text in the default color. A real value is drawn in
		// blue, matching the rows that react to taps.
		if(TextUtils.isEmpty(tel)){
			telItem.setDetailText("暂无");
		}else{
			telItem.getDetailTextView().setTextColor(Color.parseColor("#3678F6"));
			telItem.setDetailText(tel);
		}
		// Narrows this row's spacer view to 10 dp wide with zero height; the phone row below gets
		// the same spacer.
		telItem.findViewById(R.id.group_list_item_space).setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dp2px(this, 10),0));

		GroupListItemView phoneItem = mGroupListView.createItemView("手机号码");
		phoneItem.setAccessoryType(0);
		phoneItem.setOrientation(LinearLayout.VERTICAL);
		if(TextUtils.isEmpty(phone)){
			phoneItem.setDetailText("暂无");
		}else{
			phoneItem.getDetailTextView().setTextColor(Color.parseColor("#3678F6"));
			phoneItem.setDetailText(phone);
		}
		phoneItem.findViewById(R.id.group_list_item_space).setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dp2px(this, 10),0));

		GroupListItemView emailItem = mGroupListView.createItemView("邮箱");
		emailItem.setAccessoryType(0);
		emailItem.setOrientation(LinearLayout.VERTICAL);
		if(TextUtils.isEmpty(email)){
			emailItem.setDetailText("暂无");
		}else{
			emailItem.getDetailTextView().setTextColor(Color.parseColor("#3678F6"));
			emailItem.setDetailText(email);
		}
		View space=emailItem.findViewById(R.id.group_list_item_space);
		// The email and position rows get a wider spacer: the pixel width of the two-character
		// string at the title text size, plus 10 dp. For example, if the string measures 56 px and
		// 10 dp is 30 px, the spacer is 86 px wide.
		Paint paint = new Paint();
		//设置文字大小
		paint.setTextSize(telItem.getTextView().getTextSize());
		// 获取字符串的宽度值，单位px
		int width = (int) paint.measureText("号码");
		//计算出宽度
		int dimw=width;
		int numpadding=DensityUtils.dp2px(this, 10);
		//设置边距
		space.setLayoutParams(new LinearLayout.LayoutParams(dimw+numpadding,0));

		// The lambdas below need effectively final locals. The originals are reassigned inside the
		// try block, so they are copied here.
		String finalName = name;
		String finalTel = tel;
		String finalPhone = phone;
		String finalEmail = email;
		QMUIGroupListView.Section section1 = QMUIGroupListView.newSection(this)
				.setLeftIconSize(0, 0);
		section1.Wf = false;
		// The avatar and separator rows get empty click handlers, so tapping them does nothing.
		section1.addItemView(avatarItem, v->{

				}, null)
				.addItemView(createSeparator(), v->{

				}, null)
				.addItemView(telItem, v->{
					// When the shown name equals the signed-in user's employee name, the tap is
					// ignored, so nobody is offered a call or mail to their own entry.
					if(finalName.equals(UserInfoUtil.getEmpName()))
						return;
					openCall(finalTel);
				}, null)
				.addItemView(createSeparator(), v->{

				}, null)
				.addItemView(phoneItem, v->{
					if(finalName.equals(UserInfoUtil.getEmpName()))
						return;
					openCall(finalPhone);
				}, null)
				.addItemView(createSeparator(), v->{

				}, null)
				.addItemView(emailItem, v->{
					if(finalName.equals(UserInfoUtil.getEmpName()))
						return;
					// Opens a chooser with only the recipient filled in; the subject and body are
					// empty.
					sendEmail2("","",finalEmail);
				}, null);
		section1.addTo(mGroupListView);

		//第二个分组（详情）
		GroupListItemView workItem = mGroupListView.createItemView("工位");
		workItem.setAccessoryType(0);
		workItem.setOrientation(LinearLayout.VERTICAL);
		View space2=workItem.findViewById(R.id.group_list_item_space);
		space2.setLayoutParams(new LinearLayout.LayoutParams(dimw+numpadding,0));
		workItem.setDetailText("信息未初始化");
		if(TextUtils.isEmpty(position)){
			workItem.setDetailText("暂无");
		}else{
			workItem.setDetailText(position);
		}
		QMUIGroupListView.Section section2 = QMUIGroupListView.newSection(this)
				.setLeftIconSize(0, 0)
				.addItemView(workItem, v->{

				}, null);
		section2.addTo(mGroupListView);
	}



	/**
	 * Places the call with ACTION_CALL and a "tel:" URI. If CALL_PHONE is not yet granted, it
	 * requests the permission first and dials only from the grant callback. A denial does nothing.
	 */
	public void callPhone(String phone) {
		RxPermissions rxPermissions = new RxPermissions(this);

		if(!rxPermissions.isGranted(Manifest.permission.CALL_PHONE)){
			rxPermissions.request(Manifest.permission.CALL_PHONE).subscribe(granted -> {
				if(granted){
					Intent intent = new Intent("android.intent.action.CALL");
					intent.setData(Uri.parse("tel:" + phone));
					startActivity(intent);
				}
			});
		}else{
			Intent intent = new Intent("android.intent.action.CALL");
			intent.setData(Uri.parse("tel:" + phone));
			startActivity(intent);
		}


	}

	/**
	 * Lists every activity that answers a "mailto:" SENDTO intent and keeps one launch intent per
	 * package. It shows a toast when no package is found.
	 */
	private void openEmail() {
		Uri uri = Uri.parse("mailto:");
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		List<ResolveInfo> appList = getPackageManager().queryIntentActivities(it, 0);
		List<String> packageNames = new ArrayList<String>();
		List<Intent> targets = new ArrayList<Intent>();
		// 找出所有邮件app
		for (ResolveInfo info : appList) {
			String packageName = info.activityInfo.packageName;
			// One package can register several matching activities, so duplicates are skipped and
			// each app is offered once.
			if (!packageNames.contains(packageName)) {
				packageNames.add(packageName);

				Intent target = getPackageManager().getLaunchIntentForPackage(packageName);
				targets.add(target);
			}
		}
		if (!targets.isEmpty()) {
			// The first launch intent becomes the chooser's main target, and the remaining ones
			// are added through EXTRA_INITIAL_INTENTS. For example, three apps give one main
			// target and two extra entries.
			Intent chooser = Intent.createChooser(targets.remove(0), "选择邮箱");
			if (chooser != null) {
				chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[]{}));
				startActivity(chooser);
			} else {
				Toast.makeText(this, "没有找到可用的邮件客户端", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "没有找到可用的邮件客户端", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Sends a plain-text ACTION_SEND through a chooser. The recipient goes in as a one-element
	 * array, because EXTRA_EMAIL expects an array of addresses.
	 */
	public void sendEmail2(String subject, String message, String toEmail) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{toEmail});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(intent, "选择邮箱"));
	}

	/**
	 * Shows a two-button dialog with the number in its message. The cancel action only dismisses.
	 * The confirm action dismisses and then calls callPhone, which may still stop at the
	 * permission request.
	 */
	public void openCall(String number) {
		new Dialog
				.Builder(this).setTitle("拨打电话")
				.setMessage("是否拨打电话" + number + "?")
				.addAction("取消", (dialog, index) -> {
					dialog.dismiss();
				})
				.addAction("确定", (dialog, index) -> {
					dialog.dismiss();
					callPhone(number);
				})
				.create(R.style.QMUI_Dialog).show();
	}

	/**
	 * Builds a separator row: an item created with an empty title so it fits the section's item
	 * type, fixed at 1 px high and indented 15 dp on the left. It holds a light-gray full-width
	 * frame that draws the line.
	 */
	GroupListItemView createSeparator() {
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		int color = Color.LTGRAY;
		frameLayout.setBackgroundColor(color);
		GroupListItemView itemView = mGroupListView.createItemView("");
		itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		itemView.setPadding(DensityUtils.dp2px(this, 15), 0, 0, 0);
		itemView.addView(frameLayout);
		return itemView;
	}


	/**
	 * Ignores the argument and always sets the same title; the next two overrides likewise force
	 * the navigation bar to stay visible and the status-bar text to be dark.
	 */
	@Override
	public void setNavTitle(String title) {
		super.setNavTitle("详情");
	}

	@Override
	public void setHideNav(boolean hide) {
		super.setHideNav(false);
	}

	@Override
	public void setStateBarTextColor(String color) {
		super.setStateBarTextColor("dark");
	}


	@Override
	public int getLayoutId() {
		return R.layout.activity_contact_detail;
	}

	@Override
	public boolean isWebContainer() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate, so the creation work is measured; the other
		// lifecycle overrides below wrap their super calls in the same begin and end monitoring
		// calls.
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
