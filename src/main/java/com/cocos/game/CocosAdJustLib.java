/*
 * Bridges the Cocos script layer and the Adjust SDK through static methods and JsbBridge messages.
 * startAdJustLib builds the Adjust config from app resources, registers listeners and starts the
 * SDK, so the static app must be assigned beforehand. eventCome turns a JSON string from script
 * into an Adjust event and tracks it, and the tracking listeners report the outcome back on
 * logEventCallBack. Deep-link and attribution callbacks write deepLinkString, which script polls
 * through getAdjustAttributionData; if the poll comes first, needPushDeepLinkString makes later
 * callbacks push the value on deepLinkCallBack.
 */
package com.cocos.game;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.cocos.lib.JsbBridge;
import com.games.BRA801.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CocosAdJustLib {
    /**
     * Read by startAdJustLib and initAppInviteOneLink for resources and as the SDK context; both
     * throw NullPointerException while it is null.
     */
    static public  MAppActivity app;
    static public String TAG = "js";
    /**
     * Set to true only by getAdjustAttributionData and not cleared here, so once armed every later
     * deep-link or attribution callback pushes to script.
     */
    static public boolean needPushDeepLinkString =false;
    /**
     * Written by both the deep-link and attribution listeners, so it holds whichever arrived last;
     * null means neither has fired yet.
     */
    static public String deepLinkString = null;

    public static void eventCome(Context context, String log) {
        // The token starts empty and is replaced only when the JSON has an eventName key.
        AdjustEvent adJustEvent = new AdjustEvent("");
        try {
            JSONObject obj = new JSONObject(log);
            Log.i("js", "log:" + obj.toString());
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = obj.getString(key);
                // For {"eventName":"abc","level":"3"} the token becomes abc and level=3 is added
                // as a callback parameter.
                if (key.equals("eventName") == true) {
                    adJustEvent.eventToken = value;
                }  else {
                    adJustEvent.addCallbackParameter(key,value);
                }
            }
            logEvent(context,adJustEvent);

        } catch (JSONException exception) {
            JSONObject json = new JSONObject();
            try {
                json.put("code",20099 );
                json.put("source", "AdJust");
                json.put("description", "format error");
                JsbBridge.sendToScript("logEventCallBack", json.toString());
            } catch (JSONException e) {
                System.out.println("js异常");
            }
            System.out.println("js异常");
        }
    }

    public static void logEvent( Context context, AdjustEvent event) {
        Log.d(TAG, "Adjust logEvent");
        // Tracking is asynchronous; success or failure reaches script later through the listeners
        // set in startAdJustLib.
        Adjust.trackEvent(event);
    }

    public static void startAdJustLib( ) {
        String appToken = app.getString(R.string.adjustToken);
        // The environment is fixed to production; the app token comes from string resources.
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(app, appToken, environment);
        Log.i(TAG, "startAdJustLib");
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            public boolean launchReceivedDeeplink(Uri deepLink) {
                CocosAdJustLib.deepLinkString = deepLink.toString();
                if(CocosAdJustLib.needPushDeepLinkString){
                    JsbBridge.sendToScript("deepLinkCallBack", CocosAdJustLib.deepLinkString);
                }
                Log.i(CocosAdJustLib.TAG,"Deep link URL: " + CocosAdJustLib.deepLinkString);
                return true;
            }
        });

        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                // Replaces any stored deep-link URL with campaign|adgroup, so campaign spring and
                // adgroup a1 give spring|a1; a null field appears as the text null.
                CocosAdJustLib.deepLinkString =attribution.campaign+"|"+attribution.adgroup;

                if(CocosAdJustLib.needPushDeepLinkString){
                    JsbBridge.sendToScript("deepLinkCallBack", CocosAdJustLib.deepLinkString);
                }
                Log.i(CocosAdJustLib.TAG,"attribution: " + CocosAdJustLib.deepLinkString);
                Log.i(CocosAdJustLib.TAG,"attribution2: " + attribution.clickLabel);
            }
        });
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                Log.i(CocosAdJustLib.TAG,"AdjustEventSuccess");
                JSONObject json = new JSONObject();
                try {
                    // Success reports code 200 with source Adjust and an empty description.
                    json.put("code",200);
                    json.put("source", "Adjust");
                    json.put("description", "");
                } catch (JSONException e) {
                    System.out.println("js异常");
                }
                JsbBridge.sendToScript("logEventCallBack", json.toString());
            }
        });

        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                JSONObject json = new JSONObject();
                try {
                    json.put("code",20099 );
                    json.put("source", "AdJust");
                    json.put("description", eventFailureResponseData.toString());
                    // The send sits inside the try, so if building the JSON fails, script gets no
                    // failure message.
                    JsbBridge.sendToScript("logEventCallBack", json.toString());
                } catch (JSONException e) {
                    System.out.println("js异常");
                }
                Log.i(CocosAdJustLib.TAG,"AdjustEventFailure" + eventFailureResponseData.toString());
            }
        });

        // Session results are only logged and never forwarded to script.
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                Log.i(CocosAdJustLib.TAG,  "AdjustSessionSuccess" );
            }
        });
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                Log.i(CocosAdJustLib.TAG, "AdjustSessionFailure" +  sessionFailureResponseData.toString());
            }
        });


        // WARN limits SDK logging to warnings and errors.
        config.setLogLevel(LogLevel.WARN);

        // Listeners and the log level must be set before onCreate, which starts the SDK with this
        // config.
        Adjust.onCreate(config);

    }

    /**
     * Builds the invite URL synchronously by appending campaign and adgroup verbatim to the
     * AdjustLink resource; campaign c1 and adgroup g2 add &campaign=c1&adgroup=g2.
     */
    public static  String initAppInviteOneLink( final String campaign, final String adgroup) {
        Log.i("js","initAppInviteOneLink ddd:" );

        String adjustLink = app.getString(R.string.AdjustLink);

        String  afterfix = "&campaign="+campaign+"&adgroup="+adgroup;



        String url = adjustLink+afterfix;

        return url;
 
    }

    public static String getAdjustAttributionData() {
        // Returns empty text and arms the push flag when no data has arrived yet, so script should
        // wait for deepLinkCallBack after an empty result.
        if(CocosAdJustLib.deepLinkString == null ){
            CocosAdJustLib.needPushDeepLinkString = true;
            return "" ;
        }
        return CocosAdJustLib.deepLinkString;
    }


}
