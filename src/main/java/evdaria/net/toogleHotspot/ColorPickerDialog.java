/*
 * Shows a dialog with one view, where the user touches a colour field and then confirms it by
 * lifting a finger on the bar below. The dialog keeps the current colour in mColor, which the
 * constructor seeds. The view overwrites mColor on each touch in the field and paints the bar with
 * it. The listener is called only from a release on the bar, just before the dialog dismisses
 * itself.
 */
package evdaria.net.toogleHotspot;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerDialog extends Dialog {
    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private final OnColorChangedListener mListener;
    private int mColor;

    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        mListener = listener;
        mColor = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Touch a colour, then the bar below");
        setContentView(new PickerView(getContext()));
    }

    // A square field of colours over a bar that shows the chosen one: hues run left to right,
    // from white at the top through the full colour to black at the bottom.
    class PickerView extends View {
        final Paint mPaint = new Paint();
        Bitmap mField;

        PickerView(Context context) {
            super(context);
        }

        /**
         * Uses the width as the scale on both axes. Hue is 360x/width. With f=2y/width, saturation
         * climbs to 1 by mid-height and value then falls from 1 to 0. So x=0, y=width/2 gives
         * opaque red 0xFFFF0000, and y=0 gives white.
         */
        int colorAt(float x, float y) {
            float f = 2 * y / getWidth();
            return Color.HSVToColor(new float[] {360 * x / getWidth(), Math.min(f, 1), Math.min(2 - f, 1)});
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The parent's measure specs are ignored. The view is a 256 dp square for the field,
            // plus a quarter of that again for the bar.
            int size = (int)(256 * getResources().getDisplayMetrics().density);
            setMeasuredDimension(size, size + size / 4);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Only the top w-by-w square is filled from colorAt; onDraw paints the rows below it
            // as the bar.
            int[] pixels = new int[w * w];
            for (int y=0;y<w;y++)
                for (int x=0;x<w;x++)
                    pixels[y * w + x] = colorAt(x, y);
            mField = Bitmap.createBitmap(pixels, w, w, Bitmap.Config.ARGB_8888);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(mField, 0, 0, null);
            mPaint.setColor(mColor);
            canvas.drawRect(0, getWidth(), getWidth(), getHeight(), mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Any action inside the field updates the colour, but the bar reacts only to
            // ACTION_UP. Returning true keeps the later events of the gesture coming.
            if (event.getY() < getWidth()){
                mColor = colorAt(event.getX(), event.getY());
                invalidate();
            } else if (event.getAction() == MotionEvent.ACTION_UP){
                mListener.colorChanged(mColor);
                dismiss();
            }
            return true;
        }
    }
}
