/*
 * Stands in for Flutter's FlutterEngine: there is no Dart runtime here, so the engine only carries
 * method-channel messages between the app and the stand-in Dart screen of FlutterFragment.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
