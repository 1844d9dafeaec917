/*
 * Sends achievements and high scores to Google Play Games while the activity's client is
 * connected. Otherwise, on Honeycomb and later, it queues them in the default SharedPreferences.
 * Save replays the queue: it unlocks each stored achievement ID and increments each stored counter
 * by its total. It then submits the saved best score and clears the preferences except for
 * "FirstTime".
 */
package gallatia.levels;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class GameProgress {
	void PublishAchievement(GoogleApiClient mGoogleApiClient, String AchID){
		// The connection check reads the activity's own client, while the calls use the client
		// passed in.
		if(BubblesActivity._activity.mGoogleApiClient != null && BubblesActivity._activity.mGoogleApiClient.isConnected()) {
			Games.Achievements.unlock(mGoogleApiClient, AchID);
		}
	    else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BubblesActivity._activity);
		    // copy, since the set returned by the preferences must not be modified
		    Set<String> pubAchList = new HashSet<String>(preferences.getStringSet("pubAch", new HashSet<String>()));
		    pubAchList.add(AchID); 
			SharedPreferences.Editor editor = preferences.edit();
			editor.putStringSet("pubAch", pubAchList);			
			editor.commit();
	    }
	}
	
	void IncreamentAchievement(GoogleApiClient mGoogleApiClient, String AchID,
		int Amount){
		if(BubblesActivity._activity.mGoogleApiClient != null && BubblesActivity._activity.mGoogleApiClient.isConnected()) {
			Games.Achievements.increment(mGoogleApiClient,
			     AchID, Amount);
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BubblesActivity._activity);
		    // copy, since the set returned by the preferences must not be modified
		    Set<String> pubAchList = new HashSet<String>(preferences.getStringSet("pubAchInc", new HashSet<String>()));
		    pubAchList.add(AchID); 
		    // The counter, stored under the ID itself, grows by Amount. Three calls with Amount 5
		    // store 15.
		    int PrevValue = preferences.getInt(AchID, 0); 
			SharedPreferences.Editor editor = preferences.edit();
			editor.putStringSet("pubAchInc", pubAchList);
			editor.putInt(AchID, PrevValue + Amount);
			editor.commit();
	    }
	}
	
	void SubmitScore(GoogleApiClient mGoogleApiClient, int Score){
		if(BubblesActivity._activity.mGoogleApiClient != null && BubblesActivity._activity.mGoogleApiClient.isConnected()) {
			Games.Leaderboards.submitScore(mGoogleApiClient, BubblesActivity._activity.getResources().getString(R.string.leaderboard_leaderboard_high_scores), Score);
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BubblesActivity._activity);
		    int Val = preferences.getInt("scoreSaved", 0); 
		    // Only a new best is kept. With 120 saved, a score of 90 leaves 120, and 150 replaces
		    // it.
		    if(Score > Val)
		    {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("scoreSaved", Score);
				editor.commit();
		    }
	    }
	}
	
	void Save(GoogleApiClient mGoogleApiClient){
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BubblesActivity._activity);
		    // The client must be usable here. Unlike the other methods, Save does not check
		    // whether it is connected.
		    Set<String> pubAchList = preferences.getStringSet("pubAch", new HashSet<String>());
		    Iterator<String> pubAchListIter = pubAchList.iterator();
		    while(pubAchListIter.hasNext())
		    {
		    	String currVal = pubAchListIter.next();
		    	Games.Achievements.unlock(mGoogleApiClient, currVal);
		    }
		    
		    Set<String> pubAchIncerList = preferences.getStringSet("pubAchInc", new HashSet<String>());
		    Iterator<String> pubAchIncerListIter = pubAchIncerList.iterator();		    
		    while(pubAchIncerListIter.hasNext())
		    {
		    	String currVal = pubAchIncerListIter.next();
		    	int PrevValue = preferences.getInt(currVal, 0); 
		    	// Each incremental achievement is sent as one increment of its total. Calls of 5,
		    	// 5 and 5 replay as a single 15.
		    	Games.Achievements.increment(mGoogleApiClient,currVal, PrevValue);
		    }
		    
		    //submit score
		    int Val = preferences.getInt("scoreSaved", 0);
		    Games.Leaderboards.submitScore(mGoogleApiClient, BubblesActivity._activity.getResources().getString(R.string.leaderboard_leaderboard_high_scores), Val);			
		    
		    int FirstTime = preferences.getInt("FirstTime", 0);
		    
			SharedPreferences.Editor editor = preferences.edit();
			// clear() takes effect before the puts in the same commit. This wipes every key in the
			// default preferences, the queues and counters among them, and only FirstTime is
			// written back.
			editor.clear();//clear all values
		    editor.putInt("FirstTime", FirstTime);
			
			editor.commit();
			
	    }		
	}
}
