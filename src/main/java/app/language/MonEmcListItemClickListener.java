/*
 * Opens FicheTraiteActivity in "fichetraite" mode for the tapped row. It passes the row's Traite
 * id as the label and names the previous screen.
 */
package app.language;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.base.util.text.StringUtils;

import com.emc.activity.FicheTraiteActivity;
import com.emc.activity.MonEmcActivity;

public class MonEmcListItemClickListener implements AdapterView.OnItemClickListener {
	public final MonEmcActivity.LoadTelechargementsTask owner;

	public MonEmcListItemClickListener( MonEmcActivity.LoadTelechargementsTask owner ) {
		this.owner = owner;
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
		// No article id is passed here. position indexes owner.monEmcActivity.traites, which must
		// match the rows shown by the clicked list.
		Intent intent = new Intent( owner.activity.getApplicationContext(), FicheTraiteActivity.class );
		StringUtils.appendAndPut( StringUtils.newBuilder( "" ), owner.monEmcActivity.traites.get( position ).id, intent, "label" );
		intent.putExtra( "ecran", "fichetraite" );
		intent.putExtra( "precedant", "MonEmcActivity" );
		owner.activity.startActivity( intent );
	}
}
