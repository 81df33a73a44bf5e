/*
 * Hosts a three-tab home screen and loads the home page address from getUrl. A tap on the bottom
 * tab bar goes through setUI's listener to switchFragment. switchFragment either creates the tab's
 * fragment and adds it under a tag equal to its index, or shows the fragment it finds under that
 * tag, and it hides the fragments recorded in fragmentHashMap in the same transaction. Tab 0 is
 * shown only after the first draw finishes. onCreate wires the tab bar and push, then requests
 * permissions, and each result handler may start a download object or a single location lookup.
 */
package com.garrevio.feportal.business.home.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

import com.baidu.location.LocationClient;
import com.garrevio.feportal.R;
import com.garrevio.feportal.business.base.FeBaseFragment;
import com.garrevio.feportal.business.base.FeWebViewActivity;
import com.garrevio.feportal.business.contact.fragment.FeContactFragment;
import com.garrevio.feportal.business.home.fragment.FeHomeFragment;
import com.garrevio.feportal.business.mine.FeMineFragment;
import com.garrevio.feportal.component.conch.FeTestConchPush;
import com.garrevio.feportal.component.location.FeLocationManager;
import com.garrevio.feportal.component.push.PushDialogManager;
import com.garrevio.feportal.component.upgrade.UpgradeUtils.VersionDownload;
import com.garrevio.feportal.component.view.FeTabbarView;
import com.garrevio.feportal.constant.FeConstant;
import com.garrevio.feportal.util.LocationListener;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.tmf.push.api.PushCenter;

import java.util.HashMap;

import shark.StatusBarUtil;

@QAPMInstrumented
public class MainActivity extends FeWebViewActivity {

    /**
     * Maps each tab index to the fragment created by addFragment; hideAllFragment iterates only
     * this map, so it hides only fragments added through addFragment.
     */
    HashMap<Integer, FeBaseFragment> fragmentHashMap = new HashMap<>();
    /**
     * 当前正在显示的item在数据中的索引
     */
    public int currentIndex;

    /**
     * Shows tab 0 once drawing is done; currentIndex also starts at 0, so tapping the first tab
     * afterwards is treated as a reselect and ignored.
     */
    @Override
    public void onFirstDrawFinish() {
        super.onFirstDrawFinish();
        switchFragment(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the base class setup time falls inside the span
        // closed by activityCreateEndIns at the end.
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // setUI looks the tab bar up by id, so it relies on the content view being in place once
        // super.onCreate returns.
        setUI();
        PushCenter.initFirstActivity(this);
        PushDialogManager.getInstance().init(this);
        new FeTestConchPush();
        StatusBarUtil.setStatusBarLightMode(this);
        // Each call requests one permission independently; only the WRITE_EXTERNAL_STORAGE handler
        // creates VersionDownload, while every handler that runs may start its own location
        // lookup.
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        checkPermission(Manifest.permission.INTERNET);
        // The override below ignores the argument, so the status bar is hidden whatever value is
        // passed.
        setHideStateBar(true);
        checkPermission(Manifest.permission.READ_PHONE_STATE);

        LocationListener locationListener = new LocationListener();
        new LocationClient(this.getApplicationContext());
        // 注册监听函数
        locationListener.locationCallBack = location -> {

        };
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public String getUrl() {
        // Returns the fixed home page path with its query on FeConstant.APP_HOST.
        return FeConstant.APP_HOST + "/HP/HP0/NHP0001.html?_bids=HP+static";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void setEnableSwipeBack(boolean enableSwipeBack) {
        // Swipe-back stays off whatever the caller asks for.
        super.setEnableSwipeBack(false);
    }

    @Override
    public void setNavigationBarColor(String color) {
        // Any requested color is replaced by opaque red.
        super.setNavigationBarColor("#FF0000");
    }

    @Override
    public void setHideNav(boolean isHide) {
        // The navigation bar stays hidden whatever the caller asks for.
        super.setHideNav(true);
    }

    @Override
    public void setHideStateBar(boolean isHide) {
        super.setHideStateBar(true);
    }

    @Override
    public boolean isWebContainer() {
        return false;
    }

    void setUI(){
        FeTabbarView bottomNavigationViewEx = findViewById(R.id.bottom_navigation);
        // Returns false and does nothing when the tapped index is already current; otherwise it
        // records the index, switches, and returns true. Example: current 0, tap 2 gives
        // currentIndex 2 and switchFragment(2).
        bottomNavigationViewEx.onMenuSelected = index -> {
            if (currentIndex == index) {
                return false;
            }
            currentIndex = index;
            switchFragment(index);
            return true;
        };
    }

    private void switchFragment(int index) {
        try {
            // The tag is the index as text, for example "1", matching the tag given in
            // addFragment, so a fragment added once is found and reused.
            FeBaseFragment fragment = (FeBaseFragment)getSupportFragmentManager().findFragmentByTag("" + index);
            if (fragment == null) {
                // An index outside 0 to 2 with no tagged fragment falls through every case and
                // changes nothing.
                switch (index) {
                    case 0:
                        addFragment(index, new FeHomeFragment());
                        break;
                    case 1:
                        addFragment(index, new FeContactFragment());
                        break;
                    case 2:
                        addFragment(index, new FeMineFragment());
                        break;
                }
            } else {
                showFragment(fragment);
            }
        }  catch (Throwable throwable) {
            // Any throwable is printed and swallowed, so a failed switch never crashes the
            // activity.
            throwable.printStackTrace();
        }
    }

    private void showFragment(FeBaseFragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Hiding everything and then showing the target in one transaction leaves only the target
        // visible, since the later show wins for the target itself.
        hideAllFragment(fragmentTransaction);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }

    private void  addFragment(int index, FeBaseFragment fragment) {
        // The map entry is written first, so the new fragment is also hidden by hideAllFragment
        // and then shown again in the same transaction.
        fragmentHashMap.put(index, fragment);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.id_container, fragment,"" + index);
        hideAllFragment(fragmentTransaction);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }

    private void hideAllFragment(FragmentTransaction fragmentTransaction) {
        // Hides every tab fragment added so far, on every API level.
        for (FeBaseFragment fragment : fragmentHashMap.values()) {
            if (fragment != null)
            {
                fragmentTransaction.hide(fragment);
            }
        }
    }

    /**
     * The permission is requested once. The inner block runs whatever the result is.
     */
    void checkPermission(String permission) {
        final RxPermissions rxPermissions = new RxPermissions(MainActivity.this);
        if ( !rxPermissions.isGranted(permission) ) {
                        // The request runs only when the permission is not yet granted, and the
                        // result handler ignores the granted flag.
                        rxPermissions
                                .request(permission)
                                .subscribe(granted1 -> {
                                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                                        new VersionDownload(MainActivity.this);
                                    }

                                    // None of the permissions requested in onCreate is
                                    // ACCESS_FINE_LOCATION, so this branch runs only if that
                                    // permission is already granted.
                                    if ( rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) ) {
                                        FeLocationManager locationManager = new FeLocationManager(this);
                                        // The callback stops the manager on the first location,
                                        // making this a single lookup; the isStart check keeps it
                                        // from stopping twice.
                                        locationManager.locationListener.locationCallBack = location -> {
                                            if ( locationManager.isStart() ) {
                                                locationManager.stop();
                                            }
                                        };
                                        // The callback is set before start so the first location
                                        // reaches it.
                                        locationManager.start();
                                    }
                                });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    /**
     * Without the super call, neither the activity's state nor its fragments' state is written to
     * outState, so a recreated activity builds its tab fragments anew.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
        // Reports the start to the QAPM state monitor before super so the monitor sees it first.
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
