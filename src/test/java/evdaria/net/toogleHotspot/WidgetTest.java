/*
 * Robolectric tests for WifiApWidgetProvider that place widgets through ShadowAppWidgetManager,
 * send broadcasts and taps, and check the stored widget ids and the icon each widget shows. The
 * hotspot state the provider reads comes from ShadowHotspotWifiManager.apState, which tests set
 * before the provider runs. Icons are identified through shown, which returns Robolectric's
 * description of the widget's bitmap. That text names the drawable resource the bitmap came from,
 * so asserts look for "drawable/<name> ".
 */
package evdaria.net.toogleHotspot;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHotspotWifiManager.class)
public class WidgetTest {
    final Context context = RuntimeEnvironment.getApplication();
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    final SharedPreferences settings = context.getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE);

    ImageView image(int widgetId) {
        return (ImageView) widgets.getViewFor(widgetId);
    }

    /**
     * Relies on the widget's view being an ImageView holding a BitmapDrawable.
     */
    String shown(int widgetId) {
        return shadowOf(((BitmapDrawable) image(widgetId).getDrawable()).getBitmap()).getDescription();
    }

    @Test
    public void placingAWidgetStoresItsIdAndShowsTheHotspotStateWithTheLabel() {
        ShadowHotspotWifiManager.apState = 11;
        int id = widgets.createWidget(WifiApWidgetProvider.class, R.layout.widget);

        // Ids are stored as a count followed by each id, separated by spaces.
        assertEquals("1 " + id, settings.getString("widget-ids", ""));
        // the label is drawn over a copy of the icon
        assertTrue(shown(id), shown(id).startsWith("Bitmap (72 x 72)\nBitmap for resource:evdaria.net.toogleHotspot:drawable/off "));
    }

    @Test
    public void removingAWidgetKeepsTheOthers() {
        int[] ids = widgets.createWidgets(WifiApWidgetProvider.class, R.layout.widget, 3);
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(context, WifiApWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[1]));
        shadowOf(getMainLooper()).idle();

        // Deleting the middle one of three widgets drops only its id and keeps the others in
        // order, with the count updated.
        assertEquals("2 " + ids[0] + " " + ids[2], settings.getString("widget-ids", ""));
    }

    @Test
    public void theHotspotStateBroadcastShowsTheMatchingIconOnEveryWidget() {
        int[] ids = widgets.createWidgets(WifiApWidgetProvider.class, R.layout.widget, 2);
        // The same new state can give different icons depending on the previous one. For example,
        // 14 shows error_off after 10 but error_on after 13, and 4 does the same after 2 and after
        // 1.
        int[][] cases = { // previous, new, shown
                {11, 10, R.drawable.turning_off}, {10, 11, R.drawable.off}, {11, 12, R.drawable.turning_on},
                {2, 3, R.drawable.on}, {10, 14, R.drawable.error_off}, {2, 4, R.drawable.error_off},
                {13, 14, R.drawable.error_on}, {1, 4, R.drawable.error_on}};
        for (int[] c : cases) {
            context.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED")
                    .putExtra("previous_wifi_state", c[0]).putExtra("wifi_state", c[1]));
            // Idling lets the provider handle the broadcast before the icons are read.
            shadowOf(getMainLooper()).idle();
            // The trailing space makes only the whole entry name match.
            String icon = "drawable/" + context.getResources().getResourceEntryName(c[2]) + " ";
            // Every widget is checked, since one broadcast is expected to update all of them.
            for (int id : ids)
                assertTrue(c[0] + " -> " + c[1] + ": " + shown(id), shown(id).contains(icon));
        }
    }

    @Test
    public void aTapTurnsTheHotspotOnAfterWifiOrOff() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts on, with the hotspot at 11, which shows as off.
        wifi.setWifiEnabled(true);
        ShadowHotspotWifiManager.apState = 11;
        int[] ids = widgets.createWidgets(WifiApWidgetProvider.class, R.layout.widget, 2);

        // Tapping the first widget redraws the second too. The second shows turning_on, the
        // earlier Wi-Fi state is saved as on, and Wi-Fi is switched off.
        image(ids[0]).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(ids[1]), shown(ids[1]).contains("drawable/turning_on "));
        assertTrue(settings.getBoolean("last-wifi-state", false));
        assertFalse(wifi.isWifiEnabled());

        // With the state at 13, a tap on the second widget shows turning_off on the first.
        ShadowHotspotWifiManager.apState = 13;
        image(ids[1]).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(ids[0]), shown(ids[0]).contains("drawable/turning_off "));
    }
}
