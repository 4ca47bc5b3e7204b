/*
 * Runs a queued download of article sets, one traite at a time, and drives its progress UI. setup
 * binds an activity, registers the receiver and builds the progress popup, and it must run before
 * startDownload, which reads activity and progressPopup. startDownload builds the queue with
 * getTraitesToDownload, drops traites with nothing left to fetch (checked with getArticles),
 * publishes the current traite's articles through AppUtils static fields and starts
 * DownloadServiceTraite. The receiver handles the AllTraite action by its label: "finish"
 * re-enters startDownload with the queue head until the queue is empty, while the other labels
 * update the popup and dl_all_btn.
 */
package app.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.language.AppUtils;
import app.database.ArticleDao;
import app.database.DownloadDao;
import app.database.TraiteDao;
import app.database.TraiteDao2;
import app.model.Entry;
import app.model.Favorite;
import app.util.ScreenUtils;

import com.emc.activity.DownloadServiceTraite;
import com.emc.model.Article;
import com.emc.model.Traite;
import com.emc.smartphone.MainSmartphone;
import com.emc.webservice.ServiceRetelecharger;
import com.emc.webservice.ServiceRetelechargerAchats;
import com.google.firebase.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One eagerly created shared instance keeps the queue, the flags and the popup views between
 * calls, so every caller of getInstance works on the same state.
 */
public class TraiteDownloader {

    /**
     * Selects the single or multiple traite texts in dialogs and on dl_all_btn; it is only
     * assigned inside startDownload's non-empty queue branch.
     */
    public boolean singleTraite;
    /**
     * Queue of traites still to start. startDownload consumes it from index 0 and the receiver
     * continues with its head; it is null before the first build or when there are no favorites.
     */
    public List<Traite> traites;
    /**
     * This class only ever writes false here, in the cancel handler.
     */
    public boolean downloading;
    /**
     * Created when the class loads; getInstance returns this same object.
     */
    public static TraiteDownloader instance = new TraiteDownloader();
    /**
     * Built by setup, and shown by startDownload only on a call with t null.
     */
    public AutoUpdatePopup progressPopup;
    public Button cancelButton;
    public TextView titleText;
    public ProgressBar progressBar;
    public TextView labelText;
    public TextView numberText, totalText;
    /**
     * Kept so the cancel button can stop the same service that startDownload started.
     */
    public Intent serviceIntent;
    /**
     * Set only by setup; every dialog, view lookup and receiver registration goes through it.
     */
    public Activity activity;
    public static TraiteDownloader getInstance(){
        return instance;
    }

    /**
     * Starts the next traite of the queue, or a whole run when t is null. A null t rebuilds the
     * queue, takes its head and opens the popup. A non-null t with an existing queue, as the
     * receiver passes, keeps that queue, so traiteIndexCourant keeps counting instead of being
     * reset by getTraitesToDownload.
     */
    public void startDownload(Traite t)
    {
            // All four conditions must hold; otherwise the queue is not touched and only the alert
            // in the final else branch appears.
            if (!AppUtils.TelechargerTraite && AppUtils.ArticleDownloadCourant.equals("") && !ServiceRetelecharger.isRunning && !ServiceRetelechargerAchats.isRunning) {
                try {
                    // Any failure to register is ignored and the start goes on.
                    activity.registerReceiver(receiver, new IntentFilter("es.tempos21.sync.client.AllTraite"));
                } catch (Exception e) {
                }
                if(traites == null || t == null)
                {
                    // getTraitesToDownload also resets traiteIndexTotal and traiteIndexCourant to
                    // 0, recounts the total, and returns null when there are no favorites.
                    traites = getTraitesToDownload(activity);

                }
                if(traites != null && traites.size() != 0)
                {

                    singleTraite = false;
                    // Example: one traite with TelechargerAllTraites false gives true. Because the
                    // start step below sets that flag true, later calls give false while it stays
                    // set, even with one traite left.
                    if((traites.size()==1)&&(!AppUtils.TelechargerAllTraites)) singleTraite = true;


                ConnectivityManager conn = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                boolean isOntline =false;

                if(wifi != null ){

                    // Online only when a Wi-Fi NetworkInfo exists and is connected and the active
                    // network is available and connected. For example, a device on mobile data
                    // with Wi-Fi off counts as offline and gets the dialog below.
                    isOntline = (wifi.isConnected() && conn.getActiveNetworkInfo() != null && conn.getActiveNetworkInfo().isAvailable() && conn.getActiveNetworkInfo().isConnected());

                }

                // Offline: only an alert is shown; the queue, the indexes and the flags stay as
                // they are, and no service starts.
                if (!isOntline)
                    {
                        final AlertDialog dialog;

                        dialog = new AlertDialog.Builder(activity).create();
                        dialog.setTitle(activity.getString(2131755127));
                        dialog.setMessage(activity.getString(2131755125));
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(2131755107),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton){
                                        dialog.dismiss();

                                    }

                                });
                        dialog.show();
                    }
                else
                {


                int tr_count = traites.size();

                boolean lance_pop_up = false;
                // A null t marks a fresh start, so only then may the popup be opened; calls from
                // the receiver pass the head and leave the popup as it is.
                if(t == null)
                {
                    lance_pop_up = true;
                    if (traites.size()>0) {
                        t = traites.get(0);
                    }

                }
                // Invariant: t is always the queue head, so remove(0) drops t. Heads with nothing
                // left to fetch are dropped until one with articles is found.
                List<Article> arti = (List<Article>) getArticles(t, activity);
                int art_size = arti.size();
                while(art_size == 0 && traites.size() > 0)
                {
                traites.remove(0);
                tr_count = traites.size();
                    if (traites.size()>0) {
                        t = traites.get(0);
                        art_size = getArticles(t, activity).size();
                    }
                }

                // Fetched again because t may have changed above. With no articles the queue is
                // exhausted and the run is finished. The cast holds because getArticles builds an
                // ArrayList.
                ArrayList<Article> articles = (ArrayList<Article>) getArticles(t, activity);
                // The skip loop stops with no articles only once the queue is empty, so the else
                // branch reaches the receiver's completion path.
                if(articles.size()!=0)
                {


                // One slot per article, filled with the article ids in query order.
                String[] path = new String[ articles.size() ] ;


                int i =0;
                for(Article art:articles)
                {

                  path[i]= art.id;
                 i++;

                }
                // traiteNumberCourant is articles.size() minus path.length, which is always 0 here
                // since path has one slot per article; for example, 12 articles give a total of 12
                // and a current value of 0.
                AppUtils.traiteNumberTotal =articles.size();
                AppUtils.traiteNumberCourant = articles.size() - path.length;
                AppUtils.path = path;
                AppUtils.paths=articles;
                AppUtils.traiteCourant = t;
                AppUtils.TelechargerAllTraites=true;
                AppUtils.enableTelechargeAllTraite(activity);
                // Both DownloadServiceTraite statics and the AppUtils fields above are assigned
                // before startService, so they already hold this run's values when the service is
                // created.
                DownloadServiceTraite.context = activity.getApplicationContext();
                DownloadServiceTraite.activite = (Activity) activity;
                // Counts started traites for the progress title; after a rebuild it goes from 0 to
                // 1 for the first traite, then 2 for the next.
                AppUtils.traiteIndexCourant++;
                // Drops the head just started, so the next finish continues with the following
                // traite.
                traites.remove(0);
                serviceIntent = new Intent(activity, DownloadServiceTraite.class);
                activity.startService(serviceIntent);
                    if ((!progressPopup.isShowing())&&lance_pop_up) {
                        // The popup is anchored to slider_content only on a non-xlarge screen
                        // inside MainSmartphone, and to content_border_vertical otherwise.
                        View depViewSlider = !ScreenUtils.isXLargeScreen(activity) && activity.getClass().getName().equals(MainSmartphone.class.getName()) ? activity.findViewById(R.id.slider_content) : activity.findViewById(R.id.content_border_vertical);
                        progressPopup.showAtLocation(depViewSlider, Gravity.NO_GRAVITY, 0, 0);
                        DismissViewToggler dismissListener = new DismissViewToggler(this);
                        // the popup listens to its own dismissal and forwards it
                        progressPopup.setOnDismissListener(progressPopup);
                        progressPopup.dismissListener = dismissListener;
                    }




                }
                else
                {
                    // A finish intent built here and handed straight to the receiver, without
                    // broadcasting.
                    receiver.onReceive(activity, new Intent("es.tempos21.sync.client.AllTraite").putExtra("label", "finish"));
                }

                }
                }
                else
                {
                    final AlertDialog dialog;

                    dialog = new AlertDialog.Builder(activity).create();
                    dialog.setTitle(null);
                    // singleTraite keeps its value from an earlier call here, since this branch
                    // does not assign it.
                    if(!singleTraite)dialog.setMessage(activity.getString(2131755417));
                    else dialog.setMessage(activity.getString(2131755418));

                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(2131755107),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton){
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                }
            } else {
                // When TelechargerTraite is set, the message is formatted with the current
                // traite's libelle; every other busy case gets the generic dialog.
                if (AppUtils.TelechargerTraite) {
                    AppUtils.showAlertNoConnexion(activity, "", String.format(activity.getString(2131755411), AppUtils.traiteCourant.libelle));
                } else {
                    final AlertDialog dialog;

                    dialog = new AlertDialog.Builder(activity).create();
                    dialog.setTitle(null);
                    dialog.setMessage(activity
                            .getString(2131755241));

                    dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            activity.getString(2131755107),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                }

                            });
                    dialog.show();
                }
            }

    }
    /**
     * Returns the articles of item still to fetch, as a new ArrayList that is never null. If
     * MesDownloads has rows for the last connected user or 'noaccount' with isPromo 0, it queries
     * Article rows of that product whose id is not among them. With no such rows it takes
     * daoA.findActiveByProduct(item.id). Each call opens and closes its own DAOs.
     */
    public List<Article> getArticles(Traite item,Context activity )
    {


        ArrayList<Article> atrs = new ArrayList<Article>();


        DownloadDao dao = new DownloadDao(activity);
        // open connections and begin transactions
        dao.open();
        String lastUser= AppUtils.getLastUserConnexion(activity);


        // Rows come newest first; readAll turns each into an Entry whose title value is matched
        // against id_Article below.
        List<Entry> downloads = dao.readAll(dao.db.query("MesDownloads", new String[]{
                        "_id",
                        "article",
                        "created",
                        "hashKey",
                        "allTimeAccess",
                        "isPromo",
                        "email"},
                "email in ( ? , 'noaccount') AND isPromo= 0 ",
                new String[]{String.valueOf(lastUser)},
                null,// don't group the rows
                null,// don't filter by row groups
                "_id DESC"));

        // Closed before ArticleDao opens, so only one of the two is open at a time.
        dao.close();
        ArticleDao daoA = new ArticleDao(activity);
        daoA.open();
        if(downloads.size()!= 0)
        {String produit = null;

            produit = item.id;

            // SQL list of the already downloaded articles, excluded from the result
            StringBuilder def = new StringBuilder();
            // Example: titles 12 and 40 give "( 12 ,  40 )"; the values are written without
            // quotes.
            def.append("(");
            for(int x=0; x < downloads.size(); x+=1){
                // for each element, the result string is appended

                if(x!=downloads.size()-1){
                    def.append(" " + downloads.get(x).title + " , " );
                }else{
                    def.append(" " + downloads.get(x).title + " " );
                }
            }
            def.append(")");


            // Only the product code is a bound argument; the exclusion list is part of the
            // selection text.
            Cursor mCursor = daoA.database.query("Article", new String[] {
                            "id_Article",
                            "codeProduit",
                            "titre"
                    },
                    "codeProduit=?  AND id_Article not in " + def.toString(), new String[] { String.valueOf(produit)}, null, null, null);


            List<Article> articleses = new ArrayList<Article>();


            // An empty cursor is just closed, leaving articleses empty, so an empty list is
            // returned.
            if (mCursor.getCount() == 0) {
                mCursor.close();
            }
            else {
                mCursor.moveToFirst();
                do
                {

                    Article art = new Article();
                    art.id= mCursor.getString(0);
                    art.codeProduit=mCursor.getString(1);
                    art.titre=mCursor.getString(2);
                    articleses.add(art);

                }
                while (mCursor.moveToNext());

                mCursor.close();
            }





            atrs.addAll(articleses);

        }
        else
        {
            // No matching download rows: the product's list comes from findActiveByProduct,
            // without the exclusion query.
            atrs.addAll(daoA.findActiveByProduct(item.id));


        }
        daoA.close();
        return atrs;
    }
    /**
     * Handles the AllTraite action by its label extra: finish, noMemory, error, or any other
     * label, which is treated as a progress update carrying progress and number extras.
     * startDownload also calls it directly with a finish intent.
     */
    public final  BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("es.tempos21.sync.client.AllTraite")){

                if(intent.getStringExtra("label").equals("finish")) {
                    // Queue not empty: start its head; passing a non-null traite keeps the queue
                    // and the open popup.
                    if(traites.size()>0) {
                        if(traites.size()>0) {
                            startDownload(traites.get(0));
                        }
                    } else {
                        // Run complete: the popup closes, a completion dialog is shown, and the
                        // receiver is unregistered right after show, before the user presses OK.
                        progressPopup.dismiss();
                        int tr_count = traites.size();
                        final AlertDialog dialog;
                        dialog = new AlertDialog.Builder(activity).create();
                        dialog.setTitle(null);
                        if(!singleTraite)dialog.setMessage(activity.getString(2131755419));
                        else dialog.setMessage(activity.getString(2131755420));
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                activity.getString(2131755107),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // On OK the flag is cleared and, if the current layout has
                                        // dl_all_btn, the button goes back to its idle look: text
                                        // chosen by singleTraite, end drawable chosen by
                                        // AppUtils.isTablet, 16 dip text, and the content row
                                        // hidden.
                                        AppUtils.disableTelechargeAllTraite(activity);

                                        //test de mise à jour telecharger tout
                                        if (activity.findViewById(R.id.dl_all_btn) != null) {
                                            ((Button) activity.findViewById(R.id.dl_all_btn)).setText(!singleTraite ? activity.getString(2131755366) : activity.getString(2131755368));
                                            if (!AppUtils.isTablet)
                                                ((Button) activity.findViewById(R.id.dl_all_btn)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, activity.getResources().getDrawable(2131166021), null);
                                            else
                                                ((Button) activity.findViewById(R.id.dl_all_btn)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, activity.getResources().getDrawable(2131166020), null);

                                            ((Button) activity.findViewById(R.id.dl_all_btn)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                            activity.findViewById(R.id.dl_all_btn_content).setVisibility(View.GONE);

                                        }

                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                        try {

                            // Failures, such as unregistering a receiver that is not registered,
                            // are ignored.
                            activity.unregisterReceiver(receiver);
                        }
                        catch (Exception e)
                        {

                        }

                    }
                }
                else if(intent.getStringExtra("label").equals("noMemory")) {

                    // noMemory: the popup closes, the button returns to its idle look and the flag
                    // is cleared; traites and the receiver registration stay as they are.
                    progressPopup.dismiss();

                    if (activity.findViewById(R.id.dl_all_btn) != null) {
                        activity.findViewById(R.id.dl_all_btn).setBackgroundColor(Color.TRANSPARENT);
                        ((Button) activity.findViewById(R.id.dl_all_btn)).setText(!singleTraite ? activity.getString(2131755366) : activity.getString(2131755368));
                        if (!AppUtils.isTablet)
                            ((Button) activity.findViewById(R.id.dl_all_btn)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, activity.getResources().getDrawable(2131166021), null);
                        else
                            ((Button) activity.findViewById(R.id.dl_all_btn)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, activity.getResources().getDrawable(2131166020), null);

                        ((Button) activity.findViewById(R.id.dl_all_btn)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        activity.findViewById(R.id.dl_all_btn_content).setVisibility(View.GONE);

                    }
                    AppUtils.showAlertNoMemory(activity);
                    AppUtils.disableTelechargeAllTraite(activity);

                }else if(intent.getStringExtra("label").equals("error")) {
                    // error: the progress widgets are emptied and the title set to a fixed text;
                    // the dialog text depends on AppUtils.checkInternetConnection, and its OK
                    // clears the flag.
                    progressPopup.dismiss();
                    progressBar.setProgress(0);
                    labelText.setText("");
                    numberText.setText("");
                    totalText.setText("");

                    titleText.setText(activity.getString(2131755547));


                    final AlertDialog dialog1;

                    dialog1 = new AlertDialog.Builder(activity).create();

                    dialog1.setTitle(null);

                    if(AppUtils.checkInternetConnection(activity))
                        dialog1.setMessage(activity.getString(2131755367));
                    else
                        dialog1.setMessage(activity.getString(2131755128));

                    dialog1.setButton(DialogInterface.BUTTON_POSITIVE,
                            activity.getString(2131755107),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                    dialog1.dismiss();
                                    AppUtils.disableTelechargeAllTraite(activity);

                                }

                            });
                    dialog1.show();

                    if (activity.findViewById(R.id.dl_all_btn) != null) {

                        activity.findViewById(R.id.dl_all_btn).setBackgroundColor(Color.TRANSPARENT);
                        ((Button) activity.findViewById(R.id.dl_all_btn)).setText(!singleTraite ? activity.getString(2131755366) : activity.getString(2131755368));
                        if (!AppUtils.isTablet)
                            ((Button) activity.findViewById(R.id.dl_all_btn)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, activity.getResources().getDrawable(2131166021), null);
                        else
                            ((Button) activity.findViewById(R.id.dl_all_btn)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, activity.getResources().getDrawable(2131166020), null);

                        ((Button) activity.findViewById(R.id.dl_all_btn)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        activity.findViewById(R.id.dl_all_btn_content).setVisibility(View.GONE);

                    }

                }
                else {
                    // Any other label is a progress update: the button switches to its in-progress
                    // look, with 12 dip text, no drawable and the content row shown.
                    if (activity.findViewById(R.id.dl_all_btn) != null) {
                        activity.findViewById(R.id.dl_all_btn).setBackgroundColor(Color.TRANSPARENT);
                        ((Button) activity.findViewById(R.id.dl_all_btn)).setText(!singleTraite ? activity.getString(2131755363) : activity.getString(2131755364));
                        ((Button) activity.findViewById(R.id.dl_all_btn)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                        ((Button) activity.findViewById(R.id.dl_all_btn)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        activity.findViewById(R.id.dl_all_btn_content).setVisibility(View.VISIBLE);

                    }
                    try {
                        // The title gets traiteIndexCourant, traiteIndexTotal and the traite's
                        // libelle, for example 2, 5 and its name for the second of five traites;
                        // with no current traite a fixed text is used.
                        titleText
                                .setText(AppUtils.traiteCourant != null ?
                                (String.format(
                                        activity.getString(2131755365), AppUtils.traiteIndexCourant,
                                        AppUtils.traiteIndexTotal,
                                        AppUtils.traiteCourant.libelle))
                                : activity.getString(2131755547));


                        // progress must parse as an int, and the bar's maximum is 100 from setup.
                        // A missing or non-numeric value throws and lands in the catch below.
                        progressBar.setProgress(Integer.parseInt(intent
                                .getStringExtra("progress")));
                        labelText.setText(intent.getStringExtra("label"));
                        numberText.setText(intent.getStringExtra("number"));
                        // Shows the current traite's article total, for example "/12".
                        totalText.setText("/" + AppUtils.traiteNumberTotal);

                    } catch (Exception e) {
                        // A failure while updating the popup views only puts the button back into
                        // its idle look; the service and the queue are not touched.
                        e.printStackTrace();
                        if (activity.findViewById(R.id.dl_all_btn) != null) {
                         activity.findViewById(R.id.dl_all_btn).setBackgroundColor(Color.TRANSPARENT);
                         ((Button)  activity.findViewById(R.id.dl_all_btn)).setText(!singleTraite ? activity.getString(2131755366) : activity.getString(2131755368));
                        if (!AppUtils.isTablet)
                        ((Button)  activity.findViewById(R.id.dl_all_btn)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, activity.getResources().getDrawable(2131166021), null);
                    else
                        ((Button)  activity.findViewById(R.id.dl_all_btn)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, activity.getResources().getDrawable(2131166020), null);
                        ((Button)  activity.findViewById(R.id.dl_all_btn)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                         activity.findViewById(R.id.dl_all_btn_content).setVisibility(View.GONE);
                        }

                    }

                }

            }


        }
    };

    // offers to resume an interrupted "download all" after a short delay
    public void resumeIfNeeded(Activity activity) {
        if (AppUtils.isRepriseTelechargeAllTraite(activity)) {
            try {
                // new Handler() binds to the calling thread's Looper and throws if it has none,
                // which the catch absorbs; the task runs on that thread 500 ms later.
                new Handler().postDelayed(new ResumeDialogTask(this, activity), 500L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true as soon as one favorite traite still has articles to fetch, and false when none
     * do or there are no favorites (getTraitesToDownload then returns null). Calling it also
     * resets both traite indexes and recounts traiteIndexTotal through getTraitesToDownload.
     */
    public boolean hasPendingArticles(Context activity) {
        List<Traite> traiteses = getTraitesToDownload(activity );
        if (traiteses == null) {
            return false;
        }

        // for each traite
        for (Traite item : traiteses) {

            List<Article> articleses = (List<Article>) getArticles(item, activity);
            if (articleses.size() > 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Applies to dl_all_btn the same in-progress look the receiver uses for progress updates, but
     * only while the isTelechargeAllTraite flag is set; it uses the activity bound by setup.
     */
    public void showDownloadingState(){

        if (AppUtils.isTelechargeAllTraite(activity)) {
            activity.findViewById(R.id.dl_all_btn).setBackgroundColor(Color.TRANSPARENT);
            ((Button) activity.findViewById(R.id.dl_all_btn)).setText(!singleTraite
                    ? activity.getString(2131755363)
                    : activity.getString(2131755364));
            ((Button) activity.findViewById(R.id.dl_all_btn)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            ((Button) activity.findViewById(R.id.dl_all_btn)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            activity.findViewById(R.id.dl_all_btn_content).setVisibility(View.VISIBLE);

        }
    }

    /**
     * Loads the favorites active at the current date, then the Traite rows whose id_traite is
     * among them, sorted by libelle with localized collation. It returns null, not an empty list,
     * when there are no favorites. Both traite indexes are reset to 0, and traiteIndexTotal ends
     * as the number of those traites with at least one article left.
     */
    public List<Traite> getTraitesToDownload(Context ctx){

        TraiteDao daoT = new TraiteDao(ctx);
        // open connections and begin transactions
        daoT.open();
        List<Favorite> favoris = daoT.findActive(new Date());
        daoT.close();

        List<Traite> traiteses = null ;

        AppUtils.traiteIndexTotal = 0;
        AppUtils.traiteIndexCourant = 0;
        // list of traite
        if (favoris.size() != 0) {

            TraiteDao2 dao = new TraiteDao2(ctx);
            // open connections and begin transactions
            dao.open();


            StringBuilder def = new StringBuilder();
            def.append("(");
            for(int x=0; x < favoris.size(); x+=1){
                // for each element, the result string is appended

                if(x!=favoris.size()-1){
                    // Example: ids A and B give "( 'A' ,  'B' )"; unlike the list in getArticles,
                    // each id is quoted.
                    def.append(" '" + favoris.get(x).id + "' , " );
                }else{
                    def.append(" '" + favoris.get(x).id + "' ");
                }
            }
            def.append(")");




            // The LOCALIZED collation in the ORDER BY below follows the locale set here on the
            // database.
            dao.database.setLocale(new Locale("e_é"));
            traiteses = dao.readAll(dao.database.query("Traite", new String[]{
                            "price",
                            "id_traite",
                            "libelle",
                            "issn",
                            "langue",
                            "description",
                            "texte_marketing"},
                    "id_traite IN " + def.toString() ,
                    null,
                    null,// don't group the rows
                    null,// don't filter by row groups
                    "libelle COLLATE LOCALIZED;"));

            dao.close();

            // Traites with no articles stay in the returned list but are not counted: three
            // traites with one fully fetched give a list of three and a total of 2, and
            // startDownload drops the empty one when it reaches the head.
            for (Traite item : traiteses) {


                if(getArticles(item,ctx).size()!=0) {
                    AppUtils.traiteIndexTotal++;
                }
            }
        }
        return traiteses;
    }



    /**
     * Binds the downloader to currentActivity and must run before startDownload. It resets the
     * traite indexes, registers the receiver, and inflates one of two popup layouts: the xlarge
     * one with skip_button_large and LogMessage_large, or the other with skip_button and title.
     * The remaining views use the same ids in either layout.
     */
    public void setup(Activity currentActivity){


        this.activity=currentActivity;
        AppUtils.traiteIndexTotal = 0;
        AppUtils.traiteIndexCourant = 0;
        try {
        currentActivity.registerReceiver(receiver, new IntentFilter("es.tempos21.sync.client.AllTraite"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        View popUpView;
        final LayoutInflater inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (ScreenUtils.isXLargeScreen(this.activity)) {
            popUpView = inflater.inflate(
                    2131493028,
                    (ViewGroup) this.activity.findViewById(R.id.popup_tablet));
            cancelButton = (Button) popUpView.findViewById(R.id.skip_button_large);
            titleText = (TextView) popUpView.findViewById(R.id.LogMessage_large);
        } else {
            popUpView = inflater.inflate(
                    2131493067,
                    (ViewGroup) this.activity.findViewById(R.id.popup_element));
            cancelButton = (Button) popUpView.findViewById(R.id.skip_button);
            titleText = (TextView) popUpView.findViewById(R.id.title);
        }
        progressPopup = new AutoUpdatePopup(popUpView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        progressPopup.setAnimationStyle(2131820563);

        progressBar = (ProgressBar) popUpView.findViewById(R.id.bottom_progress);
        labelText = (TextView) popUpView.findViewById(R.id.label_dl_content);
        progressBar.setMax(100);
        progressBar.setIndeterminate(false);
        numberText = (TextView) popUpView.findViewById(R.id.LogValues);
        totalText = (TextView) popUpView.findViewById(R.id.LogTotal);

        // The inflated layout may lack the cancel button, in which case no cancel handler is set.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    progressPopup.dismiss();
                    downloading = false;
                    AppUtils.traiteIndexCourant=0;
                    // Stops by the saved intent, or by a fresh intent for the same class when none
                    // was started yet; stopService matches by component, so both reach
                    // DownloadServiceTraite.
                    if (serviceIntent == null) {
                        activity.stopService(new Intent(activity,DownloadServiceTraite.class));
                    } else {
                        activity.stopService(serviceIntent);
                    }
                    //test de mise à jour telecharger tout
                    if(activity.findViewById(R.id.dl_all_btn)!=null)
                    {
                       ((Button)activity.findViewById(R.id.dl_all_btn)).setText(!singleTraite?activity.getString(2131755366):activity.getString(2131755368));
                        activity.findViewById(R.id.dl_all_btn).setBackgroundColor(Color.TRANSPARENT);
                        if (!AppUtils.isTablet)
                        ((Button)activity.findViewById(R.id.dl_all_btn)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, activity.getResources().getDrawable(2131166021), null);
                    else
                        ((Button)activity.findViewById(R.id.dl_all_btn)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, activity.getResources().getDrawable(2131166020), null);

                         ((Button)activity.findViewById(R.id.dl_all_btn)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        activity.findViewById(R.id.dl_all_btn_content).setVisibility(View.GONE);

                    }
                    // Cancel resets the popup, service, index, button and flag, but leaves traites
                    // and the receiver registration untouched.
                    AppUtils.disableTelechargeAllTraite(activity);

                }
            });
        }


    }

    /**
     * Returns true only if every article of every currently active favorite has a download entry
     * with a non-null title, and false at the first article without one. With no active favorites
     * it returns true. All three DAOs are closed on both return paths.
     */
    public boolean isAllDownloaded() {
        TraiteDao daoTr = new TraiteDao(activity.getApplicationContext());
        DownloadDao daoD = new DownloadDao(activity.getApplicationContext());
        ArticleDao daoA = new ArticleDao(activity.getApplicationContext());
        daoA.open();
        daoD.open();
        daoTr.open();

        List<Favorite> favoris = daoTr.findActive(new Date());

        for (Favorite favorite : favoris) {
            List<Article> articleses = daoA.findActiveByProduct(favorite.id);

            for (Article article : articleses) {
                Entry articleDownload = daoD.findByArticle(article.id);
                if (articleDownload == null || articleDownload.title == null) {
                    daoA.close();
                    daoD.close();
                    daoTr.close();
                    return false;
                }
            }

        }
        daoA.close();
        daoD.close();
        daoTr.close();

        return true;
    }



}
