package evdaria.net.toogleHotspot;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Stands in for the phone's Wi-Fi hotspot: answers WifiManager's hidden getWifiApState()
 * with the state a test sets, where Robolectric's own service always answers 0.
 */
@Implements(WifiManager.class)
public class ShadowHotspotWifiManager extends ShadowWifiManager {
    /**
     * This is static and never reset here, so it carries over between tests. Each test that
     * depends on it sets it before placing widgets.
     */
    static int apState;

    @Implementation
    protected int getWifiApState() {
        return apState;
    }
}
