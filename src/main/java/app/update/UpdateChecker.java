/*
 * Checks the server for content updates and applies a downloaded update package to the local
 * database. startUpdate refuses to start while a full treaty download, an article download or
 * either re-download service is active. Otherwise, when a network is available, it sets the shared
 * isInUpdate flag and posts device, language and platform keys to the update service, handing the
 * reply to UpdateConfigCallback. UpdateTask unzips data.zip, reads MAJ.plist for the list of
 * update plists and passes them to importUpdateFiles. That method rebuilds chapters and articles
 * inside one transaction, re-indexes them and deletes the temporary files, and onPostExecute
 * reports the outcome to the handler.
 */
package app.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import app.database.ArticleDao;
import app.database.TraiteDao2;
import app.language.AppUtils;
import app.model.AppConfig;
import app.model.CategoryItem;
import app.model.NameValue;
import app.model.Score;
import network.ApiClient;
import plist.PlistParser;
import app.search.ArticleIndexer;
import app.support.AuthHelper;
import app.support.LanguageManager;
import app.zip2.ZipArchive;
import common.text.StringUtils;

import com.emc.model.Article;
import com.emc.model.Traite;
import com.emc.webservice.ServiceRetelecharger;
import com.emc.webservice.ServiceRetelechargerAchats;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Contrôle les mises à jour automatiques en background task.
 */
public class UpdateChecker {

    /**
     * Static, so one flag is shared by every instance. startUpdate sets it just before the update
     * request is sent, and UpdateTask.onPostExecute clears it whatever the result.
     */
    public static boolean isInUpdate = false;
    /**
     * Caller-supplied dialog that startUpdate reconfigures for the offline case. It is only
     * touched when showDialogs is true.
     */
    public final AlertDialog dialog;
    public final AlertDialog.Builder builder;
    /**
     * Starts true and is overwritten in UpdateTask.doInBackground after extraction, from the total
     * uncompressed size of the archive.
     */
    public boolean hasFreeSpace = true;
    /**
     * When false, startUpdate stays silent on the offline path and neither sets up the dialog nor
     * sends its handler message.
     */
    public boolean showDialogs;
    /**
     * Receives bare integer what-codes from startUpdate and UpdateTask, built with Message.obtain.
     * No payload is attached.
     */
    public Handler handler;
    public Activity activity;

    /**
     * Only stores references. No network, file or database work happens until startUpdate or
     * UpdateTask is called.
     */
    public UpdateChecker(Activity activity, AlertDialog.Builder dialogBuilder, AlertDialog dialog, Handler handler, boolean showDialogs) {
        this.showDialogs = showDialogs;
        this.dialog = dialog;
        this.builder = dialogBuilder;
        this.handler = handler;
        this.activity = activity;
    }

    /**
     * Checks the blocking conditions in a fixed order, and the first match wins. A full treaty
     * download shows a plain dialog. The TelechargerTraite flag shows an alert naming the current
     * treaty. A current article download or a running re-download service shows a
     * download-in-progress dialog. Each of these first sends message 94. Only when none applies
     * does it check connectivity and either send the request or set up the offline dialog.
     */
    @SuppressLint("StringFormatInvalid")
    public void startUpdate(final int _mkVal) {
        // Checked before the TelechargerTraite flag, so a full treaty download gets its own
        // message even if that flag is also set.
        if ( AppUtils.isTelechargeAllTraite(activity) ) {
            handler.sendMessage(Message.obtain(handler, 94));
            final AlertDialog alert = new AlertDialog.Builder(activity).create();
            alert.setTitle(null);
            alert.setMessage(activity.getString(R.string.update_on_process));
            alert.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.dialogEteintre), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    alert.dismiss();
                }
            });
            alert.show();
        } else {

            // The treaty title is formatted into the alert text with String.format. The annotation
            // on the method silences lint about this format string.
            if ( AppUtils.TelechargerTraite ) {
                handler.sendMessage(Message.obtain(handler, 94));
                AppUtils.showAlertNoConnexion(activity, "", String.format(activity.getString(R.string.update_traite_update_title), AppUtils.traiteCourant.libelle));
            } else if ( !AppUtils.ArticleDownloadCourant.equals("") || ServiceRetelecharger.isRunning || ServiceRetelechargerAchats.isRunning ) {
                handler.sendMessage(Message.obtain(handler, 94));
                final AlertDialog alert = new AlertDialog.Builder(activity).create();
                alert.setTitle(null);
                alert.setMessage(activity.getString(R.string.update_download_process));
                alert.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.dialogEteintre), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alert.dismiss();
                    }
                });
                alert.show();
            } else {
                // Auto update is switched off before connectivity is known. In this method it is
                // switched back on only from the offline dialog's button, so the online path
                // leaves that to later code such as UpdateTask.onPostExecute.
                AppUtils.disableAutoUpdate(activity);

                boolean isOnline = false;
                ConnectivityManager connectivityManager = (ConnectivityManager)  activity.getSystemService(Context.CONNECTIVITY_SERVICE);

                // getActiveNetworkInfo can return null when no network is active, so the null test
                // must come first. The network must then be both available and connected to count
                // as online.
                if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected()) {
                    isOnline = true;
                }

                if (isOnline) {
                    // Set before the asynchronous request is enqueued, so other code sees an
                    // update in progress while the reply is pending.
                    isInUpdate = true;

                    String timeStamp = AuthHelper.getEmcMobTimestamp();
                    AuthHelper.getEmcMobCheck(AppUtils.getUdidDevice(activity), timeStamp);

                    AppUtils.getUdidDevice(activity);
                    // Message 90 is sent only on the online path, before the request goes out.
                    handler.sendMessage(Message.obtain(handler, 90));

                    AppUtils.disableAutoUpdate(activity);

                    // The server is sent the next revision number, not the one passed in. For
                    // example, _mkVal 41 is posted as lastmaj "42".
                    String mkVal = Integer.toString(_mkVal + 1);
                    AppUtils.getConnectedState(activity);

                    // The device id, language, OS and version entries use keys returned by
                    // AppUtils getters, while "lastmaj" is a literal key.
                    HashMap<String, String> updatePostKeys = new HashMap<String, String>();
                    updatePostKeys.put(AppUtils.getId(), AppUtils.getUdidDevice(activity));
                    updatePostKeys.put("lastmaj", mkVal);

                    String CurrentString = LanguageManager.getInstance().currentLanguage;
                    updatePostKeys.put(AppUtils.getL(), CurrentString);
                    updatePostKeys.put(AppUtils.getO(), "android");
                    // The version is a fixed string and does not come from the package metadata.
                    updatePostKeys.put(AppUtils.getV(), "3.4.6");

                    // enqueue returns at once, and the reply is handled on the callback. The
                    // callback gets this checker and the original, non-incremented _mkVal.
                    ApiClient.getInstance(null).service
                            .checkForUpdate(updatePostKeys)
                            .enqueue(new UpdateConfigCallback(this, _mkVal));

                } else {
                    // Offline path: the dialog is only configured here and is not shown. Message 1
                    // then goes to the handler.
                    if ( showDialogs ) {
                        dialog.setTitle(activity.getString(R.string.update_title));
                        dialog.setMessage(activity.getString(R.string.update_confirmation_message));
                        // Clicking the button both dismisses the dialog and turns auto update back
                        // on, which undoes the disable done above.
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.dialogEteintre), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                AppUtils.enableAutoUpdate(activity);
                            }
                        });

                        handler.sendMessage(Message.obtain(handler, 1));
                    }
                }
            }
        }
    }

    /**
     * Walks a plist-style XML reply and remembers the text of the most recent key element. A true
     * or false element seen while that key is "CodeOk" sets the result. For example,
     * <key>CodeOk</key><false/> returns false. A later key replaces currentKey, so booleans under
     * other keys are ignored. If CodeOk never appears, the default true is returned. Parse errors
     * are thrown to the caller.
     */
    public boolean parseUpdateResponse(InputStream inputStream) throws XmlPullParserException, IOException {
        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = parserFactory.newPullParser();
        parser.setInput(inputStream, null);

        int parserEvent = parser.getEventType();

        String currentKey = "";
        boolean done = false;
        // Defaults to true, so a reply without a CodeOk entry counts as OK.
        boolean codeOk = true;
        while(!done){

            String name = parser.getName();

            switch (parserEvent) {
                case XmlPullParser.START_TAG:
                    if ( ("key").equalsIgnoreCase(name) ) {
                        // nextText reads the key's text and leaves the parser on its end tag. The
                        // next() call at the bottom of the loop then moves past it.
                        currentKey = parser.nextText();
                    } else if ( ("false").equalsIgnoreCase(name) ) {
                        if ( currentKey.equals("CodeOk") ) {
                            codeOk = false;
                        }
                    } else if ( ("true").equalsIgnoreCase(name) ) {
                        if ( currentKey.equals("CodeOk") ) {
                            codeOk = true;
                        }
                    }

                    break;

                case XmlPullParser.END_DOCUMENT:
                    done = true;
                    break;
            }
            // The loop ends only on END_DOCUMENT. Input that is cut short makes next() throw
            // instead.
            parserEvent = parser.next();
        }

        return codeOk;
    }

    /**
     * Applies each listed update plist (paths relative to AppUtils.pathData()) inside one database
     * transaction. For each file it replaces the treaty's chapters from its TDM plist, repositions
     * existing articles and sorts the article entries into archived or newly added, buffering the
     * rows. After all files, it writes articles, archive flags, Maj, MajArticles and PlanArticle
     * rows, then updates the search index. Any failure rolls everything back. The temporary files
     * are deleted either way. Returns "done" on success and null on any error.
     */
    public final String importUpdateFiles(ArrayList<String> MajPlistFiles, Context context) {
        try {
            //initialiser les autres listes
            //importer la list et insérer dedans
            ArrayList<Article> DeletedList = new ArrayList<Article>();
            // AddedList and UpdatedList hold the same new Article objects. UpdatedList drives the
            // Article inserts and AddedList the indexer. DeletedList and MajArticleList likewise
            // share the archived articles.
            ArrayList<Article> AddedList = new ArrayList<Article>();
            ArrayList<NameValue> NameValueLsit = new ArrayList<NameValue>();
            ArrayList<AppConfig> updateConfig = new ArrayList<AppConfig>();
            ArrayList<Article> UpdatedList = new ArrayList<Article>();
            ArrayList<Article> MajArticleList = new ArrayList<Article>();
            ArrayList<Score> articlesSouTitreScores = new ArrayList<Score>();

            // Set by any failed step. Every later phase checks it first, so the first error skips
            // all remaining writes.
            boolean majError = false;
            TraiteDao2 dbHelper = new TraiteDao2(context);

            try {
                dbHelper.open();

                // Everything up to setTransactionSuccessful is one unit. If that call is never
                // reached, endTransaction in the finally block rolls back all deletes, inserts and
                // updates of every file.
                dbHelper.getDatabase().beginTransaction();

                int cpt1 = 0;
                // Files are processed in list order and the loop stops at the first error. A break
                // inside the body also leaves it at once.
                while (!majError && cpt1 < MajPlistFiles.size()) {
                    PlistParser parser = new PlistParser(activity);

                    // The same file is opened twice. parseMmc returns one map per article entry,
                    // with keys such as id and isArchived. parser.product is read only after
                    // parseArticles has also run on the file.
                    List<Map<String, Object>> mmcparameters = parser.parseMmc(new FileInputStream(AppUtils.pathData() + "/" + MajPlistFiles.get(cpt1).toString()));
                    parser.parseArticles(new FileInputStream(AppUtils.pathData() + "/" + MajPlistFiles.get(cpt1).toString()));

                    //ajouter la mise à jour du traité
                    updateConfig.add(parser.product);

                    // If findById finds no treaty and returns null, the getId call below throws.
                    // The outer catch then turns that into a failed import.
                    String mmcId = parser.product.getTraite();

                    Traite traite = dbHelper.findById(mmcId);

                    // Zero deleted chapter rows counts as an error, so a treaty that has no
                    // chapters in the table cannot be updated this way.
                    boolean DeleteStatus = (dbHelper.getDatabase().delete("Chapitre",
                            "id_traite=?",
                            new String[]{String.valueOf(traite.getId())
                            })) == 0 ? false : true;
                    if (!DeleteStatus) {
                        majError = true;
                        break;
                    } else {

                        ArrayList<CategoryItem> chapitres = new ArrayList<CategoryItem>();
                        // chapitres is filled as an output parameter. If the TDM plist of the
                        // treaty is missing or unreadable, both lists come back empty, which
                        // counts as an error and rolls back the import.
                        ArrayList<Article> articleslist = readArticlesFromTdm(traite.getId(), chapitres);
                        if (chapitres.isEmpty()) {
                            majError = true;
                            break;
                        }
                        // Inserts the rebuilt chapter rows. An insert returning -1 sets the error
                        // flag and stops this loop. The outer loop then ends because its condition
                        // checks the flag.
                        int cpt = 0;
                        while (cpt < chapitres.size()) {
                            ContentValues data = new ContentValues();

                            data.put("id_chapitre", chapitres.get(cpt).getId());
                            data.put("idChapitreParent", chapitres.get(cpt).getParentId());
                            data.put("id_traite", chapitres.get(cpt).getTraiteId());
                            data.put("libelle_Chapitre", chapitres.get(cpt).getLabel());

                            String traiteId = chapitres.get(cpt).getTraiteId();

                            long insertId = dbHelper.getDatabase().insert("Chapitre", null, data);

                            if (insertId == -1) {
                                majError = true;
                                break;
                            }

                            cpt++;
                        }

                        if (!majError) {
                            int cpt3 = 0;
                            // Writes the TDM order and chapter onto existing articles. The update
                            // count is not checked, so articles missing from the table are passed
                            // over without error.
                            while (cpt3 < articleslist.size()) {
                                ContentValues data = new ContentValues();
                                data.put("position", articleslist.get(cpt3).getPositon());
                                data.put("idChapitre", articleslist.get(cpt3).getIdChapitre());

                                String whereClause = "id_Article=?";

                                int updateStatus = dbHelper.getDatabase().update("Article", data, whereClause, new String[]{String.valueOf(articleslist.get(cpt3).getId())});
                                cpt3++;
                            }
                        }

                        if (!majError) {
                            int cpt2 = 0;

                            // Lookups go through the transaction's own database handle, so they
                            // see the chapter and position changes made above. ArticleDao is
                            // created for each entry.
                            while (cpt2 < mmcparameters.size()) {
                                ArticleDao dbAL = new ArticleDao(context);
                                Article officielArticle = dbAL.findByIdWith(mmcparameters.get(cpt2).get("id").toString(), dbHelper.getDatabase());

                                String test = mmcparameters.get(cpt2).get("id").toString();
                                Object teasxrt = mmcparameters.get(cpt2).get("isArchived");
                                // Only two cases act. An entry marked archived that exists locally
                                // is archived, and one not archived that is missing locally is
                                // added. Any other pair of values is ignored. A missing isArchived
                                // key makes toString throw, which aborts the import.
                                if ((mmcparameters.get(cpt2).get("isArchived").toString().equals("true")) && (officielArticle != null)) {
                                    // artcile to be archived
                                    Article article = new Article();
                                    article.setId(mmcparameters.get(cpt2).get("id").toString());
                                    article.setHasArchived(true);
                                    // The entry goes to MajArticleList for the hasArchived update
                                    // and to DeletedList for removal from the search index. The
                                    // NameValue links the article id to this file's mk for the
                                    // MajArticles table.
                                    MajArticleList.add(article);
                                    DeletedList.add(article);

                                    NameValue majArticle = new NameValue();
                                    majArticle.setValue(parser.product.getMk());
                                    majArticle.setName(article.getId());
                                    NameValueLsit.add(majArticle);
                                } else if ((mmcparameters.get(cpt2).get("isArchived").toString().equals("false")) && (officielArticle == null)) {
                                    ////added Article
                                    int cpt3 = 0;
                                    // Finds the new article in the TDM list to get its chapter and
                                    // position. If the id appears twice, the last match wins. An
                                    // article absent from the TDM leaves prevArticleId empty and
                                    // is not added.
                                    String prevArticleId = "";
                                    int prevArticlePos = 0;
                                    while (cpt3 < articleslist.size()) {
                                        if ((mmcparameters.get(cpt2).get("id").toString().equals(articleslist.get(cpt3).getId()))) {
                                            prevArticleId = articleslist.get(cpt3).getIdChapitre();
                                            prevArticlePos = articleslist.get(cpt3).getPositon();
                                        }
                                        cpt3++;
                                    }
                                    if (!prevArticleId.equals("")) {
                                        Article newArticle = new Article();
                                        // Each listed key must be present, because toString on a
                                        // missing value throws and aborts the whole import. The
                                        // flags are true only for the exact string "true".
                                        String annee = "" + mmcparameters.get(cpt2).get("annee").toString();
                                        newArticle.setAnnee(annee);
                                        newArticle.setAuteurs("" + mmcparameters.get(cpt2).get("auteurs").toString() + "");
                                        newArticle.setCodeFascicule("" + mmcparameters.get(cpt2).get("codeFascicule").toString() + "");
                                        newArticle.setCodeProduit("" + mmcparameters.get(cpt2).get("codeProduit").toString() + "");
                                        newArticle.setId("" + mmcparameters.get(cpt2).get("id").toString() + "");
                                        newArticle.setResumeHTML("" + mmcparameters.get(cpt2).get("resumeHTML").toString() + "");
                                        newArticle.setIndexedResume("" + mmcparameters.get(cpt2).get("indexedResume").toString() + "");
                                        newArticle.setSousTitre("" + mmcparameters.get(cpt2).get("soustitre").toString() + "");
                                        newArticle.setTitre("" + mmcparameters.get(cpt2).get("titre").toString() + "");
                                        newArticle.setIdChapitre("" + prevArticleId + "");
                                        newArticle.setHasArchived(false);
                                        if ( mmcparameters.get(cpt2).get("hasIcono").toString().equals("true") ) {
                                            newArticle.setHasIcono(true);
                                        } else {
                                            newArticle.setHasIcono(false);
                                        }
                                        if ( mmcparameters.get(cpt2).get("hasVideo").toString().equals("true") ) {
                                            newArticle.setHasVideo(true);
                                        } else {
                                            newArticle.setHasVideo(false);
                                        }
                                        if ( mmcparameters.get(cpt2).get("hasComplement").toString().equals("true") ) {
                                            newArticle.setHasComplement(true);
                                        } else {
                                            newArticle.setHasComplement(false);
                                        }

                                        // The position comes from the TDM counter, so new articles
                                        // take their place in the treaty-wide order.
                                        newArticle.setPositon(prevArticlePos);

                                        // The optional plan is a list of grand titres, each with
                                        // an optional petitsTitres list. Its rows are only
                                        // buffered here and inserted into PlanArticle after every
                                        // file has been processed.
                                        if ( mmcparameters.get(cpt2).containsKey("plan")) {
                                            List<Map<String, Object>> articleSousTitres = (List<Map<String, Object>>) mmcparameters.get(cpt2).get("plan");

                                            int dd = 0;
                                            while (dd < articleSousTitres.size()) {
                                                //ajouter les grand titres
                                                Score gtitre = new Score();
                                                gtitre.setIdPlanParent(0);
                                                gtitre.setCodeLien(articleSousTitres.get(dd).get("codeLien").toString());
                                                gtitre.setTitre(articleSousTitres.get(dd).get("grandTitre").toString());
                                                gtitre.setIdArticle("" + mmcparameters.get(cpt2).get("id").toString());
                                                // A grand titre's plan id is its index in the plan
                                                // list, starting at 0.
                                                gtitre.setIdPlan(dd);
                                                articlesSouTitreScores.add(gtitre);
                                                //ajouter les petit titres
                                                if ( articleSousTitres.get(dd).containsKey("petitsTitres") ) {
                                                    List<Map<String, Object>> petitTitres = (List<Map<String, Object>>) articleSousTitres.get(dd).get("petitsTitres");
                                                    int ee = 0;
                                                    while (ee < petitTitres.size()) {
                                                        Score ptitre = new Score();
                                                        // A petit titre's parent is the index of its grand
                                                        // titre. For example, the third petit titre under
                                                        // the second grand titre gets idPlan 2 and parent 1,
                                                        // while every grand titre gets parent 0.
                                                        ptitre.setIdPlanParent(dd);
                                                        ptitre.setCodeLien(petitTitres.get(ee).get("codeLien").toString());
                                                        ptitre.setTitre(petitTitres.get(ee).get("petitTitre").toString());
                                                        ptitre.setIdArticle("" + mmcparameters.get(cpt2).get("id").toString());
                                                        ptitre.setIdPlan(ee);
                                                        articlesSouTitreScores.add(ptitre);
                                                        ee++;
                                                    }
                                                }
                                                dd++;
                                            }
                                        }
                                        // The same object goes to both lists. Its row is written
                                        // in the insert phase below and it is also passed to the
                                        // indexer.
                                        UpdatedList.add(newArticle);
                                        AddedList.add(newArticle);

                                        NameValue majArticle = new NameValue();
                                        majArticle.setValue(parser.product.getMk());
                                        majArticle.setName(newArticle.getId());
                                        NameValueLsit.add(majArticle);
                                    }
                                }
                                cpt2++;
                            }
                        }
                    }
                    cpt1++;
                }

                // Write phase. It runs only if every file was processed without error, and keeps
                // this order: new Article rows, archive flags, Maj rows, MajArticles rows, then
                // PlanArticle rows.
                if (!majError) {
                    int cpt4 = 0;

                    while (cpt4 < UpdatedList.size()) {
                        ContentValues data = new ContentValues();
                        data.put("id_Article", UpdatedList.get(cpt4).getId());
                        data.put("codeProduit", UpdatedList.get(cpt4).getCodeProduit());
                        data.put("titre", UpdatedList.get(cpt4).getTitre());
                        data.put("sousTitre", UpdatedList.get(cpt4).getSousTitre());
                        data.put("codeFascicule", UpdatedList.get(cpt4).getCodeFascicule());
                        data.put("annee", UpdatedList.get(cpt4).getAnnee());
                        data.put("auteurs", UpdatedList.get(cpt4).getAuteurs());
                        data.put("resumeHTML", UpdatedList.get(cpt4).getResumeHTML());
                        data.put("indexedResume", UpdatedList.get(cpt4).getIndexedResume());
                        data.put("idChapitre", UpdatedList.get(cpt4).getIdChapitre());
                        // Booleans are stored as 1 or 0 in the Article table.
                        if (UpdatedList.get(cpt4).isHasIcono()) {
                            data.put("hasIcono", 1);
                        } else {
                            data.put("hasIcono", 0);
                        }
                        if (UpdatedList.get(cpt4).isHasComplement()) {
                            data.put("hasComplement", 1);
                        } else {
                            data.put("hasComplement", 0);
                        }
                        if (UpdatedList.get(cpt4).isHasVideo()) {
                            data.put("hasVideo", 1);
                        } else {
                            data.put("hasVideo", 0);
                        }
                        if (UpdatedList.get(cpt4).isHasArchived()) {
                            data.put("hasArchived", 1);
                        } else {
                            data.put("hasArchived", 0);
                        }

                        data.put("position", UpdatedList.get(cpt4).getPositon());

                        // insert returns -1 on failure, which marks the whole import as failed.
                        long insertId = dbHelper.getDatabase().insert("Article", null, data);

                        if (insertId == -1) {
                            majError = true;
                            break;
                        }
                        cpt4++;
                    }
                }
                if (!majError) {
                    int cpt4 = 0;
                    // Update counts are ignored here. An archive flag that matches no row does not
                    // fail the import.
                    while (cpt4 < MajArticleList.size()) {
                        ContentValues data = new ContentValues();

                        if (MajArticleList.get(cpt4).isHasArchived()) {
                            data.put("hasArchived", 1);
                        } else {
                            data.put("hasArchived", 0);
                        }

                        String whereClause = "id_Article=?";

                        int updateStatus = dbHelper.getDatabase().update("Article", data, whereClause, new String[]{String.valueOf(MajArticleList.get(cpt4).getId())});
                        cpt4++;
                    }
                }

                if (!majError) {
                    int mmcCounter = 0;
                    // One Maj row per processed file, taken from that file's parser.product.
                    while (mmcCounter < updateConfig.size()) {
                        ContentValues data = new ContentValues();
                        data.put("id", updateConfig.get(mmcCounter).getId());
                        data.put("mk", updateConfig.get(mmcCounter).getMk());
                        data.put("numero", updateConfig.get(mmcCounter).getNumero());
                        data.put("annee", updateConfig.get(mmcCounter).getAnnee());
                        data.put("traite", updateConfig.get(mmcCounter).getTraite());

                        long insertId = dbHelper.getDatabase().insert("Maj", null, data);

                        if (insertId == -1) {
                            majError = true;
                            break;
                        }
                        mmcCounter++;
                    }
                }
                if (!majError) {
                    //ajouter le NameValueLsit
                    int index = 0;
                    // One MajArticles row for each archived or added article, pairing the article
                    // id with the mk of the file it came from.
                    while (index < NameValueLsit.size()) {
                        ContentValues data = new ContentValues();
                        data.put("mk", NameValueLsit.get(index).getValue());
                        data.put("article", NameValueLsit.get(index).getName());

                        long insertId = dbHelper.getDatabase().insert("MajArticles", null, data);

                        if (insertId == -1) {
                            majError = true;
                            break;
                        }
                        index++;
                    }
                }

                if (!majError) {
                    //ajouter grand titre et petit titre
                    int Scounter = 0;
                    // Inserts the buffered plan rows for added articles. A failed insert stops the
                    // loop and fails the import.
                    while (Scounter < articlesSouTitreScores.size()) {
                        ContentValues data = new ContentValues();
                        data.put("id_plan", articlesSouTitreScores.get(Scounter).getIdPlan());
                        data.put("id_planParent", articlesSouTitreScores.get(Scounter).getIdPlanParent());
                        data.put("id_article", articlesSouTitreScores.get(Scounter).getIdArticle());
                        data.put("codeLien", articlesSouTitreScores.get(Scounter).getCodeLien());
                        data.put("titre", articlesSouTitreScores.get(Scounter).getTitre());
                        long insertId = dbHelper.getDatabase().insert("PlanArticle", null, data);

                        if (insertId == -1) {
                            majError = true;
                            break;
                        }
                        Scounter++;
                    }
                }
                // The error is thrown on purpose so that control reaches the catch block, skipping
                // setTransactionSuccessful, which leads to a rollback.
                if (majError) {
                    throw (new Exception());
                } else {
                    // Indexing runs before the commit. If indexArticles or deleteArticles returns
                    // null, the exception rolls back all database changes.
                    ArticleIndexer indexer = new ArticleIndexer();
                    boolean success = (indexer.indexArticles(AddedList, context, dbHelper.getDatabase()) != null);
                    if (success) {
                        success = (indexer.deleteArticles(DeletedList, context) != null);
                        if (success) {
                            if (majError) {
                                throw (new Exception());
                            }
                        } else {
                            throw (new Exception());
                        }
                    } else {
                        throw (new Exception());
                    }
                }

                // Reached only when every phase succeeded. endTransaction then commits instead of
                // rolling back.
                dbHelper.getDatabase().setTransactionSuccessful();

            } catch (Exception e) {
                // Any exception, including a runtime one from a missing plist key or a null
                // treaty, ends up here and makes the method return null.
                majError = true;
                e.printStackTrace();
            } finally {
                // Runs on success and on failure, so the transaction always ends before the helper
                // is closed below.
                dbHelper.getDatabase().endTransaction();
            }

            // Closed only after endTransaction, because closing while a transaction is open would
            // leave it unfinished.
            dbHelper.close();

            // Cleanup runs whatever the import result. delete return values are ignored.
            File majFile = new File(StringUtils.append(new StringBuilder(), "/MAJ.plist"));
            majFile.delete();

            File dataFile = new File(StringUtils.append(new StringBuilder(), "/data.zip"));
            dataFile.delete();

            File tdmdir = new File(StringUtils.append(new StringBuilder(), "/TDM"));
            File majdir = new File(StringUtils.append(new StringBuilder(), "/MAJ"));

            // An IOException while removing the directories makes the method return null even when
            // the import was committed.
            try {
                deleteRecursive(tdmdir);
                deleteRecursive(majdir);

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            // The import result is reported only after cleanup has finished.
            if (majError == true) {
                return null;
            } else {
                return "done";
            }
        } catch (Throwable th) {
           throw th;

        }
    }

    /**
     * Reads TDM/<traiteId>.plist and appends to chap every top-level chapter (parentId "") and
     * every sub-chapter (parentId = its top-level chapter). It returns one Article per listed
     * article, holding only the id, chapter and a position counter that runs across the whole
     * treaty. Within a top-level chapter, the articles of its sub-chapters are numbered before its
     * own direct articles. For example, A with sub-chapter B holding two articles and one direct
     * article gives positions 1 and 2 to B's articles and 3 to A's. Parse and file errors are
     * caught, and whatever was gathered so far is returned.
     */
    public final ArrayList<Article> readArticlesFromTdm(String traiteId, ArrayList<CategoryItem> chap) {

        ArrayList<Article> articlesDetails = new ArrayList<Article>();

        try {

            PlistParser parser = new PlistParser(activity);
            String mmcIdStr = traiteId;

            List<Map<String, Object>> data = parser.parseMmc(new FileInputStream(AppUtils.pathData() + "/TDM/" + traiteId + ".plist"));
            int compteur = 0;
            int cpt0 = 0;
            while (cpt0 < data.size()) {

                CategoryItem item = new CategoryItem();
                Map<String, Object> map = data.get(cpt0);
                String parentId = map.get("id").toString();
                item.id = map.get("id").toString();
                item.label = map.get("libelle").toString();
                // An empty parentId marks a top-level chapter.
                item.parentId = "";
                item.traiteId = mmcIdStr;
                chap.add(item);

                // Chapitres
                if (map.containsKey("SousChapitres")) {
                    List<Map<String, Object>> chapitres = (List) map.get("SousChapitres");

                    int cpt1 = 0;
                    while (cpt1 < chapitres.size()) {
                        CategoryItem item2 = new CategoryItem();
                        item2.id = chapitres.get(cpt1).get("id").toString();
                        item2.label = chapitres.get(cpt1).get("libelle").toString();
                        // A sub-chapter's parent is the id of the top-level chapter that contains
                        // it. Only one level of nesting is read.
                        item2.parentId = parentId;
                        item2.traiteId = mmcIdStr;
                        chap.add(item2);

                        if (chapitres.get(cpt1).containsKey("articles")) {
                            List<Map<String, Object>> articles = (List) chapitres.get(cpt1).get("articles");
                            int cpt2 = 0;
                            while (cpt2 < articles.size()) {
                                compteur++;
                                Article ar = new Article();
                                ar.idChapitre = "" + chapitres.get(cpt1).get("id").toString();
                                ar.id = "" + articles.get(cpt2).get("id").toString();
                                // compteur is never reset, so positions are unique and increasing
                                // across the whole treaty, starting at 1.
                                ar.positon = compteur;

                                articlesDetails.add(ar);
                                cpt2++;
                            }
                        }
                        cpt1++;
                    }


                }

                // Articles
                if (map.containsKey("articles")) {
                    List<Map<String, Object>> articles2 = (List) map.get("articles");
                    int cpt1 = 0;
                    while (cpt1 < articles2.size()) {
                        compteur++;
                        Article ar = new Article();
                        // Direct articles of a top-level chapter are attached to that chapter's
                        // own id.
                        ar.idChapitre = parentId;
                        ar.id = "" + articles2.get(cpt1).get("id").toString();
                        ar.positon = compteur;

                        articlesDetails.add(ar);
                        cpt1++;
                    }

                }

                cpt0++;
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On a missing or broken file this list and chap may be empty or partly filled. The caller
        // treats an empty chap as failure.
        return articlesDetails;
    }

    /**
     * Deletes depth-first. A directory's children go first, and the directory itself is removed
     * only if it is empty afterwards. delete results are ignored, so anything that cannot be
     * removed is left in place without error. A path that does not exist is not a directory and
     * goes to the plain delete, which does nothing.
     */
    public void deleteRecursive(File fileOrDirectory) throws IOException {

        if (fileOrDirectory.isDirectory()) {
            if (fileOrDirectory.list().length == 0) {
                fileOrDirectory.delete();
            } else {
                for (String temp : fileOrDirectory.list()) {
                    File fileDelete = new File(fileOrDirectory, temp);
                    deleteRecursive(fileDelete);
                }

                // check the directory again, if empty then delete it
                if (fileOrDirectory.list().length == 0) {
                    fileOrDirectory.delete();
                }
            }
        } else {
            fileOrDirectory.delete();
        }
    }

    /**
     * Runs the install of an already downloaded package. onPreExecute runs on the UI thread and
     * sends message 93. doInBackground unzips data.zip into AppUtils.pathData(), reads MAJ.plist
     * and calls importUpdateFiles. onPostExecute sends message 3 on a non-null result, or cleans
     * up and sends message 57. In both cases it clears isInUpdate and re-enables auto update.
     */
    public class UpdateTask extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.disableAutoUpdate(activity);
            // Message 93 is sent before the background work starts.
            handler.sendMessage(Message.obtain(handler, 93));
        }

        @Override
        public String doInBackground(Void... params) {
            try {

                // If data.zip is missing, the FileNotFoundException catch returns null and
                // onPostExecute takes the failure path.
                InputStream is = new FileInputStream(AppUtils.pathData() + "/data.zip");

                File StockDir = new File(AppUtils.pathData() + "/TDM");

                // TDM and MAJ are created before extraction so that entries under those folders
                // have a parent directory.
                if (!StockDir.exists()) {
                    StockDir.mkdir();
                }

                File majDir = new File(AppUtils.pathData() + "/MAJ");

                if (!majDir.exists()) {
                    majDir.mkdir();
                }

                final String destination = AppUtils.pathData() + "/";

                // Extracts into pathData() with a trailing slash, so archive paths become relative
                // to the data folder. MAJ.plist and the TDM plists read later are found there.
                ZipArchive za = new ZipArchive(is, destination);
                za.extractAll();
                // Measured after extraction has already happened. The result is stored but does
                // not stop the import here.
                hasFreeSpace = AppUtils.hasFreeMemoryExternal(za.getTotalSize());

            } catch (final FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (final IOException e) {
                final String message = "" + e;

                // Only an IOException whose text contains "No space" raises the memory alert. Any
                // other IOException, and any other exception, still lets the task go on to read
                // MAJ.plist.
                if (e.toString().contains("No space")) {
                    AppUtils.showAlertNoMemory(activity);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<String> MajPlistFiles = new ArrayList<String>();
            new ArrayList<Object>();
            PlistParser parser = new PlistParser(activity);


            try {
                // Each entry of MAJ.plist must have a "path" key. Its value, relative to
                // pathData(), is one update plist passed to importUpdateFiles in list order.
                List<Map<String, Object>> data = parser.parseMmc(new FileInputStream(AppUtils.pathData() + "/MAJ.plist"));
                String mma = data.toString();
                int cpt0 = 0;
                while (cpt0 < data.size()) {
                    Map<String, Object> map = data.get(cpt0);
                    MajPlistFiles.add(map.get("path").toString());
                    String path = map.get("path").toString();

                    cpt0++;
                }

                int file = MajPlistFiles.size();
                // The import result ("done" or null) becomes the task result handed to
                // onPostExecute.
                String rt = importUpdateFiles(MajPlistFiles, activity);
                return rt;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached when MAJ.plist cannot be read or parsed. The null result makes onPostExecute
            // clean up and report failure.
            return null;
        }

        @Override
        public void onPostExecute(String majResult) {
            super.onPostExecute(majResult);

            // Parameters are sent with the stored user email when connected, and with null
            // otherwise. This happens before the result is checked.
            if ( AppUtils.getConnectedState(activity) ) {
                AppUtils.sendParamsToMobPlus(activity, AppUtils.usermail);
            } else {
                AppUtils.sendParamsToMobPlus(activity, null);
            }

            // Cleared whatever the outcome, so startUpdate's callers no longer see an update in
            // progress.
            isInUpdate = false;

            // Any non-null result counts as success. importUpdateFiles only returns "done" or
            // null.
            if (majResult != null) {
                handler.sendMessage(Message.obtain(handler, 3));
                AppUtils.enableAutoUpdate(activity);
            } else {

                // Repeats the cleanup done in importUpdateFiles, because failures before the
                // import, such as a missing data.zip or MAJ.plist, never reach that cleanup.
                File majFile = new File(StringUtils.append(new StringBuilder(), "/MAJ.plist"));
                majFile.delete();

                File dataFile = new File(StringUtils.append(new StringBuilder(), "/data.zip"));
                dataFile.delete();

                File tdmdir = new File(StringUtils.append(new StringBuilder(), "/TDM"));
                File majdir = new File(StringUtils.append(new StringBuilder(), "/MAJ"));

                try {
                    deleteRecursive(tdmdir);
                    deleteRecursive(majdir);

                } catch (IOException e) {
                }

                // Notifier que la mise à jour à échouée.
                handler.sendMessage(Message.obtain(handler, 57));
                AppUtils.enableAutoUpdate(activity);

            }
            // Runs on every path, so auto update is always back on when the task finishes.
            AppUtils.enableAutoUpdate(activity);
        }
    }

}
