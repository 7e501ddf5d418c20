/*
 * Hosts a single TabFragment. It hands the fragment the club id from the launching intent, with 0
 * when it is absent, and puts the module and any source info in the fragment's arguments. It
 * forwards activity results to every attached fragment and starts a GS login when the config does
 * not sync the user id.
 */
package com.albelix.gsActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.albelix.config.Config;
import com.albelix.gsClass.GSBaseActivity;
import com.albelix.module.GSActivityModule;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.ServerLogRequest;
import com.albelix.utils.SourceInfo;

import org.parceler.Parcels;

public class TabActivity extends GSBaseActivity {

    private int clubId;
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The log event type is set before super.onCreate, so the value is already in place when
        // the base class runs its own creation.
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        clubId = getIntent().getIntExtra("clubId", 0);
        setContentView(R.layout.activity_tabs);
        // The fragment is added only on first creation. On recreation the fragment manager
        // restores it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            TabFragment frag = new TabFragment();
            frag.setClubId(clubId);

            Bundle args = new Bundle();
            args.putParcelable("Module_PARCEL_KEY", Parcels.wrap(GSActivityModule.class, getModule()));

            if (sourceInfo != null) {
                args.putParcelable("SourceInfo_PARCEL_KEY", Parcels.wrap(SourceInfo.class, sourceInfo));
            }
            frag.setArguments(args);
            transaction.replace(R.id.default_content_fragment, frag);
            transaction.commit();
        }
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        if (!Config.getInstance().isGSSyncUserId()) {
            loginGs();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities started with Activity.startActivityForResult, such as
        // SlotPickerActivity.call, come to this activity. Each attached fragment is given them in
        // turn.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);

    }
}
