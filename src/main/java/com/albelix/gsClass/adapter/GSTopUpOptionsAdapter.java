/*
 * Lists the credit top-ups on offer and turns a tap into a payment flow. The tapped top-up's
 * paymentUrl, with the member id added when a GS user is stored for providerId, is wrapped in a
 * web-view module built on the fly and started for result. The calling activity receives the
 * outcome in onActivityResult under PAYMENT_REQUEST.
 */
package com.albelix.gsClass.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.gsClass.modal.GSTopUp;
import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.module.WebModule;
import com.albelix.utils.MFRouter;
import com.albelix.tdcleisure.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The credit top-ups on offer; a tap opens the top-up's payment page in the web module, which answers request 21.
 */
public class GSTopUpOptionsAdapter extends RecyclerView.Adapter<GSTopUpOptionsAdapter.ViewHolder> {

    public static final int PAYMENT_REQUEST = 21;
    /**
     * Read when a row is tapped, not when it is bound, so setting it after binding still takes
     * effect; it selects the stored GS user whose member id goes on the payment address.
     */
    public int providerId;
    private final Activity activity;
    private final Module module;
    private ArrayList<GSTopUp> rows = new ArrayList<>();

    public GSTopUpOptionsAdapter(Activity activity, Module module) {
        this.activity = activity;
        this.module = module;
    }

    public void setData(ArrayList<GSTopUp> data) {
        // Null becomes an empty list so getItemCount and binding need no null checks; the list
        // passed in is kept by reference, not copied.
        rows = data != null ? data : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gs_top_up_option_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GSTopUp topUp = rows.get(position);
        holder.name.setText(topUp.name);
        holder.price.setText(topUp.priceToDisplay);
        holder.itemView.setOnClickListener(v -> {
            AppUser user = AppUser.getUserByProviderId(Integer.toString(providerId));
            // Without a stored user the bare paymentUrl is opened; e.g. base .../pay and member id
            // 42 give .../pay?memberId=42.
            String url = topUp.paymentUrl + (user != null ? "?memberId=" + user.getMemberId() : "");
            try {
                // Builds a web-view module from JSON holding its type, the top-up name as its
                // name, and the address as webViewUrl.
                WebModule page = new WebModule(new JSONObject().put("type", Module.ModuleType.WEB_VIEW.getValue())
                        .put("name", topUp.name).put("webViewUrl", url));
                // The intent carries isFromPayment = true, and the result comes back to this
                // activity under PAYMENT_REQUEST.
                activity.startActivityForResult(MFRouter.getModuleIntent(activity, page).putExtra("isFromPayment", true), PAYMENT_REQUEST);
            } catch (JSONException | java.io.IOException ignored) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView price;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.gs_top_up_name);
            price = itemView.findViewById(R.id.gs_top_up_price);
        }
    }
}
