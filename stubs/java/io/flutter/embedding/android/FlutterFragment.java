/*
 * Stands in for Flutter's FlutterFragment (no Flutter engine here). Instead of the Dart screen it
 * shows a plain list of choices: a call from the app whose arguments hold "options" (maps with
 * "title" and "value") and "selected" shows them as radio buttons, and picking one sends the
 * answer that screen's Dart code sends on the same channel (see answer()). The spot picker's data
 * ("matrix": rows of spots with id, label, taken) shows its free spots the same way.
 */
package io.flutter.embedding.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterFragment extends Fragment {

    private static final String ENGINE_ID = "cached_engine_id";

    public static class CachedEngineFragmentBuilder {
        private final String engineId;

        CachedEngineFragmentBuilder(String engineId) {
            this.engineId = engineId;
        }

        public CachedEngineFragmentBuilder renderMode(RenderMode renderMode) {
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterFragment> T build() {
            FlutterFragment fragment = new FlutterFragment();
            Bundle args = new Bundle();
            args.putString(ENGINE_ID, engineId);
            fragment.setArguments(args);
            return (T) fragment;
        }
    }

    public static CachedEngineFragmentBuilder withCachedEngine(String engineId) {
        return new CachedEngineFragmentBuilder(engineId);
    }

    private FlutterEngine engine;
    private RadioGroup choices;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        choices = new RadioGroup(inflater.getContext());
        engine = FlutterEngineCache.getInstance().get(requireArguments().getString(ENGINE_ID));
        if (engine != null) engine.getDartExecutor().setDartListener(this::show);
        return choices;
    }

    @Override
    public void onDestroyView() {
        if (engine != null) engine.getDartExecutor().setDartListener(null);
        super.onDestroyView();
    }

    private void show(final String channel, MethodCall call) {
        if (!(call.arguments instanceof Map)) return;
        Map<?, ?> data = (Map<?, ?>) call.arguments;
        Object options = data.get("matrix") instanceof List ? freeSpots((List<?>) data.get("matrix")) : data.get("options");
        if (!(options instanceof List)) return;
        choices.removeAllViews();
        for (Object item : (List<?>) options) {
            final Map<?, ?> option = (Map<?, ?>) item;
            RadioButton button = new RadioButton(choices.getContext());
            button.setText(String.valueOf(option.get("title")));
            button.setChecked(option.get("value") != null && option.get("value").equals(data.get("selected")));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    engine.getDartExecutor().sendFromDart(channel, answer(channel, option));
                }
            });
            choices.addView(button);
        }
    }

    private static List<Map<String, Object>> freeSpots(List<?> matrix) {
        List<Map<String, Object>> options = new ArrayList<>();
        for (Object row : matrix) {
            for (Object item : (List<?>) row) {
                Map<?, ?> spot = (Map<?, ?>) item;
                if (Boolean.TRUE.equals(spot.get("taken"))) continue;
                HashMap<String, Object> option = new HashMap<>();
                option.put("title", spot.get("label"));
                option.put("id", spot.get("id"));
                option.put("label", spot.get("label"));
                options.add(option);
            }
        }
        return options;
    }

    /** The call each stand-in Dart screen sends back when an option is picked, by channel. */
    private static MethodCall answer(String channel, Map<?, ?> option) {
        HashMap<String, Object> args = new HashMap<>();
        if (channel.endsWith("/pushSettings")) {
            args.put("settings", option.get("value"));
            return new MethodCall("pushSettingUpdated", args);
        }
        if (channel.endsWith("/spotBooking")) {
            args.put("id", option.get("id"));
            args.put("label", option.get("label"));
            return new MethodCall("spotSelected", args);
        }
        args.putAll((Map<String, ?>) option);
        return new MethodCall("optionSelected", args);
    }
}
