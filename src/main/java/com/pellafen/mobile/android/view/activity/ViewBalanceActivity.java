/*
 * Shows a card's available balance in a list header and its statement transactions in the list
 * below. onCreate adds the header, shows a progress dialog, reads the card number and security
 * code from settings and starts a background task. That task asks for balance and status first,
 * and requests the statement only when that answer is successful. It sets the balance text through
 * runOnUiThread. onPostExecute then fills the list, shows at most one error toast and dismisses
 * the dialog. Amounts from the service are divided by 100 before formatting.
 */
package com.pellafen.mobile.android.view.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.model.BalanceEnquiryAndStatusResponse;
import com.pellafen.mobile.android.model.Card;
import com.pellafen.mobile.android.model.StatementEnquiryResponse;
import com.pellafen.mobile.android.model.StatementTransaction;
import com.pellafen.mobile.android.util.DateUtil;
import com.pellafen.mobile.android.util.StringUtils;
import com.pellafen.mobile.android.view.widget.TransactionViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.springframework.web.client.ResourceAccessException;

public class ViewBalanceActivity extends AbstractListActivity{
	/**
	 * Logging variable
	 */
	private static final String TAG = ViewBalanceActivity.class.getSimpleName();
	
	/**
	 * Found in init; written only by the runnable posted from enquireBalance.
	 */
	private TextView tevBalAmount = null;
	
	/**
	 * Set once in init and read by the background task, so it must be set before the task starts.
	 */
	private String pan = null;
	
	private String csc = null;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		addHeaderView(R.layout.view_balance_list_header);
		hideLimaBar();
		// Dismissed only at the end of onPostExecute.
		showLoadingProgressDialog();
		init();
		settings.increaseViewLevel();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Intentionally do nothing
	}
	
	private void init()
	{
		tevBalAmount = (TextView) findViewById(R.id.tevViewBalanceAmount);
		getListView().setDivider(null);
		
		Card cardDetails = settings.getCardDetails();
		pan = cardDetails.getCardNumber();
		csc = cardDetails.getCsc();
		
		// Started last, after pan and csc are set, because doInBackground reads them.
		new BalanceEnquiryAndTransactionLoadingTask().execute();
	}
	
	private void loadTransactions(List<StatementTransaction> transactions, String currencyCode)
	{
		setListAdapter(new TransactionAdapter(transactions, currencyCode));
	}
	
	private class TransactionAdapter extends BaseAdapter
	{
		private final List<StatementTransaction> transactions;
		
		private final String currencyCode;
		
		public TransactionAdapter(List<StatementTransaction> transactions, String currencyCode)
		{
			this.transactions = transactions;
			this.currencyCode = currencyCode;
		}
		
		@Override
		public int getCount()
		{
			return transactions.size();
		}

		@Override
		public Object getItem(int position)
		{
			return transactions.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A reused row already carries its holder as its tag, so the child views are looked up
			// once per inflated row.
			View viewRow = convertView;
			
			StatementTransaction transaction = transactions.get(position);
			if(transaction != null)
			{
				TransactionViewHolder holder = null;
				
				if(viewRow == null)
				{
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					viewRow = inflater.inflate(R.layout.view_balance_row, null);
					
					holder = new TransactionViewHolder();
					holder.date = (TextView) viewRow.findViewById(R.id.tevViewBalanceDate);
					holder.retailer = (TextView) viewRow.findViewById(R.id.tevViewBalanceRetailer);
					holder.amount = (TextView) viewRow.findViewById(R.id.tevViewBalanceAmount);
					viewRow.setTag(holder);
				}
				else
				{
					holder = (TransactionViewHolder) viewRow.getTag();
				}
				
				if(holder.date != null)
				{
					holder.date.setText(DateUtil.getDate(transaction.getCreatedDateTime()));
				}
				
				if(holder.retailer != null)
				{
					// Falls back to the transaction type when the retailer name is empty.
					holder.retailer.setText(StringUtils.isEmpty(transaction.getRetailerName()) ? transaction.getType() : transaction.getRetailerName());
				}
				
				if(holder.amount != null)
				{
					// The amount is divided by 100 before formatting, so 1250 is shown as 12.5 in
					// the given currency.
					holder.amount.setText(StringUtils.formatBalance(transaction.getTransactionAmount() / 100.0, currencyCode));
				}
			}
			return viewRow;
		}
	}
	
	private class BalanceEnquiryAndTransactionLoadingTask extends AsyncTask<Void, Void, StatementEnquiryResponse>
	{
		/**
		 * Written by enquireBalance on the worker thread and read by the runnable it posts.
		 */
		private double currentBalance = 0.0;
		
		/**
		 * Stays GBP unless the balance enquiry succeeds, and is then passed to the list adapter.
		 */
		private String currencyCode = "GBP";
		
		/**
		 * Becomes false only for a non-null, unsuccessful balance answer, and triggers the generic
		 * error toast.
		 */
		private boolean balanceEnquired = true;

		@Override
		protected StatementEnquiryResponse doInBackground(Void... voids)
		{
			StatementEnquiryResponse stmtEnquiryRes = null;
			try
			{
				// The statement is fetched only after a successful balance answer; otherwise null
				// is returned.
				if(enquireBalance())
				{
					stmtEnquiryRes = httpsHelper.enquireStatement(pan, csc);
				}
			}
			catch(ResourceAccessException rae)
			{
				// The new response object is handed to the error handler, and onPostExecute then
				// reads its error code and message.
				stmtEnquiryRes = new StatementEnquiryResponse();
				errorHandler.networkErrorHandle(TAG, stmtEnquiryRes, rae);
			}
			catch (Exception ex)
			{
				stmtEnquiryRes = new StatementEnquiryResponse();
				errorHandler.commonErrorHandle(TAG, stmtEnquiryRes, ex);
			}
			return stmtEnquiryRes;
		}
		
		private boolean enquireBalance() throws ResourceAccessException, Exception
		{
			BalanceEnquiryAndStatusResponse result = httpsHelper.enquireBalanceAndStatus(pan);
			
			if(result == null)
			{
				// balanceEnquired stays true here, so a null answer alone raises no generic error
				// toast.
				return false;
			}
			else if(result.getSuccessful() == null || result.getSuccessful() == false)
			{
				balanceEnquired = false;
				return false;
			}
			else
			{
				// For example, 2599 becomes 25.99.
				currentBalance = result.getAvailableBalance() / 100.0;
				currencyCode = result.getCurrencyCode();
				// This runs in the background task; the view is set on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						tevBalAmount.setText(StringUtils.formatBalance(currentBalance, currencyCode));
					}
				});
				
				return true;
			}
		}
		
		@Override
		protected void onPostExecute(StatementEnquiryResponse stmtEnquiryRes)
		{
			List<StatementTransaction> stmtTrans = null;
			// Any missing or unsuccessful statement yields an empty list, so the adapter never
			// receives null.
			if(stmtEnquiryRes == null || stmtEnquiryRes.getSuccessful() == null || !stmtEnquiryRes.getSuccessful() || stmtEnquiryRes.getStatementTransactions() == null)
			{
				stmtTrans = new ArrayList<StatementTransaction>();
			}
			else
			{
				stmtTrans = stmtEnquiryRes.getStatementTransactions();
			}
			loadTransactions(stmtTrans, currencyCode);
			
			// An error code takes precedence; otherwise the generic message shows when the balance
			// or the statement was explicitly unsuccessful.
			if(stmtEnquiryRes != null && stmtEnquiryRes.getErrorCode() != null)
			{
				errorHandler.showErrorToast(stmtEnquiryRes.getErrorMessage());
			}
			else if(balanceEnquired == false || (stmtEnquiryRes != null && stmtEnquiryRes.getSuccessful() != null && stmtEnquiryRes.getSuccessful() == false))
			{
				errorHandler.showErrorToast(getString(R.string.view_balance_error));
			}
			
			dismissProgressDialog();
		}
	}
}
