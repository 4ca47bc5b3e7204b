/*
 * Switches the figure viewer to one figure when its thumbnail is tapped, working through static
 * state on FicheTraiteActivity: listfig gives the main bitmap, dataimg the caption, title and
 * extra file names, and listVerte with subFigureList hold the extra-image bitmaps and the strip
 * showing them. onClick first updates the main image, the selection flags, the caption and the
 * frame highlight. It then recycles the previous extra bitmaps, decodes the new ones and rebuilds
 * the strip with one tap handler per entry. Last, it posts a scroll reset that sets both arrow
 * drawables after layout.
 */
package app.language;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.support.LanguageManager;

import com.emc.activity.FicheTraiteActivity;
import com.emc.activity.IconoLoadTask;
import com.emc.customViews.AspectRatioImageView;
import com.emc.customViews.MyScrollView;

import java.util.ArrayList;

/**
 * Click handler for one figure thumbnail. It shows figure index in the main image, puts its
 * caption HTML and title on screen, and highlights its frame. It then rebuilds the strip of extra
 * images for that figure from the article folder.
 */
public class ArticleFigureClickListener implements View.OnClickListener {
    /**
     * Supplies, through webClient.fiche, the activity that owns iconoImage, the resources and the
     * dpi factor used for every size below.
     */
    public final IconoLoadTask host;
    /**
     * Position of this figure; the same value indexes both FicheTraiteActivity.listfig and
     * dataimg.
     */
    public final int index;
    public final WebView webView;
    public final TextView titleView;
    public final LinearLayout thumbnailContainer;
    /**
     * Frame around this listener's own thumbnail, the only one left pressed after all frames are
     * cleared.
     */
    public final RelativeLayout selectedFrame;
    /**
     * Scroll view around the extra-image strip; it is reset to the top and queried for the arrow
     * states once the strip is rebuilt.
     */
    public final MyScrollView scrollView;
    public final ImageView nextArrow;
    public final ImageView prevArrow;

    public ArticleFigureClickListener(IconoLoadTask host, int index, WebView webView,
                               TextView titleView, LinearLayout thumbnailContainer,
                               RelativeLayout selectedFrame, MyScrollView scrollView,
                               ImageView nextArrow, ImageView prevArrow) {
        this.host = host;
        this.index = index;
        this.webView = webView;
        this.titleView = titleView;
        this.thumbnailContainer = thumbnailContainer;
        this.selectedFrame = selectedFrame;
        this.scrollView = scrollView;
        this.nextArrow = nextArrow;
        this.prevArrow = prevArrow;
    }

    @Override
    public void onClick(View v) {
        // An index outside listfig throws here, before any selection state has changed.
        host.webClient.fiche.iconoImage.setImageBitmap(FicheTraiteActivity.listfig.get(index));
        // Every dataimg lookup below goes through selectedFigure, so it must be set first.
        // subFigureSelected false records that the main figure, not one of its extra images, is on
        // display.
        FicheTraiteActivity.selectedFigure = index;
        FicheTraiteActivity.subFigureSelected = false;
        // Wraps the caption markup in a page that declares the bundled NexusSansPro font from the
        // app assets and applies it to body.
        String text = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head>" +
                "<style type='text/css'>@font-face {font-family: 'NexusSansPro';" +
                "src: url('file:///android_asset/font/NexusSansPro/NexusSansProRegular.otf')}" +
                "body {font-family: 'NexusSansPro';}</style></head><body>" +
                FicheTraiteActivity.dataimg.get(FicheTraiteActivity.selectedFigure).caption +
                "</body></html>";
        // Relative references in the caption resolve against the webfile asset folder given as the
        // base URL.
        webView.loadDataWithBaseURL("file:///android_asset/webfile/", text, "text/html", "UTF-8", "");

        titleView.setText(FicheTraiteActivity.dataimg.get(FicheTraiteActivity.selectedFigure).titre);

        // Every child is cast to RelativeLayout and set transparent, so after the next step only
        // this figure's frame shows as pressed.
        for (int i = 0; i < thumbnailContainer.getChildCount(); i++) {
            RelativeLayout v1 = (RelativeLayout) thumbnailContainer.getChildAt(i);
            v1.setBackgroundColor(host.webClient.fiche.getResources().getColor(android.R.color.transparent));
        }
        selectedFrame.setBackgroundResource(R.drawable.trait_frame_pressed);

        // The previous figure's extra bitmaps are recycled before the list is replaced. Null and
        // already recycled entries are skipped, and each recycled slot is set to null. The main
        // image was switched to listfig in the first step, so iconoImage no longer shows one of
        // these bitmaps.
        if (FicheTraiteActivity.listVerte != null) {
            for (int i = 0; i < FicheTraiteActivity.listVerte.size(); i++) {
                if (FicheTraiteActivity.listVerte.get(i) != null && !FicheTraiteActivity.listVerte.get(i).isRecycled()) {
                    FicheTraiteActivity.listVerte.get(i).recycle();
                    FicheTraiteActivity.listVerte.set(i, null);
                }
            }
        }
        // The fresh list indexes the new figure's extra bitmaps from zero, in fileUrls order,
        // which is the index the strip handlers use.
        FicheTraiteActivity.listVerte = null;
        FicheTraiteActivity.listVerte = new ArrayList<>();
        // One bitmap per name in fileUrls, read from the article folder chosen by language and
        // article id. RGB_565 uses half the memory of ARGB_8888 and drops alpha. decodeFile
        // returns null for a missing or unreadable file, and that null is added as is.
        for (int i = 0; i < FicheTraiteActivity.dataimg.get(FicheTraiteActivity.selectedFigure).fileUrls.size(); i++) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            String path = AppUtils.pathData() + "/EMCArticleGratuit_"
                    + LanguageManager.currentLanguage + "/" + FicheTraiteActivity.LoadedArticle.id + "/" + FicheTraiteActivity.dataimg.get(FicheTraiteActivity.selectedFigure).fileUrls.get(i);
            // The first pass fills only outWidth and outHeight without allocating pixels, and
            // getScale turns them into inSampleSize for an 80 by 80 target. As an example, an
            // inSampleSize of 4 makes the second pass decode a 1600 by 1200 image at 400 by 300.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            o.inSampleSize = FicheTraiteActivity.getScale(o.outWidth, o.outHeight, 80, 80, host.webClient.fiche);
            o.inDither = false;
            o.inJustDecodeBounds = false;
            o.inPurgeable = true;
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            o.inJustDecodeBounds = false;
            FicheTraiteActivity.listVerte.add(BitmapFactory.decodeFile(path, o));
        }
        // The old strip is cleared, and refilled only when the figure has at least one extra image.
        FicheTraiteActivity.subFigureList.removeAllViews();
        if (FicheTraiteActivity.listVerte.size() > 0) {
            for (int i = 0; i < FicheTraiteActivity.listVerte.size(); i++) {
                // x is a final copy of i, because the anonymous click handler can only capture
                // effectively final locals.
                final int x = i;

                // Each entry is a 100 dp square frame with 6 dp margins around an 80 dp image,
                // converted as dp times the getDpiValue factor plus 0.5, then truncated. With a
                // factor of 1.5, that gives 150 px and 9 px.
                final RelativeLayout frame = new RelativeLayout(host.webClient.fiche.getApplicationContext());
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                        (int) (100 * AppUtils.getDpiValue(host.webClient.fiche) + 0.5f),
                        (int) (100 * AppUtils.getDpiValue(host.webClient.fiche) + 0.5f));
                int margin = (int) (6 * AppUtils.getDpiValue(host.webClient.fiche) + 0.5f);
                layout.setMargins(margin, margin, margin, margin);
                frame.setLayoutParams(layout);
                frame.setBackgroundResource(R.drawable.trait_frame);

                ImageView thumbImage = new AspectRatioImageView(host.webClient.fiche.getApplicationContext());
                RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(
                        (int) (80 * AppUtils.getDpiValue(host.webClient.fiche) + 0.5f),
                        (int) (80 * AppUtils.getDpiValue(host.webClient.fiche) + 0.5f));
                int padding = (int) (10 * AppUtils.getDpiValue(host.webClient.fiche) + 0.5f);
                // topMargin is a raw 20 pixels and is not scaled by the factor like the other
                // margins.
                imageLayout.topMargin = 20;
                imageLayout.rightMargin = padding;
                imageLayout.leftMargin = padding;
                imageLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                thumbImage.setLayoutParams(imageLayout);
                thumbImage.setScaleType(ImageView.ScaleType.FIT_XY);
                thumbImage.setImageBitmap(FicheTraiteActivity.listVerte.get(i));

                if (i == 0) {
                    frame.setBackgroundResource(R.drawable.trait_frame_pressed);
                }

                // Shows the tapped extra image in the main view, records it in subFigureSelected
                // and selectedSubFigure, and moves the pressed frame to it. listVerte is read at
                // tap time, so the handler shows whatever bitmap is at x in the current list.
                thumbImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        host.webClient.fiche.iconoImage.setImageBitmap(FicheTraiteActivity.listVerte.get(x));
                        FicheTraiteActivity.subFigureSelected = true;
                        FicheTraiteActivity.selectedSubFigure = x;

                        for (int index = 0; index < FicheTraiteActivity.subFigureList.getChildCount(); index++) {
                            RelativeLayout child = (RelativeLayout) FicheTraiteActivity.subFigureList.getChildAt(index);
                            child.setBackgroundResource(R.drawable.trait_frame);
                        }
                        frame.setBackgroundResource(R.drawable.trait_frame_pressed);
                    }
                });
                frame.addView(thumbImage);
                FicheTraiteActivity.subFigureList.addView(frame);
            }
            // Posted so that the scroll reset and the hasNext and hasPrevious checks run after the
            // new frames have been measured and laid out.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                    if (FicheTraiteActivity.hasNext(scrollView, FicheTraiteActivity.subFigureList))
                        nextArrow.setBackgroundResource(R.drawable.trait_continue_right);
                    else
                        nextArrow.setBackgroundResource(R.drawable.trait_continue_right_grey);

                    if (FicheTraiteActivity.hasPrevious(scrollView, FicheTraiteActivity.subFigureList))
                        prevArrow.setBackgroundResource(R.drawable.trait_continue_left);
                    else
                        prevArrow.setBackgroundResource(R.drawable.trait_continue_left_grey);
                }
            });
        }
    }
}
