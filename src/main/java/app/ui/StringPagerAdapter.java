package app.ui;

import android.view.View;

import java.util.ArrayList;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager over a list of strings; the page count follows items.size().
 */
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
        // A view matches only when it is itself the page object.
        return view == object;
    }
}
