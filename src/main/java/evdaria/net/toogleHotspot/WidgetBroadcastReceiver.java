/*
 * Reacts to two broadcasts: hotspot state changes from the system, and the widget's own click
 * action. State changes are normalised and passed to WifiApWidgetProvider so every widget is
 * redrawn. A click toggles the hotspot. Turning it on records whether Wi-Fi was on and switches
 * Wi-Fi off first; turning it off can switch Wi-Fi back on from that record. Every exception is
 * caught and logged, so a failed reflection call leaves the widgets as they were last drawn.
 */
package evdaria.net.toogleHotspot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

public class WidgetBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            if (intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")){
                // AP states after normalisation: 0 disabling, 1 disabled, 2 enabling, 3 enabled, 4 failed
                int oldState = intent.getIntExtra("previous_wifi_state", 4);
                int newState = intent.getIntExtra("wifi_state", 4);

                // Same shift by ten as in HotspotSetting.getWifiApState, so both sources of state
                // agree.
                if (oldState > 9) oldState -= 10;
                if (newState > 9) newState -= 10;

                Log.d("Zy", "WIFI_AP_STATE_CHANGED Action: " + oldState + " , " + newState);
                WifiApWidgetProvider.UpdateWidgets(context,newState,oldState);
            }

            if (intent.getAction().equals("evdaria.net.UpdateAPWidget")){
                // Action sent by the widget's click PendingIntent. States 0 and 2, disabling and
                // enabling, match neither branch below, so clicks during a transition do nothing.
                final int state = HotspotSetting.getWifiApState(context);
                if (state == 1 ||
                        state == 4 ){
                    //	Hotspot is off (disabled or failed).
                    // turn it on
                    WifiApWidgetProvider.UpdateWidgets(context,2,state);
                    {
                        WifiManager wi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                        int wis = wi.getWifiState();
                        // Stored before Wi-Fi is touched; both enabled and enabling count as on.
                        context.getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).edit().putBoolean("last-wifi-state", 
                                (wis == WifiManager.WIFI_STATE_ENABLED ||
                                        wis == WifiManager.WIFI_STATE_ENABLING)
                                ).commit();
                        if (wis != WifiManager.WIFI_STATE_DISABLED){
                            if (wis != WifiManager.WIFI_STATE_DISABLING)
                                wi.setWifiEnabled(false);
                            WifiApWidgetProvider.bSpecialCase = true;
                            WifiApWidgetProvider.UpdateWidgets(context);
                            // Polls up to 20 times, sleeping one second only while Wi-Fi is
                            // enabling or disabling. Once it settles, the remaining passes run
                            // without sleeping, so onReceive blocks for at most about 20 seconds.
                            // bSpecialCase makes the widgets show the turning-on icon during this
                            // wait.
                            for (int i=0;i<20;i++){
                                if (wi.getWifiState() == WifiManager.WIFI_STATE_ENABLING ||
                                        wi.getWifiState() == WifiManager.WIFI_STATE_DISABLING){
                                    try{Thread.sleep(1000);}catch(InterruptedException e){}
                                }
                            }
                            WifiApWidgetProvider.bSpecialCase = false;
                        }
                    }
                    // A null configuration is passed straight to WifiManager.setWifiApEnabled.
                    HotspotSetting.setWifiApEnabled(context, null, true);
                }

                // Hotspot is on: turn it off and restore wifi if requested
                if (state == 3){
                    WifiApWidgetProvider.UpdateWidgets(context, 0,state);
                    HotspotSetting.setWifiApEnabled(context, null, false);

                    // Wi-Fi comes back only if the setting allows it (default true) and it was on
                    // before the hotspot was started (default false).
                    if (context.getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).getBoolean("restore_wifi", true) &&
                            context.getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).getBoolean("last-wifi-state", false)){
                        WifiManager wi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                        wi.setWifiEnabled(true);

                    }
                }
            }
        } catch (Exception e) {
            // The receiver only logs the exception, so any step after the failing one in this
            // broadcast is skipped.
            Log.d("Zy", "WidgetBroadcastReceiver.onReceive:" , e);
        }
    }

}
