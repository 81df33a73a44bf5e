/*
 * Builds the profile tab as a grouped list with two sections. The first section is one tall row
 * showing the user's avatar, name and account. The second holds About and Settings rows, split by
 * a thin inset line. onCreateView inflates the layout, stores the group list and then calls
 * initGroupListView, which must run after mGroupListView is assigned because both sections are
 * attached to it. Row heights are fractions of the screen height. Each tap handler opens another
 * screen through a ContainerModel whose JSON extra sets its title and bar colours, and the profile
 * row's handler goes through openDetail.
 */
package com.garrevio.feportal.business.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.garrevio.feportal.R;
import com.garrevio.feportal.business.base.FeBaseFragment;
import com.garrevio.feportal.business.mine.activity.FeAboutActivity;
import com.garrevio.feportal.business.mine.activity.FeMineDetailActivity;
import com.garrevio.feportal.business.mine.activity.FeSetActivity;
import com.garrevio.feportal.business.mine.view.FeMineAvatarItemView;
import com.garrevio.feportal.business.mine.view.FeSetItemView;
import com.garrevio.feportal.business.model.ContainerModel;
import com.garrevio.feportal.component.view.IconFontTextView;
import com.garrevio.feportal.util.AntiShakeUtils;
import com.garrevio.feportal.util.UserInfoUtil;
import com.google.gson.JsonObject;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.tencent.tmf.utils.ScreenUtils;
import com.tencent.tmf.webview.api.utils.GsonHelper;

import shark.DisplayHelper;
import shark.CommonListItemView;

public class FeMineFragment extends FeBaseFragment {
    /**
     * Assigned in onCreateView before initGroupListView runs. Both sections are added to it in
     * turn, so the profile section appears above the settings section.
     */
    QMUIGroupListView mGroupListView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent and attachToRoot false, so the root element's XML layout
        // params aren't resolved against container; the fragment framework attaches the returned
        // view itself.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mine, null, false);
        mGroupListView = rootView.findViewById(R.id.groupListView);
        QMUITopBarLayout mTopBar = (QMUITopBarLayout) rootView.findViewById(R.id.topbar);
        mTopBar.setBackgroundColor(Color.WHITE);

        initGroupListView();
        return rootView;
    }

    private void initGroupListView() {
        // 20dp in pixels. It is used further down as the left-icon size of the settings section,
        // not for the profile avatar.
        final int avatarSize = DisplayHelper.dp2px(mContext,20);
        final int mScreenHeight = ScreenUtils.getScreenHeight(mActivity);
        // Profile row sizing: on a 2100px-tall screen the row is 2100/7 = 300px high and the
        // avatar (int)(300 * 0.6) = 180px. Integer division and the int cast drop any fraction.
        final int avatarContainerH = mScreenHeight/7;
        final int avatarH = (int) (avatarContainerH * 0.6);
        FeMineAvatarItemView buttonItem = new FeMineAvatarItemView(getContext(),avatarH);
        buttonItem.setOrientation(LinearLayout.HORIZONTAL);
        buttonItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, avatarContainerH));
        buttonItem.setImageDrawable(getResources().getDrawable(R.drawable.mh_morentouxiang));
        buttonItem.setText(UserInfoUtil.getUserInfoWithKey("empName"));
        buttonItem.getTextView().setTextSize(23);
        // The cast assumes the text view's params are margin-aware. The margin is changed on the
        // existing params object, so it applies on the next layout pass.
        ViewGroup.MarginLayoutParams marginLayoutParams1 = (ViewGroup.MarginLayoutParams) buttonItem.getTextView().getLayoutParams();
        marginLayoutParams1.bottomMargin =(int) DisplayHelper.dp2px(mContext,10);
        buttonItem.setDetailText("账号："+UserInfoUtil.getUserName());
        final IconFontTextView rightIcon = new IconFontTextView(mContext);
        // Set as MarginLayoutParams here so the cast a few lines down holds. The height equals the
        // avatar height, so Gravity.BOTTOM puts the arrow at the bottom of an avatar-tall box.
        rightIcon.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,avatarH));
        rightIcon.setGravity(Gravity.BOTTOM);
        rightIcon.setText(R.string.ic_font_arrow);
        rightIcon.setTextColor(Color.LTGRAY);
        ViewGroup.MarginLayoutParams marginLayoutParamsDetail = (ViewGroup.MarginLayoutParams) buttonItem.getDetailTextView().getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams =(ViewGroup.MarginLayoutParams) rightIcon.getLayoutParams();
        // Lifts the arrow 30dp off the bottom of that box.
        marginLayoutParams.bottomMargin =(int) DisplayHelper.dp2px(mContext,30);

        // 3: custom accessory view
        buttonItem.setAccessoryType(3);
        buttonItem.addAccessoryCustomView(rightIcon);
        // An empty or missing value skips the load and keeps the default drawable set above.
        String avatar = UserInfoUtil.getUserInfoWithKey("avatarUrl");

        if (!TextUtils.isEmpty(avatar)) {
            // Center-crops and then rounds the corners by 10px. Disk caching is off, so each load
            // goes back to the URL rather than to a disk copy.
            RequestOptions requestOptions = new RequestOptions()
                    .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(10)))
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            // Glide.with(this) ties the request to the fragment's lifecycle, so the request is
            // cleared when the fragment is destroyed.
            Glide.with(this).load(avatar).apply(requestOptions).into(buttonItem.avatarView());
        }

        // Clicks that AntiShakeUtils reports as invalid return before openDetail runs. The About
        // and Settings handlers use the same guard.
        View.OnClickListener clickListener = view -> {
            if (AntiShakeUtils.isInvalidClick(view)) {
                return;
            }
            openDetail();
        };
        QMUIGroupListView.Section groupListSecionBuilder = QMUIGroupListView.newSection(getContext());

        groupListSecionBuilder.Wf = false;
        groupListSecionBuilder.addItemView(buttonItem, clickListener, null);

        // Attaching this section first is what places the profile row at the top of the list.
        groupListSecionBuilder.addTo(mGroupListView); // first section end


        // Uses the same screen-height basis as the profile row: a 2100px screen gives 2100/15 =
        // 140px per settings row.
        final int settingsItemHeight = ScreenUtils.getScreenHeight(mActivity) / 15;

        FeSetItemView aboutItem = new FeSetItemView(getContext(),R.string.ic_font_about);
        aboutItem.setText("关于");

        IconFontTextView arrowIcon1 = new IconFontTextView(mContext);
        arrowIcon1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        arrowIcon1.setText(R.string.ic_font_arrow);
        arrowIcon1.setTextColor(Color.LTGRAY);

        aboutItem.setAccessoryType(3);
        aboutItem.addAccessoryCustomView(arrowIcon1);
        // The width is the full screen width in pixels rather than MATCH_PARENT; setItem below
        // uses the same size.
        aboutItem.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(mActivity), settingsItemHeight));

        // divider line between the about and settings items
        final FrameLayout line = new FrameLayout(mContext);
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundColor(Color.LTGRAY);

        // The divider is a list item 1px high. Its 50dp left padding insets the grey FrameLayout
        // child, so the line starts away from the left edge.
        CommonListItemView section1 = mGroupListView.createItemView("");
        section1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        section1.setPadding((int) DisplayHelper.dp2px(mContext,50),0,0,0);
        section1.addView(line);

        final IconFontTextView setIcon = new IconFontTextView(mContext);
        FeSetItemView setItem = new FeSetItemView(getContext(), R.string.ic_font_set);
        setItem.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(mActivity), settingsItemHeight));
        setIcon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        setIcon.setText(R.string.ic_font_arrow);
        setIcon.setTextColor(Color.LTGRAY);
        setItem.setAccessoryType(3);
        setItem.addAccessoryCustomView(setIcon);
        setItem.setText("设置");


        // avatarSize (20dp) sizes the left icons of this section's rows.
        QMUIGroupListView.Section settingsSection = QMUIGroupListView.newSection(getContext()).setLeftIconSize(avatarSize,avatarSize);
        View.OnClickListener listener = view -> {
            if (AntiShakeUtils.isInvalidClick(view)) {
                return;
            }
            // ContainerModel carries the JSON extra to the launched screen. Here the extra asks
            // for a shown navigation bar, white navigation and status bars, and the About title.
            final ContainerModel model = new ContainerModel(mActivity,"","");
            final JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("hideNavigation",false);
            jsonObject.addProperty("setNavigationColor","#FFFFFF");
            jsonObject.addProperty("setStateBarColor","#FFFFFF");
            jsonObject.addProperty("title","关于");
            model.setExtra(jsonObject);
            model.startWindow(FeAboutActivity.class);
        };

        // The Settings extra asks for dark status-bar text instead of a status-bar colour and sets
        // no hideNavigation key.
        View.OnClickListener settingsClickListener = view -> {
            if (AntiShakeUtils.isInvalidClick(view)) {
                return;
            }
            final ContainerModel model = new ContainerModel(mActivity,"","");
            final JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("setNavigationColor","#FFFFFF");
            jsonObject.addProperty("stateBarTextColor","dark");
            jsonObject.addProperty("title","设置");
            model.setExtra(jsonObject);
            model.startWindow(FeSetActivity.class);
        };

        // the divider row does nothing when clicked
        View.OnClickListener mineClickListener = view -> {
        };


        // The order of the addItemView calls is the row order: About, divider, Settings.
        settingsSection.addItemView(aboutItem, listener, null);
        settingsSection.addItemView(section1, mineClickListener,null);
        settingsSection.addItemView(setItem, settingsClickListener,null);

        settingsSection.addTo(mGroupListView);
    }

    /**
     * Parses the whole stored user JSON once, copies the needed fields into a new extra and opens
     * the detail screen.
     */
    void openDetail() {
        try {
            final String jsonData = UserInfoUtil.getUserInfo();
            JsonObject userObject = GsonHelper.getInstance().fromJson(jsonData, JsonObject.class);
            // Each field maps a JSON null to an empty string. An absent key makes get return null,
            // and the NullPointerException that follows is caught below, as is a failed parse. In
            // every such case no detail screen opens.
            final String photoUrl = userObject.get("avatarUrl").isJsonNull() ? "" : userObject.get("avatarUrl").getAsString();
            final String name = userObject.get("empName").isJsonNull() ? "" : userObject.get("empName").getAsString();
            final String email = userObject.get("email").isJsonNull() ? "" : userObject.get("email").getAsString();
            final String username = userObject.get("username").isJsonNull() ? "" : userObject.get("username").getAsString();
            final String mobile = userObject.get("mobile").isJsonNull() ? "" : userObject.get("mobile").getAsString();
            final String tel = userObject.get("telExt").isJsonNull() ? "" : userObject.get("telExt").getAsString();
            final String position = userObject.get("position").isJsonNull() ? "" : userObject.get("position").getAsString();
            final String corName = userObject.get("corpName").isJsonNull() ? "" : userObject.get("corpName").getAsString();
            final String deptName = userObject.get("deptName").isJsonNull() ? "" : userObject.get("deptName").getAsString();
            final String subDeptName = userObject.get("subDeptName").isJsonNull() ? "" : userObject.get("subDeptName").getAsString();


            // Joins the three organisation levels with slashes and puts the position on a second
            // line. For example, corpName A, deptName B and an empty subDeptName give A/B/.
            final String detail = "部门:" + corName+ "/" + deptName + "/" + subDeptName + "\n" + "职位:" + position;
            final ContainerModel model = new ContainerModel(mActivity, "", "");
            final JsonObject jsonObject = new JsonObject();
            // FeMineDetailActivity reads name, username, phone, tel, email and photoUrl back by
            // these exact keys. Note that mobile goes out as phone and telExt as tel.
            jsonObject.addProperty("setNavigationColor", "#FFFFFF");
            jsonObject.addProperty("stateBarTextColor", "dark");
            jsonObject.addProperty("title", "个人详情");
            jsonObject.addProperty("photoUrl", photoUrl);
            jsonObject.addProperty("name", name);
            jsonObject.addProperty("email", email);
            jsonObject.addProperty("phone", mobile);
            jsonObject.addProperty("tel", tel);
            jsonObject.addProperty("detail", detail);
            jsonObject.addProperty("username", username);
            model.setExtra(jsonObject);
            model.startWindow(FeMineDetailActivity.class, this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
