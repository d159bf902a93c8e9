/*
 * Runs the app's whole user interface. Menu screens are swapped in with setContentView, a
 * full-screen OpenGL visualiser runs with a control overlay on top, and, in the free build, an
 * in-app purchase flow covers visualisations 13 and up. m_MenuState records which screen is
 * showing; the back and menu keys, pause and resume, saved-state restore and several posted
 * messages all branch on it. Settings and toggles persist in one SharedPreferences file through
 * SavePreferences and LoadPreferences, and purchases persist there as coded integers. Requests
 * that may come from other threads are posted to m_AsyncCallsHandler, which runs them on the main
 * thread. The package name separates free from paid builds, and that choice decides ads, purchase
 * syncing and what is unlocked.
 */
package nils.visualisator5000;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Random;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import nils.visualisator5000.billing_util.IabHelper;
import nils.visualisator5000.billing_util.IabResult;
import nils.visualisator5000.billing_util.Purchase;

/**
 * Also serves as the seek bar listener for the cycle interval, which SetMainMenu registers with
 * setOnSeekBarChangeListener(this).
 */
public class MainActivity extends Activity implements OnSeekBarChangeListener  
{    
    public static final boolean debugLog = false;
    
	final static String MY_ANALYTICS_ID = "YOUR_ANALYTICS_ID";
	final static String MY_ANALYTICS_ID_FREE = "YOUR_ANALYTICS_ID_FREE";
	private final static String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	public GoogleAnalyticsTracker m_AnalyticsTracker;

	/**
	 * Sets the size of both per-visualisation arrays and bounds every loop over them. Indices 0 to
	 * 12 are free in every build, and 13 to 27 are sold in the free build. Index 16 is kept
	 * switched off and has no checkbox, buy button or preview anywhere on the screens built here.
	 */
	public static final int m_NumVisualisations = 28;
	
    /**
     * Message codes travel in Message.arg1, not in what, and m_AsyncCallsHandler dispatches on
     * them. A code with no matching branch there is silently dropped, so a new code needs both a
     * sender and a branch.
     */
    private static final int MSG_HIDE_VIS_UI = 1;
    private static final int MSG_SET_VIS_UI_PAUSED = 2; 
    private static final int MSG_SET_VIS_UI_AUTOCYCLING = 3;
    private static final int MSG_TOAST = 4; 
    private static final int MSG_SHOW_SILENCEDETECTED = 5;
    private static final int MSG_HIDE_SILENCEDETECTED = 6;
    private static final int MSG_ABORT_VISUALISATION = 7;
    private static final int MSG_SYNC_PURCHASES_DONE = 8;
    private static final int MSG_SYNC_PURCHASES_ABORTED = 9;
    private static final int MSG_STOP_PREVIEW = 10;
    
    protected VisualiserViewOGL m_ViewOGL = null;
    
    protected View m_visUI = null;

    protected CheckBox m_AutoCycleCheckbox = null;
    protected CheckBox m_ShuffleCheckBox = null;
    protected CheckBox m_MenuSoundCheckBox = null;
    protected CheckBox m_DoSilenceDetectionCheckBox = null;
    protected SeekBar m_CycleSpeedSeekBar = null;
    protected Button m_VisualizeButton = null;

    /**
     * Holds one of the MenuState_ values below; MenuState_Off means the full visualisation is
     * running. onPause, onResume, onKeyDown, onSaveInstanceState and the abort and stop-preview
     * messages all branch on it, so each screen entry point sets it before building its layout.
     */
    protected int m_MenuState = MenuState_Off;

    protected boolean m_bAutoCycle = true;
    /**
     * Ranges 0 to 3, shown on the main menu as Extreme, High, Normal and Low, and passed to
     * VisualiserViewOGL. 2 is the default here and in LoadPreferences.
     */
    protected int m_Quality = 2;
    /**
     * Gives the seconds between automatic switches. The seek bar mapping keeps it between 5 and
     * 60.
     */
    protected float m_CycleSpeed = 30.0f;
    /**
     * 0 means any playing audio and 1 means the microphone, matching the radio buttons of the
     * audio-source screen.
     */
    protected int m_AudioSource = 0; 
    /**
     * 0 is landscape, 1 is portrait, and any other value follows the sensors; SetMainMenu applies
     * it with setRequestedOrientation.
     */
    protected int m_Orientation = 2; 
    
    protected boolean m_bMenuSound = true;
    protected boolean m_bShuffle = true;
    protected boolean m_bDoSilenceDetection = true;
    /**
     * False in the paid build. In the free build it turns false once any visualisation from index
     * 13 on is owned (see ReadPurchasedList). It gates every banner, the choice of overlay layout
     * and the remove-ads button.
     */
    protected boolean m_showAds = true;                

    protected WakeLock m_WakeLock = null;
    
    /**
     * onPause fills this with the visualiser state when a visualisation or preview was running.
     * onResume replays it into the rebuilt view, and onSaveInstanceState copies it when no view
     * exists.
     */
    protected Bundle m_PausedStateBundle = null;

    protected ProgressDialog m_SilenceProgressDialog = null;
    protected ProgressDialog m_PleaseWaitDialog = null;
    protected Dialog m_FatalErrorDialog = null;
    
    public AdView m_adView = null;
    
    /**
     * When true, the activity acts as a settings screen: SetMainMenu hides the visualise and
     * live-wallpaper buttons, and back on the main menu finishes without asking.
     */
    public boolean m_bRunningAsLiveWallpaperSettings = false;
    
    /**
     * Holds the highest version code for which the what's-new dialog has been shown. It is
     * persisted under DialogShown, so the dialog appears once per new version.
     */
    protected int m_NewDialogShown = 0;

    /**
     * Lets a preview be rebuilt after a pause or a restored state, since the preview view is built
     * for a single index.
     */
    protected int m_LastPreviewedVis = 0;
    
    /**
     * Per-visualisation flags for whether an entry takes part in cycling, indexed 0 to 27 and
     * persisted as ToggleVis0 to ToggleVis27.
     */
    protected boolean m_ToggleList[];
    /**
     * Per-visualisation ownership and price. UpdatePurchaseInfo may replace entries with objects
     * the seller returns, so do not hold references to the old elements.
     */
    protected PurchaseInfo m_PurchasedList[];
    protected Toast m_Toast;

    protected Dialog m_WhatsNewDialog = null;
    
    private MediaPlayer m_ButtonSound = null;

    /**
     * This is a field and not a local because the send button's listener in the abort branch reads
     * it after handleMessage has returned.
     */
    private Throwable abortReason = null;
    
    final static int MenuState_Off = 0;
    final static int MenuState_MainMenu = 1;
    final static int MenuState_ToggleVis = 2;
    final static int MenuState_QualitySelect = 3;
    final static int MenuState_AudioSourceSelect = 4;
    final static int MenuState_About = 5;
    final static int MenuState_OrientationSelect = 6;
    final static int MenuState_Preview = 7;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);    	

        m_PleaseWaitDialog = null;
        
    	// When no OpenGL ES 2 config is found, a non-cancelable alert appears, and its only button
    	// finishes the activity.
    	if (checkGL20Support(this) == false)
    	{
            Log.e("Visualisator5000", "OpenGL ES 2 support not detected, leaving app");
            //no gl2.0 support, alert the user and leave
            new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert).setTitle("Visualisator 5000 ERROR")
            .setMessage("This app requires OpenGL ES 2 support, which your device does not seem to have, sorry!")
            .setCancelable(false)
            .setPositiveButton("Close", new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int which) 
                { 
                   MainActivity.this.finish();
                }
            })
            .show();
    	}

    	m_visUI = null;
        
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is made once here. PreventSleep and AllowSleep check isHeld, so repeated calls
        // never acquire or release it twice.
        m_WakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Visualisator5000");                
        
        // The arrays must exist before LoadPreferences and LoadPurchasedList write into them.
        // Every entry starts enabled, and in the paid build every entry is owned from the start.
        m_ToggleList = new boolean[m_NumVisualisations];
        m_PurchasedList = new PurchaseInfo[m_NumVisualisations];
        for (int i=0; i<m_NumVisualisations; i++)
        {
            m_ToggleList[i] = true;
            m_PurchasedList[i] = new PurchaseInfo();
            if (IsFreeVersion() == false)
            	m_PurchasedList[i].m_Purchased = true;
        }
    
		// The tracker starts with the id for the running build. onSaveInstanceState and onDestroy
		// dispatch its queued hits, and onDestroy also stops it.
		m_AnalyticsTracker = GoogleAnalyticsTracker.getInstance();
		if (IsFreeVersion())
			m_AnalyticsTracker.start(MY_ANALYTICS_ID_FREE, this);
		else
			m_AnalyticsTracker.start(MY_ANALYTICS_ID, this);
    	        
		// Settings load before SetMainMenu because SetMainMenu copies these fields into the
		// widgets. LoadPurchasedList also sets m_showAds, which SetMainMenu reads.
		LoadPreferences();
		LoadPurchasedList();

        SetMainMenu();
        
        // The what's-new check runs only on a fresh start, not when the system recreates the
        // activity with saved state. For example, a stored DialogShown of 0 with versionCode 40
        // shows the dialog and sets the field to 40, which SavePreferences later persists, so the
        // next fresh start skips it.
        if (savedInstanceState == null)
        {
        	m_AnalyticsTracker.trackPageView("/OnCreateClean");        	
			try 
			{
				PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				int versionNumber = pinfo.versionCode;
		        if (m_NewDialogShown < versionNumber)
		        {
		        	ShowWhatsNewDialog();
		        	// For the paid build, a new version also switches entry 25 on, even if the
		        	// user had turned it off.
		        	if (IsFreeVersion() == false)
		        		m_ToggleList[25] = true;
		        	m_NewDialogShown = versionNumber;
		        }
			} 
			catch (NameNotFoundException e) 
			{
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Called at the end of SetMainMenu, after m_VisualizeButton is looked up. Without the
     * microphone permission, the button is disabled with an explaining label, and the permission
     * is requested with request code 1, which onRequestPermissionsResult matches. After a denial
     * the button stays disabled until the main menu is built again and asks once more.
     */
    private void CheckPermissions()
    {
		if (PermissionsHelper.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) 
		{
			m_VisualizeButton.setText("Visualise! - permission 'Microphone' required");
			m_VisualizeButton.setEnabled(false);
			PermissionsHelper.requestPermissions(this, new String[] {Manifest.permission.RECORD_AUDIO}, 1);
		}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) 
    {
        switch (requestCode) 
        {
            case 1: 
            {
                // The button comes back only when the first result is a grant. An empty result
                // array, which an interrupted request can give, leaves it disabled.
                if (grantResults.length > 0 
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
                {
					m_VisualizeButton.setText("Visualise!");
					m_VisualizeButton.setEnabled(true);
                } 
                break;
            }
        }
    }    
        
    /**
     * Builds a new dialog from the whatsnew layout on each call and keeps it in m_WhatsNewDialog,
     * so onPause and onDestroy can dismiss it. In builds where IsAmazonVersion is true, the three
     * store-link views get no listeners here. Only the close button is wired in every build.
     */
    private void ShowWhatsNewDialog()
    {
		m_WhatsNewDialog = new Dialog(this);
		m_WhatsNewDialog.setContentView(R.layout.whatsnew);
		m_WhatsNewDialog.setTitle("What's New");
		m_WhatsNewDialog.setCancelable(true);
		if (!IsAmazonVersion())
		{
			Button button = (Button) m_WhatsNewDialog.findViewById(R.id.plasmapro5000button);
			button.setOnClickListener(new OnClickListener() 
									  {
										public void onClick(View v) 
										{
											MainActivity.this.onPlasmaPro5000ButtonClicked(v);
										}
									  });
		}
		Button button = (Button) m_WhatsNewDialog.findViewById(R.id.closewhatsnewbutton);
		button.setOnClickListener(new OnClickListener() 
								  {
									public void onClick(View v) 
									{
										m_WhatsNewDialog.dismiss();					
									}
								  });
		if (!IsAmazonVersion())
		{
			LinearLayout l = (LinearLayout) m_WhatsNewDialog.findViewById(R.id.slideshow5000LinearLayout);
			l.setClickable(true);
			l.setOnClickListener(new OnClickListener() 
						        {
									public void onClick(View v) 
									{			
										m_WhatsNewDialog.dismiss();
										MainActivity.this.onPhotoFlightSlideshowClicked(v);
									}
								  });
		}
		if (!IsAmazonVersion())
		{
			LinearLayout l = (LinearLayout) m_WhatsNewDialog.findViewById(R.id.delphynLinearLayout);
			l.setClickable(true);
			l.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{			
					m_WhatsNewDialog.dismiss();
					MainActivity.this.onDelphynClicked(v);
				}
			});
		}

        m_WhatsNewDialog.show();        
    }
    
    /**
     * Each of these store handlers sends an ACTION_VIEW intent with a market: search URI for one
     * package name, so whichever app handles that scheme opens the listing.
     */
    public void onSlideshow5000Clicked(View v)
    {
        Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
        marketLaunch.setData(Uri.parse("market://search?q=pname:com.example.slideshow5000_free"));
        startActivity(marketLaunch);        
    }
    
    public void onPhotoFlightSlideshowClicked(View v)
    {
        Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
        marketLaunch.setData(Uri.parse("market://search?q=pname:com.example.slideshow.photoflightslideshow_free"));
        startActivity(marketLaunch);        
    }

    public void onDelphynClicked(View v)
    {
        Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
        marketLaunch.setData(Uri.parse("market://search?q=pname:com.example.games.delphyn"));
        startActivity(marketLaunch);        
    }
    
    /**
     * Opens the privacy policy page in whatever app handles https links.
     */
    public void onPrivacyPolicyClicked(View view)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.author.example/privacypolicy/"));
        startActivity(intent);        
    }
    
    private void CreateAdView()
    {
    	// Free build only. Any earlier banner is destroyed first, because each call adds a new
    	// wrapper over the current content with addContentView. The RelativeLayout spans the full
    	// width, wraps its height and centres the banner at the top. The background is then set to
    	// transparent so the visualisation shows around the banner.
    	if (IsFreeVersion())
    	{
    		if (m_adView != null)
    			m_adView.destroy();
		    m_adView = new AdView(this);
		    m_adView.setAdUnitId(MY_AD_UNIT_ID);
	        m_adView.setAdSize(AdSize.BANNER);
	
	        RelativeLayout rl = new RelativeLayout(this);
	        rl.addView(m_adView);
	        rl.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	        rl.bringToFront();
	    	addContentView(rl, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	    	
	        m_adView.loadAd(new AdRequest.Builder().build());
	        m_adView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    	}
    }
    
    private void SetMainMenu()
    {
    	// Rebuilds the main menu from scratch. It drops the overlay reference, lets the screen
    	// sleep again, applies the orientation setting, inflates the layout and copies each
    	// setting into its widget. Leaving a visualisation or a submenu returns here, which is why
    	// the wake lock is released at this point.
    	m_visUI = null;
    	
    	AllowSleep();
        
        m_MenuState = MenuState_MainMenu;
        
        // For example, m_Orientation 1 locks portrait, and 2, or any value outside 0 and 1,
        // follows the sensor.
        if (m_Orientation == 0)
        {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if (m_Orientation == 1)
        {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        
        setContentView(R.layout.main);
        
        ShowMenuBar();

        // With no ads, the remove-ads button would have no purpose, so it is removed from the
        // layout with GONE.
        if (m_showAds == false)
    	{
	        Button removeAdsButton = (Button) findViewById(R.id.btnBuyAdFreeVersion);
	        
	        removeAdsButton.setVisibility(Button.GONE);
    	}
        
        // The checkbox states are set before the listeners are attached. Restoring them therefore
        // fires no handler, plays no sound and saves nothing.
        m_AutoCycleCheckbox = (CheckBox) findViewById(R.id.checkAutoCycle);
        m_AutoCycleCheckbox.setChecked(m_bAutoCycle);
        
        m_MenuSoundCheckBox = (CheckBox) findViewById(R.id.checkMenuSounds);
        m_MenuSoundCheckBox.setChecked(m_bMenuSound);
        
    	m_DoSilenceDetectionCheckBox = (CheckBox) findViewById(R.id.checkDoSilenceDetection);
        m_DoSilenceDetectionCheckBox.setChecked(m_bDoSilenceDetection);

        m_ShuffleCheckBox = (CheckBox) findViewById(R.id.checkShuffle);
        m_ShuffleCheckBox.setChecked(m_bShuffle);

        UpdateCycleSpeedVisibility();
        
        // Each listener checks that the event came from its own box before calling the matching
        // handler. The handlers read the box state themselves and ignore isChecked.
        m_AutoCycleCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
                                                       {
		                                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)                                                                                                               
		                                                     {
		                                                          if (buttonView == m_AutoCycleCheckbox)
		                                                          {
		                                                              onCheckAutoCycleClicked(buttonView);
		                                                          }
		                                                     }
                                                       });

        m_MenuSoundCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
                                                       {
                                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)                                                                                                               
                                                             {
                                                                  if (buttonView == m_MenuSoundCheckBox)
                                                                  {
                                                                      onCheckMenuSoundsClicked(buttonView);
                                                                  }
                                                             }
                                                       });

        m_ShuffleCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
                                                     {
                                                          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)                                                                                                               
                                                          {
                                                              if (buttonView == m_ShuffleCheckBox)
                                                              {
                                                                  onCheckShuffleClicked(buttonView);
                                                              }
                                                          }
                                                     });       

        m_DoSilenceDetectionCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
		                                                {
		                                                     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)                                                                                                               
		                                                     {
		                                                         if (buttonView == m_DoSilenceDetectionCheckBox)
		                                                         {
		                                                         	onCheckDoSilenceDetectionClicked(buttonView);
		                                                         }
		                                                     }
		                                                });       

        m_CycleSpeedSeekBar = (SeekBar) findViewById(R.id.seekbar);
        m_CycleSpeedSeekBar.setOnSeekBarChangeListener(this);
        // This is the inverse of the mapping in onProgressChanged and sends 5 to 60 seconds onto 0
        // to 100. For example, 30 seconds gives (25 / 55) * 100 = 45.45, which the cast turns into
        // 45.
        m_CycleSpeedSeekBar.setProgress((int)( (((m_CycleSpeed - 5.0f) / 55.0f) * 100.0f )));
        
        TextView qualityTxt = (TextView) findViewById(R.id.txtQualitySetting);
        // Each of these switches has no default branch, so a stored value outside its cases leaves
        // the layout's own text unchanged.
        switch (m_Quality)
        {
            case 0:
                qualityTxt.setText( "Current: Extreme");
                break;
            case 1:
                qualityTxt.setText( "Current: High");
                break;
            case 2:
                qualityTxt.setText( "Current: Normal");
                break;
            case 3:
                qualityTxt.setText( "Current: Low");
                break;
        }
        
        TextView audioSourceTxt = (TextView) findViewById(R.id.txtAudioSource);
        switch (m_AudioSource)
        {
            case 0:
                audioSourceTxt.setText( "Current: Any Playing Audio");
                break;
            case 1:
                audioSourceTxt.setText( "Current: Microphone");
                break;
        }
        
        TextView orientationTxt = (TextView) findViewById(R.id.txtOrientation);
        switch (m_Orientation)
        {
            case 0:
                orientationTxt.setText( "Current: Landscape");
                break;
            case 1:
                orientationTxt.setText( "Current: Portrait");
                break;
            case 2:
                orientationTxt.setText( "Current: From Sensors");
                break;
        }

        if (m_bRunningAsLiveWallpaperSettings)
        {
            Button visualiseButton = (Button)this.findViewById( R.id.btnVisualise );
            visualiseButton.setVisibility( View.GONE );

            Button liveWallpaperButton = (Button)this.findViewById( R.id.btnLiveWallpaper );
            liveWallpaperButton.setVisibility( View.GONE );
        }
        
		// Appends a banner below the menu items of this layout. It is a separate banner from the
		// overlay banner that CreateAdView manages.
		if (IsFreeVersion() && m_showAds)
		{		
	    	LinearLayout menuLayout = (LinearLayout) findViewById(R.id.MainMenuLinearLayout);
	    	
	    	addAdToMenu(menuLayout);
		}

		// Looked up here because CheckPermissions, called next, changes this button's text and
		// enabled state.
		m_VisualizeButton = (Button) findViewById(R.id.btnVisualise);
        
        CheckPermissions();
    }

	/**
	 * Plays the click sound, stores the new state, greys or enables the interval controls, then
	 * persists. The three handlers below store and persist without a sound.
	 */
	public void onCheckAutoCycleClicked(View view) 
    {
        PlayMenuButtonSound();

        m_bAutoCycle = m_AutoCycleCheckbox.isChecked();
        
        UpdateCycleSpeedVisibility();
        
        SavePreferences();                
    }

	public void onCheckMenuSoundsClicked(View view) 
    {
        m_bMenuSound = m_MenuSoundCheckBox.isChecked();
        
        SavePreferences();                
    }

    public void onCheckDoSilenceDetectionClicked(View view) 
    {
        m_bDoSilenceDetection = m_DoSilenceDetectionCheckBox.isChecked();
        
        SavePreferences();                
    }
    
    public void onCheckShuffleClicked(View view) 
    {
        m_bShuffle = m_ShuffleCheckBox.isChecked();
        
        SavePreferences();                
    }
    
    /**
     * Enables the interval row, its label and the seek bar only while auto-cycling is on. The
     * label colour switches between opaque white and grey to show the same state.
     */
    private void UpdateCycleSpeedVisibility()
    {
        LinearLayout l = (LinearLayout) findViewById(R.id.cycleSpeedLayout);
        
        TextView tv = (TextView) findViewById(R.id.cycleSpeedText);        
        
        View seekBarView = findViewById(R.id.seekbar);
        
        l.setEnabled(m_bAutoCycle);
        
        tv.setEnabled(m_bAutoCycle);
        seekBarView.setEnabled(m_bAutoCycle);
        
        if (m_bAutoCycle)
            tv.setTextColor(0xffffffff);
        else
            tv.setTextColor(0xff7f7f7f);
    }

	@Override
    public void onDestroy()
    {
		// The dialog is dismissed before teardown so it does not outlive its activity window.
		if ((m_WhatsNewDialog != null) && (m_WhatsNewDialog.isShowing()))
		{
        	m_WhatsNewDialog.dismiss();					
        }
		
		// dispatch sends queued analytics hits before stop ends the session. Settings are then
		// saved one last time before the GL view and the banner are released.
		m_AnalyticsTracker.dispatch();
		m_AnalyticsTracker.stop();
		
		SavePreferences();
    	
    	m_visUI = null;
    	
        AllowSleep();
        
        if (m_ViewOGL != null)
        {
            m_ViewOGL.Close();
            m_ViewOGL = null;
        }
        
        if (m_adView != null)
        {
           m_adView.destroy();
           m_adView = null;
        }
        
        super.onDestroy();
    }
    
    @Override
    public void onPause()
    {
        // Menu screens keep their views across a pause. Only a running visualisation or preview
        // saves its state and is closed, and the two branches below do the same for their two
        // states.
        super.onPause();
        
		if ((m_WhatsNewDialog != null) && (m_WhatsNewDialog.isShowing()))
		{
        	m_WhatsNewDialog.dismiss();					
        }

        if (m_MenuState == MenuState_Off)
        {
            AllowSleep();
            
            m_PausedStateBundle = new Bundle();
            // State is saved before Close, because the view is unusable afterwards. The field is
            // cleared so that later posted messages see no view.
            m_ViewOGL.SaveInstanceState( m_PausedStateBundle );

            m_ViewOGL.Close();
            m_ViewOGL = null;
        }
        else if (m_MenuState == MenuState_Preview)
        {
            AllowSleep();
            
            m_PausedStateBundle = new Bundle();
            m_ViewOGL.SaveInstanceState( m_PausedStateBundle );

            m_ViewOGL.Close();
            m_ViewOGL = null;
        }

        // Lets the banner stop its own work while the activity is in the background.
        if (m_adView != null)
        {
           m_adView.pause();
        }
    }
    

    @Override 
    public void onResume()
    {            
        super.onResume();
        
        // The visualiser is rebuilt only when onPause left a bundle for the same state. The view
        // must exist before RestoreInstanceState, so the Start call comes first. The preview path
        // rebuilds with m_LastPreviewedVis.
        if ((m_MenuState == MenuState_Off) && (m_PausedStateBundle != null))
        {
            StartVisualisations();
            m_ViewOGL.RestoreInstanceState( m_PausedStateBundle );
        }
        else if ((m_MenuState == MenuState_Preview) && (m_PausedStateBundle != null))
        {
            StartPreviewVisualisation(m_LastPreviewedVis);
            m_ViewOGL.RestoreInstanceState( m_PausedStateBundle );
        }

        if (m_adView != null)
        {
           m_adView.resume();
        }
    }
    
    /**
     * Each call recreates the overlay banner through CreateAdView, which destroys the previous
     * one.
     */
    public void EnableAds()
    {
    	if (IsFreeVersion() && m_showAds)
    	{
    		CreateAdView();
    		m_adView.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * Hides the banner but keeps it, so a later EnableAds call destroys and replaces it.
     */
    public void DisableAds()
    {
    	if (IsFreeVersion() && (m_adView != null))
    	{
    		m_adView.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * Offers two ways to remove ads. The first opens the visualisation toggle screen, where the
     * buy buttons are, and posts a scroll hint as a toast through the handler. The second opens
     * the store listing of the paid build.
     */
    public void onBuyAdFreeVersionClicked(View v)
    {
    	PlayMenuButtonSound();
    	new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_info)
        .setTitle("No More Advertisements!")
        .setMessage("There are two ways to remove the advertisments completely and forever:")
        .setPositiveButton("Buy a visualisation", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            { 
			    onToggleVisButtonClicked( null );
			    RequestToastDisplayFromDifferentThread("Scroll down to see non-free visualisations");
            }
        })
        .setNeutralButton("Buy the Pro version", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            { 
		        Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
		        marketLaunch.setData(Uri.parse("market://search?q=pname:com.example.visualisator5000.pro"));
		        startActivity(marketLaunch);        
            }
        })
        .setNegativeButton("No thanks", new DialogInterface.OnClickListener() 
        {
           public void onClick(DialogInterface dialog, int whichButton) 
           { 
        	   //nothing
		   }
       }).show();    	    	
    }
    
    public void onVisualiseButtonClicked(View v) 
    {
        PlayMenuButtonSound();

        m_AnalyticsTracker.trackPageView("/VisualisationStart");
        
        // The state is set before the view is built, so an onPause during startup already treats
        // the screen as a running visualisation.
        m_MenuState = MenuState_Off;        
        
        StartVisualisations();
    }
        
    protected void StartVisualisations()
    {
        // The wake lock stays held until AllowSleep runs on leaving, pausing or destroying.
        PreventSleep();
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);        
        int width = dm.widthPixels / ((int) Math.pow(2, m_Quality));
        int height = dm.heightPixels / ((int) Math.pow(2, m_Quality));
        
        // Unowned visualisations from index 13 on are switched off before the view is built, so
        // the cycle only contains owned ones. If that leaves nothing, index 0 is forced on. For
        // example, a free user who enabled only entry 20 without buying it ends up with entry 0
        // alone.
        for (int i2=13; i2<m_NumVisualisations; i2++)
        {
            if (m_ToggleList[i2] && (!m_PurchasedList[i2].m_Purchased))
                m_ToggleList[i2] = false;
        }
        
        int numToggled = 0;
        for (int i=0; i<m_NumVisualisations; i++)
        {
            if (m_ToggleList[i])
                numToggled++;
        }
        if (numToggled == 0)
            m_ToggleList[0] = true;
        
        // The full visualisation gets the user's toggle list and false for the last argument,
        // which StartPreviewVisualisation sets only for unowned previews.
        m_ViewOGL = new VisualiserViewOGL(getApplicationContext(), m_AudioSource, m_Quality, m_bAutoCycle, m_CycleSpeed, m_ToggleList, this, m_bShuffle, m_bDoSilenceDetection, false);
                
        m_ViewOGL.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        // The GL view replaces all content, and the control overlay is then added on top of it;
        // the free layout is used while ads show. m_visUI can only be found after addContentView,
        // and HideVisUI and ShowVisUI depend on it.
        setContentView(m_ViewOGL);

        HideMenuBar();
        
        LayoutInflater inflater = getLayoutInflater();
        View tmpView;
        
		if (IsFreeVersion() && m_showAds)
			tmpView = inflater.inflate(R.layout.vis_ui_layout_free, null);
		else
			tmpView = inflater.inflate(R.layout.vis_ui_layout, null);
                   
        addContentView(tmpView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        m_visUI = findViewById(R.id.visUIlayout);
        
        // The overlay starts with a pause button while auto-cycling and with a cycle button
        // otherwise. VisualiserViewOGL can later switch between them through the posted requests.
        if (m_bAutoCycle)
        {
            SetVisUI_AutoCycling();
        }
        else
        {
            SetVisUI_Paused();
        }
        
        EnableAds();
    }    
    
    /**
     * Shows the toggle list. In the free build the checkboxes are filled only after purchases
     * sync, when both the done and the aborted messages call RefreshToggleListUI. In the paid
     * build they are filled at once. The preview back key, the stop-preview message and the
     * ad-free dialog also call this with a null view.
     */
    public void onToggleVisButtonClicked(View v) 
    {
        PlayMenuButtonSound();
        
        setContentView(R.layout.togglevis);
        
        ShowMenuBar();
        
        m_MenuState = MenuState_ToggleVis;
        
        if (IsFreeVersion())
            StartRefreshingPurchasedElements();
        else
            RefreshToggleListUI();

		if (IsFreeVersion() && m_showAds)
		{		
	    	LinearLayout menuLayout = (LinearLayout) findViewById(R.id.ToggleVisLinearLayout);
	    	
	    	addAdToMenu(menuLayout);
		}
    }
    
    /**
     * The new banner is not kept in a field, so it lives and goes with the layout it is added to,
     * unlike m_adView.
     */
    private void addAdToMenu(LinearLayout layout)
    {
		AdView adView = new AdView(this);
	    adView.setAdUnitId(MY_AD_UNIT_ID);
        adView.setAdSize(AdSize.BANNER);
        layout.addView(adView);
    	
        adView.loadAd(new AdRequest.Builder().build());
    }
    
    /**
     * Creates the seller, then shows a non-cancelable wait dialog unless one is already up. The
     * MSG_SYNC_PURCHASES_DONE and MSG_SYNC_PURCHASES_ABORTED branches dismiss it.
     */
    private void StartRefreshingPurchasedElements()
    {
    	VisualisationSeller.Create(this, this);
    	VisualisationSeller.GetVisualisationSeller();

        if (m_PleaseWaitDialog == null)
        {
            m_PleaseWaitDialog = ProgressDialog.show(this, "Please wait", "Synchronising purchases", true, false);
        }
    }

    private void UpdateVisToggle(int visNumber, int autoCycleCheckboxId, int buyButtonId)
    {
        // Below index 13 only the checkbox is set, and buyButtonId is never looked up, which is
        // why RefreshToggleListUI passes 0 for those.
        CheckBox cb = (CheckBox) findViewById(autoCycleCheckboxId);
        cb.setChecked(m_ToggleList[visNumber]);
        if (visNumber >= 13)
        {
            Button butt = (Button) findViewById(buyButtonId);
            // An owned entry shows its checkbox and hides its buy button. An unowned one hides and
            // unchecks its checkbox and labels the button with m_sPrice.
            if (m_PurchasedList[visNumber].m_Purchased)
            {
                cb.setVisibility(View.VISIBLE);
                butt.setVisibility(View.GONE);
            }
            else
            {
                cb.setVisibility(View.GONE);
                cb.setChecked(false);
                butt.setVisibility(View.VISIBLE);
                butt.setText(String.format("Buy (%s)", m_PurchasedList[visNumber].m_sPrice));
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back and menu always return true, so the system does not also act on them. Any other key
        // goes to the superclass.
        boolean stopit = true;
        
    	if (keyCode == KeyEvent.KEYCODE_BACK)
        {                         
            // Back walks one level up according to m_MenuState. Submenus apply their choice and
            // save on the way out, and visualisation or preview close the GL view before the menu
            // layout replaces it.
            if (m_MenuState == MenuState_Off)
            {
                PlayMenuButtonSound();
                
                m_ViewOGL.Close();
                m_ViewOGL = null;
                
                SetMainMenu();
            }
            else if (m_MenuState == MenuState_Preview)
            {
                PlayMenuButtonSound();
                
                m_ViewOGL.Close();
                m_ViewOGL = null;
                
                onToggleVisButtonClicked( null );
            }
            else if (m_MenuState == MenuState_MainMenu)
            {
                PlayMenuButtonSound();
                
                // As a settings screen, back finishes at once; otherwise a confirmation dialog
                // asks first, and only its Yes button finishes.
                if (m_bRunningAsLiveWallpaperSettings)
                {
                    AllowSleep();
                    finish();
                }
                else
                {
                    new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle( "Quit" )
                    .setMessage( "Do you really want to quit the application?" )
                    .setPositiveButton( "Yes", new DialogInterface.OnClickListener() 
                    {
                         public void onClick(DialogInterface dialog, int whichButton) 
                         { 
                             AllowSleep();
                            MainActivity.this.finish();
                         }
                    })
                    .setNegativeButton( "No", null)
                    .show();
                }
            }
            else if (m_MenuState == MenuState_ToggleVis )
            {
                PlayMenuButtonSound();
                
                // Leaving the toggle screen needs at least one checked box, otherwise an error
                // dialog shows and the screen stays. On success the boxes are copied into
                // m_ToggleList, the main menu is built and saved, and the seller is destroyed.
                if (GetNumToggledVisCheckboxes() == 0)
                {
                    new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle( "Error" )
                    .setMessage( "You must select at least one visualisation!" )
                    .setPositiveButton( "OK", null)
                    .show();
                }
                else
                {
                    UpdateToggleListFromCheckBoxes();
                    
                    SetMainMenu();
                    
                    SavePreferences();
                    
                    VisualisationSeller.Destroy();
                }
            }
            else if (m_MenuState == MenuState_QualitySelect)
            {        
                PlayMenuButtonSound();
                
                // The radio buttons are read in order, and the last checked one wins. If none is
                // checked, the setting keeps its old value. In this screen, high maps to 0, medium
                // to 1, low to 2 and blow to 3.
                RadioButton radioHigh = (RadioButton) findViewById(R.id.radio_high);
                if (radioHigh.isChecked())
                {
                    m_Quality = 0;
                }
                RadioButton radioMedium = (RadioButton) findViewById(R.id.radio_medium);
                if (radioMedium.isChecked())
                {
                    m_Quality = 1;
                }
                RadioButton radioLow = (RadioButton) findViewById(R.id.radio_low);
                if (radioLow.isChecked())
                {
                    m_Quality = 2;
                }
                RadioButton radioBlow = (RadioButton) findViewById(R.id.radio_blow);
                if (radioBlow.isChecked())
                {
                    m_Quality = 3;
                }

                SetMainMenu();
                
                SavePreferences();
                
            }
            else if (m_MenuState == MenuState_AudioSourceSelect)
            {            
                PlayMenuButtonSound();
                
                RadioButton radioMonoMix = (RadioButton) findViewById(R.id.radio_monomix);
                if (radioMonoMix.isChecked())
                {
                    m_AudioSource = 0;
                }
                RadioButton radioMic = (RadioButton) findViewById(R.id.radio_mic);
                if (radioMic.isChecked())
                {
                    m_AudioSource = 1;
                }

                SetMainMenu();
                
                SavePreferences();
            }
            else if (m_MenuState == MenuState_OrientationSelect)
            {            
                PlayMenuButtonSound();
                
                RadioButton radioLandscape = (RadioButton) findViewById(R.id.orientation_landscape);
                if (radioLandscape.isChecked())
                {
                    m_Orientation = 0;
                }
                RadioButton radioPortrait = (RadioButton) findViewById(R.id.orientation_portrait);
                if (radioPortrait.isChecked())
                {
                    m_Orientation = 1;
                }
                RadioButton radioSensor = (RadioButton) findViewById(R.id.orientation_sensor);
                if (radioSensor.isChecked())
                {
                    m_Orientation = 2;
                }

                SetMainMenu();
                
                SavePreferences();
            }
            else if (m_MenuState == MenuState_About)
            {
                PlayMenuButtonSound();
                SetMainMenu();
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            PlayMenuButtonSound();
            
            // Menu closes any running GL view first. On submenu screens m_ViewOGL is null and
            // nothing else happens, apart from the sound.
            if (m_ViewOGL != null)
            {
            	m_ViewOGL.Close();
            	m_ViewOGL = null;
            }
            
            if (m_MenuState == MenuState_Off)
            {
                SetMainMenu();
            }
            else if (m_MenuState == MenuState_Preview)
            {
                onToggleVisButtonClicked( null );
            }
        }
        else
        {
            //default
            stopit = super.onKeyDown(keyCode, event);
        }
        return stopit;
    }  
    
    /**
     * Counts the 27 checkboxes of the toggle screen, 01 to 16 and 18 to 28. No box exists for
     * entry 16, so its id number 17 is skipped.
     */
    private int GetNumToggledVisCheckboxes()
    {
        int numSelected = 0;
                
        CheckBox cb = (CheckBox) findViewById(R.id.checkAutoCycle01);            
        if (cb.isChecked()) numSelected++;

        cb = (CheckBox) findViewById(R.id.checkAutoCycle02);            
        if (cb.isChecked()) numSelected++;

        cb = (CheckBox) findViewById(R.id.checkAutoCycle03);            
        if (cb.isChecked()) numSelected++;

        cb = (CheckBox) findViewById(R.id.checkAutoCycle04);            
        if (cb.isChecked()) numSelected++;

        cb = (CheckBox) findViewById(R.id.checkAutoCycle05);            
        if (cb.isChecked()) numSelected++;

        cb = (CheckBox) findViewById(R.id.checkAutoCycle06);            
        if (cb.isChecked()) numSelected++;

        cb = (CheckBox) findViewById(R.id.checkAutoCycle07);            
        if (cb.isChecked()) numSelected++;

        cb = (CheckBox) findViewById(R.id.checkAutoCycle08);            
        if (cb.isChecked()) numSelected++;

        cb = (CheckBox) findViewById(R.id.checkAutoCycle09);            
        if (cb.isChecked()) numSelected++;

        cb = (CheckBox) findViewById(R.id.checkAutoCycle10);            
        if (cb.isChecked()) numSelected++;

        cb = (CheckBox) findViewById(R.id.checkAutoCycle11);            
        if (cb.isChecked()) numSelected++;

        cb = (CheckBox) findViewById(R.id.checkAutoCycle12);            
        if (cb.isChecked()) numSelected++;

        cb = (CheckBox) findViewById(R.id.checkAutoCycle13);            
        if (cb.isChecked()) numSelected++;

        cb = (CheckBox) findViewById(R.id.checkAutoCycle14);            
        if (cb.isChecked()) numSelected++;
        
        cb = (CheckBox) findViewById(R.id.checkAutoCycle15);            
        if (cb.isChecked()) numSelected++;
        
        cb = (CheckBox) findViewById(R.id.checkAutoCycle16);            
        if (cb.isChecked()) numSelected++;

        cb = (CheckBox) findViewById(R.id.checkAutoCycle18);            
        if (cb.isChecked()) numSelected++;
        
        cb = (CheckBox) findViewById(R.id.checkAutoCycle19);            
        if (cb.isChecked()) numSelected++;

        cb = (CheckBox) findViewById(R.id.checkAutoCycle20);            
        if (cb.isChecked()) numSelected++;

        cb = (CheckBox) findViewById(R.id.checkAutoCycle21);            
        if (cb.isChecked()) numSelected++;

        cb = (CheckBox) findViewById(R.id.checkAutoCycle22);            
        if (cb.isChecked()) numSelected++;

        cb = (CheckBox) findViewById(R.id.checkAutoCycle23);            
        if (cb.isChecked()) numSelected++;

        cb = (CheckBox) findViewById(R.id.checkAutoCycle24);            
        if (cb.isChecked()) numSelected++;

        cb = (CheckBox) findViewById(R.id.checkAutoCycle25);            
        if (cb.isChecked()) numSelected++;

        cb = (CheckBox) findViewById(R.id.checkAutoCycle26);            
        if (cb.isChecked()) numSelected++;

        cb = (CheckBox) findViewById(R.id.checkAutoCycle27);            
        if (cb.isChecked()) numSelected++;
        
        cb = (CheckBox) findViewById(R.id.checkAutoCycle28);            
        if (cb.isChecked()) numSelected++;
        
        return numSelected;
    }         
    
    /**
     * Each box id number is one above its index, so checkAutoCycle18 feeds entry 17. Entry 16 has
     * no box and is forced off and unowned here as well.
     */
    private void UpdateToggleListFromCheckBoxes()
    {
        UpdateToggleEntryFromCheckBox(0, R.id.checkAutoCycle01);
        UpdateToggleEntryFromCheckBox(1, R.id.checkAutoCycle02);
        UpdateToggleEntryFromCheckBox(2, R.id.checkAutoCycle03);
        UpdateToggleEntryFromCheckBox(3, R.id.checkAutoCycle04);
        UpdateToggleEntryFromCheckBox(4, R.id.checkAutoCycle05);
        UpdateToggleEntryFromCheckBox(5, R.id.checkAutoCycle06);
        UpdateToggleEntryFromCheckBox(6, R.id.checkAutoCycle07);
        UpdateToggleEntryFromCheckBox(7, R.id.checkAutoCycle08);        
        UpdateToggleEntryFromCheckBox(8, R.id.checkAutoCycle09);        
        UpdateToggleEntryFromCheckBox(9, R.id.checkAutoCycle10);        
        UpdateToggleEntryFromCheckBox(10, R.id.checkAutoCycle11);        
        UpdateToggleEntryFromCheckBox(11, R.id.checkAutoCycle12);
        UpdateToggleEntryFromCheckBox(12, R.id.checkAutoCycle13);
        UpdateToggleEntryFromCheckBox(13, R.id.checkAutoCycle14);
        UpdateToggleEntryFromCheckBox(14, R.id.checkAutoCycle15);

        UpdateToggleEntryFromCheckBox(15, R.id.checkAutoCycle16);
        m_ToggleList[16] = false;
        m_PurchasedList[16].m_Purchased = false;
        UpdateToggleEntryFromCheckBox(17, R.id.checkAutoCycle18);
        UpdateToggleEntryFromCheckBox(18, R.id.checkAutoCycle19);
        UpdateToggleEntryFromCheckBox(19, R.id.checkAutoCycle20);
        UpdateToggleEntryFromCheckBox(20, R.id.checkAutoCycle21);
        UpdateToggleEntryFromCheckBox(21, R.id.checkAutoCycle22);
        UpdateToggleEntryFromCheckBox(22, R.id.checkAutoCycle23);
        UpdateToggleEntryFromCheckBox(23, R.id.checkAutoCycle24);
        UpdateToggleEntryFromCheckBox(24, R.id.checkAutoCycle25);
        UpdateToggleEntryFromCheckBox(25, R.id.checkAutoCycle26);
        UpdateToggleEntryFromCheckBox(26, R.id.checkAutoCycle27);
        UpdateToggleEntryFromCheckBox(27, R.id.checkAutoCycle28);
    }
    
    private void UpdateToggleEntryFromCheckBox(int i, int checkBoxId)
    {
        CheckBox cb = (CheckBox) findViewById(checkBoxId);            
        m_ToggleList[i] = cb.isChecked();
    }
            
    public void onProgressChanged ( SeekBar seekBar, int progress, boolean fromTouch )
    {
        // Maps progress 0 to 100 onto 5 to 60 seconds. Preferences are saved on every change,
        // including each step reported while dragging.
        m_CycleSpeed = MathHelper.lerp(5.0f, 60.0f, (float) progress / 100.0f);
        
        // The cast drops the fraction, so an interval just under 30 seconds is shown as 29.
        String s = String.format("Cycle interval: %d sec", (int) m_CycleSpeed);
        TextView tv = (TextView) findViewById(R.id.cycleSpeedText);        
        tv.setText(s);
        
        SavePreferences();
    }

    public void onStartTrackingTouch (SeekBar seekBar)
    {
        //nothing
    }

    public void onStopTrackingTouch (SeekBar seekBar)
    {
        //nothing
    }
    
    public void onButtonQualityClicked(View v) 
    {
        PlayMenuButtonSound();
        
        // The state is set before the layout so the back key applies the choice. The radio
        // matching the current value is then preselected. onRestoreInstanceState replays this
        // handler and the other submenu handlers with a null view.
        m_MenuState = MenuState_QualitySelect;        
        
        setContentView(R.layout.quality);

        ShowMenuBar();
        
        switch (m_Quality)
        {
            case 0:
                RadioButton radioHigh = (RadioButton) findViewById(R.id.radio_high);
                radioHigh.setChecked(true);
                break;
            case 1:
                RadioButton radioMedium = (RadioButton) findViewById(R.id.radio_medium);
                radioMedium.setChecked(true);
                break;
            case 2:
                RadioButton radioLow = (RadioButton) findViewById(R.id.radio_low);
                radioLow.setChecked(true);
                break;
            case 3:
                RadioButton radioBlow = (RadioButton) findViewById(R.id.radio_blow);
                radioBlow.setChecked(true);
                break;
        }
        
		if (IsFreeVersion() && m_showAds)
		{		
	    	LinearLayout menuLayout = (LinearLayout) findViewById(R.id.QualityLinearLayout);
	    	
	    	addAdToMenu(menuLayout);
		}
    }
    
    public void onOrientationButtonClicked(View v) 
    {
        PlayMenuButtonSound();
        
        // Same pattern as the quality screen: set the state, show the layout, select the radio for
        // the current value, add a banner in the free build with ads.
        m_MenuState = MenuState_OrientationSelect;        
        
        setContentView(R.layout.orientation);

        ShowMenuBar();
        
        switch (m_Orientation)
        {
            case 0:
                RadioButton radioLandscape = (RadioButton) findViewById(R.id.orientation_landscape);
                radioLandscape.setChecked(true);
                break;
            case 1:
                RadioButton radioPortrait = (RadioButton) findViewById(R.id.orientation_portrait);
                radioPortrait.setChecked(true);
                break;
            case 2:
                RadioButton radioSensor = (RadioButton) findViewById(R.id.orientation_sensor);
                radioSensor.setChecked(true);
                break;
        }        

		if (IsFreeVersion() && m_showAds)
		{		
	    	LinearLayout menuLayout = (LinearLayout) findViewById(R.id.OrientationLinearLayout);
	    	
	    	addAdToMenu(menuLayout);
		}
    }

    public void onAudioSourceButtonClicked(View v) 
    {
        PlayMenuButtonSound();
        
        // Same pattern again, with two choices; a value outside 0 and 1 leaves no radio
        // preselected.
        m_MenuState = MenuState_AudioSourceSelect;        
        
        setContentView(R.layout.audiosource);

        ShowMenuBar();
        
        switch (m_AudioSource)
        {
            case 0:
                RadioButton radioMonoMix = (RadioButton) findViewById(R.id.radio_monomix);
                radioMonoMix.setChecked(true);
                break;
            case 1:
                RadioButton radioMic = (RadioButton) findViewById(R.id.radio_mic);
                radioMic.setChecked(true);
                break;
        }
        
		if (IsFreeVersion() && m_showAds)
		{		
	    	LinearLayout menuLayout = (LinearLayout) findViewById(R.id.AudioSourceLinearLayout);
	    	
	    	addAdToMenu(menuLayout);
		}
    }
    
    public void onAboutButtonClicked(View v) 
    {
        PlayMenuButtonSound();
        
        m_MenuState = MenuState_About;        

        // The about screen has no setting to apply, so back just returns to the main menu.
        setContentView(R.layout.about);
        ShowMenuBar();
    }      

    public void onWhatsNewButtonClicked(View v) 
    {
        ShowWhatsNewDialog();
    }      

    public void onVolleyball5000ButtonClicked(View v)
    {
        PlayMenuButtonSound();        
        Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
        marketLaunch.setData(Uri.parse("market://search?q=pname:com.example.games.Volleyball5000"));
        startActivity(marketLaunch);        
    }
    
    public void onPlasmaPro5000ButtonClicked(View v)
    {
        PlayMenuButtonSound();        
        Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
        marketLaunch.setData(Uri.parse("market://search?q=pname:com.example.plasmapro5000.full"));
        startActivity(marketLaunch);        
    }

    /**
     * Opens the author's website in whatever app handles http links.
     */
    public void onNilsDesleButtonClicked(View v)
    {
        PlayMenuButtonSound();        
        Intent urlLaunch = new Intent(Intent.ACTION_VIEW);
        urlLaunch.setData(Uri.parse("http://www.author.example"));
        startActivity(urlLaunch);        
    }
    
    /**
     * Called when a visualisation or preview starts, and AllowSleep undoes it. Without the lock,
     * the screen could dim during a long visualisation.
     */
    public void PreventSleep()
    {   
        if (m_WakeLock.isHeld() == false)
            m_WakeLock.acquire();
    }
                        
    public void AllowSleep()
    {       
        if (m_WakeLock.isHeld() == true)
            m_WakeLock.release();
    }
    
    public void HideVisUI()
    {
        // m_visUI is null on menu screens, so a late request that arrives after leaving the
        // visualisation does nothing.
        if (m_visUI != null)
            m_visUI.setVisibility(View.GONE);
    }
    
    public void ShowVisUI()
    {
        if (m_visUI != null)
            m_visUI.setVisibility(View.VISIBLE);
    }      
    
    public void SetVisUI_Paused()
    {
        // Shows the cycle button in place of the pause button. The null checks cover screens where
        // no overlay is inflated.
        View v = findViewById(R.id.UIlayout_pauseButton);
        if (v != null)
            v.setVisibility(View.GONE);
        
        v = findViewById(R.id.UIlayout_cycleButton);
        if (v != null)
            v.setVisibility(View.VISIBLE);
    }
    
    public void SetVisUI_AutoCycling()
    {
        View v = findViewById(R.id.UIlayout_pauseButton);
        if (v != null)
            v.setVisibility(View.VISIBLE);
        
        v = findViewById(R.id.UIlayout_cycleButton);
        if (v != null)
            v.setVisibility(View.GONE);
    }
    
    public void OnVISUIPreviousButtonClicked(View v)
    {
        // Each overlay button plays the click sound and forwards to the GL view. The null check
        // ignores taps that arrive after the view was closed.
        PlayMenuButtonSound();

        if (m_ViewOGL != null)
            m_ViewOGL.PreviousClicked();
    }
    
    public void OnVISUIPauseButtonClicked(View v)
    {
        PlayMenuButtonSound();        

        if (m_ViewOGL != null)
            m_ViewOGL.PauseClicked();
    }

    public void OnVISUICycleButtonClicked(View v)
    {
        PlayMenuButtonSound();
        
        if (m_ViewOGL != null)
            m_ViewOGL.CycleClicked();
    }

    public void OnVISUINextButtonClicked(View v)
    {
        PlayMenuButtonSound();
        
        if (m_ViewOGL != null)
            m_ViewOGL.NextClicked();
    }

    public void OnVISUIScreenShotButtonClicked(View v)
    {
        PlayMenuButtonSound();

        if (m_ViewOGL != null)
            m_ViewOGL.SaveFrame();
    }
    
    protected void SendFakeMediaButtonEvent(int code)
    {
        // Sends a key down and then a key up with the same timestamp as ordered
        // ACTION_MEDIA_BUTTON broadcasts. Receivers of media-button intents, such as a music
        // player's, then see one full press of the given key.
        long eventtime = SystemClock.uptimeMillis();
        
        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        KeyEvent downEvent = new KeyEvent(eventtime, eventtime,
            KeyEvent.ACTION_DOWN, code, 0);
        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
        sendOrderedBroadcast(downIntent, null);

        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        KeyEvent upEvent = new KeyEvent(eventtime, eventtime,
            KeyEvent.ACTION_UP, code, 0);
        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
        sendOrderedBroadcast(upIntent, null);        
    }
    
    public void OnVISUIMusicPreviousButtonClicked(View v)
    {
        SendFakeMediaButtonEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    public void OnVISUIMusicNextButtonClicked(View v)
    {
        SendFakeMediaButtonEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
    }
    
    public void OnVISUIMusicPlayPauseButtonClicked(View v)
    {
        SendFakeMediaButtonEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }
    
    /**
     * One file holds settings, toggles and the coded purchase values. ReadPurchasedList opens it
     * by the same name from any Context.
     */
    public static final String PREFS_NAME = "Visualisator5000PrefsFile";
    
    public void SavePreferences()
    {
        // Writes each setting synchronously with commit. The keys must stay in step with
        // LoadPreferences, and the defaults there must match the field initialisers above.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
                
        editor.putInt("Quality", m_Quality);
        editor.putBoolean("autoCycle", m_bAutoCycle);
        editor.putBoolean("shuffle", m_bShuffle);
        editor.putBoolean("doSilenceDetection", m_bDoSilenceDetection);
        editor.putFloat("CycleSpeed", m_CycleSpeed);
        editor.putInt("AudioSource", m_AudioSource);
        editor.putInt("Orientation", m_Orientation);
        
        for (int i=0; i<m_NumVisualisations; i++)
        {
            String argName = String.format("ToggleVis%d", i);
            editor.putBoolean(argName, m_ToggleList[i]);
        }

        editor.putBoolean("menuSounds", m_bMenuSound);
        editor.putInt("DialogShown", m_NewDialogShown);
        
        editor.commit();
    }
    
    protected void LoadPreferences()
    {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        m_Quality = settings.getInt("Quality", 2);
        m_bAutoCycle = settings.getBoolean("autoCycle", true);
        m_CycleSpeed = settings.getFloat("CycleSpeed", 30.0f);
        m_AudioSource = settings.getInt("AudioSource", 0);
        m_Orientation = settings.getInt("Orientation", 2);
        m_bShuffle = settings.getBoolean("shuffle", true);
        m_bDoSilenceDetection = settings.getBoolean("doSilenceDetection", true);
        
        for (int i=0; i<m_NumVisualisations; i++)
        {
            String argName = String.format("ToggleVis%d", i);
            // Entry 16 is always loaded as off, whatever was stored under ToggleVis16.
            if (i == 16)
                m_ToggleList[i] = false;
            else
                m_ToggleList[i] = settings.getBoolean(argName, true);
        }

        m_bMenuSound = settings.getBoolean("menuSounds", true);
        m_NewDialogShown = settings.getInt("DialogShown", 0);
    }    
    
    @Override
    public void onSaveInstanceState (Bundle savedInstanceState) 
    {
    	// Hits are flushed now, because the process may be killed after the state is saved.
    	m_AnalyticsTracker.dispatch();
    	
        savedInstanceState.putInt( "MenuState", m_MenuState );
        
        int currentVis = 0;
        
        // Prefers the live view's state. When paused, the bundle saved by onPause is copied
        // instead, so a recreated activity can rebuild the same visualisation.
        if (m_ViewOGL != null)
        {
            m_ViewOGL.SaveInstanceState( savedInstanceState );
        }
        else if (m_PausedStateBundle != null)
            savedInstanceState.putAll( m_PausedStateBundle );
        
        savedInstanceState.putInt( "CurrentVis", currentVis );
        savedInstanceState.putInt( "LastPreviewedVis", m_LastPreviewedVis );
        
        super.onSaveInstanceState( savedInstanceState );
    }
    
    @Override
    public void onRestoreInstanceState (Bundle savedInstanceState)
    {
        // Replays the entry point of the saved screen; those methods build the layouts and set
        // m_MenuState. For a running visualisation or preview, the view is created first and then
        // given the saved state. The main menu needs no branch, because onCreate already built it.
        super.onRestoreInstanceState( savedInstanceState );

        int newState = savedInstanceState.getInt( "MenuState" );
        
        m_LastPreviewedVis = savedInstanceState.getInt("LastPreviewedVis", 0);
        
        if (newState == MenuState_Off)
        {
            onVisualiseButtonClicked( null );
            m_ViewOGL.RestoreInstanceState( savedInstanceState );
        }
        else if (newState == MenuState_Preview)
        {
            StartPreviewVisualisation(m_LastPreviewedVis);
            
            m_ViewOGL.RestoreInstanceState( savedInstanceState );
        }
        else if (newState == MenuState_ToggleVis)
        {
            onToggleVisButtonClicked( null );
        }
        else if (newState == MenuState_QualitySelect)
        {
            onButtonQualityClicked( null );
        }
        else if (newState == MenuState_AudioSourceSelect)
        {
            onAudioSourceButtonClicked( null );
        }
        else if (newState == MenuState_OrientationSelect)
        {
            onOrientationButtonClicked( null );            
        }
        else if (newState == MenuState_About)
        {
            onAboutButtonClicked( null );
        }
    }

    public boolean IsFreeVersion()
    {
        // A case-insensitive substring test on the package name. For example, a name ending in
        // _free counts as free.
        if (getPackageName().toLowerCase().contains("free"))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Same substring test, for a different marker.
     */
    public boolean IsAmazonVersion()
    {
        if (getPackageName().toLowerCase().contains("amazon"))
        {
            return true;
        }
        return false;
    }
    
    protected void PlayMenuButtonSound()
    {
        if (m_bMenuSound)
        {
        	try
        	{
        		// The previous player is released before a new one is created, so at most one is
        		// held. MediaPlayer.create returns null when it fails, and the resulting
        		// NullPointerException is swallowed, so a sound problem never blocks the click.
        		if (m_ButtonSound != null)
        			m_ButtonSound.release();
        		m_ButtonSound = MediaPlayer.create(this, R.raw.glass);
        		m_ButtonSound.setVolume(1.0f,1.0f);            
        		m_ButtonSound.start();
        	} catch (NullPointerException e)
        	{
        		
        	}
        }
    }
    
    
    private boolean checkGL20Support(Context context) 
    {
    	// Probes the default EGL display for a configuration that is ES 2 renderable with at least
    	// 4 bits per colour channel, asking for up to 10 matches.
    	EGL10 egl = (EGL10)EGLContext.getEGL();
	    EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

	    int[] version = new int[2];
	    egl.eglInitialize(display, version);
	
	    // The ES 2 renderable bit is declared locally because the EGL10 interface used here offers
	    // no constant for it.
	    int EGL_OPENGL_ES2_BIT = 4;
	    int[] configAttribs =
	    {
	            EGL10.EGL_RED_SIZE, 4,
	            EGL10.EGL_GREEN_SIZE, 4,
	            EGL10.EGL_BLUE_SIZE, 4,
	            EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
	            EGL10.EGL_NONE
	    };
	
	    EGLConfig[] configs = new EGLConfig[10];
	    int[] num_config = new int[1];
	    egl.eglChooseConfig(display, configAttribs, configs, 10, num_config);
	    // The display is terminated before returning, so the probe leaves nothing initialised. The
	    // result is true when at least one config matched.
	    egl.eglTerminate(display);
	
	    return num_config[0] > 0;
    }

    /**
     * Used only by SavePurchasedList, which reseeds it on every call.
     */
    private Random encryptRandom = new Random();

    /**
     * Posts a message rather than calling, so callers on other threads never touch views. The
     * methods down to RequestStopPreview, and the Notify methods, all follow the same pattern with
     * their own codes.
     */
    public void RequestHideVisUIFromOtherThread()
    {
        Message msg = new Message();
        msg.arg1 = MSG_HIDE_VIS_UI;
        m_AsyncCallsHandler.sendMessage( msg );
    }
    
    public void NotifySyncPurchasesDone()
    {
        Message msg = new Message();
        msg.arg1 = MSG_SYNC_PURCHASES_DONE;
        m_AsyncCallsHandler.sendMessage( msg );    	
    }

    public void NotifySyncPurchasesDoneWithError()
    {
        Message msg = new Message();
        msg.arg1 = MSG_SYNC_PURCHASES_ABORTED;
        m_AsyncCallsHandler.sendMessage( msg );    	
    }

    /**
     * Entries 0 to 12 are owned in every build, whatever the seller reports.
     */
    private void UpdatePurchaseInfo()
    {
    	//always purchased, regardless of google stuff
        for (int i=0; i<13; i++)
            m_PurchasedList[i].m_Purchased = true;

        //fetch premium vis purchase info
		VisualisationSeller theSeller = VisualisationSeller.GetVisualisationSeller();
	    // Without a seller, every premium entry counts as unowned. With one, each entry from 13 on
	    // takes the seller's PurchaseInfo for its product id, except 16, which gets a fresh
	    // object. The result is saved so that the next start and ReadPurchasedList see it.
	    if (theSeller == null)
	    {
	        for (int i=13; i<m_NumVisualisations; i++)
	            m_PurchasedList[i].m_Purchased = false;
	    }
	    else
	    {
            m_PurchasedList[13] = theSeller.hasPurchased("speakerhtump");
            m_PurchasedList[14] = theSeller.hasPurchased("surfwave");
            m_PurchasedList[15] = theSeller.hasPurchased("terrain");
            m_PurchasedList[16] = new PurchaseInfo();
            m_PurchasedList[17] = theSeller.hasPurchased("frequency3d");
            m_PurchasedList[18] = theSeller.hasPurchased("frequency3d_2");
            m_PurchasedList[19] = theSeller.hasPurchased("cubes3d");
            m_PurchasedList[20] = theSeller.hasPurchased("classicfrequency");
            m_PurchasedList[21] = theSeller.hasPurchased("warpball3d");
            m_PurchasedList[22] = theSeller.hasPurchased("ball3d");
            m_PurchasedList[23] = theSeller.hasPurchased("circlefrequencies");
            m_PurchasedList[24] = theSeller.hasPurchased("discoscilloscope");
            m_PurchasedList[25] = theSeller.hasPurchased("nexus_spectrum");
            m_PurchasedList[26] = theSeller.hasPurchased("ufolights");
            m_PurchasedList[27] = theSeller.hasPurchased("varywarp");
						          
            SavePurchasedList();
	    }
    }
    
    protected void RefreshToggleListUI()
    {
        // The toggle layout must be current, because its checkboxes and buy buttons are looked up
        // by id. Entry 16 is skipped, since it has no widgets.
        UpdateVisToggle(0, R.id.checkAutoCycle01, 0);
        UpdateVisToggle(1, R.id.checkAutoCycle02, 0);
        UpdateVisToggle(2, R.id.checkAutoCycle03, 0);
        UpdateVisToggle(3, R.id.checkAutoCycle04, 0);
        UpdateVisToggle(4, R.id.checkAutoCycle05, 0);
        UpdateVisToggle(5, R.id.checkAutoCycle06, 0);
        UpdateVisToggle(6, R.id.checkAutoCycle07, 0);
        UpdateVisToggle(7, R.id.checkAutoCycle08, 0);
        UpdateVisToggle(8, R.id.checkAutoCycle09, 0);
        UpdateVisToggle(9, R.id.checkAutoCycle10, 0);
        UpdateVisToggle(10, R.id.checkAutoCycle11, 0);
        UpdateVisToggle(11, R.id.checkAutoCycle12, 0);
        UpdateVisToggle(12, R.id.checkAutoCycle13, 0);
        UpdateVisToggle(13, R.id.checkAutoCycle14, R.id.buttonBuy14);
        UpdateVisToggle(14, R.id.checkAutoCycle15, R.id.buttonBuy15);
        UpdateVisToggle(15, R.id.checkAutoCycle16, R.id.buttonBuy16);
        UpdateVisToggle(17, R.id.checkAutoCycle18, R.id.buttonBuy18);
        UpdateVisToggle(18, R.id.checkAutoCycle19, R.id.buttonBuy19);
        UpdateVisToggle(19, R.id.checkAutoCycle20, R.id.buttonBuy20);
        UpdateVisToggle(20, R.id.checkAutoCycle21, R.id.buttonBuy21);
        UpdateVisToggle(21, R.id.checkAutoCycle22, R.id.buttonBuy22);
        UpdateVisToggle(22, R.id.checkAutoCycle23, R.id.buttonBuy23);
        UpdateVisToggle(23, R.id.checkAutoCycle24, R.id.buttonBuy24);
        UpdateVisToggle(24, R.id.checkAutoCycle25, R.id.buttonBuy25);
        UpdateVisToggle(25, R.id.checkAutoCycle26, R.id.buttonBuy26);
        UpdateVisToggle(26, R.id.checkAutoCycle27, R.id.buttonBuy27);
        UpdateVisToggle(27, R.id.checkAutoCycle28, R.id.buttonBuy28);
    }
    
    public void RequestSetVisUI_PausedFromDifferentThread()
    {
        Message msg = new Message();
        msg.arg1 = MSG_SET_VIS_UI_PAUSED;
        m_AsyncCallsHandler.sendMessage( msg );
    }
    
    public void RequestSetVisUI_AutoCyclingFromDifferentThread()
    {
        Message msg = new Message();
        msg.arg1 = MSG_SET_VIS_UI_AUTOCYCLING;
        m_AsyncCallsHandler.sendMessage( msg );
    }
    
    public void RequestToastDisplayFromDifferentThread(String toastString)
    {
        Message msg = new Message();
        msg.arg1 = MSG_TOAST;
        Bundle b = new Bundle();
        b.putString("toastmessage", toastString);
        msg.setData(b);
        m_AsyncCallsHandler.sendMessage( msg );
    }
    
    public void RequestShowSilenceDetectedDialog(String silenceDetectedString)
    {
        Message msg = new Message();
        msg.arg1 = MSG_SHOW_SILENCEDETECTED;
        Bundle b = new Bundle();
        b.putString("silencemessage", silenceDetectedString);
        msg.setData(b);
        m_AsyncCallsHandler.sendMessage( msg );
    }
    
    public void RequestHideSilenceDetectedDialog()
    {
        Message msg = new Message();
        msg.arg1 = MSG_HIDE_SILENCEDETECTED;
        m_AsyncCallsHandler.sendMessage( msg );
    }

    public void RequestStopPreview()
    {
        Message msg = new Message();
        msg.arg1 = MSG_STOP_PREVIEW;
        m_AsyncCallsHandler.sendMessage( msg );    	
    }

    /**
     * Created in a field initialiser while the activity is being constructed on the main thread,
     * so it binds to that thread's looper and every branch can safely touch views.
     */
    private Handler m_AsyncCallsHandler = new Handler() 
    {       
      @Override
      public void handleMessage(Message msg) 
      {
        if (msg.arg1 == MSG_HIDE_VIS_UI)
        {
            HideVisUI();
        }
        else if (msg.arg1 == MSG_SET_VIS_UI_PAUSED)
        {
            SetVisUI_Paused();
        }
        else if (msg.arg1 == MSG_SET_VIS_UI_AUTOCYCLING)
        {
            SetVisUI_AutoCycling();
        }
        else if (msg.arg1 == MSG_TOAST)
        {
            String s = msg.getData().getString("toastmessage");
            // One Toast is reused, so a new request replaces the text of a showing toast instead
            // of queueing behind it.
            if (m_Toast == null)
            {
                m_Toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
            }
            else
            {
                m_Toast.setText(s);
                m_Toast.setDuration(Toast.LENGTH_SHORT);
            }
            m_Toast.show();
        }
        else if (msg.arg1 == MSG_SHOW_SILENCEDETECTED)
        {
            // Only one silence dialog exists at a time. Further show requests are ignored until a
            // hide request dismisses it and clears the field.
            if (m_SilenceProgressDialog == null)
            {
                String s = msg.getData().getString("silencemessage");
                m_SilenceProgressDialog = ProgressDialog.show(MainActivity.this, 
                                                              "Silence detected", s, 
                                                              true, true);
            }
        }
        else if (msg.arg1 == MSG_HIDE_SILENCEDETECTED)
        {
            if (m_SilenceProgressDialog != null)
            {
                m_SilenceProgressDialog.dismiss();
                m_SilenceProgressDialog = null;
            }
        }
        else if (msg.arg1 == MSG_ABORT_VISUALISATION)
        {
            //if visualisations running, stop them
            if ( (m_MenuState == MenuState_Off) || (m_MenuState == MenuState_Preview) )
            {
                // The abort is only acted on while a visualisation or preview runs. In a menu
                // there is no view to close.
                abortReason = null;
                int errorType = 0;
                // The error type and the exception come from the renderer when it exists.
                // Otherwise errorType stays 0 and abortReason stays null.
                VisualiserViewOGLRenderer renderer = m_ViewOGL.GetRenderer();
                if (renderer != null)
                {
                	abortReason = renderer.m_NastyException;
                	errorType = renderer.m_ErrorType;
                }
                // Close may throw after a fatal error. Anything it throws is ignored, so the app
                // can still return to the menu.
                try
                {
                	m_ViewOGL.Close();
                }
                catch(Throwable t)
                {
                }
                m_ViewOGL = null;                
                SetMainMenu();
                // Any error dialog still showing from an earlier abort is cancelled, and a new one
                // is built.
                if ( (m_FatalErrorDialog != null) && (m_FatalErrorDialog.isShowing()) )
                {
                   m_FatalErrorDialog.cancel();
                   m_FatalErrorDialog = null;                   
                }
                m_FatalErrorDialog = new Dialog(MainActivity.this);
                m_FatalErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                m_FatalErrorDialog.setContentView(R.layout.fatal_error_dlg);
                m_FatalErrorDialog.setCancelable(true);
                m_FatalErrorDialog.setOwnerActivity(MainActivity.this);

                String errorDescription;
                // Error types 0 to 4 each get their own text, and any other value gets the generic
                // text in the final branch.
                if (errorType == 0)
                	errorDescription = "Visualisation was stopped because of an unidentified fatal error. This is bad. Please help us find the cause of this error by pressing choosing the 'SEND' option below!";
                else if (errorType == 1)
                	errorDescription = "Visualisation was stopped because of an OpenGL error. This is bad. Please help us find the cause of this error by pressing choosing the 'SEND' option below!\nA lot of the errors we see come from low memory. Please try killing unnecessary apps with a taskmanager, or try lowering the quality of the visualisations in this app's settings!";
                else if (errorType == 2)
                	errorDescription = "Visualisation was stopped because of a fatal error. This is bad. Please help us find the cause of this error by pressing choosing the 'SEND' option below!\nA lot of the errors we see come from low memory. Please try killing unnecessary apps with a taskmanager, or try lowering the quality of the visualisations in this app's settings!";
                else if (errorType == 3)
                	errorDescription = "Visualisation was stopped because of an Out of Memory error. This is bad. Please help us find the cause of this error by pressing choosing the 'SEND' option below!\nThis error means the Visualisator 5000 could not get enough memory from Android. Please try killing unnecessary apps with a taskmanager, or try lowering the quality of the visualisations in this app's settings!";
                else if (errorType == 4)
                	errorDescription = "Visualisation was stopped because it could not load one of the native binaries library. This is bad. Please help us find the cause of this error by pressing choosing the 'SEND' option below!\nThis error could also happen because the Visualisator 5000 could not get enough memory from Android. Please try killing unnecessary apps with a taskmanager, or try lowering the quality of the visualisations in this app's settings!";
                else
                	errorDescription = "Visualisation was stopped because of a totally unidentified fatal error. This is bad. Please help us find the cause of this error by pressing choosing the 'SEND' option below!";

                TextView errorDescriptionTV = (TextView) m_FatalErrorDialog.findViewById(R.id.generic_error_descr);
                errorDescriptionTV.setText(errorDescription);
                
                Button sendButton = (Button) m_FatalErrorDialog.findViewById(R.id.send_error_button);
                sendButton.setOnClickListener(new OnClickListener() 
                                              {
									            public void onClick(View v) 
									            {
									        	   m_FatalErrorDialog.cancel();
									        	   
									        	   // The report holds the exception message and stack
									        	   // trace, which stay empty or null when there was no
									        	   // exception, along with the app version, device
									        	   // model, OS release and the GL strings.
									        	   String errormessage = abortReason == null ? null : abortReason.getMessage();
									        	   
									               StringWriter sw = new StringWriter();
									               PrintWriter pw = new PrintWriter(sw);
									               if (abortReason != null)
									                   abortReason.printStackTrace(pw);
									               String stacktraceString = sw.toString();									               
									               
									               String appVersionName = "Unknown";
									               try
									               {
									            	   appVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;									            	   
									               }
									               catch (NameNotFoundException e)
									               {}
									               
									               String PhoneModel = android.os.Build.MODEL;
									               String AndroidVersion = android.os.Build.VERSION.RELEASE;

									               // Missing GL strings show as Unknown. A null
									               // errormessage is printed by String.format as the
									               // text null.
									               String mailBody = String.format("Visualisator 5000 - Automated error report\n\nMessage: '%s'\n\nCallstack:\n%s\n\nVersion name: %s\n\nPhone model: %s\n\nAndroid version: %s\n\nOpenGL Vendor: %s\nOpenGL Renderer: %s\nOpenGL Version: %s",									   
									            		                           errormessage, stacktraceString, appVersionName, PhoneModel, AndroidVersion,
									            		                           BitmapHelperOGL.glVendor == null ? "Unknown" : BitmapHelperOGL.glVendor,
									            		                           BitmapHelperOGL.glRenderer == null ? "Unknown" : BitmapHelperOGL.glRenderer,
									            		                           BitmapHelperOGL.glVersion == null ? "Unknown" : BitmapHelperOGL.glVersion);
									               
									               String[] recipients = new String[]{"support@author.example",};
									               Intent email = new Intent(android.content.Intent.ACTION_SEND);
									               email.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
									               email.putExtra(android.content.Intent.EXTRA_TEXT, mailBody);
									               email.putExtra(android.content.Intent.EXTRA_SUBJECT, "FATAL ERROR report Visualisator 5000");									               
									           
									               // The message/rfc822 type narrows the app chooser to
									               // email apps.
									               email.setType("message/rfc822");
									               startActivity(email);
									            }
                                            });
                
                Button cancelButton = (Button) m_FatalErrorDialog.findViewById(R.id.cancel_error_button);
                cancelButton.setOnClickListener(new OnClickListener() 
				                              {
									            public void onClick(View v) 
									            {									            	
									        	   m_FatalErrorDialog.cancel();
									            }
				                                });
                
                m_FatalErrorDialog.show();
            }
        }
        else if (msg.arg1 == MSG_SYNC_PURCHASES_DONE)
        {
        	// Sync succeeded: the wait dialog goes, ownership is read from the seller, and the
        	// checkboxes and buy buttons are drawn to match.
        	if (m_PleaseWaitDialog != null)
        	{
	        	m_PleaseWaitDialog.dismiss();
	        	m_PleaseWaitDialog = null;
        	}

        	UpdatePurchaseInfo();
            RefreshToggleListUI();
        }
        else if (msg.arg1 == MSG_SYNC_PURCHASES_ABORTED)
        {
        	if (m_PleaseWaitDialog != null)
        	{
	        	m_PleaseWaitDialog.dismiss();
	        	m_PleaseWaitDialog = null;
        	}
        	
        	// Sync failed: every premium entry is shown as unowned with a buy button, a toast
        	// explains, and the seller is destroyed, so the buy handler reports the lost
        	// connection.
        	for (int i=13; i<m_NumVisualisations; i++)
        	{
	            m_PurchasedList[i].m_Purchased = false;
        	}

        	RefreshToggleListUI();
            
        	m_Toast = Toast.makeText(getApplicationContext(), "Error synchronising purchases with Google Play (no internet connection?)", Toast.LENGTH_SHORT);
            m_Toast.show();

            VisualisationSeller.Destroy();
        }
        else if ((msg.arg1 == MSG_STOP_PREVIEW) && (m_MenuState == MenuState_Preview))
        {
            //stop preview, go back to toggle menu
        	m_ViewOGL.Close();
        	m_ViewOGL=null;
        	onToggleVisButtonClicked(null);
        }
      }
    };
    
    public void onBuyButtonClicked(View view)
    {
        // Without a seller, no sale can start, and only a toast is shown.
        VisualisationSeller theSeller = VisualisationSeller.GetVisualisationSeller();
    	if (theSeller == null)
        {
            Toast toast = Toast.makeText(this, "Connection to Google Play was lost! Canceling sale...", Toast.LENGTH_LONG);
            toast.show();
        }
        else
        {
            // The wait dialog is dismissed by the purchase listener once the sale ends. Buy button
            // numbers are one above their index, so buttonBuy14 sells entry 13. For a view that
            // matches no buy button, the dialog is dropped again.
            m_PleaseWaitDialog = ProgressDialog.show(this, "Please wait", "Loading Google Play", true, false);

            if (view == (Button) findViewById(R.id.buttonBuy14))
                theSeller.StartSale("speakerhtump", m_PurchaseFinishedListener);
            else if (view == (Button) findViewById(R.id.buttonBuy15))
                theSeller.StartSale("surfwave", m_PurchaseFinishedListener);
            else if (view == (Button) findViewById(R.id.buttonBuy16))
                theSeller.StartSale("terrain", m_PurchaseFinishedListener);
            else if (view == (Button) findViewById(R.id.buttonBuy18))
                theSeller.StartSale("frequency3d", m_PurchaseFinishedListener);
            else if (view == (Button) findViewById(R.id.buttonBuy19))
                theSeller.StartSale("frequency3d_2", m_PurchaseFinishedListener);
            else if (view == (Button) findViewById(R.id.buttonBuy20))
                theSeller.StartSale("cubes3d", m_PurchaseFinishedListener);
            else if (view == (Button) findViewById(R.id.buttonBuy21))
                theSeller.StartSale("classicfrequency", m_PurchaseFinishedListener);
            else if (view == (Button) findViewById(R.id.buttonBuy22))
                theSeller.StartSale("warpball3d", m_PurchaseFinishedListener);
            else if (view == (Button) findViewById(R.id.buttonBuy23))
                theSeller.StartSale("ball3d", m_PurchaseFinishedListener);
            else if (view == (Button) findViewById(R.id.buttonBuy24))
                theSeller.StartSale("circlefrequencies", m_PurchaseFinishedListener);
            else if (view == (Button) findViewById(R.id.buttonBuy25))
                theSeller.StartSale("discoscilloscope", m_PurchaseFinishedListener);
            else if (view == (Button) findViewById(R.id.buttonBuy26))
                theSeller.StartSale("nexus_spectrum", m_PurchaseFinishedListener);
            else if (view == (Button) findViewById(R.id.buttonBuy27))
                theSeller.StartSale("ufolights", m_PurchaseFinishedListener);
            else if (view == (Button) findViewById(R.id.buttonBuy28))
                theSeller.StartSale("varywarp", m_PurchaseFinishedListener);
            else
            {
            	m_PleaseWaitDialog.dismiss();
            	m_PleaseWaitDialog = null;
            }
        }
    }

    /**
     * On failure, only a toast appears. On success, the product id picks the entry, which is
     * switched on, marked owned, redrawn and saved. An id matched by no branch changes nothing
     * beyond closing the dialog.
     */
    IabHelper.OnIabPurchaseFinishedListener m_PurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
	   public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	   {
 	        if (m_PleaseWaitDialog != null)
 	        {
 	   	    	m_PleaseWaitDialog.dismiss();
	 	        m_PleaseWaitDialog = null;
 	   	    }
	        
	        if (result.isFailure()) 
	        {
	            Toast toast = Toast.makeText(MainActivity.this, "Purchase was not successful", Toast.LENGTH_LONG);
	            toast.show();
	        }   
	        else if (purchase.getSku().equals("speakerhtump"))
	        {
	            m_ToggleList[13] = true;
	            m_PurchasedList[13].m_Purchased = true;
	            RefreshToggleListUI();     
	            SavePurchasedList();
	        }
	        else if (purchase.getSku().equals("surfwave"))
	        {
	            m_ToggleList[14] = true;
	            m_PurchasedList[14].m_Purchased = true;
	            RefreshToggleListUI();     
	            SavePurchasedList();
	        } 
	        else if (purchase.getSku().equals("terrain"))
	        {
	            m_ToggleList[15] = true;
	            m_PurchasedList[15].m_Purchased = true;
	            RefreshToggleListUI();     
	            SavePurchasedList();
	        }
	
	        else if (purchase.getSku().equals("frequency3d"))
	        {
	            m_ToggleList[17] = true;
	            m_PurchasedList[17].m_Purchased = true;
	            RefreshToggleListUI();     
	            SavePurchasedList();
	        } 
	        else if (purchase.getSku().equals("frequency3d_2"))
	        {
	            m_ToggleList[18] = true;
	            m_PurchasedList[18].m_Purchased = true;
	            RefreshToggleListUI();     
	            SavePurchasedList();
	        } 
	        else if (purchase.getSku().equals("cubes3d"))
	        {
	            m_ToggleList[19] = true;
	            m_PurchasedList[19].m_Purchased = true;
	            RefreshToggleListUI();     
	            SavePurchasedList();
	        } 
	        else if (purchase.getSku().equals("classicfrequency"))
	        {
	            m_ToggleList[20] = true;
	            m_PurchasedList[20].m_Purchased = true;
	            RefreshToggleListUI();     
	            SavePurchasedList();
	        } 
	        else if (purchase.getSku().equals("warpball3d"))
	        {
	            m_ToggleList[21] = true;
	            m_PurchasedList[21].m_Purchased = true;
	            RefreshToggleListUI();     
	            SavePurchasedList();
	        } 
	        else if (purchase.getSku().equals("ball3d"))
	        {
	            m_ToggleList[22] = true;
	            m_PurchasedList[22].m_Purchased = true;
	            RefreshToggleListUI();     
	            SavePurchasedList();
	        } 
	        else if (purchase.getSku().equals("circlefrequencies"))
	        {
	            m_ToggleList[23] = true;
	            m_PurchasedList[23].m_Purchased = true;
	            RefreshToggleListUI();     
	            SavePurchasedList();
	        } 
	        else if (purchase.getSku().equals("discoscilloscope"))
	        {
	            m_ToggleList[24] = true;
	            m_PurchasedList[24].m_Purchased = true;
	            RefreshToggleListUI();     
	            SavePurchasedList();
	        } 
	        else if (purchase.getSku().equals("nexus_spectrum"))
	        {
	            m_ToggleList[25] = true;
	            m_PurchasedList[25].m_Purchased = true;
	            RefreshToggleListUI();     
	            SavePurchasedList();
	        } 
	        else if (purchase.getSku().equals("ufolights"))
	        {
	            m_ToggleList[26] = true;
	            m_PurchasedList[26].m_Purchased = true;
	            RefreshToggleListUI();     
	            SavePurchasedList();
	        } 
	        else if (purchase.getSku().equals("varywarp"))
	        {
	            m_ToggleList[27] = true;
	            m_PurchasedList[27].m_Purchased = true;
	            RefreshToggleListUI();     
	            SavePurchasedList();
	        }        
	   }     
	};

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
    	// The seller gets the first chance at each activity result. Only results it does not
    	// claim, or any result when there is no seller, reach the superclass.
    	if ( (VisualisationSeller.GetVisualisationSeller() == null) ||
    		 !VisualisationSeller.GetVisualisationSeller().handleActivityResult(requestCode, resultCode, data))
    	{        
	        // Rely on the default android implementation
	        super.onActivityResult (requestCode, resultCode, data);
    	}
    }
    
    protected void SavePurchasedList()
    {
        // Reseeding with 6 on each call restarts the same sequence of draws, which
        // ReadPurchasedList repeats with its own Random. Entry i is stored under the key x
        // followed by i.
        encryptRandom.setSeed(6);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();  
        for (int i=0; i<m_NumVisualisations; i++)
        {
        	int value;
        	if (m_PurchasedList[i].m_Purchased == true)
        	{
        		// An owned entry stores the draw plus 93, and an unowned one stores the draw plus
        		// 32. For example, a draw of 17 stores 110 for owned and 49 for unowned. Reading
        		// subtracts the same 17, giving 93 or 32. A draw is made for every entry, owned or
        		// not, to keep the sequence in step.
        		value = encryptRandom.nextInt(100)+93;
                editor.putInt(String.format("x%d", i), value);
        	}
        	else
        	{
        		value = encryptRandom.nextInt(100)+32;
                editor.putInt(String.format("x%d", i), value);
        	}
        }
        editor.commit();  
    }
    
    protected void LoadPurchasedList()
    {
    	// The paid build owns everything and never shows ads. The free build reads the stored
    	// values, which also decide m_showAds.
    	if (!IsFreeVersion())
    	{
    		for (int i=0; i<m_NumVisualisations; i++)
                m_PurchasedList[i].m_Purchased = true;
            m_showAds = false;
    	}
    	else
    	{
	        m_showAds = ReadPurchasedList(this, m_PurchasedList);
    	}
    }
    
    // Reads the purchases that SavePurchasedList saved (the live wallpaper service reads them too);
    // returns whether ads are shown, that is whether no visualisation from 14 on is bought.
    public static boolean ReadPurchasedList(Context context, PurchaseInfo purchasedList[])
    {
	        Random encryptRandom = new Random();
	        encryptRandom.setSeed(6);
	        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	        boolean showAds = true;
	        for (int i=0; i<m_NumVisualisations; i++)
	        {
	        	// An entry counts as owned only when its stored value minus the matching draw is
	        	// 93. A missing key reads as 0, and 0 minus a draw between 0 and 99 is never 93,
	        	// so entries that were never saved count as unowned.
	        	if (settings.getInt(String.format("x%d", i), 0) - encryptRandom.nextInt(100) == 93)
	    		{
	    			purchasedList[i].m_Purchased = true;
	    			if (i >= 13)
	    			{
	    				showAds = false;
	    			}
	    		}
	    		else
	    			purchasedList[i].m_Purchased = false;
	        }
	        return showAds;
    }
    
    public void onLiveWallpaperButtonClicked(View view)
    {        
        // The toast tells the user which entry to pick before the system chooser opens.
        if (IsFreeVersion())
        {
            Toast toast = Toast.makeText(this, "Choose 'Visualisator 5000 FREE' from the list to start the Live Wallpaper.", Toast.LENGTH_LONG);
            toast.show();
        }
        else
        {
            Toast toast = Toast.makeText(this, "Choose 'Visualisator 5000' from the list to start the Live Wallpaper.", Toast.LENGTH_LONG);
            toast.show();
        }
    	
    	// Devices without a live wallpaper chooser throw ActivityNotFoundException, which is
    	// logged and shown as an alert.
    	try
    	{
    		Intent intent = new Intent();
    	   	intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
    	    startActivity(intent);
    	}
    	catch (ActivityNotFoundException e)
    	{
   	    	Log.e("Visualisator5000", "Live wallpaper chooser not supported");
   	    	new AlertDialog.Builder(this)
   	    	.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Visualisator 5000 ERROR")
   	    	.setMessage("Your device does not support live wallpaper picking!")
   	    	.setPositiveButton("Close", null)
   	    	.show();
    	}
    }
    
    public static int GetNumVisualisations()
    {
    	return m_NumVisualisations;
    }

    public void RequestStopVisualisationsBecauseOfException()
    {    	
        //if visualisations running, stop them
        Message msg = new Message();
        // The MSG_ABORT_VISUALISATION branch closes the view and builds the error dialog on the
        // main thread.
        msg.arg1 = MSG_ABORT_VISUALISATION;
        m_AsyncCallsHandler.sendMessage( msg );
    	
    }
    
    public void onPreviewButtonClicked(View view)
    {
        // Each ImageView number is one above the index it previews, so ImageView18 previews entry
        // 17. There is no ImageView17, and a view that matches none starts nothing.
        if (view == findViewById(R.id.ImageView1))
            StartPreviewVisualisation(0);
        else if (view == findViewById(R.id.ImageView2))
            StartPreviewVisualisation(1);
        else if (view == findViewById(R.id.ImageView3))
            StartPreviewVisualisation(2);
        else if (view == findViewById(R.id.ImageView4))
            StartPreviewVisualisation(3);
        else if (view == findViewById(R.id.ImageView5))
            StartPreviewVisualisation(4);
        else if (view == findViewById(R.id.ImageView6))
            StartPreviewVisualisation(5);
        else if (view == findViewById(R.id.ImageView7))
            StartPreviewVisualisation(6);
        else if (view == findViewById(R.id.ImageView8))
            StartPreviewVisualisation(7);
        else if (view == findViewById(R.id.ImageView9))
            StartPreviewVisualisation(8);
        else if (view == findViewById(R.id.ImageView10))
            StartPreviewVisualisation(9);
        else if (view == findViewById(R.id.ImageView11))
            StartPreviewVisualisation(10);
        else if (view == findViewById(R.id.ImageView12))
            StartPreviewVisualisation(11);
        else if (view == findViewById(R.id.ImageView13))
            StartPreviewVisualisation(12);
        else if (view == findViewById(R.id.ImageView14))
            StartPreviewVisualisation(13);
        else if (view == findViewById(R.id.ImageView15))
            StartPreviewVisualisation(14);
        else if (view == findViewById(R.id.ImageView16))
            StartPreviewVisualisation(15);
        else if (view == findViewById(R.id.ImageView18))
            StartPreviewVisualisation(17);
        else if (view == findViewById(R.id.ImageView19))
            StartPreviewVisualisation(18);
        else if (view == findViewById(R.id.ImageView20))
            StartPreviewVisualisation(19);
        else if (view == findViewById(R.id.ImageView21))
            StartPreviewVisualisation(20);
        else if (view == findViewById(R.id.ImageView22))
            StartPreviewVisualisation(21);
        else if (view == findViewById(R.id.ImageView23))
            StartPreviewVisualisation(22);
        else if (view == findViewById(R.id.ImageView24))
            StartPreviewVisualisation(23);
        else if (view == findViewById(R.id.ImageView25))
            StartPreviewVisualisation(24);
        else if (view == findViewById(R.id.ImageView26))
            StartPreviewVisualisation(25);    
        else if (view == findViewById(R.id.ImageView27))
            StartPreviewVisualisation(26);
        else if (view == findViewById(R.id.ImageView28))
            StartPreviewVisualisation(27);
    }

    private void StartPreviewVisualisation(int visualisationToPreview)
    {
        PlayMenuButtonSound();
		
        // The index is kept so that onPause, onResume and onRestoreInstanceState can rebuild this
        // preview.
        m_LastPreviewedVis = visualisationToPreview;

        m_AnalyticsTracker.trackPageView("/VisualisationPreviewStart");
        
        m_MenuState = MenuState_Preview;
        
        PreventSleep();
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);        
        int width = dm.widthPixels / ((int) Math.pow(2, m_Quality));
        int height = dm.heightPixels / ((int) Math.pow(2, m_Quality));
        
        boolean doTimer = false;
        
        // An unowned visualisation is previewed with the flag that the full visualisation never
        // sets.
        if (m_PurchasedList[visualisationToPreview].m_Purchased == false)
        {
        	doTimer = true;
        }
                
        // The preview gets its own list with only the chosen entry on, so m_ToggleList and the
        // user's saved selection stay untouched.
        boolean previewToggleList[] = new boolean[m_NumVisualisations];
        for (int i=0; i<m_NumVisualisations; i++)
		{
            previewToggleList[i] = false;
		}
        
        previewToggleList[visualisationToPreview] = true;
        
        m_ViewOGL = new VisualiserViewOGL(getApplicationContext(), m_AudioSource, m_Quality, m_bAutoCycle, m_CycleSpeed, previewToggleList, this, m_bShuffle, m_bDoSilenceDetection, doTimer);
        
        m_ViewOGL.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        setContentView(m_ViewOGL);

        HideMenuBar();
        
        LayoutInflater inflater = getLayoutInflater();
        View tmpView;
        
		if (IsFreeVersion() && m_showAds)
			tmpView = inflater.inflate(R.layout.vis_ui_layout_free, null);
		else
			tmpView = inflater.inflate(R.layout.vis_ui_layout, null);
        
        addContentView(tmpView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        m_visUI = findViewById(R.id.visUIlayout);
        
        // A preview always starts with the cycle button showing, whatever the auto-cycle setting.
        SetVisUI_Paused();
        
        EnableAds();
    }
    

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
    protected void HideMenuBar()
    {
        // From API 14 on, the system bars are dimmed while a visualisation shows. The listener
        // dims them again whenever they return to fully visible, for example after a touch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            final View rootView = getWindow().getDecorView();
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            rootView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() 
            {
                @Override
                public void onSystemUiVisibilityChange(int visibility) 
                {
                    if (visibility == View.SYSTEM_UI_FLAG_VISIBLE)
                    {
                        final View rootView = getWindow().getDecorView();
                        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
    protected void ShowMenuBar()
    {
        // Undoes HideMenuBar for menu screens. Setting a new listener replaces the dimming one,
        // which would otherwise keep dimming the bars on the menus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            final View rootView = getWindow().getDecorView();
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            rootView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() 
            {
                @Override
                public void onSystemUiVisibilityChange(int visibility) 
                {
                    if (visibility == View.SYSTEM_UI_FLAG_VISIBLE)
                    {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            });
        }
    }
}
