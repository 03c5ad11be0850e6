/*
 * Owns one scaled image view that shows a single glyph drawable, together with an index set by the
 * caller. setData reuses the same view by replacing its drawable and layout parameters and
 * optionally tinting it.
 */
package ralrizo.com.tytlib.model;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ralrizo.com.tytlib.view.TYTLibImageView;

public class TYTLibTextModel
{
    private int index;

    private TYTLibImageView charView;

    public TYTLibTextModel(Context context)
    {
        charView = new TYTLibImageView(context);
        charView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void setData(int drawableID, LinearLayout.LayoutParams param, int color)
    {
        // Clearing the drawable first makes the view drop the old image before the new resource is
        // set.
        charView.setImageDrawable(null);
        charView.setImageResource(drawableID);
        charView.setLayoutParams(param);

        // -1 means no tint is requested, and the view's current color filter is left as it is; any
        // other value is multiplied over the drawable's pixels.
        if(color != -1)
        {
            charView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

    }

    public TYTLibImageView getCharView()
    {
        return charView;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
