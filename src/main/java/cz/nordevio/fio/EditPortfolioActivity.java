/*
 * Lets the user edit an own portfolio of securities kept through OwnPortfolio. On resume it
 * fetches details for the stored security ids with an ApiTask and rebuilds a table with one row
 * per security, each row having a delete button. Typing in the search field schedules a
 * TextWatcherTask after 500 ms. That task starts an AdapterTask, which searches in the background,
 * fills the dropdown and keeps the results in loadedSecurities. Picking a dropdown item stores the
 * security and appends it to the securities list, then redraws the table. A delete records the row
 * index, and the next addSecurityToTable removes that entry from storage and from the list before
 * rebuilding every row.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.ListSecuritiesVirtualPortfolio;
import cz.nordevio.fio.api.SearchSecurity;
import cz.nordevio.fio.api.Securities;
import cz.nordevio.fio.entity.OwnPortfolio;
import cz.nordevio.fio.markets.MarketsList;
import cz.nordevio.fio.settings.SettingsPreferences;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseDialogActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class EditPortfolioActivity extends BaseDialogActivity {
	
	/**
	 * Result list of the last finished search, assigned in AdapterTask.onPostExecute and read by
	 * the item click listener; it is null before any search and after a search whose request
	 * threw.
	 */
	private ArrayList<SearchSecurity.Securities> loadedSecurities = null;
	private AdapterTask adapterTask;
	private Timer timer;
	/**
	 * Counts the rows built during the current table rebuild; each row's delete listener receives
	 * the count as its index into securities.
	 */
	private int securitiesCount;
	/**
	 * Together with deleteItem, this records a pending deletion that setDeletedSecurity sets and
	 * the next addSecurityToTable consumes; deleteItem is reset to false after every rebuild.
	 */
	private int deletedSecurity;
	private TextWatcherTask textWatcherTask;
	private MultiAutoCompleteTextView searchEditText;
	private TableLayout securitiesTable;
	/**
	 * Securities shown in the table, in row order, so row i's delete button refers to index i.
	 */
	private ArrayList<SearchSecurity.Securities> securities = new ArrayList<SearchSecurity.Securities>();
	private Button confirmButton;
	private ProgressBar progress;
	private boolean deleteItem = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View viewToLoad = inflater.inflate(R.layout.edit_portfolio, null);
		
		this.setContentView(viewToLoad);

		setTitle(R.string.por_edit_own_title);

		initComponent();
	}

	public void onResume() {
		super.onResume();

		// The portfolio is reloaded and the search field rewired on every resume, not only on
		// creation.
		displayOwnPortfolio();
		
		initAutoCompleteTextView(10, AppData.getToken());
	}
	
	/**
	 * Jakmile je název akcie změněn, startuje časovač do dalšího vyhledání dat. DOněkud komplikované, je třeba řešit
	 * nicméně případ, kdy uživatel pokračuje v psaní a starý časovač by měl být zrušen
	 */
	public TextWatcherTask addTextWatcherTask(TextWatcherTask task) {
		if (textWatcherTask != null) {
			textWatcherTask.cancel();
		}
		this.textWatcherTask = task;
		return task;
	}
	

	/**
	 * Wires the search field: a comma tokenizer, a pick handler that adds the chosen security, and
	 * a text watcher that debounces searches.
	 */
	private void initAutoCompleteTextView(Integer countSecur, final String token) {
		searchEditText = (MultiAutoCompleteTextView) findViewById(R.id.search_edit_text);

		searchEditText.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		searchEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				// The picked item text is matched against loadedSecurities, which holds the result
				// list of the last finished search that the adapter items were built from, since
				// the position counts only the items left after filtering.
				SearchSecurity.Securities picked = SearchSecurity.findByDropdownItem(loadedSecurities, parent.getItemAtPosition(position));
				// With no match nothing is added, but the field is still cleared below.
				if (picked != null) {
					boolean isInOwn = OwnPortfolio.isInOwnPortfolio(EditPortfolioActivity.this, picked.getSecurityId(), picked.getName());
					
					// A security already stored under the same id and name is skipped silently.
					if (!isInOwn) { //zkontrolovat zda akcie neni uz ve vlastnim portfoliu
						OwnPortfolio.addToOwnPortfolio(EditPortfolioActivity.this, picked.getSecurityId(), picked.getName());
						securities.add(picked);
						addSecurityToTable();						
					}
					
				}
				// Clearing the text fires onTextChanged again, but the resulting empty search is
				// dropped by the length check in startSearchTask.
				searchEditText.setText("");
			}
		});
		
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// Each change gets a new Timer, and addTextWatcherTask cancels the previous
				// pending task, so a search starts only once typing has paused for 500 ms.
				timer = new Timer();
				timer.schedule(addTextWatcherTask(new TextWatcherTask(s)), 500);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}

		});
	}
	
	/**
	 * Looks up the table and the progress bar, hides the bar, and makes the confirm button clear
	 * the MarketsList list before closing the dialog.
	 */
	private void initComponent()
	{
		securitiesCount = 0;
		securitiesTable = (TableLayout) findViewById(R.id.edit_portfolio_table);
		progress = (ProgressBar)findViewById(R.id.progress);
		progress.setVisibility(View.INVISIBLE);
		
		// Applies a MULTIPLY filter with opaque black, which darkens the spinner drawable.
		progress.getIndeterminateDrawable().setColorFilter(0xFF000000, android.graphics.PorterDuff.Mode.MULTIPLY);
		
		confirmButton = (Button) findViewById(R.id.mar_edit_ok_btn);
	   	confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MarketsList.getInstance().setList(null);

				EditPortfolioActivity.this.finish();
			}
		});
	}
	
	
	private void setDeletedSecurity(int securityNumber) {
		this.deletedSecurity = securityNumber;
		deleteItem = true;
	}
	
	/**
	 * Rebuilds the whole table from securities, applying any pending deletion first so the rebuilt
	 * row indices match the shortened list. For example, with [A, B, C] and row 1 deleted, B
	 * leaves storage and the list, and A and C are rebuilt with delete indices 0 and 1.
	 */
	private void addSecurityToTable() {
		securitiesTable.removeAllViews();
		securitiesCount = 0;
		
		if (deleteItem) {
			OwnPortfolio.removeFromOwnPortfolio(EditPortfolioActivity.this, securities.get(deletedSecurity).getSecurityId(), securities.get(deletedSecurity).getName());
			securities.remove(deletedSecurity);
		}
		
		for (int i = 0; i < securities.size(); ++i) {
			LayoutInflater inflater = (LayoutInflater) getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
			
			View rowDate = null;
			TextView nameTV;
			TextView tickerTV;
			TableRow marketRow = new TableRow(this);
			
			rowDate = inflater.inflate(R.layout.edit_securities_row, null);
			nameTV = (TextView)rowDate.findViewById(R.id.edit_securities_name);
			tickerTV = (TextView)rowDate.findViewById(R.id.edit_securities_ticker);
			tickerTV.setText(securities.get(i).getTicker());
			nameTV.setText(securities.get(i).getName());
			
			ImageView deleteSecurity = (ImageView)rowDate.findViewById(R.id.delete_secur_button);
			// The index is fixed when the row is built, so it is valid only until the next
			// rebuild; every add or delete therefore rebuilds all rows.
			deleteSecurity.setOnClickListener(new DeleteSecurityListener(securitiesCount));
			++securitiesCount;
			
			marketRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
			marketRow.addView(rowDate);
			
			securitiesTable.addView(marketRow);
		}
		
		deleteItem = false;
	}	
	
	/**
	 * Searches only for text of at least two characters with no comma. For example, "ab" starts a
	 * search while "a" or "ab, c" does not. Only one AdapterTask runs at a time; text typed while
	 * one is running is dropped, not queued.
	 */
	private void startSearchTask(CharSequence s, int countSecur) {
		
		if(s.length() > 1) {
			String str = s.toString();

			//FIXME tady bude treba udelat upravu tak, aby se mohlo zadavat vic akcii najednou
			//zatim jen do zakomponovaneho parsovani vstupu to tu uz neni
			if(!str.contains(",")) {
				// A task is created here only so that getStatus can be read on the first call. A
				// fresh task is created for execution because an AsyncTask instance can be
				// executed only once.
				if (adapterTask == null) {
					adapterTask = new AdapterTask(countSecur, progress);
				}
				
				if (adapterTask.getStatus() != AsyncTask.Status.RUNNING) {
					adapterTask = new AdapterTask(countSecur, progress);
					adapterTask.execute(str);
				}			
			}
		}
	}
	
	/**
	 * Called from TextWatcherTask.run on the Timer thread, with a fixed limit of 10 results.
	 */
	public void setTexttoSearching(CharSequence textToSearching) {	
		startSearchTask(textToSearching, 10);
	}
	
	/**
	 * doTask builds one parameter list per stored id and calls the API only when there is at least
	 * one id. For an empty portfolio it returns null, and doAfterOkResponse then leaves the table
	 * and list unchanged. Otherwise each returned Securities is converted to
	 * SearchSecurity.Securities, so table rows and search picks share one type.
	 */
	private void displayOwnPortfolio() {
		new ApiTask<ArrayList<Securities>>(EditPortfolioActivity.this, getParent()) {
			
			@Override
			public ArrayList<Securities> doTask() throws ApplicationException, JSONException {
				HashMap<String, Long> securitiesMap = OwnPortfolio.getOwnPortfolio(EditPortfolioActivity.this);
			
				ArrayList<Securities> securPortfoliosList = null;
				
				//vyskladani rekvestu pro vypis porffolia
				ArrayList<ArrayList<Pair<String, Object>>> idsList = new ArrayList<ArrayList<Pair<String,Object>>>();
				
				// HashMap values have no defined order, so the request ids are not in insertion
				// order.
				for (Long securityId : securitiesMap.values()) {
					ArrayList<Pair<String, Object>> pairsList = new ArrayList<Pair<String, Object>>();
					pairsList.add(new Pair<String, Object>("securityId", securityId));
					idsList.add(pairsList);
				}

				
				if (!idsList.isEmpty()) {
					ListSecuritiesVirtualPortfolio histapi = new ListSecuritiesVirtualPortfolio(AppData.appVersion);
					histapi.sendRequest(AppData.getToken(), SettingsPreferences.getPreferedMarketForCzechSecurities(EditPortfolioActivity.this), idsList);
					
					securPortfoliosList = histapi.getSecurPortfoliosList();
				}
				
				return securPortfoliosList;
			}
			
			@Override
			public void doAfterOkResponse(ArrayList<Securities> t) {
				if (t != null) {
					securities.clear();
					for (int i = 0; i < t.size(); ++i) {
						// The SearchSecurity instance only serves as the outer instance needed to
						// create the inner Securities class.
						SearchSecurity searchSecurity = new SearchSecurity(null);
						SearchSecurity.Securities security = searchSecurity.new Securities();
						security.setMarket(t.get(i).getMarket());
						security.setName(t.get(i).getTitle());
						security.setSecurityId(t.get(i).getId());
						security.setTicker(t.get(i).getTicker());
						
						securities.add(security);
					}
										
					addSecurityToTable();
				}
				
			}
			
			@Override
			public void doAfterErrorResponse(ArrayList<Securities> t) {}
			
			@Override
			public String getProgressDialogMessage() {
				return getResources().getString(R.string.abt_sending_dialog_message);
			}
		};
	}
	
	/**
	 * Timer task that hands the captured text to setTexttoSearching when the debounce delay
	 * expires.
	 */
	private class TextWatcherTask extends TimerTask {
		
		private CharSequence textToSearch;
		
		public TextWatcherTask(CharSequence s) {
			textToSearch = s;
		}    	
    
    	public void run() {
    		setTexttoSearching(textToSearch);
    		this.cancel();
    	}

    	public boolean cancelTask() {
    		return this.cancel();
    	}
	}
	
	/**
	 * Click handler for a row's delete button, holding the row index it was built with.
	 */
	private class DeleteSecurityListener implements View.OnClickListener {
		
		private int securityNumber;
		
		public DeleteSecurityListener(int securityNumber) {
			this.securityNumber = securityNumber;
		}

		@Override
		public void onClick(View v) {
			setDeletedSecurity(securityNumber);
			addSecurityToTable();
		}
		
	}
	
	/**
	 * Async task pro naplneni komponenty pro auto completet text view pocne ji podobnym textem
	 */
	private class AdapterTask extends AsyncTask<String, Void, ArrayList<SearchSecurity.Securities>> {
		/**
		 * Each task gets its own adapter, so every search replaces the dropdown contents entirely.
		 */
		final ArrayAdapter<String> securitiesAdapter = new ArrayAdapter<String>(EditPortfolioActivity.this, R.layout.dropdown_item);
        final SearchSecurity searchSecurity = new SearchSecurity(AppData.appVersion);
	    private Integer countSecur;
	    private ProgressBar progress;
	    
		public AdapterTask(Integer countSecur, ProgressBar progress) {
			this.progress = progress;
			this.countSecur = countSecur;
		}

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        setProgressBarVisibility(View.VISIBLE);
	    }

	    @Override
	    protected ArrayList<SearchSecurity.Securities> doInBackground(String... charSequence) {
	    	ArrayList<SearchSecurity.Securities> list = null;
			try {
				// Any exception leaves list null. onPostExecute then shows an empty dropdown and
				// sets loadedSecurities to null.
				searchSecurity.sendRequest(charSequence[0], this.countSecur, AppData.getToken());			
				list = searchSecurity.getSecuritiesList();
			} catch (Exception ex) {
			}
	        return list;
	    }

	    @Override
	    protected void onPostExecute(ArrayList<SearchSecurity.Securities> securities) {
			// Views are left alone while the activity is finishing, but the progress bar is still
			// hidden below.
			if (!isFinishing()) {
				securitiesAdapter.clear();
	            searchEditText.setAdapter(null);
				if (securities != null) {
	            	for (int i = 0; i < securities.size(); ++i) {
	                    // Items read as "name, ticker"; this text is what findByDropdownItem later
	                    // receives for a pick.
	                    String item = securities.get(i).getName() + ", " + securities.get(i).getTicker();
	                    securitiesAdapter.add(item);
	            	}
		        }
				
				searchEditText.setAdapter(securitiesAdapter);
				loadedSecurities = securities;
		        securitiesAdapter.notifyDataSetChanged();
		        searchEditText.showDropDown();
			}
			
	        setProgressBarVisibility(View.INVISIBLE);
	    }
	    
	    private void setProgressBarVisibility(final int visibility) {
			// runOnUiThread runs the change at once when already on the UI thread, which is the
			// case for both callers, onPreExecute and onPostExecute.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					progress.setVisibility(visibility);
				}
			});
		}
	}
}
