/*
 * Hosts the cocos2d-x game and exposes static entry points for ads, Google Play Games sign-in and
 * leaderboards, in-app billing, Umeng analytics, sharing and toasts. onCreate must run first: it
 * sets the static activity references and builds the AdPlugin, GoogleApiClient and
 * BillingProcessor that the static methods dereference. Asynchronous outcomes from sign-in, video
 * ads and purchases are not returned; callbacks write them into static int status fields, which
 * callers read back through getter methods. The lifecycle methods forward to AdPlugin and connect
 * or disconnect the Games client.
 */
package com.torrario.hexpuzzleclassic;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.torrario.ad.AdPlugin;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class HexPuzzleClassic extends Cocos2dxActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	
	/**
	 * Set in onCreate together with mContext; static methods called before then hit null.
	 */
	private static Cocos2dxActivity mInstance = null;
	private static Context mContext = null;
	private static AdPlugin mAdPlugin = null;
	public static GoogleApiClient mGoogleApiClient = null;
	/**
	 * Set to 1 in connected and back to 0 on suspension, connection failure or logout.
	 */
	public static int mGoogleLoginStatus = 0; //0 not login, 1 login
	/**
	 * Set by GoogleLB when it has to connect first, so that connected opens the leaderboards once
	 * the connection succeeds.
	 */
	public static Boolean mIsLoginFromLB = false;
	/**
	 * Lets onStart auto-connect only once until onStop disconnects a connected client and sets it
	 * back to true.
	 */
	public static Boolean mIsAutoLogin = true;
	public static int sVideoADStatus = 0; //0 can not play, 1 can play
	/**
	 * PlayVideoAD sets this to 0 and its listener later moves it to 1 or 2.
	 */
	public static int sVideoADPlayStatus = 2; //0 playing, 1 play success, 2 fail
	/**
	 * DoBilling resets it to 0; onProductPurchased sets 1 and onBillingError sets 2.
	 */
	public static int mIAPStatus = 0; //0 processing 1 success 2 fail
	/**
	 * Becomes true only in onBillingInitialized; until then DoBilling fails at once with status 2.
	 */
	private static boolean mIsInit = false;
	protected static BillingProcessor mBillingP = null;
	
	/**
	 * Indexed by GoogleUploadLB's index argument, so only index 0 names a leaderboard.
	 */
	public static int [] Leaderboard_ids = new int[] {
		R.string.leaderboard_score
	};

	static {
        // Runs when the class loads, before onCreate, so the native libraries are available to the
        // game.
        System.loadLibrary("cocos2dcpp");
		System.loadLibrary("gameui");
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInstance = this;
		mContext = this;

		// The plugin must exist before the banner and splash calls that follow, and before any
		// static ad method is used.
		mAdPlugin = new AdPlugin(this);
		mAdPlugin.setBannerPos(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_IN_PARENT);
		mAdPlugin.showBanner();
		mAdPlugin.showSplashInterstitial();

		InitGooglePlus();
		InitBillData();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// HexPuzzleClassic should create stencil buffer
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		
    	return glSurfaceView;
    }

	public static void GoogleOpenUrl(String url){
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		mInstance.startActivity(it);
	}
	
	/**
	 * Returns true only on SUCCESS; for a user-resolvable error it also shows the platform's error
	 * dialog under request code 9000 before returning false.
	 */
	public static boolean checkPlayServices()
    {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(mInstance);
        
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(mInstance, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }
    
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	
	/**
	 * Registers this activity for both connection callbacks but does not connect; connecting is
	 * left to onStart, GoogleLogin and GoogleLB.
	 */
	public void InitGooglePlus() {
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this, this, this);

		Games.GamesOptions mGamesApiOptions = Games.GamesOptions.builder()
				.build();

		builder.addApi(Games.API, mGamesApiOptions);
		builder.addScope(Games.SCOPE_GAMES);
		mGoogleApiClient = builder.build();
	}
	
	/**
	 * Runs on every successful connection: saves the auto-login flag and marks the status signed
	 * in, then, if GoogleLB asked for the connection, opens the leaderboard list and clears the
	 * request flag.
	 */
	public void connected(){
		AutoLogin(true);
		mGoogleLoginStatus = 1;
		if (mIsLoginFromLB){
			if (mGoogleApiClient.isConnected()) {
				mInstance.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), 5001); 
            } else {
    			mGoogleApiClient.connect();
            }
            
			mIsLoginFromLB = false;
		}
	}
	
	@Override  
	public void onConnected(Bundle connectionHint) {
		connected();  
	}
  
	@Override  
	public void onConnectionSuspended(int cause) {
		mGoogleLoginStatus = 0;
	}
  
	@Override  
	public void onConnectionFailed(ConnectionResult connectResult) {
		
		// Any failure marks the user signed out; with a resolution, the resolution flow is
		// started, and if it cannot be sent, a new connection attempt is made instead.
		mGoogleLoginStatus = 0;
		if(connectResult.hasResolution()) {
			try {
			 	// Request code 6001 comes back through onActivityResult, which connects the client
			 	// once the resolution succeeds.
			 	connectResult.startResolutionForResult(this,6001);
			}catch(IntentSender.SendIntentException e) {
				if(!mGoogleApiClient.isConnected())
        			mGoogleApiClient.connect();
      		}catch (Exception e) {
      		}
        
    	}
	}
	

    /**
     * commit writes the flag synchronously, so it is stored before the method returns.
     */
    public static void AutoLogin(Boolean mState) {
        SharedPreferences mPrefs = mInstance.getSharedPreferences("GoogleAutoLogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean("GoogleAutoLoginFlag", mState);
        mEditor.commit();
    }
    
    public static Boolean GetIsAutoLogin() {
    	SharedPreferences mPrefs = mInstance.getSharedPreferences("GoogleAutoLogin", Context.MODE_PRIVATE);
    	// Defaults to false, so onStart does not auto-connect until a sign-in has succeeded at
    	// least once.
    	return mPrefs.getBoolean("GoogleAutoLoginFlag", false);
    }


	/**
	 * Runs on the UI thread; when not yet connected and Play services are available, connect
	 * starts asynchronously and the result arrives later through onConnected or
	 * onConnectionFailed.
	 */
	public static void GoogleLogin(){
		mInstance.runOnUiThread(new Runnable(){
			public void run(){
				Boolean AlreadyLogin = false;
				if (mGoogleApiClient.isConnected()) {
					AlreadyLogin = true;
				} else if (checkPlayServices()) {
	        		mGoogleApiClient.connect();
	        	}
				
				if (AlreadyLogin) {
					Toast.makeText(mContext, "You've already logged in Google Play.", Toast.LENGTH_SHORT).show();
	        	}
				
			}
		});		
	}
	
	public static int GoogleLoginStatus() {
		return mGoogleLoginStatus;
	}
	
	/**
	 * signOut is issued while the client is still connected, then the saved auto-login flag is
	 * cleared so the next onStart does not reconnect.
	 */
	public static void GoogleLogout() {
      	mInstance.runOnUiThread(new Runnable(){
      		public void run(){
      		  	if (mGoogleApiClient.isConnected()) {
      		  		Games.signOut(mGoogleApiClient);
      		  		mGoogleApiClient.disconnect();
      			  	mGoogleLoginStatus = 0;
      			  	AutoLogin(false);
      			}	
      	  	}
        });
   }
   
   /**
    * When already connected, opens the leaderboards directly; otherwise it sets mIsLoginFromLB and
    * connects, and connected opens them afterwards.
    */
   public static void GoogleLB() {
   	   mInstance.runOnUiThread(new Runnable() {
   		   public void run(){
         	   if (mGoogleApiClient.isConnected()) {
         		  mInstance.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), 5001); 
            	} else if (checkPlayServices()) {
                	
            		mIsLoginFromLB = true;
            		mGoogleApiClient.connect();
            	}
         }
      });
   }
   
   /**
    * A score submitted while the client is disconnected is dropped, not queued.
    */
   public static void GoogleUploadLB(final int data, final int index) {
	   mInstance.runOnUiThread(new Runnable() {
		   public void run(){
         	   if (mGoogleApiClient.isConnected()) {
         		  Games.Leaderboards.submitScore(mGoogleApiClient,
                          mInstance.getString(Leaderboard_ids[index]),
                          data);
            	 }
		   }
	   });
   }
	
   /**
    * Recomputed from the plugin on each call instead of returning a stored value.
    */
   public static int GetVideoADStatus () {
	   sVideoADStatus = 0;
	   if (mAdPlugin.canShowVideo()) {
		   sVideoADStatus = 1;
	   }
       return sVideoADStatus;
   }
   
   public static int GetVideoADPlayStatus () {
	   return sVideoADPlayStatus;
   }
   
   /**
    * For example, a listener result of 1 gives play status 1, and any other value gives 2 and
    * clears the video-ready flag; until the callback arrives, the play status stays 0.
    */
   public static void PlayVideoAD () {
	   if (mAdPlugin.canShowVideo()) {
		   sVideoADStatus = 0;
		   sVideoADPlayStatus = 0;
		   mAdPlugin.showVideoAd(new AdPlugin.adShowListener() {
           @Override
           public void onShowFinish(int status) {
               if (1 == status) {
            	   sVideoADPlayStatus = 1;
               } else {
            	   sVideoADStatus = 0;
            	   sVideoADPlayStatus = 2;
               }          
          	}
		   });
	   } else {
		   sVideoADStatus = 0;
		   sVideoADPlayStatus = 2;
	   }
   }
   
   /**
    * Sends a single key-value pair, with du as the event's numeric value.
    */
   public static void umengOnEventValue(String id, String key, String value, int du) {
	   	Map<String,String> m = new HashMap<String, String>();
	   	m.put(key, value);
	   	
		System.out.println("===========================");
		System.out.println(id);
		System.out.println(key);
		System.out.println(value);
		System.out.println(du);
		System.out.println("===========================");
		
		MobclickAgent.onEventValue(mInstance, id, m, du);
   }
   
   public static void umengOnlineService(){
   }
   
   public void InitBillData() {
	   mIsInit = false;
	   // The handler's callbacks run later; their only outputs are mIsInit and mIAPStatus.
	   mBillingP = new BillingProcessor(this, mInstance.getString(R.string.base64EncodedPublicKey), mInstance.getString(R.string.app_id), new BillingProcessor.IBillingHandler() {
		@Override
		public void onProductPurchased(String productId, TransactionDetails details) {
			// Consuming the purchase right away lets the same product be bought again.
			if (mBillingP.isPurchased(productId)) {
				mBillingP.consumePurchase(productId);
			}
			
			mIAPStatus = 1;
		}
			
		@Override	
		public void onPurchaseHistoryRestored() {
			
		}
		
		@Override
		public void onBillingError(int errorCode, Throwable error) {
			
			mIAPStatus = 2;
		}

		@Override  
		public void onBillingInitialized() {
			mIsInit = true;
		}
	  });
   }

	/**
	 * Only iapStr reaches the purchase call; if billing has not finished initializing, the request
	 * fails at once, with a toast shown only when the billing service itself is missing.
	 */
	public static void DoBilling(String iapStr, double price, String iapName) {
		mIAPStatus = 0;
		if (mIsInit) {
			mBillingP.purchase(mInstance, iapStr);
		} else {
	       	if (!BillingProcessor.isIabServiceAvailable(mInstance)) {
	       		mInstance.runOnUiThread(new Runnable(){
	       			public void run(){
	       				Toast.makeText(mContext, "In-app billing service is unavailable, please upgrade Android Market/Play to new version.", Toast.LENGTH_SHORT).show();
	       			}
	       		});
	        }
			mIAPStatus = 2;
		}
	}

	public static int GetBillingStatus() {
		return mIAPStatus;
	}
   
	public static void PostMsg(final String str) {
		mInstance.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
			}
		});
	}
   
	public static void GoogleShare() {
		mAdPlugin.share(mInstance.getString(R.string.app_name));
	}
   
	public static void GoogleLike(){
		mAdPlugin.viewAppInMarket(mInstance.getPackageName());
	}

	public static void GoogleExitGame() {
		mAdPlugin.switchQuitViewInUIThread();
	}

	public static void GoogleShowMoreGame(){
		mAdPlugin.showMoreApps();
	}

	public static void GoogleShowBanner(){
		mAdPlugin.showBanner();
	}

	public static void GoogleRemoveBanner(){
		mAdPlugin.hideBanner();
	}
	
	/**
	 * Maps 0 to pause, 1 to win and 2 to lose; any other value falls back to win.
	 */
	public static String GetInterstitialPage (int page) {
	   String pageStr = "win";
	   switch (page) {
	       case 0:
	       		pageStr = "pause";
	       		break;
	       case 1:
	       		pageStr = "win";
	       		break;
	       case 2:
	       		pageStr = "lose";
	       		break;
	       default:
	       		break;
	   }
	   return pageStr;
	}

	public static void GoogleShowInterstitial(int page){
		String pageStr = GetInterstitialPage(page);
		mAdPlugin.showInterstitial(pageStr);
	}
	
	protected void onStart() {
        super.onStart();
        mAdPlugin.onStart();
        
        // mIsAutoLogin starts true, so auto-connect happens once per process, and again after onStop
        // has disconnected a signed-in client.
        if ((GetIsAutoLogin()) && (mIsAutoLogin)) {
        	mIsAutoLogin = false;
        	mGoogleApiClient.connect();
        }
	}
	
	protected void onResume() {
        super.onResume();
        mAdPlugin.onResume();
	}
	
	protected void onPause() {
        super.onPause();
        mAdPlugin.onPause();
	}
	
	/**
	 * A connected client is disconnected here, and mIsAutoLogin is set back to true so the next
	 * onStart may reconnect it.
	 */
	protected void onStop() {
        super.onStop();
        mAdPlugin.onStop();
        
    	if (mGoogleApiClient.isConnected()) {
    		mGoogleApiClient.disconnect();
    		mIsAutoLogin = true;
    	}
	}
	
	protected void onDestroy() {
	   // Billing is released before super.onDestroy, and the ad plugin is destroyed after it.
	   if (mBillingP != null) mBillingP.release();
	   super.onDestroy();
       mAdPlugin.onDestroy();
	}

	public void onBackPressed() {
		// AdPlugin handles Back first; the quit view is shown only when it does not consume the
		// event.
		if(!mAdPlugin.onBackPressed()) {          		 
           mAdPlugin.switchQuitViewInUIThread();			               
        }    
    } 
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 6001 is the resolution request from onConnectionFailed; once resolved, the client connects.
		if (requestCode == 6001 && resultCode == RESULT_OK) {
			mGoogleApiClient.connect();
		}
		
        // Every result is offered to the billing processor, including the purchase flows started
        // by DoBilling.
        if (!mBillingP.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        	} else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }	
	
}
