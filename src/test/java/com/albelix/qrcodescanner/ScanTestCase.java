/*
 * Base for scanner tests that reach a module through the home screen of the Riverside club. home
 * makes Riverside the default club and builds MainActivity directly. openTile waits for the tile
 * whose content description matches the module name, taps it and returns the screen it starts.
 * appDialogTitle reads and closes the next AppCompat alert.
 */
package com.albelix.qrcodescanner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.albelix.AppTestCase;
import com.albelix.config.Club;
import com.albelix.home.MainActivity;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Opens the Riverside home screen and taps a module's tile. */
public abstract class ScanTestCase extends AppTestCase {

    protected MainActivity home() throws Exception {
        Club.setAsDefaultClub(new Club(new JSONObject().put("id", 101).put("name", "Riverside Leisure Centre").put("accountId", "501")));
        // Built directly rather than through the splash screen, and no user is saved here, so the
        // home screen starts from the club set just above.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The title of the next dialog the app's screens show (AppCompat). */
    protected static String appDialogTitle() {
        // Waits until the newest dialog is an AppCompat AlertDialog that is showing; a platform
        // dialog or a hidden one does not end the wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Dismissed before the title is read, so the caller's next step meets the screen without
        // the dialog; the title view is still found on the dismissed dialog.
        dialog.dismiss();
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    protected <T extends Activity> T openTile(String moduleName, Class<T> screen) throws Exception {
        ViewGroup content = home().findViewById(R.id.home_screen_content);
        // A one-element array lets the lambda record the tile, because a lambda can only capture
        // effectively final locals; if several tiles match, the last in child order wins.
        View[] tile = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < content.getChildCount(); i++) {
                if (moduleName.equals(String.valueOf(content.getChildAt(i).getContentDescription()))) tile[0] = content.getChildAt(i);
            }
            return tile[0] != null;
        });
        tile[0].performClick();
        return startNext(screen);
    }
}
