// Host shim, not part of the app: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16
// class in its method signatures, and the SDK 35 android-all the host runs lacks it, so without it
// WallpaperManager cannot even load under the host. Nothing uses it; it only lets the shadow load.
package android.app.wallpaper;

public final class WallpaperDescription {
}
