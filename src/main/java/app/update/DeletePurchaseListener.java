package app.update;

import android.content.DialogInterface;

import app.database.PurchaseDao;
import app.model.Record;

/**
 * Removes a stored purchase after the user confirms, then drops its row from the list.
 */
public class DeletePurchaseListener implements DialogInterface.OnClickListener {
    public final ButtonHolder.PurchaseRow item;

    public DeletePurchaseListener(ButtonHolder.PurchaseRow item) {
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        PurchaseDao dao = new PurchaseDao(item.context);
        dao.open();
        Record articleRecord = dao.findByArticle(item.purchase.id);
        if (articleRecord != null) {
            // The found record's title is matched against the article column to delete the row.
            String[] whereArgs = new String[]{String.valueOf(articleRecord.title)};
            dao.db.delete("MesAchats", "article=?", whereArgs);
        }
        dao.close();

        // The row leaves the list even when no stored record matched the purchase id.
        item.removeRow(item.purchase);
    }
}
