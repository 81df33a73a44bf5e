/*
 * Tests the home fragment that MainActivity shows under tag "0", using the logged-in setup from
 * LoggedInTestBase. openHome builds MainActivity and waits until the fragment's adapter holds 12
 * rows, so every test calls it before reading main or home. The tests check the section layout and
 * counts, that clicks start FeWebViewActivity with the page address in the "data" extra, the sort
 * screen's drag handling reached through reflection, and that menus stored by home can be read
 * back by a new MenusCacheManager.
 */
package com.garrevio.feportal.business.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.feportal.R;
import com.garrevio.feportal.business.LoggedInTestBase;
import com.garrevio.feportal.business.base.FeWebViewActivity;
import com.garrevio.feportal.business.home.activity.MainActivity;
import com.garrevio.feportal.business.home.activity.SortSeedActivity;
import com.garrevio.feportal.business.home.adapter.BaseSectionItem;
import com.garrevio.feportal.business.home.adapter.HomeAdapter;
import com.garrevio.feportal.business.home.model.HomeItem;
import com.garrevio.feportal.constant.FeConstant;
import com.garrevio.feportal.tools.Menu.Menu;
import com.garrevio.feportal.tools.Menu.MenusCacheManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The home tab after login: the menu grid, the counts, the news ticker, opening a menu item, the college sign-in, the menu cache. */
public class HomeTabTest extends LoggedInTestBase {

    /**
     * Both are assigned by openHome and read by every test afterwards.
     */
    private MainActivity main;
    private FeHomeFragment home;

    private void openHome() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        await("home grid", () -> {
            // The fragment is looked up inside the condition because it may not exist yet right
            // after setup; 12 rows are two section headers plus ten menus.
            home = (FeHomeFragment) main.getSupportFragmentManager().findFragmentByTag("0");
            return home != null && home.mAdapter != null && home.mAdapter.getData().size() == 12;
        });
    }

    @Test
    public void homeShowsTheServersMenusAndCounts() throws Exception {
        openHome();
        List<BaseSectionItem> rows = home.mAdapter.getData();
        // two sections: the first 8 menus, then the rest
        assertTrue(rows.get(0).isHeader());
        assertEquals("常用应用", ((HomeItem) rows.get(0).getObject()).name);
        assertEquals("审批", ((HomeItem) rows.get(1).getObject()).name);
        assertEquals("报表", ((HomeItem) rows.get(8).getObject()).name);
        assertTrue(rows.get(9).isHeader());
        assertEquals("其他操作", ((HomeItem) rows.get(9).getObject()).name);
        assertEquals("车辆", ((HomeItem) rows.get(11).getObject()).name);
        // cells show the name; the icon comes from assets
        RecyclerView grid = home.getView().findViewById(R.id.section_layout);
        View cell = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("审批", ((android.widget.TextView) cell.findViewById(R.id.item_name)).getText().toString());
        // YD009 (approvals 4, applications 1) and YD007 (3 unread) for this user
        await("counts", () -> "4 条".equals(home.examineTextView.getText().toString())
            && "3".equals(home.messageCount.getText().toString()));
        // Read without waiting, since the existing comment places it in the same YD009 reply that
        // set the approval count awaited just before.
        assertEquals("1 条", home.applyTextView.getText().toString());
        // the ticker shows the back end's news titles, from the first (news_url's GET)
        TextSwitcher ticker = home.getView().findViewById(R.id.id_text_switcher);
        await("news ticker", () -> "集团年度工作会议顺利召开".equals(((TextView) ticker.getCurrentView()).getText().toString()));
    }

    @Test
    public void collegeItemSignsInAndOpensTheCollegeWithItsCookie() throws Exception {
        openHome();
        // Index 10 is the first menu of the second section, after the header at 9.
        assertEquals("学院", ((HomeItem) home.mAdapter.getData().get(10).getObject()).name);
        RecyclerView grid = home.getView().findViewById(R.id.section_layout);
        grid.findViewHolderForAdapterPosition(10).itemView.performClick();
        // college_login_url's GET answers a cookie token, which the college page is opened with
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent, because getNextStartedActivity
        // removes it from the queue; a second call after the wait would not return it again.
        await("college page", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(FeWebViewActivity.class.getName(), next[0].getComponent().getClassName());
        // The address must carry a cookietoken made of "C" followed by hex digits, showing the
        // token from the sign-in reply was appended.
        assertTrue(next[0].getStringExtra("data").matches("http://college\\.portal\\.example:82/pad/study/default\\.aspx\\?cookietoken=C[0-9a-f]+"));
    }

    @Test
    public void cloudDocumentItemOpensItsSignInAddress() throws Exception {
        openHome();
        // An item absent from the server's list is appended to the adapter data and clicked
        // through itemClick with its position, so no view holder or redraw is needed.
        HomeItem cloud = new HomeItem(10, "cloud");
        cloud.name = "云文档";
        cloud.url = "yunwendang";
        home.mAdapter.getData().add(new BaseSectionItem(false, cloud));
        home.itemClick(home.mAdapter.getData().size() - 1);
        // the page opens with the sign-in address built for this user, not with the item's name
        Intent intent = nextStarted(main, FeWebViewActivity.class);
        // The token must be exactly 32 hex characters, the slug the user name with its mail
        // domain, and the timestamp one or more digits.
        assertTrue(intent.getStringExtra("data").matches("https://cloudbox\\.portal\\.example/custom-sso-token/tokensso/login"
            + "\\?token=[0-9a-f]{32}&slug=zhangsan@portal\\.example&timestamp=[0-9]+"));
    }

    @Test
    public void menuItemOpensItsPageWithTypedExtras() throws Exception {
        openHome();
        RecyclerView grid = home.getView().findViewById(R.id.section_layout);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = nextStarted(main, FeWebViewActivity.class);
        // Built from FeConstant.APP_HOST at the time of the check, so the test follows whichever
        // host is current.
        assertEquals(FeConstant.APP_HOST + "/BP/BP1/NBP1001.html", intent.getStringExtra("data"));
        JsonObject extra = JsonParser.parseString(intent.getStringExtra("param_extra")).getAsJsonObject();
        assertEquals("我的审批", extra.get("title").getAsString());
        // The isBoolean check is needed because Gson's getAsBoolean would also accept the string
        // "true"; this requires a JSON boolean.
        assertTrue(extra.get("pullRefreshEnable").getAsJsonPrimitive().isBoolean());
        assertTrue(extra.get("pullRefreshEnable").getAsBoolean());
        assertFalse(extra.get("swipeBackEnable").getAsBoolean());
    }

    @Test
    public void sortScreenShowsTheHomeMenusAndDragsThem() throws Exception {
        openHome();
        // Built after openHome, so the home menus are already loaded when the sort screen reads
        // them.
        SortSeedActivity sort = Robolectric.buildActivity(SortSeedActivity.class).setup().get();
        RecyclerView list = sort.findViewById(R.id.id_recycle_view);
        await("sort grid", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 12);
        List<BaseSectionItem> rows = ((HomeAdapter) list.getAdapter()).getData();
        assertEquals("审批", ((HomeItem) rows.get(1).getObject()).name);
        // dragging the first menu two cells on moves the two after it up by one
        java.lang.reflect.Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        java.lang.reflect.Field helper = SortSeedActivity.class.getDeclaredField("itemTouchHelper");
        helper.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper.get(sort))).onMove(list,
            list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(3));
        // Moving position 1 onto 3: 审批 lands at 3 and the two after it, 申请 and 公告, move up to 1
        // and 2. rows is the adapter's own list, so these checks see the move.
        assertEquals("申请", ((HomeItem) rows.get(1).getObject()).name);
        assertEquals("公告", ((HomeItem) rows.get(2).getObject()).name);
        assertEquals("审批", ((HomeItem) rows.get(3).getObject()).name);
    }

    @Test
    public void menusCachedByHomeAreReadBackAfterARestart() throws Exception {
        openHome();
        // a new start: the cache manager is made anew and reads what home stored
        MenusCacheManager cache = new MenusCacheManager().config(app);
        List<Menu> read = new ArrayList<>();
        boolean[] ok = new boolean[1];
        // The callback must run before conventJSON2Object returns, since ok and read are checked
        // right after with no wait.
        cache.conventJSON2Object((isSuccess, menus) -> {
            ok[0] = isSuccess;
            read.addAll(menus);
        });
        assertTrue(ok[0]);
        // Ten menus, the same count as the menu rows in the home grid.
        assertEquals(10, read.size());
        assertEquals("审批", read.get(0).getName());
        Menu mail = cache.getMenu("105", "sent");
        // The menu found by these two keys has its single child, so nested children are stored as
        // well as top-level menus.
        assertEquals(1, mail.getChildren().size());
        assertEquals("已发送", mail.getChildren().get(0).getName());
    }
}
