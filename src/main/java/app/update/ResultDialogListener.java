/*
 * Handles OK on the dialog that shows a server result.plist message. It resets the progress bar
 * and favorite button, clears the current download id, and deletes both tmp/<article id> and the
 * plist. The returnCode and promoEnded values that parseResult left on the downloader then decide
 * whether promo rows and the article view are refreshed.
 */
package app.update;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;

import app.database.PromoDao;
import app.language.AppUtils;

import app.util.ScreenUtils;

import com.emc.smartphone.R;
import com.emc.smartphone.ShowFicheArticle;

import java.io.File;
import java.io.IOException;

public class ResultDialogListener implements DialogInterface.OnClickListener {
    public final ArticleDownloader.DownloadTask task;
    public final File file;

    public ResultDialogListener(ArticleDownloader.DownloadTask task, File file) {
        this.task = task;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.progressBar.setProgress(0);
        task.progressBar.setVisibility(View.GONE);
        task.activity.findViewById(R.id.favoriteButton).setEnabled(true);
        AppUtils.ArticleDownloadCourant ="";
        try {
            File delete = new File(AppUtils.pathData() + "/tmp/" + task.article.id);
            task.outer.deleteRecursive(delete);
            task.outer.deleteRecursive(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs when the plist had FinPromo true or CodeRetour 201; with 201 and FinPromo false,
        // updateAllFinPromo receives false. The refresh then follows the same route as a finished
        // install: the handler on large screens, ShowFicheArticle otherwise.
        if(task.outer.promoEnded||task.outer.returnCode==201){
            PromoDao promoDao=new PromoDao(task.activity);
            promoDao.open();
            promoDao.updateAllFinPromo(task.outer.promoEnded);
            promoDao.close();
            AppUtils.mesTraitesIsChanged= true;
            if(ScreenUtils.isXLargeScreen(task.activity)) {
                /*Refresh article list*/
                AppUtils.tmpArticleInapp = task.article;
                AppUtils.tmpActivityInapp = task.activity;
                AppUtils.tmpTraiteInapp = task.traite;
                task.outer.handler.sendMessage(Message.obtain(task.outer.handler, 3));
                task.outer.handler.sendMessage(Message.obtain(task.outer.handler, 11));
            }else{
                ShowFicheArticle.getInstance().refrechView();//refresh activity

            }

        }
        task.outer.getDialog().dismiss();
        AppUtils.enableAutoUpdate(task.outer.getContext());
    }
}
