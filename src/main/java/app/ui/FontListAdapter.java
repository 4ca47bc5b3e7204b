/*
 * Binds Score items to text rows that show each item's titre. When a row has to be inflated, the
 * context's resources are first updated to a font scale of 1. Each bind then sets colour,
 * typeface, padding and pixel text size from idPlanParent. getCount follows the list given to the
 * constructor, and item ids are list positions.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.Score;

import java.util.List;

/**
 * Table-of-contents rows. Rows with idPlanParent 0 are bold with a small indent; all others are regular
 * with a deeper indent.
 */
public class FontListAdapter extends ArrayAdapter<Score> {
    public Context context;
    public FontViewHolder holder;
    public LayoutInflater inflater;
    public List<Score> items;

    public class FontViewHolder {
        public TextView label;
    }

    public FontListAdapter(Context context, int resource, List<Score> objects) {
        super(context, resource, objects);
        this.context = context;
        this.items = objects;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        if (view == null) {
            this.holder = new FontViewHolder();
            // Force a font scale of 1 so the row text ignores the system font size
            Configuration configuration = this.context.getResources().getConfiguration();
            configuration.fontScale = (float) 1;
            // metrics2 is filled from the default display, then scaledDensity is set to fontScale
            // times density. With fontScale 1 and density 2.0 it becomes 2.0, so sp units scale
            // like dp.
            DisplayMetrics metrics2 = this.context.getResources().getDisplayMetrics();
            ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics2);
            metrics2.scaledDensity = configuration.fontScale * metrics2.density;
            // updateConfiguration applies the change to the context's Resources, so it holds for
            // every later lookup through them, not only for this row.
            this.context.getResources().updateConfiguration(configuration, metrics2);
            view = this.inflater.inflate(R.layout.gra_row, null);
            this.holder.label = (TextView) view.findViewById(R.id.graText);
            // Storing the holder in the tag lets recycled rows skip findViewById; the holder field
            // points at the row bound last.
            view.setTag(this.holder);
        } else {
            this.holder = (FontViewHolder) view.getTag();
        }
        this.holder.label.setText(this.items.get(position).titre);
        // Both branches set colour, typeface, padding and size, so a recycled row never keeps the
        // other kind's style.
        if (this.items.get(position).idPlanParent == 0) {
            this.holder.label.setTextColor(getContext().getResources().getColor(R.color.BlackRegular));
            this.holder.label.setTypeface(Typeface.createFromAsset(this.context.getAssets(), "font/NexusSansPro/NexusSansProBold.otf"));
            this.holder.label.setPadding(14, 11, 5, 11);
            // The unit is pixels, which matches getDimension, since it already returns pixels.
            this.holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen.textSizeNormal));
        } else {
            this.holder.label.setTextColor(getContext().getResources().getColor(R.color.BlackRegular));
            this.holder.label.setTypeface(Typeface.createFromAsset(this.context.getAssets(), "font/NexusSansPro/NexusSansProRegular.otf"));
            // Child rows use a relative start padding of 34 pixels, which is the left side in
            // left-to-right layouts, while parent rows set a plain left padding of 14.
            this.holder.label.setPaddingRelative(34, 11, 5, 11);
            this.holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen.textSizeNormal));
        }
        return view;
    }
}
