/*
 * Hosts a Flutter screen for choosing the push-notification scope and keeps the stored preference
 * in step with the user's choice. onViewCreated reads the saved scope, fires a topics subscription
 * request, registers the push-settings channel, attaches a FlutterFragment on the cached engine
 * and then sends the options payload. The Flutter side reports a new choice back through
 * didReceiveResponse, which stores it and fires a UserModal request. selectedValue is shared by
 * the payload and by that update path.
 */
package com.albelix.notifications;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.info.Info;
import com.albelix.myfitapplib.Preferences;
import com.albelix.notifications.api.TopicsSubscriptionRequest;
import com.albelix.tdcleisure.R;
import com.albelix.utils.FlutterConstants;
import com.albelix.utils.FlutterViewPresentableFragment;
import com.albelix.utils.MFStyle;
import com.albelix.utils.UserModal;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.RenderMode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationsListFragment extends FlutterViewPresentableFragment {

    private FlutterFragment flutterFragment;
    private static final String TAG_FLUTTER_FRAGMENT = "flutter_fragment";


    /**
     * Current scope value. It is read from preferences in onViewCreated, sent as the selected
     * entry of the payload, and overwritten when Flutter reports a change.
     */
    String selectedValue;

    JSONObject notificationData;

    public NotificationsListFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(
                R.layout.settings_notification_options, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        selectedValue = Preferences.getPushScope(getActivity());
        loadFromServer(true);
        channelName = FlutterConstants.MethodChannel.pushSettings;
        addChannelListeners(getContext(), FlutterConstants.EntryPoints.pushSettings);

        FragmentManager fm = getChildFragmentManager();
        // Looking the fragment up by tag reuses a FlutterFragment the child fragment manager
        // already holds, as after recreation, so a second one is not stacked in the container. A
        // new one is built only when none is found, on the cached engineId with texture rendering.
        flutterFragment = (FlutterFragment) fm.findFragmentByTag(TAG_FLUTTER_FRAGMENT);

        if (flutterFragment == null){
            flutterFragment = FlutterFragment.withCachedEngine(engineId).renderMode(RenderMode.texture).build();
            fm.beginTransaction()
                    .replace(R.id.notification_settings_view, flutterFragment, TAG_FLUTTER_FRAGMENT)
                    .commit();
        }

        processAndSendData();
    }




    @Override
    public void didReceiveResponse(String channel, Object methodCallOrData)
    {
        // Only the push-setting update event is handled. Its payload is cast to a HashMap whose
        // settings entry is taken as the new scope string; that string is saved to preferences and
        // followed by a fire of UserModal.
        if(channel.equals(FlutterConstants.Events.pushSettingUpdated))
        {
            if(methodCallOrData != null)
            {
                HashMap args = (HashMap) methodCallOrData;
                selectedValue = (String) args.get("settings");

                Preferences.setPushScope(getActivity(), selectedValue);
                new UserModal(null).fire();
            }

        }

    }


    BaseApiClient.Listener listener = new BaseApiClient.Listener<Info>() {
        @Override
        public void onSuccessResponse(BaseApiClient client, Info response) {

        }

        @Override
        public void onErrorResponse(BaseApiClient client, MFResponseError error) {

        }
    };


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setTitle(getString(R.string.SET_PUSH_SECTION_TITLE));
    }



    private void loadFromServer(boolean showLoadingWheel) {

        TopicsSubscriptionRequest request = new TopicsSubscriptionRequest(listener);
        request.fire();

    }

    private void processAndSendData(){
        // titles and values are parallel arrays read by the same index. A new option needs an
        // entry in both arrays and a matching loop bound, which is fixed at 2 below.
        String titles[] = new String[]{
                getString(R.string.SET_PUSH_SCOPE_ALLCLUBS),
                getString(R.string.SET_PUSH_SCOPE_DEFAULTCLUBONLY)
        };
        String values[] = new String[]{
                "allClubs",
                "defaultClubOnly"
        };
        try{
            JSONArray jsonArray = new JSONArray();

            for(int i=0;i<2;i++){
                JSONObject temp = new JSONObject();
                temp.put("title",titles[i]);
                temp.put("value",values[i]);
                jsonArray.put(temp);

            }

            // Payload shape: an options list of title/value pairs, the theme colour string and the
            // selected value. For example, options holds the allClubs and defaultClubOnly pairs,
            // and selected is defaultClubOnly.
            notificationData = new JSONObject();
            notificationData.put("options",jsonArray);
            notificationData.put("theme", MFStyle.getInstance().getThemeColorString());
            notificationData.put("selected",selectedValue);

            // Sending is posted to the main looper and runs 300 ms later, after onViewCreated has
            // returned. The runnable reads the notificationData field as it is at that time.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    String jsonString  = notificationData.toString();
                    // Gson turns the JSON text back into a map for sendData, so options arrives as
                    // a nested list of maps rather than as a string.
                    Map<String,String> hashMap = new Gson().fromJson(jsonString, Map.class);
                    sendData(FlutterConstants.dataBus,hashMap);
                }
            },300);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
