/*
 * Opens the conversation list screen. It sets the title and action bar, then places a new
 * ConversationsListFragment in fragment_frame with fade-in and fade-out animations.
 */
package com.albelix.personalComm;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.PCUserConversation;
import com.albelix.utils.ServerLogRequest;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

public class ConversationsListActivity extends BaseActivity{
    RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FlashMessage flashMessage;
    private AWSAppSyncClient mAWSAppSyncClient;
    ConversationsListAdapter adapter;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    public ArrayList<PCUserConversation> list = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Module-open logging is chosen before super.onCreate, so the base activity has it during
        // its own creation.
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_conversation_list_activity);
        setTitle(R.string.conversation_list_title);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        Fragment newFragment = new ConversationsListFragment();
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        // An empty Bundle is attached so that the fragment's getArguments() returns a bundle
        // rather than null.
        Bundle args = new Bundle();
        newFragment.setArguments(args);
        transaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);
        // replace runs on every onCreate, including recreation after a configuration change. A
        // fresh fragment therefore takes the place of any the frame already holds instead of being
        // added on top.
        transaction.replace(R.id.fragment_frame, newFragment);
        transaction.commit();
    }
}
