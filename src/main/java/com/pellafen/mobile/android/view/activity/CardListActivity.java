package com.pellafen.mobile.android.view.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellafen.mobile.android.Jackal;
import com.pellafen.mobile.android.PGApplication;
import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.cards.DBConstants;
import com.pellafen.mobile.android.constant.Constants;
import com.pellafen.mobile.android.enums.CardStatus;
import com.pellafen.mobile.android.enums.ServiceResultType;
import com.pellafen.mobile.android.model.BalanceEnquiryAndStatusResponse;
import com.pellafen.mobile.android.model.Card;
import com.pellafen.mobile.android.service.CheckCardStatusTask;
import com.pellafen.mobile.android.util.StringUtils;
import com.pellafen.mobile.android.view.widget.CardViewHolder;
import com.pellafen.mobile.android.view.widget.ExtendedEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists stored cards, deletes the ticked ones, and checks a chosen card's security code and status
 * before opening the destination activity.
 */
public class CardListActivity extends AbstractActivity {
		
	private static final String TAG = CardListActivity.class.getSimpleName();
	
	protected TextView emptyView;
	private ListAdapter adapter;
	private ListView listView;
	private Button deleteBtn;
	private View cscPromptView;
	
	private List<Card> selectedPans = new ArrayList<Card>();
	
	// rows from db per card
	private static final String[] FROM = { "_id", "card_number", "encrypted_pan" };
	/**
	 * Newest rows first, since higher _id values sort earlier.
	 */
	private static final String ORDER_BY = "_id DESC";
	
	private List<Card> cards = new ArrayList<Card>();
	private Card selectedCard;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setMainContentView(R.layout.card_list);
		
		emptyView = (TextView) findViewById(android.R.id.empty);
		listView = (ListView) findViewById(android.R.id.list);
		
		if (emptyView != null) {
			listView.setEmptyView(emptyView);
		}
		listView.setOnItemClickListener(oicListener);
		
		// A null cursor leaves this list empty, and the empty view is shown instead.
		cards = new ArrayList<Card>();
		
		Cursor cursor = getCards();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Card card = new Card();
				// Column indices follow FROM: 0 is _id, 1 is card_number, 2 is encrypted_pan.
				card.setRowId(cursor.getInt(0));
				card.setCardNumber(cursor.getString(1));
				card.setEncryptedPan(cursor.getString(2));
				cards.add(card);
			}
		}
		
		// The loaded list is stored in settings before the adapter is bound.
		settings.setCardList(cards);
		
		findViewById(R.id.add_card).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), AddCardActivity.class));				
			}
		});
		
		deleteBtn = (Button) findViewById(R.id.delete_button);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each ticked card is deleted by its row id; the selection list is emptied only by
				// the relaunch below.
				for (Card selectedPan : selectedPans) {
					int rowId = selectedPan.getRowId();
					getContentResolver().delete(DBConstants.CONTENT_URI, "_id=?", new String[]{String.valueOf(rowId)});
				}
				
				//Reload activity to remove deleted items
				finish();
				// Finishing and restarting with the same intent reloads the list from the
				// database.
				startActivity(getIntent());			
			}
		});
		
		setupRetailersButton();
		
		showCards();
		
		settings.increaseViewLevel();
	}
	
	private Button getRetailersButton() {
		return ((Button) findViewById(R.id.retailersButton));
	}
	
	/**
	 * Set up the 'search for retailers' button; set onClickListener
	 */
	private void setupRetailersButton() {
		
		// Set the on-click behaviour for the 'retailers' button
		getRetailersButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openCardPdf();
			}
		});

	}
	
	private void openCardPdf() {
		// the device must have a pdf viewer installed
		String pdfPath = "content://" + getString(R.string.card_content_provider_authorities) + "/" + R.raw.ecaid_public_notice;
		Intent viewCardPdfIntent = new Intent(Intent.ACTION_VIEW);
		viewCardPdfIntent.setDataAndType(Uri.parse(pdfPath), "application/pdf");
		viewCardPdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With no app able to view a PDF, startActivity throws and an alert is shown instead.
		try {
			startActivity(viewCardPdfIntent);
		} catch (ActivityNotFoundException e) {
			errorHandler.showAlertDialog(this, getString(R.string.pdf_viewer_required_title), getString(R.string.pdf_viewer_required_message));
		}
	}
	
	/**
	 * Adds a non-selectable header view, inflated from the given layout, to the activity's list.
	 * 
	 * @param resource
	 *            the layout to use for the header
	 */
	protected void addHeaderView(int resource) {
		final ListView listView = getListView();
		final ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(resource, listView, false);
		
		// Passing false makes the header unselectable; it carries no data object.
		listView.addHeaderView(layout, null, false);
	}
	
	private void showCards() {
		CardAdapter adapter = new CardAdapter(this, R.layout.card_row, cards);
		setListAdapter(adapter);
	}
	
	/**
	 * Convenience method that sets the selection of an item in the list.
	 * 
	 * @param position
	 *            the item to get selected
	 */
	protected void setSelection(int position) {
		listView.setSelection(position);
	}

	/**
	 * Convenience method for retrieving the position of the selected item.
	 * 
	 * @return position the position of the selected item
	 */
	protected int getSelectedItemPosition() {
		return listView.getSelectedItemPosition();
	}

	/**
	 * Convenience method for retrieving the ID of the selected item.
	 * 
	 * @return the ID of the selected item
	 */
	protected long getSelectedItemId() {
		return listView.getSelectedItemId();
	}

	/**
	 * Returns the activity's list.
	 * 
	 * @return ListView
	 */
	protected ListView getListView() {
		return listView;
	}

	/**
	 * Returns the adapter associated with the list view created by this class.
	 * 
	 * @return ListAdapter
	 */
	protected ListAdapter getListAdapter() {
		return adapter;
	}

	/**
	 * Synchronized method to set the list adapter.
	 * 
	 * @param adapter
	 *            the adapter to set
	 */
	protected synchronized void setListAdapter(ListAdapter adapter) {
		// Synchronized so the field and the list view are updated together.
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}
	
	/**
	 * Initiate a managed query for all stored cards. 
	 * 
	 * @return Cursor
	 */
	private Cursor getCards() {
		// The activity manages this cursor, which covers every stored card with no filter.
		return managedQuery(DBConstants.CONTENT_URI, FROM, null, null, ORDER_BY);
	}
	
	/**
	 * Handles onItemClick events from the activity's list.
	 * 
	 * @param listView the view that has had the click
	 * @param itemView the item in the listView that has been clicked
	 * @param position the position of the item view
	 * @param rowId the row id of the item that has been clicked
	 */
	protected void onListItemClick(ListView listView, View itemView, int position, long rowId) {
		// Position is used directly as an index into cards, which holds only while no header view
		// is added.
		selectedCard = cards.get(position);
		// if an existing card type and number has been used this session, this will not be null
		if (settings.getCardDetails() != null) {
			// get user selected card details for displaying
			String pan = Jackal.decrypt(selectedCard.getEncryptedPan(), settings.getCardDetails().getCsc());
			// if pan equals the current card, go straight to the target activity
			if (settings.getCardDetails().getCardNumber().equals(pan)) {
				// The session's security code decrypts the chosen card; a match with the session
				// card number skips the prompt and the status check.
				Intent intent = new Intent(getApplicationContext(), settings.getDestinationActivity());
				startActivity(intent);
				return;
			}
		}
		
		// warning dialog
		final Context ctx = getApplicationContext();		
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setIcon(android.R.drawable.ic_dialog_alert);
		adb.setNegativeButton(ctx.getString(R.string.btn_neg_title), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();				
			}
		});
		 // This method is called when user set security code
		adb.setPositiveButton(ctx.getString(R.string.btn_continue_title), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	
				// cscPromptView is inflated below before the dialog is shown, so it is set when
				// this button is pressed.
				ExtendedEditText cscEditText = (ExtendedEditText) cscPromptView.findViewById(R.id.csc);
				String csc = cscEditText.getText().toString();
				if (validate(csc)) {
					if (((PGApplication) getApplication()).isInternetConnectionAvailable()) {
						// validate has already rejected codes for which decryption returns null.
						String pan = Jackal.decrypt(selectedCard.getEncryptedPan(), csc);
						// populate service call parameters based on user input
						final CheckCardStatusTask checkCardTask = new CheckCardStatusTask(getApplicationContext(), pan, csc) {

							protected void onPostExecute(
									BalanceEnquiryAndStatusResponse response) {
								
								// dismiss progress dialog
								CardListActivity.this.dismissProgressDialog();
								
								// check error
								if (response != null) {
									if (response.getErrorCode() == null) {
										// The card number and code are stored on the selected card
										// only after a response without an error code.
										selectedCard.setCardNumber(this.pan);
										selectedCard.setCsc(this.csc);
										
										// display result
										CardListActivity.this.onTaskCompleted(response);
									} else {
										errorHandler.showErrorToast(response.getErrorMessage());
									}
								}
							}
							
							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								
								CardListActivity.this.showProgressDialog(CardListActivity.this.getString(R.string.progress_dialog_checking_msg));
							}
						};
						checkCardTask.execute();								
					} else {
						errorHandler.showNoNetworkMessage(CardListActivity.this);
					}
					
				}
				// The dialog closes in every case, including failed validation, so the user must
				// tap the card again.
				dialog.cancel();
			}
		});
		// prompt for security code
		cscPromptView = getLayoutInflater().inflate(R.layout.csc_prompt_dialog, null);
		ExtendedEditText csc = (ExtendedEditText) cscPromptView.findViewById(R.id.csc);
		csc.setTransformationMethod(new PasswordTransformationMethod());
		adb.setTitle(ctx.getString(R.string.csc_prompt_title));
		adb.setMessage(ctx.getString(R.string.csc_prompt_msg));
		adb.setView(cscPromptView);
		AlertDialog cscPrompt = adb.create();
		cscPrompt.show();
	}
	
	/**
	 * Executes tasks on successful completion of the service call.
	 * 
	 * @param response
	 */
	private void onTaskCompleted(BalanceEnquiryAndStatusResponse response) {
		ServiceResultType resultCode = response.getResultCode();
		
		if (resultCode.equals(ServiceResultType.SUCCESSFUL)) {
			String cardStatus = response.getCardStatus();
			if (cardStatus.equals(CardStatus.ACTIVE.name())) {
				// Becoming the session card lets a later tap on this card skip the prompt.
				settings.setCardDetails(selectedCard);		
				settings.setCardSchema(selectedCard.getCardNumber());
				// get target activity
				final Intent intent = new Intent(getApplicationContext(), settings.getDestinationActivity());
				startActivity(intent);
				
			} else {
				errorHandler.showErrorDialog(this, resultCode.name(), cardStatus);
			}
		} else {
			errorHandler.showErrorDialog(this, resultCode.name(), null);
		}
	}
	
	protected boolean validate(String csc) {
		boolean status = true;
	
		if (StringUtils.isEmpty(csc)) {
			// Empty and wrong-length codes get the same message; the length rule comes from
			// CSC_LEN.
			errorHandler.showErrorToast("Security code must be 3 digits");
			status = false;
		} else {
			if (csc.length() != Constants.CSC_LEN.intValue()) {
				errorHandler.showErrorToast("Security code must be 3 digits");
				status = false;
			} else if(Jackal.decrypt(selectedCard.getEncryptedPan(), csc) == null) {
				errorHandler.showErrorToast("Security code does not match card");
				status = false;
			}
		} 
		
		return status;
	}
	
	/**
	 * OnItemClickListener handles events when an item in the list is clicked
	 */
	private final AdapterView.OnItemClickListener oicListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			onListItemClick((ListView) parent, view, position, id);		
		} 
	};
	
	/**
	 * Adapter that provides the view for each row in the list
	 */
	private class CardAdapter extends ArrayAdapter<Card> {
		public CardAdapter(Context context, int textViewResourceId, List<Card> objects) {
			super(context, textViewResourceId, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			final Card card = getItem(position);
			if (card != null) {
			
				CardViewHolder holder;
				if (v == null) {
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.card_row, null);
					
					holder = new CardViewHolder();
					holder.pan = (TextView) v.findViewById(R.id.pan);
					holder.selected = (CheckBox) v.findViewById(R.id.check);
					
					v.setTag(holder);
				} else {
					holder = (CardViewHolder) v.getTag();
				}
				
				if (holder.pan != null) {				
					holder.pan.setText(card.getObfuscatedPan());
				}
				
				if (holder.selected != null) {				
					// A reused row shows whether its current card is ticked.
					holder.selected.setChecked(selectedPans.contains(card));
					// bind on every call so a recycled row selects its current card
					holder.selected.setOnClickListener( new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {
					        if (((CheckBox)v).isChecked()) {
					        	selectedPans.add(card);
					        	// The delete button appears with the first tick and hides again
					        	// once no card is ticked.
					        	if (deleteBtn.getVisibility() == Button.INVISIBLE) {
					        		deleteBtn.setVisibility(Button.VISIBLE);
					        	}
					        } else {
					        	selectedPans.remove(card);
					        	if (selectedPans.isEmpty()) {
					        		deleteBtn.setVisibility(Button.INVISIBLE);
					        	}
					        }    
					    }
					});
				}

			}
			
			return v;
		}
	}	
}
