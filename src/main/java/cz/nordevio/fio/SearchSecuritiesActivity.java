/*
 * Lets the user search securities on a server by typing and collect the picked ones into an
 * on-screen table. A text change may start an AdapterTask, which queries in the background, sorts
 * the results by priority and refills the dropdown with "name, ticker" entries, keeping the
 * matching objects in loadedSecurities. Picking an entry appends that security to the securities
 * list. The add button redraws the table from that list, and each row's delete icon removes its
 * entry by index and redraws again.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.SearchSecurity;
import cz.nordevio.fio.api.SearchSecurity.Securities;
import cz.nordevio.framework.activity.BaseDialogActivity;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;

public class SearchSecuritiesActivity extends BaseDialogActivity {
	
	private MultiAutoCompleteTextView searchEditText;
	/**
	 * Results of the latest finished search, in dropdown order; null until a search completes.
	 */
	private ArrayList<SearchSecurity.Securities> loadedSecurities = null;
	/**
	 * Securities picked so far, in table-row order; a pick lands here at once, before the add
	 * button is pressed.
	 */
	private ArrayList<SearchSecurity.Securities> securities = new ArrayList<SearchSecurity.Securities>();
	
	private AdapterTask adapterTask;
	private Button confirmButton;
	private Button addSecurityToOwnButton;
	private TableLayout securitiesTable;
	
	/**
	 * Row index handed to the next delete listener during a rebuild; reset to 0 on each rebuild.
	 */
	private int securitiesCount;
	/**
	 * Position to remove on the next rebuild, used only while deleteItem is true.
	 */
	private int deletedSecurity; 
	
	private boolean securitiesSelected = false;
	private boolean deleteItem = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_securities);
        initComponent();
        initButtons();
        // Every search passes 100 as the count and null as the token to the request.
        initAutoCompleteTextView(100,null);
	}
	
	public void onResume() {
		super.onResume();
	}
	
		
	private void initButtons() {
		confirmButton = (Button) findViewById(R.id.confirm_added_securities_button);
		addSecurityToOwnButton = (Button) findViewById(R.id.add_security_button);
		addSecurityToOwnButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Redraws only after a successful pick; either way the text is cleared and the
				// flag reset, so the next add needs a new pick.
				if( securitiesSelected) {
					addSecurityToTable();					
				}
				searchEditText.setText("");
				securitiesSelected = false;
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// TODO odeslat data
			}
		});
	}
	
	private void initAutoCompleteTextView(Integer countSecur, String token) {
		searchEditText = (MultiAutoCompleteTextView) findViewById(R.id.search_edit_text);
		searchEditText.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		searchEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {				
				// position refers to the possibly filtered dropdown, so the clicked text is
				// matched against loadedSecurities, built the same way as the adapter items.
				SearchSecurity.Securities picked = SearchSecurity.findByDropdownItem(loadedSecurities, parent.getItemAtPosition(position));
				if(picked != null) {
					securities.add(picked);
					securitiesSelected = true;
				}
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if(s.length() > 1) {
					String charSequence = s.toString();					
					// A null task becomes a pending one so the status check can run; a pending or
					// finished task is replaced and executed, while a running one makes this
					// keystroke start nothing, so that text goes unsearched unless typed again.
					if(adapterTask == null)
						adapterTask = new AdapterTask(countSecur, token);
					if(adapterTask.getStatus() == AsyncTask.Status.PENDING ||
							adapterTask.getStatus() == AsyncTask.Status.FINISHED){
						adapterTask = new AdapterTask(countSecur, token);
						adapterTask.execute(charSequence);	
					}

				}
			}});
	}
	
	private void initComponent() {
		securitiesCount = 0;
		securitiesTable = (TableLayout)findViewById(R.id.searched_securities_list);
	}
	
	private void setDeletedSecurity(int securityNumber) {
		deletedSecurity = securityNumber;
		deleteItem = true;
	}
	
	private void addSecurityToTable(){
		
		// Rebuilding from scratch keeps every row's delete index equal to its position in
		// securities; e.g. deleting row 1 of three redraws the former row 2 as row 1.
		securitiesTable.removeAllViews();
		securitiesCount = 0;
		
		if(deleteItem)
			securities.remove(deletedSecurity);

		for(int i=0; i<securities.size(); i++) {
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TableRow marketRow = new TableRow(this);
			View view = inflater.inflate(R.layout.search_securities_row, null);
				
			TextView marketView = (TextView) view.findViewById(R.id.edit_securities_market);
			TextView nameView = (TextView) view.findViewById(R.id.edit_securities_name);
			TextView tickerView = (TextView) view.findViewById(R.id.edit_securities_ticker);
			
			marketView.setText(securities.get(i).getMarket());
			tickerView.setText(securities.get(i).getTicker());
			nameView.setText(securities.get(i).getName());
			ImageView deleteSecurity = (ImageView) view.findViewById(R.id.delete_secur_button);
			// The captured index stays valid only until the next rebuild, which every delete
			// triggers.
			deleteSecurity.setOnClickListener(new DeleteSecurityListener(securitiesCount));
			
			securitiesCount++;
			
			marketRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			marketRow.addView(view);
			securitiesTable.addView(marketRow);
		}
		
		deleteItem = false;
		
	}
	
	private class DeleteSecurityListener implements View.OnClickListener {

		private int securityNumber;

		public DeleteSecurityListener(int number) {
			this.securityNumber = number;
		}

		@Override
		public void onClick(View v) {
			setDeletedSecurity(securityNumber);
			addSecurityToTable();
		}

	}
	
	private class AdapterTask extends AsyncTask<String, Void, ArrayList<Securities>> {
		
		final ArrayAdapter<String> securitiesAdapter;
		final SearchSecurity searchSecurity;
		private Integer countSecur;
		private String token;
		
		public AdapterTask(Integer countSecur, String token) {
			securitiesAdapter = new ArrayAdapter<String>(SearchSecuritiesActivity.this ,R.layout.dropdown_item);
			searchSecurity = new SearchSecurity(AppData.appVersion);
			this.countSecur = countSecur;
			this.token = token;
		}
		
		
		@Override
		protected ArrayList<Securities> doInBackground(String... charSequence) {
			ArrayList<Securities> securitiesList = null;
			try{
					// Runs off the UI thread; any exception leaves the result null, which
					// onPostExecute hands to the sort.
					searchSecurity.sendRequest(charSequence[0], countSecur, token);
					securitiesList = searchSecurity.getSecuritiesList();
			} catch (Exception e) {
					showMsgDialog("Problém při načítání dat ze serveru", SearchSecuritiesActivity.this);
			}
			return securitiesList;
		}

		@Override
		protected void onPostExecute(ArrayList<Securities> securities) {
			ArrayList<Securities> sortSecurities;
			sortSecurities = Helper.sortSecuritiesByPriority(securities);
			String item = null;

			securitiesAdapter.clear();
			// The adapter is detached while it is cleared and refilled, then attached again below.
			searchEditText.setAdapter((ArrayAdapter <String>)null);
			if(sortSecurities!=null) {
				for(int i=0; i<sortSecurities.size(); i++) {
					// Entries follow sortSecurities' order, which becomes loadedSecurities, so the
					// click handler can match a dropdown text back to its object.
					item = sortSecurities.get(i).getName() + ", " +
						sortSecurities.get(i).getTicker();
					securitiesAdapter.add(item);
				}
			}
			
			searchEditText.setAdapter(securitiesAdapter);
			loadedSecurities = sortSecurities;
			securitiesAdapter.notifyDataSetChanged();
			searchEditText.showDropDown();
		}
	
	}

}
