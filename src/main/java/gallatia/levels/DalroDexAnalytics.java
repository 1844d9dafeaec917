/*
 * Forwards game events to the imported Report API: level start, end and failure, wallet
 * operations, rating dialog answers and custom events. Integer codes from callers are mapped to
 * the library's enums first. A first-play flow keeps state in the static flow field. Its steps are
 * registered by name, and an instance is started that later step reports need; until it is
 * started, those reports are skipped.
 */
package gallatia.levels;

import com.dalrodex.api.report.FlowInstance;
import com.dalrodex.api.report.Report;
import com.dalrodex.report.utils.WalletOperation;
import com.dalrodex.report.utils.WalletResult;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class DalroDexAnalytics {

	public static void reportLevelStarted(final int level){
		// The report is posted to the UI thread, so it happens after this method returns.
		BubblesActivity._activity.runOnUiThread(new Runnable() {					
			@Override
			public void run() {
				 Map<String, Double> additionalParams = new HashMap<String, Double>();
	    	    	try {
						// The level number goes through a UTF-8 byte round trip. An unsupported
						// encoding is only printed, and nothing is reported.
						Report.reportLevelStarted(new String(String.valueOf(level).getBytes(), "UTF-8"), additionalParams);
					} catch (UnsupportedEncodingException e) {						
						e.printStackTrace();
					}			
			}
		});			
	}
		
	public static void reportLevelCompleted(int level, int moves){	
		Map<String, Double> additionalParams = new HashMap<String, Double>();
	    // The move count goes in as a double because the parameter map holds only Double values.
	    additionalParams.put("moves", (double)moves);
		Report.reportLevelCompleted(String.valueOf(level),additionalParams);		
	}
		
	public static void reportLevelFailed(int level, int moves){		
		Map<String, Double> additionalParams = new HashMap<String, Double>();
	    additionalParams.put("moves", (double)moves);		
		Report.reportLevelFailed(String.valueOf(level),additionalParams);
	}
		
	public static void reportWalletOperation(int operation,String dealType,String transactionId,double amount,String currency,
		String source,String flow,String step,String item,int result,String reason){
		WalletOperation wo;	
		
		// Only 0 means a deposit, and every other code is a withdrawal, so 1 or -1 both give
		// Withdraw.
		switch(operation){
			case 0: 
				wo = WalletOperation.Deposit;
				break;
			default:
				wo = WalletOperation.Withdraw;
		}
	
			
		WalletResult wr;
		
		// 0 gives Success, 1 gives Failed, and any other value gives Cancel. For example, 2 or -1
		// both report a cancel.
		switch(result){
			case 0:
				wr = WalletResult.Success;
				break;
			case 1:
				wr = WalletResult.Failed;
				break;
			default:
				wr = WalletResult.Cancel;
		}
		
		Report.reportWalletOperation(wo, dealType, transactionId, amount,currency,
			source,flow,step,item,wr,reason);
		
	}

	/**
	 * Stays null until startFirstTimeExpirienceFlow sets it. Each step reporter below checks it
	 * before reporting.
	 */
	private static FlowInstance flow = null;
	
	
	public static void reportRatingDialogShow(){
		Report.reportRatingDialogShow();
	}
	
	public static void reportRatingDialogYes(){
		Report.reportRatingDialogYes();
	}
	
	public static void reportRatingDialogNo(){
		Report.reportRatingDialogNo();
	}
	
	
	public static void reportCustomEvent(String eventName){
		Report.reportEvent(eventName);
	}
	
	
	// FIRST TIME EXPIRIENCE FLOW ----------------------------------------------------------------------------------------------------------------------------------------
	public static void registerFirstTimeExpirienceFlow(){		
		String flowName = "FTUE";
		// Step names here must match the strings built in the level reporters. For example, a win
		// on level 3 gives "Level3Win", which is step 11. Levels outside 1 to 5 produce names that
		// have no entry here.
		Map<String, Integer> stepsMap = new HashMap<String, Integer>();
		
		stepsMap.put("SeeStartScreen", 1);
		stepsMap.put("TapPlay", 2);
		stepsMap.put("CrossPromotionSeen", 3);
		stepsMap.put("Level1Seen", 4);
		stepsMap.put("Level1Win", 5);
		stepsMap.put("Level1Lose", 6);
		stepsMap.put("Level2Seen", 7);
		stepsMap.put("Level2Win", 8);
		stepsMap.put("Level2Lose", 9);
		stepsMap.put("Level3Seen", 10);
		stepsMap.put("Level3Win", 11);
		stepsMap.put("Level3Lose", 12);
		stepsMap.put("Level4Seen", 13);
		stepsMap.put("Level4Win", 14);
		stepsMap.put("Level4Lose", 15);
		stepsMap.put("Level5Seen", 16);
		stepsMap.put("Level5Win", 17);
		stepsMap.put("Level5Lose", 18);
		
		Report.registerFlow(flowName, stepsMap);
	}
	
	public static void startFirstTimeExpirienceFlow(){
		// Replaces any flow started earlier, so later steps go to the newest instance.
		flow = Report.startNewFlow("FTUE");		
	}
		
	public static void reportFirstTimeExpirienceFlowStep(String stepName){		
		if(flow != null)
		{			
			Map<String, Double> additionalParams = new HashMap<String, Double>();				
			Report.reportFlowStep(flow, stepName, "", additionalParams);			
		}
	}
	
	public static void reportFirstTimeExpirienceFlowLevelStart(int level)
	{			
		if(flow != null)
		{			
			Map<String, Double> additionalParams = new HashMap<String, Double>();	
			String stepName = "Level" + String.valueOf(level) + "Seen";			
			Report.reportFlowStep(flow, stepName, "", additionalParams);			
		}		
	}
	
	public static void reportFirstTimeExpirienceFlowLevelEnd(int level, int stars, int score, int moves, boolean win)
	{			
		if(flow != null)
		{
			Map<String, Double> additionalParams = new HashMap<String, Double>();			
			additionalParams.put("stars", (double)stars);				
			additionalParams.put("score", (double)score);				
			additionalParams.put("moves", (double)moves);				
			String stepName = "Level" + String.valueOf(level);			
			// level 2 with win false gives "Level2Lose", which is step 9 above.
			stepName = stepName + ((win) ? "Win" : "Lose");			
			Report.reportFlowStep(flow, stepName, "", additionalParams);			
		}		
	}	
	
	//-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
		
}
