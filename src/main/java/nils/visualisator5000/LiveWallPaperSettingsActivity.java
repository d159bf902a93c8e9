/*
 * MainActivity that sets the live wallpaper settings flag on construction.
 */
package nils.visualisator5000;

public class LiveWallPaperSettingsActivity extends MainActivity {
	
	public LiveWallPaperSettingsActivity()
	{
		m_bRunningAsLiveWallpaperSettings = true;
	}
	
}
