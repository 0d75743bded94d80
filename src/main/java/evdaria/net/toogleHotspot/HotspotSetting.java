package evdaria.net.toogleHotspot;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HotspotSetting {
    public static int getWifiApState(Context context) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException{
        WifiManager mWifiManager =(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        Class<?> c = WifiManager.class;
        Object dummyobj[] = new Object[] {};
        Class<?> dummy[] = new Class[] {};
        Method theMethod = c.getDeclaredMethod("getWifiApState", dummy);
        Integer ret = (Integer)theMethod.invoke(mWifiManager, dummyobj);
        if (ret > 9) ret -= 10;
        return ret;
    }
    
    public static boolean setWifiApEnabled(Context context, WifiConfiguration wc, boolean v) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException{
        WifiManager mWifiManager =(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        Class<?> c = WifiManager.class;
        Object objs[] = new Object[] {wc, v} ;
        Class<?> classes[] = new Class[] { WifiConfiguration.class, Boolean.TYPE };
        Method theMethod = c.getDeclaredMethod("setWifiApEnabled", classes);
        Boolean ret = (Boolean)theMethod.invoke(mWifiManager, objs);
        return ret;
    }
}
