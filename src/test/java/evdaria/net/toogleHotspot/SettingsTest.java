/*
 * Robolectric tests that drive the settings screen of ToggleHotspotActivity as a user would, then
 * check what lands in the ZyWifiAp preferences and on a placed widget. The helpers chain: open
 * builds the activity, click finds a preference's list row and clicks it, enter fills and accepts
 * the edit dialog that click opened, and pick and confirm touch the colour picker. click, enter,
 * back and confirm idle the main looper afterwards, so the asserts that follow see stored values
 * and redrawn widgets. shown and count read the widget's bitmap to check the label's drawn pixels.
 */
package evdaria.net.toogleHotspot;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHotspotWifiManager.class)
public class SettingsTest {
    final Context context = RuntimeEnvironment.getApplication();
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    final SharedPreferences settings = context.getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE);

    /**
     * A null widgetId leaves the extra out, and the last test uses this to get a cancelled result.
     * setup() takes the activity through create, start and resume.
     */
    ToggleHotspotActivity open(Integer widgetId) {
        Intent intent = new Intent(context, ToggleHotspotActivity.class);
        if (widgetId != null)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(ToggleHotspotActivity.class, intent).setup().get();
    }

    /**
     * The row is matched by identity with the preference object, so a key missing from the list
     * clicks nothing. The looper is then idled so that dialogs and saves posted by the click have
     * run.
     */
    static void click(ToggleHotspotActivity activity, String key) {
        Preference preference = activity.findPreference(key);
        ListView list = activity.getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) == preference)
                list.performItemClick(null, i, i);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Depends on click having opened the preference's edit dialog; pressing its positive button is
     * what stores the text.
     */
    static void enter(ToggleHotspotActivity activity, String key, String text) {
        click(activity, key);
        EditTextPreference preference = (EditTextPreference) activity.findPreference(key);
        preference.getEditText().setText(text);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Sends a down and then an up at the same point, with no move between. In the picker, a field
     * point is set by both events, while a bar point acts only on the up.
     */
    static void touch(View view, float x, float y) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void back(Dialog dialog) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            dialog.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The content frame's first child is the PickerView that ColorPickerDialog passes to
     * setContentView.
     */
    static View picker(Dialog dialog) {
        return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    // Opens the colour picker of key and touches the field at x and at y as a part of its width.
    static Dialog pick(ToggleHotspotActivity activity, String key, float x, float y) {
        click(activity, key);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // y is multiplied by the view's width, so 0.5 is the middle row of the field, where
        // colours are at full strength.
        touch(picker(dialog), x, y * picker(dialog).getWidth());
        return dialog;
    }

    static void confirm(Dialog dialog) {
        // Height minus one is the bottom row of the bar, below the field's width rows. The up
        // there makes the dialog report its colour and dismiss, which the assert checks.
        touch(picker(dialog), 0, picker(dialog).getHeight() - 1);
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    Bitmap shown(int widgetId) {
        // Assumes the widget's root view is an ImageView holding a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) widgets.getViewFor(widgetId)).getDrawable()).getBitmap();
    }

    // How many of the widget's pixels are of each colour.
    int count(int widgetId, int color) {
        Bitmap bitmap = shown(widgetId);
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (bitmap.getPixel(x, y) == color)
                    n++;
        return n;
    }

    @Test
    public void eachSettingIsStoredUnderTheKeyTheWidgetReads() {
        // An opaque background is stored first, so the transparency toggle can be seen to change
        // only the alpha byte.
        settings.edit().putInt("labelBack", 0xFF123456).commit();
        ToggleHotspotActivity activity = open(null);
        // Opening the screen alone stores 30 as the size.
        assertEquals(30, settings.getInt("labelSize", 0));
        enter(activity, "label_size", "12");
        assertEquals(12, settings.getInt("labelSize", 0));
        // As asserted here, 1 leaves the earlier 12 in place, while the non-number below puts 30
        // back.
        enter(activity, "label_size", "1");
        assertEquals(12, settings.getInt("labelSize", 0));
        enter(activity, "label_size", "big");
        assertEquals(30, settings.getInt("labelSize", 0));

        enter(activity, "label_string", "Net");
        assertEquals("Net", settings.getString("label", ""));

        // The preference keys differ from the keys the values are stored under. Toggling turns
        // 0xFF123456 into 0x00123456 and back again.
        click(activity, "label_transparent_background");
        assertEquals(0x00123456, settings.getInt("labelBack", 0));
        assertTrue(settings.getBoolean("label-transparent-background", false));
        click(activity, "label_transparent_background");
        assertEquals(0xFF123456, settings.getInt("labelBack", 0));
        assertFalse(settings.getBoolean("label-transparent-background", true));

        click(activity, "show_label");
        assertFalse(settings.getBoolean("show_label", true));
        click(activity, "restore_wifi_state");
        assertFalse(settings.getBoolean("restore_wifi", true));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theColourPickersAndLabelSettingsChangeTheWidgetsLabel() {
        int id = widgets.createWidget(WifiApWidgetProvider.class, R.layout.widget);
        ToggleHotspotActivity activity = open(id);
        // x=0 at mid-height is hue 0 at full saturation and value, so red; the top row used next
        // is white.
        confirm(pick(activity, "label_color", 0, 0.5f));
        assertEquals(0xFFFF0000, settings.getInt("labelColor", 0));
        confirm(pick(activity, "label_background", 0, 0));
        assertEquals(0xFFFFFFFF, settings.getInt("labelBack", 0));
        back(pick(activity, "label_color", 0, 1));
        assertEquals(0xFFFF0000, settings.getInt("labelColor", 0));

        // OK redraws the widget with the chosen colours, so both red and white pixels must appear.
        click(activity, "button_ok");
        int red = count(id, 0xFFFF0000), white = count(id, 0xFFFFFFFF);
        assertTrue(red > 0 && white > 0);

        activity = open(id);
        enter(activity, "label_size", "12");
        click(activity, "button_ok");
        // A size of 12 leaves fewer white pixels than the default of 30 did.
        assertTrue(count(id, 0xFFFFFFFF) < white);

        activity = open(id);
        click(activity, "show_label");
        click(activity, "button_ok");
        // With show_label cleared, neither colour is left.
        assertEquals(0, count(id, 0xFFFF0000) + count(id, 0xFFFFFFFF));
    }

    @Test
    public void okAndBackAnswerWithTheWidgetIdOnlyWhenOneCameInAndRedrawTheWidgets() {
        // The state is 11 when the widget is placed and 13 by the time OK is pressed, so the on
        // icon shows that OK redrew the widget.
        ShadowHotspotWifiManager.apState = 11;
        int id = widgets.createWidget(WifiApWidgetProvider.class, R.layout.widget);
        ShadowHotspotWifiManager.apState = 13;

        ToggleHotspotActivity activity = open(id);
        click(activity, "button_ok");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // Robolectric's bitmap description names the resource the bitmap came from; the trailing
        // space makes only the whole entry name match.
        String description = shadowOf(shown(id)).getDescription();
        assertTrue(description, description.contains("drawable/on "));

        activity = open(null);
        // Without a widget id, back finishes the activity with RESULT_CANCELED.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
