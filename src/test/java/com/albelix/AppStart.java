/*
 * Drives the app's launch path step by step in a Robolectric run. The launcher activity leads to
 * the club search, a query is submitted and the first result is tapped, and the home screen
 * follows. After each step, write dumps the current activity and shares the screen counter so the
 * files come out in order. collect walks the view tree to gather its visible text.
 */
package com.albelix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.albelix.clubsearch.ClubSearchActivity;
import com.albelix.home.MainActivity;
import com.albelix.splash.SplashActivity;
import com.albelix.tdcleisure.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The README's start command (not part of the test run): starts the app from its launcher against
 * the stand-in server, picks the club named by -Dclub (default "Riverside") and writes what each
 * screen shows to target/screens/ as text and PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    /**
     * Incremented before each dump, so the three dumps are named 01-ClubSearchActivity,
     * 02-ClubSearchActivity and 03-MainActivity.
     */
    private int screen;

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server at " + server.url());
        Robolectric.buildActivity(SplashActivity.class).setup();
        // startNext fails if the launcher starts anything other than the club search.
        ClubSearchActivity search = startNext(ClubSearchActivity.class);
        write(search);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(System.getProperty("club", "Riverside"), true);
        ListView list = search.findViewById(R.id.list_view);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        write(search);
        // Clicks position 0 using a fresh view from the adapter; choosing a club must start
        // MainActivity, or startNext fails.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MainActivity main = startNext(MainActivity.class);
        ViewGroup content = main.findViewById(R.id.home_screen_content);
        // The home content is filled after the activity is shown, so the dump waits until it has
        // at least one child.
        waitUntil(() -> content.getChildCount() > 0);
        write(main);
    }

    private void write(Activity activity) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        String name = String.format("%02d-%s", ++screen, activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder("Title: " + activity.getTitle() + "\n");
        collect(root, text);
        try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            out.print(text);
        }
        System.out.println("== " + name + "\n" + text);
        // Bitmap.createBitmap rejects a zero width or height, so a root that has no size yet still
        // gets a 1×1 bitmap instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // With the NATIVE graphics mode set on the class, this draw produces real pixels for the
        // PNG.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder text) {
        // An invisible or gone view is skipped with its whole subtree, and empty TextViews add no
        // line. The text therefore holds only readable text, in depth-first order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
