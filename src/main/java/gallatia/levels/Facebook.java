/*
 * Connects the Facebook SDK to native game code. Static entry points post work to the UI thread,
 * or act directly, through the shared BubblesActivity instance and its facebook field. Login and
 * publish-permission requests register a callback on the activity's callback manager, then start
 * the LoginManager flow. The outcome goes back through native methods. Sharing, token, app id and
 * request-id lookups are plain static helpers.
 */
package gallatia.levels;

import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.ilyon.crosspromotion.CrossPromotion;
import com.dalrodex.facebook.FacebookLoggerAspect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Facebook {
	
	
	private FacebookSdk facebook;
	private GameRequestDialog requestDialog;
	private List<String> publishPermissions = new ArrayList<String>();
	
	public static void Login(final String permissions){
		BubblesActivity._activity.runOnUiThread(new Runnable() {					
			@Override
			public void run() {
				
				CrossPromotion.nativeOpened();
				// Login goes through the activity's own Facebook instance, which is where the
				// publishPermissions list lives.
				BubblesActivity._activity.facebook._Login(permissions);
				
			}
		});				
	}
	
	private void _Login(String permissions){
		
		
		// The string is split on comma plus space. "email, publish_actions" puts "email" into
		// readPerm and "publish_actions" into the field list. A name containing "publish" anywhere
		// counts as a publish permission.
		List<String> perm = Arrays.asList(permissions.split(", "));
		List<String> readPerm = new ArrayList<String>();
				
		for (String tmp : perm) {			
			if(tmp.contains("publish"))
				this.publishPermissions.add(tmp);
			else
				readPerm.add(tmp);
		}
		
		// When a token already exists, no login starts and no native callback fires.
		if(AccessToken.getCurrentAccessToken() != null)
		{
			// do nothing
		}
		else {
			
			// Cancel and error both go to callBackFBLoginFail, so native code cannot tell them
			// apart.
			LoginManager.getInstance().registerCallback(BubblesActivity.callbackManager, new FacebookCallback<LoginResult>() {


				@Override
				public void onSuccess(LoginResult result) {
					callBackFBLoginSuccess();	
					
				}
				@Override
				public void onCancel() {
					callBackFBLoginFail();
					
				}
				@Override
				public void onError(FacebookException error) {
					callBackFBLoginFail();
					
				}
			});
			
			LoginManager.getInstance().logInWithReadPermissions(BubblesActivity._activity , readPerm);
		}
	}	
	
	public static boolean Logout(){		
		try{		
		// Returns true whether or not a session existed. It returns false only when the logout
		// step throws.
		if(AccessToken.getCurrentAccessToken() != null)
		{			
			LoginManager lm = LoginManager.getInstance();
			FacebookLoggerAspect.aspectOf().adviceLogout();
			lm.logOut();			
		}
		
		return true;
		}catch(Exception e){
			return false;
		}
	}
	
	public static boolean IsLoggedIn(){
		return AccessToken.getCurrentAccessToken() != null;
		
	}	
	
	public static void ShareOnFacebook(String bubbleMessage)
	{
		// Nothing is shared, and nothing is reported back, when there is no connection.
		if(BubblesActivity.HasInternetConnection())
		{	
			
			CrossPromotion.nativeOpened();
			ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
		    .putString("og:type", "scores.score")
		    .putString("og:title", bubbleMessage)
		    .putString("og:image", "https://www.gamestudio.example/icon600rig_arcade5.png")
		    .putString("og:description", "Can you do better? Play Bubble Shooter Arcade Now!")
		    .build();
		
			ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
		    .setActionType("bblsarcade:share")
		    .putObject("score", object)
		    .build();
			
			// The preview property "score" has to match the key given to putObject on the action
			// above.
			ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
		    .setPreviewPropertyName("score")
		    .setAction(action)
		    .build();
			
			ShareDialog.show(BubblesActivity._activity, content);		
		}		
	}
	
	public static String GetAccessToken(){
		if(IsLoggedIn())
			return AccessToken.getCurrentAccessToken().getToken();
		else
			return "";
	}
	
	public static String GetAppId(){		
		return BubblesActivity._activity.getResources().getString(R.string.app_id);		
	}
	
	public static String GetOpenedRequestIds(){		
		String req_ids_arr = "";
		if(BubblesActivity.target != null)
		{
			Log.i("Activity", BubblesActivity.target.toString());
			// When target is set but has no request_ids parameter, getQueryParameter gives null.
			// Only a null target gives "".
			req_ids_arr  = BubblesActivity.target.getQueryParameter("request_ids");
		}
		return req_ids_arr;
	}
	
	
	/**
	 * These native methods are implemented through JNI in native code.
	 */
	public static native void callBackFBLoginSuccess();
	public static native void callBackFBLoginFail();
	public static native void callBackFBRequestSuccess(String to, String[] req_ids);
	public static native void callBackFBRequestFail();
	public static native void publishPermissionSuccess();
	
	public static void CheckPublishPermissions(){
				
		BubblesActivity._activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				BubblesActivity._activity.facebook._CheckPublishPermissions();							
			}
		});					
	}
	
	private void _CheckPublishPermissions(){
		if (AccessToken.getCurrentAccessToken() != null) {
			if (BubblesActivity.HasInternetConnection()) {
				// Logged out or offline, the method ends without calling any native callback.
				if(!AccessToken.getCurrentAccessToken().getPermissions().containsAll(Arrays.asList("publish_actions")))
				{
					CrossPromotion.nativeOpened();
					LoginManager.getInstance().registerCallback(BubblesActivity.callbackManager,new FacebookCallback<LoginResult>() {
														
									// Only success is reported. Error and cancel are left empty,
									// so native code hears nothing in those cases.
									@Override
									public void onSuccess(LoginResult result) {
										 publishPermissionSuccess();
										
									}
									
									@Override
									public void onError(FacebookException error) {
										
										
									}
									
									@Override
									public void onCancel() {
										
										
									}
								});
					
					LoginManager.getInstance().logInWithPublishPermissions(BubblesActivity._activity,
							Arrays.asList("publish_actions"));
					
				}
				else {
					publishPermissionSuccess();//publish permission already granted, so just send a call back
				}
			}
		}
	}
	
}
