/*
 * Scrolls the fiche web view to a link's anchor when an entry of the fiche index list is clicked.
 */
package app.language;

import android.view.View;
import android.widget.AdapterView;

import common.text.StringUtils;

import com.emc.activity.FicheTraiteActivity.FicheIndexClient.FicheIndexLoader;

public class FicheLinkItemClickListener implements AdapterView.OnItemClickListener {
    public final FicheIndexLoader itemHolder;

    public FicheLinkItemClickListener(FicheIndexLoader ficheIndexLoader) {
        this.itemHolder = ficheIndexLoader;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.itemHolder.owner.activity.contentWebView.loadUrl(StringUtils.builderOf("javascript:goToByScroll('").append(this.itemHolder.links.get(position).codeLien.substring(1)).append("');").toString());
    }
}
