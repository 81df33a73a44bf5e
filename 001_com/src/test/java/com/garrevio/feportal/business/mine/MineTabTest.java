/*
 * Checks three screens that show stored user and app data after LoggedInTestBase's login setup, by
 * collecting the visible texts of a view tree with texts and searching them. The me tab is reached
 * by clicking the third bottom tab and finding its fragment under tag "2"; the about and message
 * screens are built directly. Each test waits with await on the shown content rather than on a
 * fixed delay.
 */
package com.garrevio.feportal.business.mine;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.feportal.R;
import com.garrevio.feportal.business.LoggedInTestBase;
import com.garrevio.feportal.business.home.activity.MainActivity;
import com.garrevio.feportal.business.home.activity.MessageListActivity;
import com.garrevio.feportal.business.mine.activity.FeAboutActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The me tab (the stored user), its about page, and the messages screen from home. */
public class MineTabTest extends LoggedInTestBase {

    @Test
    public void meTabShowsTheLoggedInUser() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        RecyclerView tabs = main.findViewById(R.id.bottom_navigation).findViewById(R.id.id_recycle_view);
        await("tab bar", () -> tabs.getChildCount() == 3);
        tabs.getChildAt(2).performClick();
        // Both the fragment and its view are checked, since the fragment can be added before its
        // view exists.
        await("me", () -> main.getSupportFragmentManager().findFragmentByTag("2") != null
            && main.getSupportFragmentManager().findFragmentByTag("2").getView() != null);
        List<String> shown = texts(main.getSupportFragmentManager().findFragmentByTag("2").getView());
        assertTrue(shown.toString(), shown.contains("张三"));
        assertTrue(shown.toString(), shown.contains("账号：zhangsan"));
    }

    @Test
    public void aboutShowsTheAppAndItsVersion() throws Exception {
        FeAboutActivity about = Robolectric.buildActivity(FeAboutActivity.class).setup().get();
        // Waits until the version text is not empty; get(0) expects the version view to give at
        // least one text.
        await("about", () -> !texts(about.findViewById(R.id.id_app_version)).get(0).isEmpty());
        View copyRight = about.findViewById(R.id.id_copy_right);
        assertTrue(texts(copyRight).get(0).contains("版权所有"));
    }

    @Test
    public void messagesShowTwoTabsOfPages() throws Exception {
        MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        // Once the first tab title appears, the second is expected to be there too without
        // waiting.
        await("tabs", () -> texts(messages.findViewById(R.id.id_title_view)).contains("任务消息"));
        assertTrue(texts(messages.findViewById(R.id.id_title_view)).contains("全部消息"));
    }
}
