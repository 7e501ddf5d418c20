/* Stands in for Flutter's io.flutter.embedding.android.RenderMode (no Flutter engine here). */
package io.flutter.embedding.android;

public enum RenderMode {
    surface,
    texture,
    image
}
