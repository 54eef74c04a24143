/*
 * Bridges the Cocos script layer and the AppsFlyer SDK through static methods and JsbBridge
 * messages. addAppsDeepLinkListener subscribes for deep links and stores a found one in
 * deepLinkString, which script polls through getDeepLinkData, with the same push-on-arrival flag
 * as the Adjust bridge. eventCome parses a JSON string from script into an event name and value
 * map, and logEvent reports the SDK result on logEventCallBack. initAppInviteOneLink generates an
 * invite link asynchronously and answers on appInviteOneLinkCallBack. The static app must be set
 * before startAppsFlyerLib, getAppsFlyerUID or initAppInviteOneLink.
 */
package com.cocos.game;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.cocos.lib.JsbBridge;
import com.games.BRA801.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CocosAppsFlyerLib {

    static public String TAG = "js";
    /**
     * Armed by getDeepLinkData when polled before data exists; nothing here resets it.
     */
    static public boolean needPushDeepLinkString =false;
    /**
     * Written only by the deep-link listener; null until a FOUND result arrives.
     */
    static public String deepLinkString = null;
    static public  MAppActivity app;

    static public    void   addConversionListener (){
    }

    static  public void addAppsDeepLinkListener (){
        AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
            @Override
            public void onDeepLinking(DeepLinkResult deepLinkResult) {
                DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
                // Only FOUND proceeds; NOT_FOUND and error statuses return without touching
                // deepLinkString, so polls keep getting empty text.
                if(dlStatus == DeepLinkResult.Status.FOUND) {
                    Log.d(CocosAppsFlyerLib.TAG, "Deep link found");
                } else if ( dlStatus == DeepLinkResult.Status.NOT_FOUND) {
                    Log.d(CocosAppsFlyerLib.TAG, "Deep link not found");
                    return;
                } else {
                    Enum dlError = deepLinkResult.getError();
                    Log.d(CocosAppsFlyerLib.TAG, "There was an error getting Deep Link data: " + dlError.toString());

                    return;
                }

                DeepLink deepLinkObj = deepLinkResult.getDeepLink();

                // If getDeepLink returned null, toString throws here and the catch returns before
                // isDeferred below could dereference it.
                try {
                    // Stores the whole DeepLink rendered by toString, not just its deep link
                    // value.
                    CocosAppsFlyerLib.deepLinkString = deepLinkObj.toString();
                    if(CocosAppsFlyerLib.needPushDeepLinkString){
                        JsbBridge.sendToScript("deepLinkCallBack", CocosAppsFlyerLib.deepLinkString);
                    }
                    Log.d(CocosAppsFlyerLib.TAG, "Deep link data:" + CocosAppsFlyerLib.deepLinkString);
                }
                catch (Exception e) {
                    Log.d(CocosAppsFlyerLib.TAG, "DeepLink data came back null");
                    return;
                }

                // Deferred versus direct only changes the log line.
                if(deepLinkObj.isDeferred() == true) {
                    Log.d(CocosAppsFlyerLib.TAG, "This is a deferred deep link");
                }
                else {
                    Log.d(CocosAppsFlyerLib.TAG, "This is a direct deep link");
                }

                try {
                    // The deep link value is only logged; a failure reading it is caught and
                    // logged.
                    String fruitName = deepLinkObj.getDeepLinkValue();
                    Log.d(CocosAppsFlyerLib.TAG, "The DeepLink will route to: " + fruitName);
                }
                catch (Exception e) {
                    Log.d(CocosAppsFlyerLib.TAG, "Custom param fruit_name was not found in DeepLink data");
                }
            }
        });

    }


    public static void eventCome(Context context, String log) {
        // Values are collected as strings; without an eventName key the name stays null and is
        // passed on as null.
        Map<String, Object> eventVaules = new HashMap<String,Object>();
        String eventName = null;
        try {
            JSONObject obj = new JSONObject(log);
            Log.i("js", "log:" + obj.toString());
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = obj.getString(key);
                // For {"eventName":"purchase","price":"9"} the name is purchase and the map is
                // {price=9}.
                if (key.equals("eventName") == true) {
                    eventName = value;
                } else {
                    eventVaules.put(key,value);
                }
            }
            logEvent(context,eventName,eventVaules);

        } catch (JSONException exception) {
            JSONObject json = new JSONObject();
            try {
                json.put("code",20099 );
                json.put("source", "AppsFlyer");
                json.put("description", "format error");
                JsbBridge.sendToScript("logEventCallBack", json.toString());
            } catch (JSONException e) {
                System.out.println("js异常");
            }
            System.out.println("js异常");
        }
    }

    public static void logEvent( Context context, String eventName, Map<String, Object> eventValues) {
        // The listener turns the SDK outcome into a logEventCallBack message: the SDK's own error
        // code and description on failure, code 200 on success.
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues, new AppsFlyerRequestListener() {
            public void onError(int errorCode, String errorDescription) {
                JSONObject json = new JSONObject();
                try {
                    json.put("code",errorCode);
                    json.put("source", "AppsFlyer");
                    json.put("description", errorDescription);
                } catch (JSONException e) {
                    System.out.println("js异常");
                }
                // The send follows the try, so script is still told even if a put failed and the
                // JSON is partial.
                JsbBridge.sendToScript("logEventCallBack", json.toString());
                Log.d(CocosAppsFlyerLib.TAG, "Launch failed to be sent:\nError code: " + errorCode + "\nError description: " + errorDescription);
            }

            public void onSuccess() {
                JSONObject json = new JSONObject();
                try {
                    json.put("code",200);
                    json.put("source", "AppsFlyer");
                    json.put("description", "");
                } catch (JSONException e) {
                    System.out.println("js异常");
                }
                JsbBridge.sendToScript("logEventCallBack", json.toString());
                Log.d(CocosAppsFlyerLib.TAG, "Launch sent successfully1, got 200 response code from server");
            }
        });
    }

    public static  void startAppsFlyerLib( ) {
        AppsFlyerLib.getInstance().start(app, app.getString(R.string.appsFlyerDevKey));
    }

    public static  String getAppsFlyerUID( ) {
        String appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(app);
        Log.i(TAG,"getAppsFlyerUID: " + appsFlyerUID);
        return  appsFlyerUID;
    }

     public static  void initAppInviteOneLink( final String sub1, final String sub2) {
         System.out.println("js initAppInviteOneLink");
         // The OneLink id from resources is set on the shared instance before the invite generator
         // is created.
         AppsFlyerLib.getInstance().setAppInviteOneLink(app.getString(R.string.oneLinkId));

        LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(app);
        // sub1 goes both into deep_link_sub1 and the channel; sub2 goes only into deep_link_sub2.
        linkGenerator.addParameter("deep_link_sub1", sub1);
        linkGenerator.addParameter("deep_link_sub2", sub2);
        linkGenerator.setChannel(sub1);
        CreateOneLinkHttpTask.ResponseListener listener = new CreateOneLinkHttpTask.ResponseListener() {

            @Override
            public void onResponse(String s) {

                Log.d(CocosAppsFlyerLib.TAG, "Share invite link: " + s);
                JSONObject json = new JSONObject();
                try {
                    json.put("code","success");
                    json.put("source", "AppsFlyer");
                    json.put("link", s);
                } catch (JSONException e) {
                    System.out.println("js异常");
                }
                JsbBridge.sendToScript("appInviteOneLinkCallBack", json.toString());
            }

            @Override
            public void onResponseError(String s) {
                Log.d(CocosAppsFlyerLib.TAG, "onResponseError called");
                JSONObject json = new JSONObject();
                try {
                    json.put("code","fail");
                    json.put("source", "AppsFlyer");
                    json.put("msg", s);
                } catch (JSONException e) {
                    System.out.println("js异常");
                }
                JsbBridge.sendToScript("appInviteOneLinkCallBack", json.toString());
            }
        };
        // Generation is asynchronous and this method returns nothing, so the link reaches script
        // only through appInviteOneLinkCallBack, unlike the Adjust bridge, which returns its URL
        // directly.
        linkGenerator.generateLink(app,listener);


    }

    public static String getDeepLinkData() {
        // Same poll protocol as the Adjust bridge: empty text arms the push so the data arrives
        // later on deepLinkCallBack.
        if(CocosAppsFlyerLib.deepLinkString == null ){
            CocosAppsFlyerLib.needPushDeepLinkString = true;
            return "" ;
        }
        return CocosAppsFlyerLib.deepLinkString;
    }
}
