package com.torvonor.library.football;

class WrapNewClass{
	static {
		try {
			// Throws from class initialization when WallpaperManager cannot be loaded.
			Class.forName("android.app.WallpaperManager");
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	// Calling this forces class initialization, which throws if WallpaperManager is unavailable.
	static public void checkAvailable() {}
}
