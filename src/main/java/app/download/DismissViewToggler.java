/*
 * When a popup closes, this shows or hides one view of the holder's activity according to whether
 * the holder reports everything as downloaded.
 */
package app.download;

import android.view.View;

public class DismissViewToggler implements AutoUpdatePopup.DismissListener {
	public final TraiteDownloader holder;
    public DismissViewToggler(TraiteDownloader holder) {
    	this.holder = holder;
    }
    @Override
	public void onDismiss() {
    	// If the view is absent, nothing changes. The view is set to GONE when everything is
    	// downloaded and to VISIBLE otherwise.
    	if ((holder. isAllDownloaded())&& 
    			(holder.activity.findViewById(2131296508) != null)){
    		holder.activity.findViewById(2131296508).setVisibility(View.GONE);
    	}else if((!holder. isAllDownloaded())&& 
    			(holder.activity.findViewById(2131296508) != null)){
    		holder.activity.findViewById(2131296508).setVisibility(View.VISIBLE);
    	}
    }
}
