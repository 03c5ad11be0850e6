/*
 * An ImageView that drops its drawable when detached from the window and before each resource
 * load; an OutOfMemoryError while loading is caught, which leaves the view empty.
 */
package ralrizo.com.tytlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TYTLibImageView extends ImageView {
    public TYTLibImageView(Context context) {
        super(context);
    }

    public TYTLibImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageResource(int resId) {
        try {
            // Clearing first drops the reference to the old drawable before the new one is
            // decoded.
            setImageDrawable(null);
            super.setImageResource(resId);
        } catch (OutOfMemoryError e) {

        }
    }
}
