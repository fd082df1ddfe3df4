/*
 * Runs a splash screen that wipes the default shared preferences, then fetches this app's settings
 * and a country list before opening MainMenu. A background thread waits out the splash time and
 * posts getAppDetails. Each HttpHelper callback posts a Runnable to responseHandler, so parsing,
 * storage and view changes run on the thread that created the activity. handleSuccesfulResponse
 * uses the shared httpID to tell the two requests apart: request 7 stores the settings and chains
 * to request 32 through finishInit, and request 32 stores countries through DatabaseHelper and
 * ends in finishGetCountries. Any failure shows the try-again layout, whose button restarts at
 * request 7.
 */
package com.torvonor.library.football;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrovel.football.MainMenu;
import com.torvonor.helpers.DatabaseHelper;
import com.torvonor.helpers.HttpHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class InitApp extends Activity implements HttpHelper.RequestListener
{
	private Animation rotateFootball;
	private ImageView football;
	
	private AnimationSet rootSet;
	private ImageView graphics;
	/**
	 * Set to false in this class only by the splash thread's finally block; while it stays true
	 * the wait loop keeps counting.
	 */
	protected boolean _active = true;
    /**
     * Splash length in milliseconds, counted in 100 ms steps, so 2000 means 20 sleeps before the
     * details request is posted.
     */
    protected int _splashTime = 2000;
	
    private HttpHelper.RequestListener requestlistener = null;
    private HttpHelper httpHelper;
    /**
     * Id of the request last sent, read by handleSuccesfulResponse to choose how to store the
     * body: getAppDetails sets 7 and getCountries sets 32.
     */
    private int httpID;
	/**
	 * Holds the body from the last onComplete, because the Runnable posted to responseHandler
	 * reads it later, not during the callback.
	 */
	private String responseString;
	private String APP_ID;
	
	/**
	 * Settings parsed from the first JSON object of the details response, each copied into shared
	 * preferences under a key of the same name.
	 */
	private String app_data_version, app_server_version, app_team_name, app_apk_name, app_team_id,
	app_league_name, app_fixtures_url, app_results_url, app_leaguetable_url, app_newspipe_url, app_newsnow_url, app_anaytics_id, app_youtube_terms, app_admob_id, app_mobfox_id, app_ad_choice,
	app_facebook_id, app_facebook_title, app_facebook_caption, app_facebook_description, app_sportsbook_url;
	
	
	/**
	 * The two layouts are shown one at a time: the spinner while a request is pending, the
	 * try-again layout after a failure.
	 */
	private LinearLayout tryAgain, spinningAnim;
	
	private SharedPreferences prefs;
	private Context context;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.initapp_layout);
		
		context = this;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        //clear the shared preferences
        SharedPreferences.Editor editor = prefs.edit();
        // Because everything is wiped on each launch, the keys read by later screens come from
        // this run's responses, and a failed start leaves none of them set.
        editor.clear();
        editor.commit();
		
		httpHelper = new HttpHelper(this);
		graphics = (ImageView)findViewById(R.id.graphics);
		rootSet = getAnimation();
		APP_ID = getString(R.string.app_id);
		
		// The listener passed to HttpHelper is this activity, so each request's outcome arrives in
		// the callbacks below.
		requestlistener = this;
		
		football = (ImageView)findViewById(R.id.football);
		rotateFootball = AnimationUtils.loadAnimation(this, R.anim.ball_rotation);
		football.startAnimation(rotateFootball);
		
		tryAgain = (LinearLayout)findViewById(R.id.tryagain);
		spinningAnim = (LinearLayout)findViewById(R.id.spinninganim);
	
		// The wait runs off the UI thread so the rotating ball and the scale animation keep
		// drawing while it sleeps.
		Thread splashTread = new Thread() 
	    {
	    	public void run() 
	        {
	          // A view is animated on the thread that owns it, so the start is posted there.
	          graphics.post(new Runnable() { public void run() { graphics.startAnimation(rootSet); } });
	          int waited = 0;
	          try 
	          {
	              // With _active true, each pass sleeps 100 ms and adds 100, so waited reaches
	              // 2000 after 20 passes and the loop ends.
	              while(_active && (waited < _splashTime)) 
	              {
	                  sleep(100);
	                  if(_active) 
	                  {
	                      waited += 100;
	                  }
	              }
	          } 
	          catch(InterruptedException e) 
	          {
	              // The return still runs the finally block, so an interrupted splash also goes on
	              // to request the app details.
	              return;
	          } 
	          finally 
	          {
	              _active = false;
	              // Posted rather than called, so getAppDetails, which changes view visibility,
	              // runs on the handler's thread.
	              responseHandler.post(getAppDetails);
	          }
	        }
	      };
	      splashTread.start();
	}
	
	/**
	 * Builds a set whose one child scales the graphics view from twice its size down to normal
	 * around its centre in 400 ms, with fillAfter keeping the final size. It assigns rootSet
	 * itself, so the returned set is that same object.
	 */
	private AnimationSet getAnimation()
	{
		rootSet = new AnimationSet(true);
		
		ScaleAnimation scale = new ScaleAnimation(2, 1, 2, 1,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
                .5f);
        scale.setDuration(400);
        scale.setFillAfter(true);
        AnimationSet childSet = new AnimationSet(true);
        
        childSet.addAnimation(scale);
        rootSet.addAnimation(childSet);
        
        return rootSet;
	}
	
	/*
	 * Try Again button handler
	 */
	public void tryagainBtnHandler(View target)
	{
		// Restarts from the details request, not from countries, so a retry after a country
		// failure fetches and stores the settings again.
		getAppDetails();
	}

	
	/*
	 * Request details for current app
	 */
	public void getAppDetails()
	{
		tryAgain.setVisibility(LinearLayout.GONE);
		spinningAnim.setVisibility(LinearLayout.VISIBLE);
		
		httpID = 7;
		httpHelper.requestData( 
				null,
				httpID, 
				requestlistener, 
				APP_ID, 
				"true", 
				null,
				null,
				null,
				null,
				null
				);
	}
	
	public void getCountries()
	{
		httpID = 32;
		httpHelper.requestData( 
				null,
				httpID, 
				requestlistener, 
				null, 
				null, 
				null,
				null,
				null,
				null,
				null
				);
	}
	
	
	@Override
	public void onComplete(String responseRef, int responseHttpCode,
			String response) 
	{
		// Stored before posting so the posted Runnable reads this body.
		responseString = response;
		responseHandler.post(handleSuccesfulResponse);	
	}

	@Override
	public void onException(Exception e) 
	{
		// All four failure callbacks post the same Runnable, so every kind of error ends with the
		// try-again layout.
		responseHandler.post(handleFailedResponse);
	}

	@Override
	public void onIOException(IOException e) 
	{
		responseHandler.post(handleFailedResponse);
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) 
	{
		responseHandler.post(handleFailedResponse);
	}
	
	/**
	 * Created while the activity is constructed, so posted Runnables run on the main thread's
	 * looper.
	 */
	private Handler responseHandler = new Handler();
	
	@Override
	public void onFail(String response) 
	{
		responseHandler.post(handleFailedResponse);	
	}
	
	private Runnable getAppDetails = new Runnable()
	{
			public void run()
			{
				getAppDetails();
			}
	};
	
	/*
	 * Stores the app details or the countries depending on the request that was made
	 */
	private Runnable handleSuccesfulResponse = new Runnable()
	{
		
	public void run()
		{	
			// Null, an empty body and the literal "[]" all count as failure; excluding "[]" also
			// keeps getJSONObject(0) from being called on an empty array.
			if( responseString != null && responseString.length() != 0 && !responseString.equals("[]") )
			{
				if( httpID == 7 )
				{
					try 
					{
						JSONArray jsonArray = new JSONArray( responseString );
						
						// Every field comes from element 0; a missing key makes getString throw
						// JSONException, which lands in the catch and shows try-again before
						// anything is committed.
						app_data_version = jsonArray.getJSONObject(0).getString("dv");
						app_server_version = jsonArray.getJSONObject(0).getString("sv");
						app_team_name = jsonArray.getJSONObject(0).getString("tname");
						app_apk_name = jsonArray.getJSONObject(0).getString("an");
						app_team_id = jsonArray.getJSONObject(0).getString("tid");
						app_league_name = jsonArray.getJSONObject(0).getString("ln");
						app_fixtures_url = jsonArray.getJSONObject(0).getString("fu");
						app_results_url = jsonArray.getJSONObject(0).getString("ru");
						app_leaguetable_url = jsonArray.getJSONObject(0).getString("lu");
						app_newspipe_url = jsonArray.getJSONObject(0).getString("nu");
						app_newsnow_url = jsonArray.getJSONObject(0).getString("nnl");
						app_anaytics_id = jsonArray.getJSONObject(0).getString("anid");
						app_youtube_terms = jsonArray.getJSONObject(0).getString("yt");
						app_admob_id = jsonArray.getJSONObject(0).getString("aid");
						app_mobfox_id = jsonArray.getJSONObject(0).getString("mid");
						app_ad_choice = jsonArray.getJSONObject(0).getString("adc");
						app_facebook_id = jsonArray.getJSONObject(0).getString("fid");
						app_facebook_title = jsonArray.getJSONObject(0).getString("ft");
						app_facebook_caption = jsonArray.getJSONObject(0).getString("fc");
						app_facebook_description = jsonArray.getJSONObject(0).getString("fd");
						app_sportsbook_url = jsonArray.getJSONObject(0).getString("sbu");
						
						
						SharedPreferences.Editor editor = prefs.edit();
				        editor.putString("app_data_version", app_data_version);
				        editor.putString("app_server_version", app_server_version);
				        editor.putString("app_team_name", app_team_name);
				        editor.putString("app_apk_name", app_apk_name);
				        editor.putString("app_team_id", app_team_id);
				        editor.putString("app_league_name", app_league_name);
				        editor.putString("app_fixtures_url", app_fixtures_url);
				        editor.putString("app_results_url", app_results_url);
				        editor.putString("app_leaguetable_url", app_leaguetable_url);
				        editor.putString("app_newspipe_url", app_newspipe_url);
				        editor.putString("app_newsnow_url", app_newsnow_url);
				        editor.putString("app_anaytics_id", app_anaytics_id);
				        editor.putString("app_youtube_terms", app_youtube_terms);
				        editor.putString("app_admob_id", app_admob_id);
				        editor.putString("app_mobfox_id", app_mobfox_id);
				        editor.putString("app_ad_choice", app_ad_choice);
				        editor.putString("app_facebook_id", app_facebook_id);
				        editor.putString("app_facebook_title", app_facebook_title);
				        editor.putString("app_facebook_caption", app_facebook_caption);
				        editor.putString("app_facebook_description", app_facebook_description);
				        // The install time is when this response was stored and the locale is the
				        // device default at that moment; neither comes from the server.
				        editor.putLong("app_install_time", System.currentTimeMillis() );
				        editor.putString("app_phone_locale", Locale.getDefault().toString() );
				        editor.putString("app_sportsbook_url", app_sportsbook_url );
			                    
			            editor.commit();
			            
			            // finishInit is posted, not run here, so httpID is still 7 when the test
			            // below runs and the countries branch is skipped on this pass.
			            responseHandler.post(finishInit);
					} 
					catch (JSONException e) 
					{
						Log.e("InitApp", "json exception: "+e);
						responseHandler.post(handleFailedResponse);
					}
				}
				// Reached for the countries response; whether it succeeded is decided by the
				// return value of addCountries.
				if( httpID == 32 )
				{
					DatabaseHelper dbHelper = new DatabaseHelper( context );
					dbHelper.open();
					if( dbHelper.addCountries( responseString ) )
					{
						try 
						{
							// The database is closed before the next step is posted; if close
							// throws, the try-again layout is shown instead of continuing.
							dbHelper.close();
							responseHandler.post(finishGetCountries);
						} 
						catch (Exception e) 
						{
							responseHandler.post(handleFailedResponse);
						} 
					}
					else
					{
						Log.e("InitApp", "Error inserting countries");
						dbHelper.close();
						responseHandler.post(handleFailedResponse);
					}
				}
			}
			else
			{
				responseHandler.post(handleFailedResponse);
			}
		}
	};
	
	private Runnable handleFailedResponse = new Runnable()
	{
	public void run()
		{
			Log.e("InitApp", "handleFailedResponse: "+handleFailedResponse);
			
			tryAgain.setVisibility(LinearLayout.VISIBLE);
			spinningAnim.setVisibility(LinearLayout.GONE);
		}		
	};
	
    private Runnable finishInit = new Runnable()
    {
    public void run()
    {
    	// Second stage: getCountries sets httpID to 32 before sending, so its reply takes the
    	// countries branch.
    	getCountries();
    }
    };
    
    private Runnable finishGetCountries = new Runnable()
    {
    	public void run()
    	{
	    	SharedPreferences.Editor editor = prefs.edit();
			// Written only after both stages succeed; this file writes initapp_v3 nowhere else.
			editor.putBoolean("initapp_v3", false );
			editor.commit();
			
			Intent i = new Intent( InitApp.this, MainMenu.class );
			startActivity(i);
			// finish removes the splash so Back from MainMenu does not return to it.
			finish();
    	}
    };
}
