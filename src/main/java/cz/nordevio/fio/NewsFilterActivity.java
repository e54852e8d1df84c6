/*
 * Lets the user build a list of securities to filter news by, then stores that choice in
 * NewsCache. Each text change schedules a TextWatcherTask 500 ms later, and a newer change cancels
 * the pending one. The task that survives calls startSearchTask, which runs an AdapterTask that
 * fills the dropdown and loadedSecurities together. Picking a dropdown item adds the matched
 * security to the static securities list and securitiesMap, and showFiltered redraws the table
 * from that list. The confirm button copies the ids into NewsCache and finishes; because the lists
 * are static, picks outlive the activity instance.
 */
package cz.nordevio.fio;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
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
import cz.nordevio.fio.api.SearchSecurity;
import cz.nordevio.fio.api.SearchSecurity.Securities;
import cz.nordevio.fio.entity.NewsCache;
import cz.nordevio.framework.activity.BaseActivity;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class NewsFilterActivity extends BaseActivity {

    
    private MultiAutoCompleteTextView searchEditText;
    private Button confirmButton;
    private TextWatcherTask textWatcherTask;
    private AdapterTask adapterTask;    
    private ProgressBar progress;
    private LayoutInflater inflater;
    private TableLayout securitiesTable;
    /**
     * Picked securities in display order. Table rows and delete listeners refer to entries by
     * index, so this list and securitiesMap must change together, as they do on add and on delete.
     */
    private static ArrayList<Securities> securities = new ArrayList<Securities>();
    /**
     * Same picks keyed by security id, used only to reject a second pick of an id already in the
     * list.
     */
    private static HashMap<Long, Securities> securitiesMap = new HashMap<Long, Securities>();
    /**
     * Results of the latest search; a picked dropdown item is matched here by its
     * "name, ticker" text.
     */
    private static ArrayList<Securities> loadedSecurities = null;
    /**
     * A fresh Timer is created on every text change, so each keystroke gets its own delay.
     */
    private Timer timer;
    
   
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.edit_portfolio);
        
        ((ImageView)findViewById(R.id.login_icon)).setImageResource(R.drawable.title_bar_button_filter);
        TextView title = (TextView)findViewById(R.id.dia_title);
        title.setText(R.string.nws_filter_title);
        
        
        this.inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        
        setTitle(R.string.nws_filter_title);
        
        hideTitleBar();        
        hideBaseLayout();
        initComponent();
    }
    
    /**
     * Runs on every return to the screen. It redraws rows from the static list so earlier picks
     * reappear, then looks up the search field and attaches its listeners again.
     */
    public void onResume() {    
        super.onResume();
        showFiltered();
        initAutoCompleteTextView(10, AppData.getToken());
    }
    
    /**
     * Debounces typing: cancelling the previous TimerTask before it fires means only the last
     * change within 500 ms starts a search. Typing a, ab, abc quickly cancels the first two tasks
     * and searches abc. Returns the new task so the caller can schedule it directly.
     */
    public TextWatcherTask addTextWatcherTask(TextWatcherTask textWatcherTask) {
        if (this.textWatcherTask != null) {
            this.textWatcherTask.cancel();
        }
        this.textWatcherTask = textWatcherTask;
        return this.textWatcherTask; 
    }
    
    private void initAutoCompleteTextView(Integer countSecur, String token) {        
        this.searchEditText = (MultiAutoCompleteTextView) findViewById(R.id.search_edit_text);
        this.searchEditText.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());       
        this.searchEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
                // An empty adapter means no search results, so there is nothing to look up.
                if (!((Adapter)parent.getAdapter()).isEmpty()) {
                    // Returns null when the picked text matches nothing in loadedSecurities, and
                    // that null is skipped below.
                    Securities s = SearchSecurity.findByDropdownItem(loadedSecurities, parent.getAdapter().getItem(position));
                    // A security whose id is already in securitiesMap is not added twice, but the
                    // table is still redrawn.
                    if (s != null && !NewsFilterActivity.securitiesMap.containsKey(s.getSecurityId())) {
                        NewsFilterActivity.securities.add(s);
                        NewsFilterActivity.securitiesMap.put(s.getSecurityId(), s);
                    }                   
                    NewsFilterActivity.this.showFiltered(); 
                }
                // Runs even for an empty adapter. Clearing the field fires onTextChanged with
                // empty text, which schedules a task that startSearchTask ignores because the
                // length is under two.
                searchEditText.setText("");
            }
        });               
        
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The TimerTask runs on the Timer's own thread 500 ms later, not on the UI thread.
                timer = new Timer();
                timer.schedule(NewsFilterActivity.this.addTextWatcherTask(new TextWatcherTask(s)), 500L);
            }
                        
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            public void afterTextChanged(Editable s) {
            }
        });        
    }
    
    private void initComponent() {        
        securitiesTable = (TableLayout) findViewById(R.id.edit_portfolio_table);     
        
        this.progress = (ProgressBar)findViewById(R.id.progress);
        this.progress.setVisibility(View.INVISIBLE);
        // Tints the spinner by multiplying its colours with opaque black.
        this.progress.getIndeterminateDrawable().setColorFilter(0xFF000000, android.graphics.PorterDuff.Mode.MULTIPLY);
        
        this.confirmButton = (Button)findViewById(R.id.mar_edit_ok_btn);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {           
            // Copies the ids in list order, so picks with ids 5 and 9 give {5, 9} and enable the
            // filter. An empty list turns the filter off instead, and the activity finishes in
            // both cases.
            public void onClick(View v) {            	
            	  Log.v("NewsFilter Debug", "Securities size: "+securities.size());
                  if (securities !=null && !securities.isEmpty()){
                      long[] ids = new long[securities.size()];
                      int i = 0; 
                      Log.v("NewsFilter debug", "Filtered ids:");
                      for (Securities sec : securities){
                          ids[i++] = sec.getSecurityId();
                      }
                      NewsCache.setFilteredIds(ids);
                      NewsCache.setFilter(true);
                  }else {
                	  Log.v("NewsFilter Debug", "Unset filter");
                      NewsCache.setFilter(false);
                  }  
                  NewsFilterActivity.this.finish();
            }
        });  
        
    }    

    
    /**
     * Removes every row and rebuilds one per picked security. Each delete listener is given its
     * row's position i; since every add or delete ends with a full rebuild, those positions stay
     * in line with the list.
     */
    private void showFiltered (){
        securitiesTable.removeAllViews();
        if (securities != null){
        int i = 0; 
            for (Securities s : securities) {
                TableRow row = new TableRow(this);
                View v = this.inflater.inflate(R.layout.edit_securities_row, null);
                TextView name = (TextView)v.findViewById(R.id.edit_securities_name);
                name.setText(s.getName());      
                TextView ticker = (TextView)v.findViewById(R.id.edit_securities_ticker);
                ticker.setText(s.getTicker()); 
                View deleteButton = v.findViewById(R.id.delete_secur_button);
                deleteButton.setOnClickListener(new DeleteSecurityListener(i));                   
                
                row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                row.addView(v);
                
                this.securitiesTable.addView(row);                
                i++;
            }      
        }
    }
    
    public void setTexttoSearching (CharSequence textToSearching) {
        this.startSearchTask(textToSearching, 10);
    }
    
    /**
     * Searches only text of at least two characters with no comma, so once the field holds a
     * finished pick and its separator, typing no longer searches. With ab a search starts; with a,
     * or with abc, de, it does not. If a search is still RUNNING the new text is dropped. A
     * finished AsyncTask cannot execute again, so each search gets a new AdapterTask, and the null
     * check only supplies an object whose status can be read.
     */
    private void startSearchTask (CharSequence s, int countSecur) {         
        if(s.length()>1) {            
            String param = s.toString();
            if (!param.contains(",")){
                if (this.adapterTask == null) {
                    this.adapterTask = new AdapterTask(countSecur);
                }
                if (this.adapterTask.getStatus() != AsyncTask.Status.RUNNING) {
                    this.adapterTask = new AdapterTask(countSecur);
                    this.adapterTask.execute(param);    
                }              
            }
        }
    }   

    /**
     * Fetches up to countSecur matches off the UI thread and shows them through a new adapter,
     * keeping the progress bar visible meanwhile.
     */
    private class AdapterTask extends AsyncTask<String, Void, ArrayList<Securities>> {
        
        final SearchSecurity searchSecurity;
        final ArrayAdapter<String> securitiesAdapter;         
        private Integer countSecur;        
        
        public AdapterTask (Integer countSecur) {
            this.securitiesAdapter = new ArrayAdapter<String>(NewsFilterActivity.this, R.layout.dropdown_item);
            this.searchSecurity = new SearchSecurity(AppData.appVersion);            
            this.countSecur = countSecur;
        }
        
        
        protected void onPreExecute() {            
            super.onPreExecute();
            setProgressBarVisibility(View.VISIBLE);
        }

        /**
         * Any exception during the request leaves the result null, which onPostExecute shows as an
         * empty dropdown.
         */
        protected ArrayList<Securities> doInBackground(String... params){           
            ArrayList<Securities> result = null;
            try {
                searchSecurity.sendRequest(params[0], this.countSecur, AppData.getToken());
                result = searchSecurity.getSecuritiesList();                
            }
            catch (Exception ignore) {}
            return result;
        }
        
        protected void onPostExecute(ArrayList<Securities> securities) {
            // The dropdown is only touched while the activity is not finishing; the progress bar
            // is hidden either way.
            if (!NewsFilterActivity.this.isFinishing()){            
                this.securitiesAdapter.clear();  
    
                if (securities != null) {                                       
                    for (int i=0;i<securities.size(); i++) {                
                        // Item text is the name, a comma and a space, then the ticker, the form
                        // the pick handler matches against loadedSecurities.
                        String item = securities.get(i).getName() + ", " + securities.get(i).getTicker();                                     
                        this.securitiesAdapter.add(item);                        
                    } 
                }           
                searchEditText.setAdapter(securitiesAdapter);
                // Set together with the adapter so the dropdown items and loadedSecurities come
                // from the same search.
                loadedSecurities = securities;
                this.securitiesAdapter.notifyDataSetChanged();                
                searchEditText.showDropDown(); 
            }
            setProgressBarVisibility(View.INVISIBLE);
        }       
        
        /**
         * Nastavuje viditelnost progress baru
         * @param visibility - View.INVISIBLE/VISIBLE
         */
        private void setProgressBarVisibility(final int visibility) {
            // Posts the visibility change through runOnUiThread on NewsFilterActivity.activity
            // rather than setting it directly.
            NewsFilterActivity.activity.runOnUiThread(new Runnable() {                
                public void run() {
                    progress.setVisibility(visibility);
                }
            });                        
        }        

    }
    
    /**
     * Keeps both the position and the id from construction, so a click removes the list entry by
     * index and the map entry by id. Both stay valid only until the next rebuild, which
     * showFiltered performs after each change.
     */
    private class DeleteSecurityListener implements View.OnClickListener{
        private int securityNumber;
        private Long securityId;
        public DeleteSecurityListener(int secPos){
            this.securityNumber = secPos;
            this.securityId = securities.get(secPos).getSecurityId();                
        }
        
        public void onClick(View v) {
            securities.remove(this.securityNumber);
            securitiesMap.remove(this.securityId);
            NewsFilterActivity.this.showFiltered();
            
        }
    }
    
    /**
     * One-shot delayed search for one text change; addTextWatcherTask cancels it if another change
     * arrives first.
     */
    private class TextWatcherTask extends TimerTask {
        
        private CharSequence textToSearch;
        
        public TextWatcherTask(CharSequence text) {
            this.textToSearch = text;
        }
        
        public void run() {
            NewsFilterActivity.this.setTexttoSearching(this.textToSearch);
            this.cancel();
        }
        
        public boolean cancelTask() {
            return this.cancel();
        }

    }

}
