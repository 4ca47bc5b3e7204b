/*
 * Shows each Bitmap of the given list as an image row. getView inflates a row only when no
 * recycled view is passed, and keeps a view holder in the view's tag so later binds reuse the
 * found ImageView. Every bind then sets the bitmap for its position.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.firebase.R;

import java.util.List;

public class BitmapListAdapter extends BaseAdapter {
    public BitmapViewHolder holder;
    public LayoutInflater inflater;
    public List<Bitmap> icons;

    public class BitmapViewHolder {
        public ImageView icon;
    }

    public BitmapListAdapter(Context context, List<Bitmap> bitmaps) {
        this.icons = bitmaps;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.icons.size();
    }

    @Override
    public Object getItem(int position) {
        return this.icons.get(position);
    }

    @Override
    public long getItemId(int index) {
        // Every row reports id 0, so ids never tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // The holder is stored in a field, so after any call it refers to the row bound last.
            this.holder = new BitmapViewHolder();
            view = this.inflater.inflate(2131493042, null);
            this.holder.icon = (ImageView) view.findViewById(R.id.icon);
            view.setTag(this.holder);
        } else {
            this.holder = (BitmapViewHolder) view.getTag();
        }
        this.holder.icon.setImageBitmap(this.icons.get(position));
        return view;
    }
}
