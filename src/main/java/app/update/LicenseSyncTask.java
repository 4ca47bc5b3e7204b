/*
 * Runs the post-login license update as an AsyncTask. In the background it parses the plist text
 * in xmlContent and, for the user who last connected, refreshes the local product and promotion
 * tables through the DAOs. onPreExecute turns auto-update off before that work. Afterwards, on the
 * UI thread, onPostExecute picks a dialog or a screen refresh from the static ConnexionCheck
 * messages, turns auto-update back on and enqueues the migration-info API call. The task reads
 * AppUtils.Connecter and the owner's connexion (context, activity, finPromo), and sets
 * AppUtils.mesTraitesIsChanged.
 */
package app.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.R;
import app.database.DownloadDao;
import app.database.PromoDao;
import app.database.TraiteDao;
import app.language.AppUtils;
import app.model.Bookmark;
import app.model.Entry;
import app.model.Favorite;
import app.support.LanguageManager;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.True;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import network.ApiClient;

public class LicenseSyncTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Plist XML, encoded as UTF-8 bytes before parsing.
	 */
	public final String		xmlContent;
	/**
	 * Supplies context, activity and finPromo through connexion, and receives the reconnect
	 * dialog.
	 */
	public final ConnexionCheck.ConnexionTask	owner;

	public LicenseSyncTask(ConnexionCheck.ConnexionTask connexionTask, String content) {
		owner = connexionTask;
		xmlContent = content;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground, so auto-update stays off while the tables
		// are rewritten.
		AppUtils.disableAutoUpdate( owner.connexion.context );
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute( result );
		try {
			// A non-empty message takes priority over the grace-copy alert. Both branches need a
			// non-null activity; without one, control falls to the refresh branch.
			if( !ConnexionCheck.message.equals( "" ) && ( owner.connexion.activity != null ) ) {
				owner.dialog = new AlertDialog.Builder( owner.connexion.activity ).create();
				owner.dialog.setTitle( null );
				owner.dialog.setMessage( ConnexionCheck.message );
				owner.dialog.setCancelable( false );
				owner.dialog.setButton( AlertDialog.BUTTON_POSITIVE, owner.connexion.activity.getString( R.string.reconnecter ), new ReconnectDialogListener( this ) );
				AppUtils.setDisplayWsExecuted( owner.connexion.context, false );
				// The dialog is not shown on an activity that is finishing.
				if( !owner.connexion.activity.isFinishing() ) {
					owner.dialog.show();
				}
				AppUtils.enableAutoUpdate( owner.connexion.context );
			} else if( !ConnexionCheck.str_graceCopyAlert.equals( "" ) && ( owner.connexion.activity != null ) ) {
				AlertDialog.Builder dialog = new AlertDialog.Builder( owner.connexion.activity );
				dialog.setTitle( null );
				dialog.setMessage( ConnexionCheck.str_graceCopyAlert );
				dialog.setCancelable( false );
				dialog.setPositiveButton( owner.connexion.activity.getString( R.string.reconnecter ), new RetryDialogListener( this ) );
				// The positive button retries and the negative button goes to
				// GraceCopyDialogListener. Both listeners receive this task.
				dialog.setNegativeButton( owner.connexion.activity.getString( R.string.annuler ), new GraceCopyDialogListener( this ) );
				AppUtils.disableAutoUpdate( owner.connexion.activity );
				dialog.show();
			} else {
				// Screens are refreshed only while AppUtils.Connecter is true.
				if( AppUtils.Connecter ) {
					owner.connexion.refreshScreens();
					AppUtils.setDisplayWsExecuted( owner.connexion.context, false );
					AppUtils.enableAutoUpdate( owner.connexion.context );
				}
			}
			// Runs after whichever branch ran, unless an exception was thrown above; in that case
			// only the display flag is reset.
			AppUtils.enableAutoUpdate( owner.connexion.context );
		} catch( Exception e ) {
			e.printStackTrace();
			AppUtils.setDisplayWsExecuted( owner.connexion.context, false );
		}
		// The API call below runs on every completion of onPostExecute, whichever branch ran and
		// even after a caught exception.
		ConnexionCheck task = owner.connexion;
		Context ctx = task.context;
		final HashMap<String, String> params = new HashMap<String, String>();
		// The keys come from the AppUtils getters. The values are the device id, the current
		// language, the literal platform name and the literal version string.
		params.put( AppUtils.getId(), AppUtils.getUdidDevice( ctx ) );
		params.put( AppUtils.getL(), LanguageManager.getInstance().currentLanguage );
		params.put( AppUtils.getO(), "android" );
		params.put( AppUtils.getV(), "3.4.6" );
		
		final ApiClient apiClient = ApiClient.getInstance( ctx );
		final CkNowCallback apiCallback = new CkNowCallback( task, ctx );
		// The call is asynchronous; CkNowCallback receives the response with the connexion task
		// and the context.
		apiClient.service.getCKNowMigrationInfo( params ).enqueue( apiCallback );
	}

	@Override
	public Void doInBackground(Void... arg0) {

		try {
			// When Connecter is false nothing is parsed or stored, and the method returns null.
			if( AppUtils.Connecter ) {
				PListXMLParser parser = new PListXMLParser();
				PListXMLHandler document = new PListXMLHandler();
				parser.setHandler(document); // attach document to this SAX parser
				InputStream is = new ByteArrayInputStream( xmlContent.getBytes( "UTF-8" ) );
				parser.parse( is ); // parse input and store parsed result in the plist object model instance.
				// A root that is not a Dict raises ClassCastException, which the outer catch
				// handles.
				Dict obj = ( ( Dict ) document.getPlist().getRootElement() ); // root node is a dictionary
				DownloadDao des = new DownloadDao( owner.connexion.context );
				des.open();
				// The user's entries are read before access is reset, and this original list is
				// passed to both synchronize calls.
				List<Entry> pdf_ids_loggout_original = des.findAllByEmail( AppUtils.getLastUserConnexion( owner.connexion.context ) );
				// The reset happens before the login is compared, so it runs even when the plist
				// belongs to another user.
				des.updateAccess( 0, AppUtils.getLastUserConnexion( owner.connexion.context ) );
				des.close();
				String email = "";
				if( obj.getConfigurationObject( "login" ) != null )
					email = obj.getConfiguration( "login" ).getValue();
				else
					email = null;
				// A missing "login" key gives a null email, which skips the product and promo
				// sync.
				if( ( email != null ) && email.equals( AppUtils.getLastUserConnexion( owner.connexion.context ) ) ) {
					try {
						// Any object that is not a True instance raises ClassCastException, which
						// the catch below maps to false.
						Boolean isMigrated = ( ( True ) obj.getConfigurationObject( "CKNowMigrated" ) ).getValue();
						if( isMigrated ) {
							AppUtils.setUserCkNowMigrated( owner.connexion.context, true );
						} else {
							AppUtils.setUserCkNowMigrated( owner.connexion.context, false );
						}
					} catch( ClassCastException e ) {
						AppUtils.setUserCkNowMigrated( owner.connexion.context, false );
					}
					Array products = ( ( Array ) obj.getConfigurationObject( "products" ) );
					if( products != null ) {
						final ArrayList< Favorite > list = new ArrayList< Favorite >();
						final ArrayList< String > product_ids = new ArrayList< String >();
						for( int i = 0; i < products.size(); i++ ) {
							Dict curr_product = ( Dict ) products.get( i );
							final Favorite mabiblio= new Favorite();
							// The current time in milliseconds salts the hash key. For code "X" at
							// time "123", the title is generateHashKey("X", "123").
							mabiblio.subtitle = "" + new Date().getTime();
							mabiblio.title = TraiteDao.generateHashKey(curr_product.getConfiguration( "codeProduit" ).getValue(), mabiblio.subtitle);
							mabiblio.id = curr_product.getConfiguration( "codeProduit" ).getValue();

							// url holds the text of the dateFin value, not an address.
							mabiblio.url = "" + ( ( com.longevitysoft.android.xml.plist.domain.Date ) curr_product.getConfigurationObject( "dateFin" ) ).getValue();
							try {
								Boolean allTimeAccess = ( ( True ) curr_product.getConfigurationObject( "allTimeAccess" ) ).getValue();
								if( allTimeAccess ) {
									mabiblio.enabled = true;
								} else {
									mabiblio.enabled = false;
								}
							} catch( ClassCastException e ) {
								mabiblio.enabled = false;
							}
							list.add( mabiblio );
							product_ids.add( mabiblio.id );
						}
						TraiteDao dao = new TraiteDao( owner.connexion.context );
						dao.open();
						// product_ids and list are filled in the same order, one id per Favorite.
						dao.synchronize( product_ids, list,pdf_ids_loggout_original );
						dao.close();
					}

					try {
						// If hasPromo is not a True instance, the catch at the end of this block
						// skips the promo sync and leaves mesTraitesIsChanged untouched.
						boolean hasPromo = ( ( True ) obj.getConfigurationObject( "hasPromo" ) ).getValue();
						if( hasPromo ) {
							Array productsPromo = ( ( Array ) obj.getConfigurationObject( "productsPromo" ) );
							if( productsPromo != null ) {
								// dateFinPromo and allTimeAccessPromo are read once from the root
								// and copied onto every promo item.
								String dateFinPromo = "" + ( ( com.longevitysoft.android.xml.plist.domain.Date ) obj.getConfigurationObject( "dateFinPromo" ) ).getValue();
								boolean allTimeAccessPromo = false;

								try {
									// A non-True value leaves allTimeAccessPromo false.
									allTimeAccessPromo = ( ( True ) obj.getConfigurationObject( "allTimeAccessPromo" ) ).getValue();
								} catch( ClassCastException e ) {
									// Silent plist
								}

								final ArrayList< Bookmark > list = new ArrayList< Bookmark >();
								final ArrayList< String > product_ids = new ArrayList< String >();
								for( int i = 0; i < productsPromo.size(); i++ ) {
									Dict curr_product = ( Dict ) productsPromo.get( i );
									final Bookmark mabiblio = new Bookmark();
									mabiblio.subtitle = "" + new Date().getTime();
									mabiblio.title = PromoDao.generateHashKey(curr_product.getConfiguration("codeProduitPromo").getValue(), mabiblio.subtitle);
									mabiblio.id = curr_product.getConfiguration( "codeProduitPromo" ).getValue();
									mabiblio.url = dateFinPromo;
									mabiblio.enabled = allTimeAccessPromo;
									mabiblio.selected = owner.connexion.finPromo;
									list.add( mabiblio );
									product_ids.add( mabiblio.id );
								}

								PromoDao promoDao = new PromoDao( owner.connexion.context );
								promoDao.open();
								promoDao.synchronize( product_ids, list, pdf_ids_loggout_original );
								promoDao.close();
							}
						}
						// Set whenever hasPromo was read, even when it is false.
						AppUtils.mesTraitesIsChanged = true;
					} catch( ClassCastException e ) {
						e.printStackTrace();
						AppUtils.setDisplayWsExecuted( owner.connexion.context, false );
					}

				}
				// Runs whether or not the login matched, and opens the DAO with the activity
				// rather than the context.
				if( owner.connexion.finPromo ) {
					PromoDao promoDao = new PromoDao( owner.connexion.activity );
					promoDao.open();
					promoDao.updateAllFinPromo( owner.connexion.finPromo );
					promoDao.close();
					AppUtils.mesTraitesIsChanged = true;
				}
			}
		} catch( Exception e ) {
			e.printStackTrace();
			// Any failure in the background work resets the display flag; the method returns null
			// in every case.
			AppUtils.setDisplayWsExecuted( owner.connexion.context, false );
		}
		return null;
	}
}
