// Stand-in for the barteksc PDF viewer (not served): the default page scroll handle, which draws nothing here.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

/**
 * Not a view here; the library's handle extends RelativeLayout.
 */
public class DefaultScrollHandle implements ScrollHandle {

    public DefaultScrollHandle(Context context) {
    }
}
