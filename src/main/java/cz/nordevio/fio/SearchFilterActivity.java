/*
 * Searches securities as the user types. Each text change schedules a search 500 ms later and
 * cancels the one still pending, so only the last text in a burst is searched. When the delay
 * ends, text longer than one character and without a comma starts an AsyncTask that fetches up to
 * 10 matches. The results fill the dropdown as "name, ticker" and are kept for lookup. Picking an
 * item hands its id, market and name to MarketsActivity and closes the dialog.
 */
package cz.nordevio.fio;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.SearchSecurity;
import cz.nordevio.framework.activity.BaseDialogActivity;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SearchFilterActivity extends BaseDialogActivity {
	private Timer timer;
	private TextWatcherTask textWatcherTask;
	private MultiAutoCompleteTextView searchEditText;
	private ProgressBar progress;
	private AdapterTask adapterTask;
	/**
	 * Set in onPostExecute to the last result list; it is null before the first search and after a
	 * failed request.
	 */
	private ArrayList<SearchSecurity.Securities> loadedSecurities = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View viewToLoad = LayoutInflater.from(this).inflate(R.layout.search,
				null);
		setContentView(viewToLoad);

		setTitle(R.string.cp_search_title);
		initComponent();
	}

	public void onResume() {
		super.onResume();

		initAutoCompleteTextView(10,
				AppData.getToken());

	}

	/**
	 * Cancels the pending task before replacing it, then returns the new task so the caller can
	 * schedule it. This is what makes the search wait for a pause in typing.
	 */
	public TextWatcherTask addTextWatcherTask(TextWatcherTask task) {
		if (textWatcherTask != null) {
			textWatcherTask.cancelTask();
		}
		textWatcherTask = task;
		return textWatcherTask;
	}

	private void initAutoCompleteTextView(final Integer countSecur,
			final String token) {

		searchEditText = (MultiAutoCompleteTextView) findViewById(R.id.search_edit_text);
		// CommaTokenizer splits on commas, and the "name, ticker" items contain one;
		// startSearchTask skips any text that has a comma.
		searchEditText.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

		searchEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// loadedSecurities holds the last result list; the adapter may show a filtered
				// subset, so the clicked item text is used to find the entry in it.
				SearchSecurity.Securities securities = SearchSecurity.findByDropdownItem(
						loadedSecurities, parent.getItemAtPosition(position));
				// If no entry matches, no bundle is passed and the dialog stays open; the field is
				// cleared in both cases.
				if (securities != null) {

					Bundle searchBundle = new Bundle();
					// The result goes to MarketsActivity through a static setter under the keys
					// "id", "market" and "title", and then finish closes this dialog.
					searchBundle.putLong("id", securities.getSecurityId());
					searchBundle.putString("market", securities.getMarket());
					searchBundle.putString("title", securities.getName());
					MarketsActivity.setSearchBundle(searchBundle);
					
					finish();
				}
				searchEditText.setText("");
			}

		});

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				timer = new Timer();
				// A search runs 500 ms after the last change unless a newer change cancels it
				// first.
				timer.schedule(addTextWatcherTask(new TextWatcherTask(s)), 500);

			}

		});
	}

	private class TextWatcherTask extends TimerTask {
		private CharSequence textToSearch;

		public TextWatcherTask(CharSequence textToSearch) {
			this.textToSearch = textToSearch;
		}

		@Override
		public void run() {
			// Runs on the Timer's thread, not the UI thread.
			setTexttoSearching(textToSearch);
			cancelTask();
		}

		public boolean cancelTask() {
			return super.cancel();
		}
	}

	private void initComponent() {
		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setVisibility(ProgressBar.INVISIBLE);
		// A black MULTIPLY color filter tints the spinner drawable.
		progress.getIndeterminateDrawable().setColorFilter(0xFF000000,
				android.graphics.PorterDuff.Mode.MULTIPLY);

	}

	private void startSearchTask(CharSequence s, int countSecur) {
		String filter;

		// For example, "a" has length 1 and is skipped, "ab" is searched, and "Apple, AAPL" is
		// skipped because of its comma.
		if (s.length() > 1) {
			filter = s.toString();
			if (!filter.contains(",")) {
				if (adapterTask == null)
					adapterTask = new AdapterTask(countSecur, progress);

				// An AsyncTask can run only once, so each search uses a new instance. If one is
				// still RUNNING, this text is dropped and no search is made for it.
				if (adapterTask.getStatus() != AsyncTask.Status.RUNNING) {
					adapterTask = new AdapterTask(countSecur, progress);
					adapterTask.execute(filter);
				}
			}
		}
	}

	public void setTexttoSearching(CharSequence textToSearching) {
		startSearchTask(textToSearching, 10);
	}

	private class AdapterTask extends
			AsyncTask<String, Void, ArrayList<SearchSecurity.Securities>> {
		/**
		 * A new adapter per task, so each result replaces the whole dropdown list.
		 */
		final ArrayAdapter<String> securitiesAdapter = new ArrayAdapter<String>(
				SearchFilterActivity.this, R.layout.dropdown_item);
		final SearchSecurity searchSecurity = new SearchSecurity(
				AppData.appVersion);

		private Integer countSecur;
		private ProgressBar progress;

		public AdapterTask(Integer countSecur, ProgressBar progress) {
			this.progress = progress;
			this.countSecur = countSecur;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgressBarVisibility(ProgressBar.VISIBLE);
		}

		@Override
		protected ArrayList<SearchSecurity.Securities> doInBackground(
				String... params) {
			// Any exception leaves the list null, which shows an empty dropdown and clears
			// loadedSecurities.
			ArrayList<SearchSecurity.Securities> list = null;

			try {
				searchSecurity.sendRequest(params[0], countSecur, AppData.getToken());
				list = searchSecurity.getSecuritiesList();
			} catch (Exception e) {

			}

			return list;
		}

		@Override
		protected void onPostExecute(
				ArrayList<SearchSecurity.Securities> securities) {
			int i;

			// The UI is updated only while the activity is not finishing, but the progress bar is
			// hidden in both cases.
			if (!isFinishing()) {
				securitiesAdapter.clear();
				// The adapter is detached while it is refilled and reattached afterwards.
				searchEditText.setAdapter(null);

				if (securities != null) {
					for (i = 0; i < securities.size(); i++) {
						// A name "X" with ticker "Y" becomes the item "X, Y".
						String itemSummary = securities.get(i).getName()
								+ ", " + securities.get(i).getTicker();

						securitiesAdapter.add(itemSummary);
					}
				}
				searchEditText.setAdapter(securitiesAdapter);
				// Updated together with the adapter, so an item click is looked up in the list
				// that the dropdown shows.
				loadedSecurities = securities;
				securitiesAdapter.notifyDataSetChanged();
				searchEditText.showDropDown();
			}
			setProgressBarVisibility(ProgressBar.INVISIBLE);

		}

		/**
		 * Posts the visibility change through runOnUiThread on activity, so the bar is changed on
		 * the UI thread.
		 */
		private void setProgressBarVisibility(final int visibility) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progress.setVisibility(visibility);
				}
			});
		}

	}
}
