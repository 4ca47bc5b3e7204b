/*
 * Handles a row's delete button by asking for confirmation. The yes button hands this listener to
 * ConfirmDeleteListener, which reads its adapter and position, and the no button just closes the
 * dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

public class DeleteClickListener implements View.OnClickListener 
{
	public final FavoriteAdapter adapter;
	/**
	 * Captured when the row is bound, so it is the row's position in the filtered list at that
	 * time.
	 */
	public final int position;
	
	public DeleteClickListener(final FavoriteAdapter adapter, final int position)
	{
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) 
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
        builder.setTitle(adapter.activity.getString(R.string.dialogSuppTitle));
        builder.setMessage(adapter.activity.getString(R.string.dialogSuppMessage));
        builder.setPositiveButton(adapter.activity.getString(R.string.dialogYesButton), new ConfirmDeleteListener(this));
        builder.setNegativeButton(adapter.activity.getString(R.string.dialogNoButton), null);
        builder.create();
        builder.show();
	}
}
