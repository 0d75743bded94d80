/*
 * App widget provider that draws the hotspot toggle and keeps its own list of widget ids in the
 * ZyWifiAp preferences. onUpdate and onDeleted add ids to or remove ids from that list, and
 * UpdateWidgets redraws every listed widget. Each redraw picks an icon from the new and old AP
 * states, draws the optional label onto it with RenderIcon, and attaches a click broadcast that
 * WidgetBroadcastReceiver handles. The static fields lastOldState, lastNewState and bSpecialCase
 * are shared with the receiver and the settings screen within the process.
 */
package evdaria.net.toogleHotspot;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.util.Scanner;

public class WifiApWidgetProvider extends AppWidgetProvider {
    /**
     * Widget ids are stored as a count followed by the ids, separated by spaces: {5, 9} becomes "2
     * 5 9". The default "0" reads as an empty array.
     */
    static final class MyIds {
        static int[] readFromSettings(Context context){
            Scanner s = new Scanner(context.getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).getString("widget-ids", "0"));
            int ids[] = new int[s.nextInt()];
            for (int i=0;i<ids.length;i++)
                ids[i] = s.nextInt();
            return ids;
        }

        static void writeToSettings(Context context, int[] ids){
            String s = ""+ids.length;
            for (int i=0;i<ids.length;i++)
                s += " " + ids[i];
            Log.d("Zy", "MyIds.WriteToSetting : " + s);
            context.getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).edit().putString("widget-ids", s).commit();
        }

        static void addToSettings(Context context, int[] newids){
            int ids[] = readFromSettings(context);
            writeToSettings(context, add(ids, newids));
        }

        static void removeFromSettings(Context context, int[] toremove){
            int ids[] = readFromSettings(context);
            writeToSettings(context, remove(ids, toremove));
        }

        /**
         * Returns a copy of the first p entries, or the same array when p already equals its
         * length.
         */
        static int[] shrink(int newids[], int p){
            if (p != newids.length){
                int[] temp = newids;
                newids = new int[p];
                for (int i=0;i<p;i++)
                    newids[i] = temp[i];
                    }
            return newids;
        }

        /**
         * Appends each new id that is not yet present, checking against the ids kept so far, so
         * duplicates inside news are dropped too. For example, {5} plus {5, 7, 7} gives {5, 7}.
         */
        static int[] add(int ids[], int news[]){
            int[] newids = new int[ids.length+news.length];
            int i, j;
            for (i=0;i<ids.length;i++)
                newids[i] = ids[i];
            int p = ids.length;
            for (i=0;i<news.length;i++){
                // see if we have them:
                for (j=0;j<p;j++){
                    if (newids[j] == news[i])
                        break;
                }

                if (j >= p)
                    newids[p++] = news[i];
            }
            return shrink(newids,p);
        }

        /**
         * Keeps, in order, each id that is not in removes. For example, {5, 7, 9} minus {7} gives
         * {5, 9}.
         */
        static int[] remove(int ids[], int removes[]){
            int[] newids = new int[ids.length];
            int i, j;

            int p=0;

            for (i=0;i<ids.length;i++){
                for (j=0;j<removes.length;j++)
                    if (removes[j] == ids[i]) break;
                if (j >= removes.length)
                    newids[p++] = ids[i];
            }
            return shrink(newids,p);
        }
    }

    /**
     * The last states drawn. The one-argument UpdateWidgets passes lastOldState as the old state,
     * so it can choose between the error icons.
     */
    public static int lastOldState = 0;
    public static int lastNewState;
    public final static String LabelColorSetting = "LabelColorSetting";
    public final static String LabelBackgroundColorSetting = "LabelBackgroundColorSetting";
    public final static String LabelStringSetting = "LabelStringSetting";

    /**
     * Reads the live AP state. Any reflection failure is logged and no widget is redrawn.
     */
    public static void UpdateWidgets(Context context){
        try{
            lastNewState = HotspotSetting.getWifiApState(context);
            UpdateWidgets(context, lastNewState, lastOldState);
        } catch (Exception e){
            Log.d("Zy", "Update Widget failed.", e);
        }
    }

    public static Bitmap RenderIcon(Context c,int nResID){
        final DisplayMetrics dm=new DisplayMetrics();
        WindowManager w = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
        w.getDefaultDisplay().getMetrics(dm);

        boolean showLabel  = c.getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).getBoolean("show_label", true);
        String label = c.getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).getString("label", "Hotspot");
        int labelColor = c.getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).getInt("labelColor",
            Color.WHITE);
            int labelBack = c.getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).getInt("labelBack",
                Color.BLACK);
        int labelSize = c.getSharedPreferences("ZyWifiAp", Context.MODE_PRIVATE).getInt("labelSize",
            (int)(30 * dm.scaledDensity));

        Bitmap r = null;
        Drawable d = c.getResources().getDrawable(nResID);
        // Only bitmap resources are supported. For any other drawable the method returns null, and
        // the widget gets a null bitmap.
        if (d == null || !(d instanceof BitmapDrawable) ) return null;

        // Without a label, the resource's own bitmap is returned unchanged.
        r = ((BitmapDrawable)d).getBitmap();

        // Draw the label with its background box over a copy of the icon
        if (showLabel){
            // The label is drawn on a new bitmap of the same size and config, so the resource
            // bitmap itself is never drawn on.
            Bitmap b = Bitmap.createBitmap(r.getWidth(), r.getHeight(), r.getConfig());
            Paint p = new Paint();
            p.setTextSize(labelSize);
            p.setColor(labelColor);
            Canvas cnv = new Canvas(b);
            Rect rc = new Rect();
            Rect irc = new Rect(0,0,r.getWidth(), r.getHeight());
            p.getTextBounds(label, 0, label.length(), rc);
            cnv.drawBitmap(r, irc, irc, p);
            Paint bp = new Paint();
            bp.setColor(labelBack);
            // The Rect is built with width and height in the right and bottom slots; the next two
            // lines add left and top to make them absolute. With a 100x100 icon and 40x10 text
            // bounds, this gives (30, 89, 70, 99): centred across the width, with its top at the
            // height minus the text height minus 1% of the height.
            Rect brc = new Rect((r.getWidth() - rc.width()) / 2,
                (int)(r.getHeight()-rc.height () - r.getHeight() * 0.01),
                rc.width(), rc.height());
                brc.right += brc.left;
                brc.bottom += brc.top;
                Rect brc2 = new Rect(brc);
                // drawText places the text baseline at brc.top, so the box is moved up by 90% of
                // the text height to sit behind the glyphs. In the example this gives (30, 80, 70,
                // 90).
                brc2.top -= (int)(rc.height() * 0.90);
                brc2.bottom -= (int)(rc.height() * 0.90);
                // Pads the box by 10% of its size on each side. In the example that is 4 and 1
                // pixels, giving (26, 79, 74, 91).
                int wx = (int)(0.1 * brc2.width());
                int wy = (int)(0.1 * brc2.height());
                brc2.left -= wx;
                brc2.right += wx;
                brc2.top -= wy;
                brc2.bottom+=wy;
                cnv.drawRect(brc2, bp);
                cnv.drawText(label, brc.left, brc.top, p);
                r = b;
                }
        return r;
    }

    public static boolean bSpecialCase = false;

    public static void UpdateWidgets(Context context, int newState, int oldState){
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Redraws the ids stored in preferences, not ids passed in, so onUpdate must store new ids
        // before calling here.
        int[] appWidgetIds = MyIds.readFromSettings(context);
        for (int i=0;i<appWidgetIds.length;i++){
            int appWidgetId = appWidgetIds[i];
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
            // states: 0 disabling, 1 disabled, 2 enabling, 3 enabled, other failed
            final int image;
            switch (newState) {
            case 0:
                image = R.drawable.turning_off;
                break;
            case 3:
                image = R.drawable.on;
                break;
            case 1:
                image = R.drawable.off;
                break;
            case 2:
                image = R.drawable.turning_on;
                break;
            default:
                // A failed or unknown state shows error_off when the previous state was disabling
                // or enabling, and error_on otherwise.
                if (oldState == 0 ||
                    oldState == 2)
                    image = R.drawable.error_off;
                else
                    image = R.drawable.error_on;
                break;
            }

            // While WidgetBroadcastReceiver waits for Wi-Fi to settle, the turning-on icon is
            // shown whatever the state.
            if (bSpecialCase){
                updateViews.setImageViewBitmap(R.id.image, RenderIcon(context, R.drawable.turning_on));
            } else {
                // Set the image
                updateViews.setImageViewBitmap(R.id.image, RenderIcon(context, image));
            }
            Intent intent = new Intent("evdaria.net.UpdateAPWidget");
            // The same request code and intent are used for every widget, so all widgets share one
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            updateViews.setOnClickPendingIntent(R.id.image, pendingIntent);
            // Push update for this widget to the home screen
            appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        }
        // Recorded after all widgets are drawn, for the next one-argument UpdateWidgets call.
        lastOldState = oldState;
        lastNewState = newState;
    }

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
		Log.d("Zy-wifi-ap", "onUpdate(): ");
        try{
            // The ids are stored first, because UpdateWidgets draws only stored ids.
            MyIds.addToSettings(context, appWidgetIds);
            UpdateWidgets(context);
        } catch (Throwable e){
            Log.d("Zy-wifi-ap", "onUpdate() failed:", e);
        }

	}

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d("Zy-wifi-ap", "onDelete(): ");
        try{
            // The stored list is trimmed so later updates skip deleted widgets.
            MyIds.removeFromSettings(context, appWidgetIds);
        } catch (Exception e){
            Log.d("Zy-wifi-ap", "onDelete(): ", e);
            return;
        }
    }
}
