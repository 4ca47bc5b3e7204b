/*
 * Pages through a list of strings with one TextView per string. Each view is built when the pager
 * asks for that page and removed when the pager drops it.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import androidx.viewpager.widget.PagerAdapter;

public class StringPagerAdapter extends PagerAdapter
{
	public ArrayList<String> items;

    public StringPagerAdapter(ArrayList<String> items) 
    {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page is a text view that shows its string.
        TextView page = new TextView(container.getContext());
        page.setText(items.get(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This pairs with the addView in instantiateItem, so dropped pages leave the container.
        container.removeView((View) object);
    }
}
