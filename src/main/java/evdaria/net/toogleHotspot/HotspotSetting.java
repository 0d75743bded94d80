/*
 * Reaches two WifiManager methods, getWifiApState and setWifiApEnabled, through reflection,
 * looking them up by name on each call. Lookup and invocation failures pass to the caller as
 * checked exceptions.
 */
package evdaria.net.toogleHotspot;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HotspotSetting {
    public static int getWifiApState(Context context) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException{
        WifiManager wifiManager =(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        Method theMethod = WifiManager.class.getDeclaredMethod("getWifiApState");
        Integer ret = (Integer)theMethod.invoke(wifiManager);
        // Values above 9 are shifted down by ten, so 13 becomes 3, which keeps the result within
        // the 0 to 4 states the widget code switches on.
        if (ret > 9) ret -= 10;
        return ret;
    }
    
    public static boolean setWifiApEnabled(Context context, WifiConfiguration wc, boolean v) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException{
        WifiManager wifiManager =(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        Method theMethod = WifiManager.class.getDeclaredMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
        return (Boolean)theMethod.invoke(wifiManager, wc, v);
    }
}
