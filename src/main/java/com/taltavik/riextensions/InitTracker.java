/*
 * Measures start-up of the extension modules and sends one analytics event, "ri_extInitialized",
 * describing it. startTracking must run first: it creates the shared lists and map, records the
 * start time, registers the expected module names and starts a watchdog thread. Modules report
 * through the success and failure methods, which move a name out of pendingModules and record its
 * elapsed seconds. The event is sent as soon as the list empties, or by the watchdog once the
 * timeout passes with modules still pending.
 */
package com.taltavik.riextensions;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class InitTracker {

     public static HashMap<String,String> moduleInitTimes;
     public static ArrayList <String> pendingModules,failedModules;
     /**
      * Wall-clock time at startTracking; every elapsed time is measured from it.
      */
     public static long startTimeMillis;


     public static ArrayList getPendingModules() {
          return pendingModules;
     }

     public static void reportInitStatus(){
          sendInitReport();
     }

     public static void reportIfAllInitialized(){
          if(pendingModules.size()==0)
               sendInitReport();
     }

     public static void logStatus(String msg){
          System.out.println("INIT TRACKER: "+msg+" size "+pendingModules.size());
     }

     public static synchronized void sendInitReport() {
          try {
               long endTimeMillis = System.currentTimeMillis();
               DictionaryKeyValue values = new DictionaryKeyValue();
               values.put("isInternetConnected", Utility.isNetworkAvailable());
               // Elapsed time in seconds: 4321 ms gives 4.321, which is passed to Utility.roundTo
               // with 1.
               values.put("timeInSec", Utility.roundTo((endTimeMillis - startTimeMillis) / 1000.0f,1));
               if (Utility.isNetworkAvailable())
                    values.put("isWiFi", Utility.isOnWifi());
               String  errorModules= "";
               // Failed names are joined with a trailing underscore, so failures of modules "X"
               // and "Y" give "X_Y_".
               if(failedModules.size()>0) {
                    for (int i = 0; i < failedModules.size(); i++)
                         errorModules += failedModules.get(i) + "_";
                    values.put("errorModules", "" + errorModules);
               }
               // "NA" is sent when nothing is pending.
               String  pendingModulesS= "NA";
               if (pendingModules.size() > 0) {
                    for (int i = 0; i < pendingModules.size(); i++)
                         pendingModulesS += pendingModules.get(i) + "_";
               }

               String events= "";
               // Each entry becomes "name:seconds_"; HashMap iteration order is unspecified, so
               // entry order can vary.
               for(String key:moduleInitTimes.keySet())
                    events+=key+":"+moduleInitTimes.get(key)+"_";

               values.put("modulesInitTime", "" + events);
               values.put("modulesToInitPending", "" + pendingModulesS);

               AnalyticsManager.logCustomEvent("ri_extInitialized", values, false);
          } catch (Exception e) {
               e.printStackTrace();
          }
     }

     /**
      * Replaces all state, so a second call restarts tracking with a fresh list and start time.
      */
     public static void startTracking(){
          moduleInitTimes= new HashMap<>();
          startTimeMillis = System.currentTimeMillis();
          failedModules= new ArrayList<>();
          pendingModules=new ArrayList <String>();

          // Sixteen names are expected; callers must pass exactly these strings for the list to
          // empty, since remove matches by equals.
          pendingModules.add("AppsFlyer");
          pendingModules.add("FirebaseRC");

          pendingModules.add("IAP");
          pendingModules.add("GPGS");
          pendingModules.add("AdManager");

          pendingModules.add("RiRC");
          pendingModules.add("FlurryRC");

          pendingModules.add("PlayFabRC");
          pendingModules.add("PlayFabManager");
          pendingModules.add("Recorder");
          pendingModules.add("FirebaseInit");
          pendingModules.add("Promo");
          pendingModules.add("RiFeedBack");
          pendingModules.add("Analytics");
          pendingModules.add("FBManager");
          pendingModules.add("DynamicIap");
          (new Thread(new Runnable() {
               public void run() {
                    try {

                         // Polls every 5 s until every module has reported or initTrackingTimeout
                         // milliseconds have passed since the start time.
                         while ((System.currentTimeMillis() - startTimeMillis) < AppInitializeConfig.initTrackingTimeout) {
                              if (getPendingModules().size() == 0)
                                   break;
                              else
                                   Thread.sleep(5000);
                         }
                         //report modules still pending once the wait is over
                         if (getPendingModules().size() > 0)
                              reportInitStatus();

                    } catch (InterruptedException e) {
                         e.printStackTrace();
                    }
               }
          })).start();
     }

     /**
      * Synchronized with the success path and sendInitReport, since modules may report from
      * different threads.
      */
     public static synchronized void onModuleInitFailed(String moduleName){
          try {
               // Creates the failure list if it is missing, while pendingModules and
               // moduleInitTimes still need startTracking.
               if(failedModules==null) {
                    failedModules = new ArrayList<>();
               }
               logStatus("onModuleFailedToInit  " + moduleName);

               // Removing a name that is absent, such as on a repeated report, changes nothing,
               // while its recorded time is overwritten.
               pendingModules.remove(moduleName);
               failedModules.add(moduleName);
               float totalTimeInSec= Utility.roundTo((System.currentTimeMillis() - startTimeMillis)/1000f,1);
               moduleInitTimes.put(moduleName,""+totalTimeInSec);
               // The failure that empties the list triggers the report, just as a success would.
               reportIfAllInitialized();
          }catch (Exception e) {
               e.printStackTrace();
          }
     }

     public static synchronized void onModuleInitSuccess(String moduleName){
          try {
               logStatus("onModuleInitSuccessful  " + moduleName);
               pendingModules.remove(moduleName);
               float totalTimeInSec= Utility.roundTo((System.currentTimeMillis() - startTimeMillis)/1000f,1);
               moduleInitTimes.put(moduleName,""+totalTimeInSec);
               reportIfAllInitialized();

          }catch (Exception e) {
               e.printStackTrace();
          }
     }

     /**
      * These three methods forward to the synchronized handlers; onInitFailure and onInitFailed
      * behave the same.
      */
     public static void onInitSuccess(String moduleName){
          onModuleInitSuccess(moduleName);
     }

     public static void onInitFailure(String moduleName){
          onModuleInitFailed(moduleName);
     }

     public static void onInitFailed(String moduleName){
          onModuleInitFailed(moduleName);
     }
}
