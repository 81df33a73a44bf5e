/*
 * Tests the contact search screen under Robolectric with the logged-in setup from
 * LoggedInTestBase, waiting with await on the view model's dataSource rather than on fixed delays.
 * Each test calls openSearch first, because it builds the activity into the shared search field
 * and blocks until a first page of 20 rows is loaded; type and names then act on that same screen.
 * One test checks paging up to 25 rows, then filtering down to two rows and to none with the empty
 * placeholder. The other opens a picked contact's detail, then finds it in the contacts tab of a
 * new main screen and deletes it there.
 */
package com.garrevio.feportal.business.contact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.garrevio.feportal.R;
import com.garrevio.feportal.business.LoggedInTestBase;
import com.garrevio.feportal.business.contact.model.ContactModel;
import com.garrevio.feportal.business.home.activity.MainActivity;
import com.garrevio.feportal.business.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Contact search (YD006 with filter and paging), a contact's detail, and the recent contacts. */
public class ContactSearchTest extends LoggedInTestBase {

    private ContactSearchActivity search;

    private void openSearch() throws Exception {
        search = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
        // Right after setup the view model can still be null, so both the null check and the exact
        // size of 20 must hold before any test reads dataSource.
        await("first page", () -> search.viewModel != null && search.viewModel.dataSource.size() == 20);
    }

    /**
     * Only the field's text is changed, with no button press; the tests rely on that alone to
     * start a new filtered query and then wait on dataSource for the result.
     */
    private void type(String text) throws Exception {
        ((EditText) search.findViewById(R.id.user_define_et)).setText(text);
    }

    /**
     * Casts every row to ContactModel, so it throws ClassCastException if dataSource ever holds
     * another BaseModel type.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (BaseModel model : search.viewModel.dataSource) {
            names.add(((ContactModel) model).emp_name);
        }
        return names;
    }

    @Test
    public void searchPagesThroughAllContactsAndFilters() throws Exception {
        openSearch();
        // scrolling to the end loads the second (last) page
        RecyclerView list = search.findViewById(R.id.id_recycle_view);
        // Showing the last row is what asks for more; 25 rows afterwards means the first page of
        // 20 plus a last page of 5.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        await("second page", () -> search.viewModel.dataSource.size() == 25);

        type("财务");
        await("filtered", () -> search.viewModel.dataSource.size() == 2);
        for (BaseModel model : search.viewModel.dataSource) {
            assertEquals("财务部", ((ContactModel) model).dept_name);
        }

        type("没有这个人");
        await("no match", () -> search.viewModel.dataSource.isEmpty());
        // With no data the adapter still reports one item, the empty view, and its text must be
        // the tabs_empty string.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(search.getString(R.string.tabs_empty), ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void pickedContactShowsItsDetailAndStaysInRecents() throws Exception {
        openSearch();
        type("张");
        // Both conditions are needed: the size alone could match a stale list, and the name check
        // ensures 张伟 is among the two results.
        await("two 张", () -> search.viewModel.dataSource.size() == 2 && names().contains("张伟"));
        RecyclerView list = search.findViewById(R.id.id_recycle_view);
        // The row is looked up by name because the test does not assume the order of the two
        // matches.
        int row = names().indexOf("张伟");
        list.findViewHolderForAdapterPosition(row).itemView.performClick();

        Intent intent = nextStarted(search, ContactDetailActivity.class);
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
        await("detail", () -> texts(detail.findViewById(R.id.groupListView)).contains("张伟"));
        List<String> shown = texts(detail.findViewById(R.id.groupListView));
        // The picked contact is read back from the same row, so the mobile, email and position it
        // holds are what the detail list must show.
        ContactModel picked = (ContactModel) search.viewModel.dataSource.get(row);
        assertTrue(shown.toString(), shown.contains(picked.mobile));
        assertTrue(shown.toString(), shown.contains(picked.email));
        assertTrue(shown.toString(), shown.contains(picked.position));

        // the contacts tab lists it under its initial and can delete it
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        RecyclerView tabs = main.findViewById(R.id.bottom_navigation).findViewById(R.id.id_recycle_view);
        // Waits until all three tab cells are laid out; child 1 is the contacts tab, whose
        // fragment is tagged "1".
        await("tab bar", () -> tabs.getChildCount() == 3);
        tabs.getChildAt(1).performClick();
        await("recents", () -> main.getSupportFragmentManager().findFragmentByTag("1") != null
            && texts(main.getSupportFragmentManager().findFragmentByTag("1").getView()).contains("张伟"));
        View contacts = main.getSupportFragmentManager().findFragmentByTag("1").getView();
        RecyclerView recents = contacts.findViewById(R.id.id_recycle_view);
        assertEquals(1, recents.getAdapter().getItemCount());
        // The clicks follow the screen's order: enter edit mode with "编辑", select the first row's
        // edit button, then "清除".
        withText(contacts, "编辑").performClick();
        recents.getChildAt(0).findViewById(R.id.id_edit_button).performClick();
        withText(contacts, "清除").performClick();
        // Both the empty adapter data and the placeholder text are required, so a list that drops
        // rows without showing the empty view fails.
        await("deleted", () -> ((BaseQuickAdapter<?, ?>) recents.getAdapter()).getData().isEmpty()
            && search.getString(R.string.tabs_empty).equals(texts(recents).get(0)));
    }
}
