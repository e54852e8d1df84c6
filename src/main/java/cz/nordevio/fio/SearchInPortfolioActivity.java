/*
 * Shows a dialog with a comma-tokenized autocomplete over securities passed in as four parallel
 * intent lists (ids, names, tickers, markets), and records the chosen one in MarketEntities before
 * closing. Each dropdown entry is built from the name and ticker at the same index. This makes an
 * entry's position in adapterList also its index into the other lists. Picking an entry or
 * pressing the show button records the security and finishes, while storno finishes without
 * recording anything.
 */
package cz.nordevio.fio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.MultiAutoCompleteTextView;

import cz.nordevio.fio.markets.MarketEntities;
import cz.nordevio.framework.activity.BaseDialogActivity;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;

public class SearchInPortfolioActivity extends BaseDialogActivity{

	private MultiAutoCompleteTextView searchAutoCompleteTextView;
    private Long securityId = null;
    private SecuritiesActivity securitiesActivity;
    private Button stornoButton;
    private Button goToDetailButton;
    private String name;
    private ArrayList<String> names;
    private ArrayList<String> tickers;
    private ArrayList<String> ids;
    private ArrayList<String> markets;
    private String market;
    /**
     * Holds the "name, ticker" strings in intent-list order; getItemPosition searches it to map a
     * clicked text back to that shared index.
     */
    ArrayList<String> adapterList = new ArrayList<String>();
    
    
	@Override
	public void onStop()
	{
	    super.onStop();
	    // Restores the base layout that onCreate hid, once the dialog stops.
	    showBaseLayout();
	}
	
		
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.por_search_in_portfolio);
		hideTitleBar();
		hideBaseLayout();
		
		Intent intent = getIntent();
		
        setTitle(R.string.por_title);
        setTitleBarIcon(R.drawable.title_bar_icon_portfolio);
        ids = intent.getStringArrayListExtra ("idList");
        names = intent.getStringArrayListExtra ("nameList");
        tickers = intent.getStringArrayListExtra ("tickerList");
        markets = intent.getStringArrayListExtra ("marketList");
        initAutoCompleteTextView(fillAdapter(names, tickers), ids);
        initGoToDetailButton();
        initStornoButton();       
    }
    
    
    
    private void initAutoCompleteTextView(ArrayAdapter<String> adapterList, ArrayList<String> idList) {
    		
    	searchAutoCompleteTextView = (MultiAutoCompleteTextView) findViewById(R.id.por_autocomplete_text);
        searchAutoCompleteTextView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        searchAutoCompleteTextView.setAdapter(adapterList);
        		
		searchAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked text is looked up because position refers to the possibly filtered
				// dropdown; e.g. "Alpha, ALP" stored at adapterList index 3 selects ids, names and
				// markets at index 3.
				String item = parent.getAdapter().getItem(position).toString().trim();		
				setSecurityId(Long.parseLong(idList.get(getItemPosition(item))));
				setName(names.get(getItemPosition(item)));
				setMarket(markets.get(getItemPosition(item)));
				startSecDetail();
			}
		});        
    }
    
    private ArrayAdapter<String> fillAdapter(ArrayList<String> nameList, ArrayList<String> tickerList)
    {
    	String str;
    	for (int i=0; i < nameList.size(); i++) {
    		// Pairs name and ticker by index, so tickerList must be at least as long as nameList;
    		// e.g. "Alpha" and "ALP" give "Alpha, ALP".
    		str = nameList.get(i) + ", " + tickerList.get(i);
    		adapterList.add(str);
    	}
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.dropdown_item, adapterList);
    	
    	return adapter;
    }
    
    
    private void setSecurityId(Long securityId) {
    	// A null id is ignored, keeping the previously selected one.
    	if(securityId != null)
    		this.securityId = securityId;    	
    }
    
    private void setName(String name)
    {
    	this.name = name;
    }
    
    private void setMarket(String market)
    {
    	this.market = market;
    }
    
    private void initGoToDetailButton()
    {
    	goToDetailButton = (Button) findViewById(R.id.por_btn_show);

		goToDetailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startSecDetail();
      }
    });
    }
    
    private void startSecDetail()
	{
		// Until an id other than -1 has been picked, nothing is recorded and the dialog stays
		// open, so the show button does nothing before a pick.
		if (securityId == null || securityId == -1)
			return;
		
		MarketEntities.setId(securityId);
		MarketEntities.setTitle(name);
		MarketEntities.setMarket(market);
		MarketEntities.setStartFromDialog(true);
		      
        finish();
	}
    
    private void initStornoButton() {
		stornoButton = (Button) findViewById(R.id.por_btn_storno);

		stornoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			    finish();
        }
      });
    }
    
    
    private int getItemPosition(String item)
    {
    	int position = -1;
    	
    	for (int i=0; i<adapterList.size(); i++)
    	{
    		if(adapterList.get(i).equals(item)){
    			// The first match wins, so a duplicated name and ticker pair resolves to its
    			// earliest index; with no match -1 is returned.
    			position = i;
    			break;
    		}
    	}
    	
    	
    	return position;
    }

}
