/*
 * Dialog button handler for an UpdateManager.UpdateCheckTask. It dismisses the dialog, opens a
 * PurchaseDao on the task's activity, deletes the matching purchase rows and closes the DAO.
 */
package app.update;

import android.content.DialogInterface;

import app.database.PurchaseDao;
import app.model.Record;

/**
 * Removes the stored purchase of the checked article after the server refused it.
 */
public class DeletePurchaseListener implements DialogInterface.OnClickListener {
    public final UpdateManager.UpdateCheckTask item;

    public DeletePurchaseListener(UpdateManager.UpdateCheckTask item) {
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        PurchaseDao dao = new PurchaseDao(item.activity);
        dao.open();
        Record articleRecord = dao.findByArticle(item.article.id);
        // Nothing is deleted when no record exists for item.article.id; otherwise rows whose
        // article column equals that record's title are removed.
        if (articleRecord != null) {
            String[] whereArgs = new String[]{String.valueOf(articleRecord.title)};
            dao.db.delete("MesAchats", "article=?", whereArgs);
        }
        dao.close();
    }
}
