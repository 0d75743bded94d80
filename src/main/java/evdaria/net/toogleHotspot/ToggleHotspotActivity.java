/*
 * Settings screen for the hotspot widget's label: text, size, colours, transparency and
 * visibility, plus whether to restore Wi-Fi when the hotspot is switched off. Each preference
 * handler copies its value into the "ZyWifiAp" preferences file, which the widget renderer and the
 * broadcast receiver read. When the screen is left through the OK item or the back key, it returns
 * the launching widget id with RESULT_OK if it has one, then redraws all widgets before finishing.
 */
package evdaria.net.toogleHotspot;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import evdaria.net.toogleHotspot.ColorPickerDialog.OnColorChangedListener;

import java.util.Scanner;

public class ToggleHotspotActivity extends PreferenceActivity
{
	// -1 until a widget id is read from the launching intent
	int mAppWidgetId = -1;
	
	  @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) { 
         // Only the back key is consumed here; every other key goes to the default handling.
         boolean result = true;
         if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	 // The test is "> 0" rather than against -1, so it also skips the case where the
        	 // intent carried INVALID_APPWIDGET_ID, which is 0.
        	 if (mAppWidgetId > 0){
        		 Intent resultValue = new Intent();
        		 resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        		 setResult(RESULT_OK, resultValue);
        	 }
             UpdateWidgets();
             finish();
         } else { 
             result = super.onKeyDown(keyCode, event); 
         } 
         return result; 
	 } 
	
	  /**
	   * Redraws every stored widget with the current hotspot state, so label changes show at once.
	   */
	  void UpdateWidgets()
	  {
		  WifiApWidgetProvider.UpdateWidgets(this);
	  }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		final DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		
		 // Find the widget id from the intent.
		 mAppWidgetId = -1;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // An intent without this extra gives INVALID_APPWIDGET_ID (0), which the "> 0" checks
            // treat the same as no id.
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, 
                    AppWidgetManager.INVALID_APPWIDGET_ID);

        }

		// Does the same as the back key: hand back the widget id if present, redraw the widgets,
		// then close.
		findPreference("button_ok").setOnPreferenceClickListener(new OnPreferenceClickListener() 
		{
			public boolean onPreferenceClick(Preference preference) {
				if (mAppWidgetId > 0){
	        		 Intent resultValue = new Intent();
	        		 resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	        		 setResult(RESULT_OK, resultValue);
	        	 }
	        	 UpdateWidgets();
	        	 finish();
				return true;
			}
		});

		findPreference("label_color").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
			  // The picker opens on the stored colour, or white if none is stored; each colour it
			  // reports is written straight to the file.
			  final int labelColor = getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).getInt("labelColor", Color.WHITE);
			  ColorPickerDialog cc = new ColorPickerDialog(
					  ToggleHotspotActivity.this, 
					  new OnColorChangedListener() 
					  {
						public void colorChanged(int color) 
						{
							getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).edit().putInt("labelColor", color).commit();
							}
					  },
					  labelColor);
			  cc.show();
			  return true;}
		});

		findPreference("label_background").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
			  // Same flow as the label colour, defaulting to black.
			  final int labelBack = getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).getInt("labelBack", Color.BLACK);
			  ColorPickerDialog cc = new ColorPickerDialog(
					  ToggleHotspotActivity.this, 
					  new OnColorChangedListener() 
					  {
						public void colorChanged(int color) 
						{
							getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).edit().putInt("labelBack", color).commit();
							}
					  },
					  labelBack);
			  cc.show();
			  return true;}
		});

		// The preference widgets are reseeded from the ZyWifiAp file on every create, so the
		// screen shows what the renderer actually uses.
		EditTextPreference labelStringPreference = (EditTextPreference)findPreference("label_string");
		labelStringPreference.setText(getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).getString("label", "Hotspot"));
		labelStringPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).edit().putString("label", newValue.toString()).commit();
				return true;
			}
		});

		CheckBoxPreference transparentBackgroundPreference = (CheckBoxPreference)findPreference("label_transparent_background");
		transparentBackgroundPreference.setChecked(getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).getBoolean("label-transparent-background", false));
		transparentBackgroundPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				// Transparency is applied by editing the alpha byte of the stored background
				// colour. Checking the box turns black 0xFF000000 into 0x00000000, and unchecking
				// it sets the alpha byte back to opaque.
				int labelBack = getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).getInt("labelBack", Color.BLACK);
				if ((Boolean)newValue)
					labelBack &= 0x00FFFFFF;
				else
					labelBack |= 0xFF000000;
			getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).edit().putInt("labelBack", labelBack).commit();
			// The flag is stored separately only to restore the checkbox state; RenderIcon reads
			// just the colour.
			getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).edit().putBoolean("label-transparent-background", (Boolean)newValue).commit();
				return true;
			}
		});

		CheckBoxPreference showLabelPreference = (CheckBoxPreference)findPreference("show_label");
		showLabelPreference.setChecked(getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).getBoolean("show_label", true));
		showLabelPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).edit().putBoolean("show_label", (Boolean)newValue).commit();
				return true;
			}
		});

		// On the first run, store the density-scaled default label size.
	  if (getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).getBoolean("first_time", true)){
		      // For example, a scaledDensity of 1.5 stores 45. The "first_time" flag then stops
		      // later runs from overwriting a size the user has chosen.
		      getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).edit().putInt("labelSize", (int)(30 * dm.scaledDensity)).commit();
		  getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).edit().putBoolean("first_time", false).commit();
	  }

		EditTextPreference labelSizePreference = (EditTextPreference)findPreference("label_size");
		labelSizePreference.setText(""+ getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).getInt("labelSize", (int)(30 * dm.scaledDensity)));
		// The fallback used when the typed text does not start with an integer.
		final int nDefaultValue = (int)(30 * dm.scaledDensity);
		labelSizePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int v= nDefaultValue;
				// Scanner takes the first whitespace-separated integer, so "40 px" gives 40, while
				// "abc" leaves v at the default.
				Scanner s = new Scanner(newValue.toString());
				if (s.hasNextInt()){
					v = s.nextInt();
				}
				
				// Sizes of 1 or below are ignored. The method still returns true, so the
				// preference accepts the typed text even when nothing is stored.
				if (v > 1){
					getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).edit().putInt("labelSize", v).commit();
				}
				return true;
			}
		});
		
		// Read by WidgetBroadcastReceiver when the hotspot is turned off, together with the Wi-Fi
		// state it saved when turning the hotspot on.
		CheckBoxPreference restoreWifiPreference = (CheckBoxPreference)findPreference("restore_wifi_state");
		restoreWifiPreference.setChecked(getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).getBoolean("restore_wifi", true));
		restoreWifiPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).edit().putBoolean("restore_wifi", (Boolean)newValue).commit();
				return true;
			}
		});
	}
}
