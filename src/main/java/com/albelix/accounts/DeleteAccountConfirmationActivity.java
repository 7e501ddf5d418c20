/*
 * Shows the account-deletion message passed in AccountsListFragment.kMessageKey. The confirm
 * button returns RESULT_OK with resultKey set to true to the starting fragment, which then sends
 * the deletion request. Leaving the screen any other way returns no OK result, so nothing is
 * deleted.
 */
package com.albelix.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;

public class DeleteAccountConfirmationActivity extends BaseActivity {
    MaterialButton btnConfirm;
    TextView tvMessage;
    /**
     * Extra key read by AccountsListFragment.onActivityResult to see that the user confirmed.
     */
    static final String resultKey = "confirmed";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account_confirmation);

        tvMessage = findViewById(R.id.tvConfirmMessage);
        btnConfirm = findViewById(R.id.btnConfirm);

        updateActionBar();

        ActionBarUtils.setActionBar(this, true);
        getActiveActionBar().setTitle(R.string.delete_account);

        setConfirmationMessage();
        setUpClickListeners();
    }

    void setConfirmationMessage(){
        Intent intent = getIntent();
        String message = intent.getStringExtra(AccountsListFragment.kMessageKey);
        tvMessage.setText(message);
    }

    void setUpClickListeners(){
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra(resultKey, true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

}
