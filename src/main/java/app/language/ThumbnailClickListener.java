/*
 * Shows one extra image of the current figure: it puts listVerte at index into iconoImage and sets
 * subFigureSelected and selectedSubFigure. It then resets every frame in subFigureList to
 * trait_frame and gives its own frame the pressed drawable. It matches the inline handler built in
 * ArticleFigureClickListener and reads listVerte at click time.
 */
package app.language;

import android.view.View;
import android.widget.RelativeLayout;

import com.emc.activity.FicheTraiteActivity;
import com.emc.activity.IconoLoadTask;

public class ThumbnailClickListener implements View.OnClickListener {
    public final IconoLoadTask host;
    public final int index;
    public final RelativeLayout frame;

    public ThumbnailClickListener(IconoLoadTask host, int index, RelativeLayout frame) {
        this.host = host;
        this.index = index;
        this.frame = frame;
    }

    @Override
    public void onClick(View v) {
        host.webClient.fiche.iconoImage.setImageBitmap(FicheTraiteActivity.listVerte.get(index));
        FicheTraiteActivity.subFigureSelected = true;
        FicheTraiteActivity.selectedSubFigure = index;

        for (int i = 0; i < FicheTraiteActivity.subFigureList.getChildCount(); i++) {
            RelativeLayout v1 = (RelativeLayout) FicheTraiteActivity.subFigureList.getChildAt(i);
            v1.setBackgroundResource(R.drawable.trait_frame);
        }
        frame.setBackgroundResource(R.drawable.trait_frame_pressed);
    }
}
