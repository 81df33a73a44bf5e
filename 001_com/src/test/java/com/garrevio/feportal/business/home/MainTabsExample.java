/*
 * Renders the main screen's three tabs and the contact search screen to PNG files under
 * target/screens and prints each screen's texts, as a runnable example rather than an assertion
 * test. Each screen is first waited for by its content, then given extra polling rounds with
 * settle, and shot then measures it at a fixed 720x1280, draws it into a bitmap and writes the
 * file.
 */
package com.garrevio.feportal.business.home;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.feportal.R;
import com.garrevio.feportal.business.LoggedInTestBase;
import com.garrevio.feportal.business.contact.activity.ContactSearchActivity;
import com.garrevio.feportal.business.home.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Shows the main tabs after logging in as zhangsan against the stand-in gateway: writes
 * target/screens/MainActivity-{home,contacts,me}.png and ContactSearchActivity.png and prints the
 * texts on each. Run by name: mvn -q test -Dtest=MainTabsExample
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a 720x1280 screen, as the screenshots
public class MainTabsExample extends LoggedInTestBase {

    @Test
    public void showTabs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        await("home", () -> main.getSupportFragmentManager().findFragmentByTag("0") != null
            && texts(main.getWindow().getDecorView()).contains("审批")
            && texts(main.getWindow().getDecorView()).contains("4 条"));
        // The home counts are already shown at this point; the extra rounds let remaining pending
        // work finish before the screen is drawn.
        settle(40);
        shot(main.getWindow().getDecorView(), "MainActivity-home");
        RecyclerView tabs = main.findViewById(R.id.bottom_navigation).findViewById(R.id.id_recycle_view);
        tabs.getChildAt(1).performClick();
        settle(20);
        shot(main.getWindow().getDecorView(), "MainActivity-contacts");
        tabs.getChildAt(2).performClick();
        settle(20);
        shot(main.getWindow().getDecorView(), "MainActivity-me");

        ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
        await("contacts", () -> texts(search.getWindow().getDecorView()).contains("张三"));
        settle(20);
        shot(search.getWindow().getDecorView(), "ContactSearchActivity");
    }

    /**
     * Uses await as a counting loop: the condition increments the counter on every poll and turns
     * true on the rounds-th poll. A one-element array is used because a lambda cannot assign a
     * local int.
     */
    private static void settle(int rounds) throws Exception {
        int[] n = new int[1];
        await("settle", () -> ++n[0] >= rounds);
    }

    private static void shot(View root, String name) throws Exception {
        // Fixed to match the class's Config qualifiers: 360dp by 640dp at xhdpi, a factor of 2,
        // gives 720 by 1280 pixels.
        int w = 720;
        int h = 1280;
        // Measuring and laying out at EXACTLY this size makes the view fill the whole bitmap,
        // whatever size the window last laid it out at.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Creates the directory on first use; an existing one is left as it is.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + ": " + texts(root));
    }
}
