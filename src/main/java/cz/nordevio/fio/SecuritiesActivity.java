/*
 * Shows a market or portfolio as a table of securities: a name column, a price column and a third
 * column the user can switch. On each resume, unless the screen was reached from the search
 * dialog, startTask builds an ApiTask. Its doTask gets the list and sorts it through SortHelper,
 * and its doAfterOkResponse rebuilds one row per security. For the own portfolio, the list comes
 * from a virtual-portfolio request, seeded with default securities on first run; for any other
 * portfolio it comes from the shared MarketsList cache or a cached request. Each row's data is
 * also copied into four parallel lists, which the filter button hands to the search dialog. The
 * static columnNumber picks the sort column and which header shows the sort icon.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.ListDefaultSecurities;
import cz.nordevio.fio.api.ListPortfolioSecurities;
import cz.nordevio.fio.api.ListSecuritiesVirtualPortfolio;
import cz.nordevio.fio.api.Request;
import cz.nordevio.fio.api.Securities;
import cz.nordevio.fio.entity.OwnPortfolio;
import cz.nordevio.fio.helper.SecuritiesSorter;
import cz.nordevio.fio.helper.SortHelper;
import cz.nordevio.fio.markets.MarketEntities;
import cz.nordevio.fio.markets.MarketsList;
import cz.nordevio.fio.markets.MarketsPreferences;
import cz.nordevio.fio.settings.SettingsPreferences;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.activity.TabGroupActivity;
import cz.nordevio.framework.component.TitleBarButton;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * A static reference to the last created instance is kept in activityInstance and exposed through
 * getActivityInstance.
 */
public class SecuritiesActivity extends BaseActivity {
	
	public final String URL = "https://www.broker.example/test/";
	
	private TitleBarButton searchChoiceButton;
	private TitleBarButton marketsChoiceButton;
	private TitleBarButton addToPortfolioButton;
	private TextView column1Head, column3Head;
	private LinearLayout marketTable;
	private ImageView column1Sort, column3Sort;
	private RelativeLayout tableColumn1, tableColumn3;
	
	/**
	 * Static and shared by every instance. Only the values 1 and 3 change the header icons in
	 * setSortingImage, and sortList passes it to MarketsPreferences.getColumnOrderBy to pick the
	 * sort field.
	 */
	public static int columnNumber = 0;
	private int columnChoice = 0;
	/**
	 * idList, nameList, tickerList and marketList are parallel: index i in each describes the same
	 * row. doAfterOkResponse clears and refills them together, so they match the table currently
	 * shown.
	 */
	private ArrayList<String> idList   = new ArrayList<String>();
	private ArrayList<String> nameList   = new ArrayList<String>();
	private ArrayList<String> tickerList   = new ArrayList<String>();
	private ArrayList<String> marketList = new ArrayList<String>();
	/**
	 * Shared singleton cache of the last loaded list; a null list tells doTask that a request is
	 * needed.
	 */
	private MarketsList marketsList = MarketsList.getInstance();
	private static SecuritiesActivity activityInstance;
	
	/**
	 * Labels for the third column header, looked up by the index of the matching entry in
	 * MarketChoiceActivity.column3Alias, so both arrays must list the options in the same order
	 * and this one must be at least as long.
	 */
	private String[] column3 =  new String[]{"Změna %",
			"Změna",
			"Objem"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance = this;
		
		setContentView(R.layout.scr_main);
		getWindow().setWindowAnimations(0);
		
		tableColumn1 = (RelativeLayout) findViewById(R.id.scr_column1);
		tableColumn3 = (RelativeLayout) findViewById(R.id.scr_column3);
		column1Head = (TextView) findViewById(R.id.scr_column1_label);
		column3Head = (TextView) findViewById(R.id.scr_column3_label);
		column1Sort = (ImageView) findViewById(R.id.scr_column1_sorticon);
		column3Sort = (ImageView) findViewById(R.id.scr_column3_sorticon);
		marketTable	= (LinearLayout) findViewById(R.id.scr_list_ll);
		Intent intent = getIntent();
		// A missing extra gives 0, and an id of 0 adds the edit-portfolio button just below.
		AppData.setActualPortfolioId(intent.getLongExtra("marketId", 0));
		
		if (AppData.getActualPortfolioId() == 0){
			initAddtoPortfolioButton();
		}
		// Reads each stored column choice and writes it straight back, so whatever the getter
		// returns ends up stored under the preference.
		MarketsPreferences.setFirstMarketTableColumn(this, MarketsPreferences.getFirstMarketTableColumn(this));
		MarketsPreferences.setThirdMarketTableColumn(this, MarketsPreferences.getThirdMarketTableColumn(this));
		
		setTitle(intent.getStringExtra("marketName"));
		setTitleBarIcon(R.drawable.title_bar_icon_trhy);
		initTitleRefreshButton(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Clearing the shared list and the request cache flag makes the next doTask ask
				// the server again instead of re-sorting the old data.
				marketsList.setList(null);
				ListPortfolioSecurities.cached = false;
				startTask();
			}
		});
		initTitleSearchButton(intent.getStringExtra("marketName"));
		initTableColumns();
		// Empties the shared cache so the first onResume after creation loads fresh data.
		marketsList.setList(null);
		
	}

	@Override
	public void onResume(){
		super.onResume();
		// Marks tab 14 as current each time the screen comes back; setColumnHead then picks up any
		// column change made in MarketChoiceActivity.
		MultilineTabWidget.getInstatnce().focusCurrentTab(14);
		setColumnHead();
		// When the screen was reached from the search dialog, it navigates straight to the chosen
		// item and does not load the table. "USD" and "CZK" open exchange rates and focus tab 6.
		// The flag is cleared afterwards, so the next resume loads the table again.
		if (MarketEntities.isStartFromDialog()){
			
			if (MarketEntities.getTitle().equals("USD") || MarketEntities.getTitle().equals("CZK")) {
				startChildActivity(new Intent(this, ExchangeRatesActivity.class));
				MultilineTabWidget.getInstatnce().focusCurrentTab(6);
			}else{
				goToSecuritiesDetailActivity(MarketEntities.getId(), 
						MarketEntities.getMarket(), 
						MarketEntities.getTitle());
			}
			MarketEntities.setStartFromDialog(false);
		} else {
			if (dialog != null) {
				dialog.isShowing();
			}
			startTask();
		}
	}
	
	private void startTask() {
		
		new ApiTask<ArrayList<Securities>>(this, TabGroupActivity.getContext()) {
			
			@Override
			public ArrayList<Securities> doTask() throws JSONException,	ApplicationException {
				// Both request objects are created on every run, though each branch uses only some
				// of them.
				ListPortfolioSecurities portfolioSecur = new ListPortfolioSecurities(AppData.appVersion);
				ListDefaultSecurities defSecurities = new ListDefaultSecurities(AppData.appVersion);
				
				// The own portfolio always sends a new request and ignores the MarketsList cache
				// check used further down.
				if (AppData.getActualPortfolioId() == OwnPortfolio.OWN_PORTFOLIO_ID) {
					
					// On the first run, every default security is added with its id passed both as
					// a number and as text. The flag is then cleared, so the seeding happens only
					// once.
					if (OwnPortfolio.isFirstRun(SecuritiesActivity.this)) {
						defSecurities.sendRequest(AppData.getToken());
						ArrayList<ListDefaultSecurities.Securities> securitiesList = defSecurities.getSecuritiesList();
						
						for (ListDefaultSecurities.Securities securities : securitiesList) {
							OwnPortfolio.addToOwnPortfolio(SecuritiesActivity.this, securities.getSecurityId(), 
								String.valueOf(securities.getSecurityId()));
						}
						OwnPortfolio.setFirstRun(SecuritiesActivity.this, false);
					}
					HashMap<String, Long> ownPortfolio = OwnPortfolio.getOwnPortfolio(SecuritiesActivity.this);
					
					// Builds the request body: one inner list per stored security, each holding a
					// single "securityId" pair. The order follows HashMap iteration, so the
					// display order comes only from sortList.
					ArrayList<ArrayList<Pair<String, Object>>> list = new ArrayList<ArrayList<Pair<String, Object>>>();
					for (Long ownSecurity : ownPortfolio.values()) {
						ArrayList<Pair<String, Object>> pairs = new ArrayList<Pair<String, Object>>();
						pairs.add(new Pair<String, Object>("securityId", ownSecurity));
						list.add(pairs);
					}
					ListSecuritiesVirtualPortfolio virtualList = new ListSecuritiesVirtualPortfolio(AppData.appVersion);
					virtualList.sendRequest(AppData.getToken(), SettingsPreferences.getPreferedMarketForCzechSecurities(SecuritiesActivity.this), list);
					marketsList.setList(virtualList.getSecurPortfoliosList());
					return sortList(marketsList.getList(), getColumnNumber());
				}
				
				
				// Other portfolios are fetched only when the cache is empty; otherwise the cached
				// list is just sorted again, for example after the sort setting changed.
				if (marketsList.getList() == null) {
					portfolioSecur.sendRequestCache(AppData.getToken(), SettingsPreferences.getPreferedMarketForCzechSecurities(SecuritiesActivity.this), 
							AppData.getActualPortfolioId());
					marketsList.setList(portfolioSecur.getSecurPortfoliosList());
				}
				return sortList(marketsList.getList(), getColumnNumber());
	        }

			@Override
			public void doAfterOkResponse(ArrayList<Securities> portfolioList) {
				Log.i("SecuritiesActivity taks", "doAfterOKsize: " + portfolioList.size());
				LayoutInflater inflater = (LayoutInflater) SecuritiesActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							
				// Clearing the table and the four lists first keeps row index and list index
				// aligned; without it, each resume would append duplicates.
				marketTable.removeAllViews();
				nameList.clear();
				marketList.clear();
				tickerList.clear();
				idList.clear();
				
				for (int index = 0; index < portfolioList.size(); index++){
					
					View v = inflater.inflate(R.layout.scr_row_layout, null);
					TextView nameMarket = (TextView) v.findViewById(R.id.scr_left_text_tv);
					TextView actualPrice = (TextView) v.findViewById(R.id.scr_mid_text_tv);
					TextView column3Value = (TextView) v.findViewById(R.id.scr_right_text_tv);
					ImageView securitiesDetail = (ImageView) v.findViewById(R.id.scr_next_icon_iv);
					
					View rowLayout = v.findViewById(R.id.scr_item_ll);
					// text in parentheses of the ticker is appended to the title
					String tailString = "";
					// Takes the first parenthesised part of the ticker, lazily matched. Example:
					// ticker "ABC (XY)" gives tailString " (XY)", so title "Foo" is shown as "Foo
					// (XY)". A null ticker or one without parentheses leaves tailString empty.
					Pattern pattern = Pattern.compile("\\((.+?)\\)");
					Matcher matcher = null;
					if (portfolioList.get(index).getTicker() != null){
						matcher = pattern.matcher(portfolioList.get(index).getTicker());
					}
					if ((matcher != null) && (matcher.find())) {
						tailString = " (" + matcher.group(1) + ")";
					}
					// Only the value "title" shows the title with its suffix; any other setting
					// shows the raw ticker.
					if (MarketsPreferences.getFirstMarketTableColumn(SecuritiesActivity.this).equals("title")) {
						nameMarket.setText(portfolioList.get(index).getTitle() + tailString);
					} else {
						nameMarket.setText(portfolioList.get(index).getTicker());
					}
					// Runs once per row; with an empty result it never runs, so the sort icons
					// keep their previous state.
					setSortingImage();
					
					idList.add(Request.convertToString(portfolioList.get(index).getId()));
					nameList.add(portfolioList.get(index).getTitle());
					tickerList.add(portfolioList.get(index).getTicker());
					marketList.add(portfolioList.get(index).getMarket());
					actualPrice.setText(Request.convertToString(portfolioList.get(index).getPrice()));
					
					// "changeInPer" and "change" are colored by sign through setColorPriceChange;
					// any other setting shows volume in black.
					if (MarketsPreferences.getThirdMarketTableColumn(SecuritiesActivity.this).equals("changeInPer")){
						setColorPriceChange(Request.convertToString(portfolioList.get(index).getChangeInPer()), column3Value);
						column3Value.setText(Request.convertToString(portfolioList.get(index).getChangeInPer()));
					} else if (MarketsPreferences.getThirdMarketTableColumn(SecuritiesActivity.this).equals("change")){
						setColorPriceChange(Request.convertToString(portfolioList.get(index).getChange()), column3Value);
						column3Value.setText(Request.convertToString(portfolioList.get(index).getChange()));
					}else {
						Log.v("DEBUG", "Vol:"+Request.convertToString(portfolioList.get(index).getVolumeInTh()));
						column3Value.setTextColor(getResources().getColor(R.color.fio_Black));
						// Volumes above 1,000,000 go through the zero-precision converter. Null,
						// or 1,000,000 and below, use the normal converter, so 2,500,000.5 and
						// 999.5 are formatted differently.
						if ((portfolioList.get(index).getVolumeInTh() != null) && (portfolioList.get(index).getVolumeInTh() > 1000000)) {
							column3Value.setText(Request.convertToStringZeroPrecision(portfolioList.get(index).getVolumeInTh()));
						} else {
							column3Value.setText(Request.convertToString(portfolioList.get(index).getVolumeInTh()));
						}
					}
					
					// Rows with a detail screen open it from both the arrow icon and the whole
					// row. Otherwise the icon is INVISIBLE rather than GONE, so it still takes up
					// space and the columns stay lined up.
					if (portfolioList.get(index).hasDetail()) {
						securitiesDetail.setOnClickListener(new SecurityDetailListener(
								portfolioList.get(index).getId(),
								portfolioList.get(index).getTitle(),
								portfolioList.get(index).getMarket()));
						rowLayout.setOnClickListener(new SecurityDetailListener(
								portfolioList.get(index).getId(),
								portfolioList.get(index).getTitle(),
								portfolioList.get(index).getMarket()));
						rowLayout.setClickable(true);
						securitiesDetail.setVisibility(View.VISIBLE);
					} else {
						securitiesDetail.setVisibility(View.INVISIBLE);
						rowLayout.setClickable(false);
					}
					marketTable.addView(v);

				}

			}

			@Override
			public void doAfterErrorResponse(ArrayList<Securities> result) {
				Log.i("SecuritiesActivity taks", "doAfterError");
			}
			public String getProgressDialogMessage() {
				return getResources().getString(R.string.abt_sending_dialog_message);
			}
		};
		
	}
	
	/**
	 * Matches the stored "column1" and "column3" values from the "columns" preferences against the
	 * alias arrays. If no alias matches, including when the key is missing, the header text stays
	 * unchanged.
	 */
	private void setColumnHead() {
		SharedPreferences tableColumns = getSharedPreferences("columns", MODE_PRIVATE);
		
		for (int loop = 0; loop < MarketChoiceActivity.column1Alias.length; loop++) {
			if (tableColumns.getString("column1","").equals(MarketChoiceActivity.column1Alias[loop])) {
				column1Head.setText(MarketChoiceActivity.column1Names[loop]);
			}			 
		}
		
		for (int loop = 0; loop < MarketChoiceActivity.column3Alias.length; loop++) {
			if (tableColumns.getString("column3","").equals(MarketChoiceActivity.column3Alias[loop])) {
				column3Head.setText(column3[loop]);
			}			 
		}
		
	}
	
	private void setColorPriceChange(String str, TextView column3Value) {
		
		if (str != null) {
			// A leading '-' means red. Otherwise commas become dots and whitespace is removed
			// before parsing: "1 234,5" becomes "1234.5", which is greater than 0, so green;
			// "0,00" gives 0, so black. A null string leaves the color as it was.
			if (str.substring(0,1).contains("-")) {
				column3Value.setTextColor(getResources().getColor(R.color.fio_Gangnam_Red));
			} else if (Float.parseFloat(str.replace(',', '.').replaceAll("\\s", "")) > 0) {
				column3Value.setTextColor(getResources().getColor(R.color.fio_Gangnam_Green));
			} else {
				column3Value.setTextColor(getResources().getColor(R.color.fio_Black));
			}
		}
	}
	
	private void initTitleSearchButton(String market) {
		searchChoiceButton = new TitleBarButton(R.drawable.title_bar_button_filter, new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(SecuritiesActivity.this, SearchInPortfolioActivity.class);
				// Passes the four parallel lists, so the dialog searches exactly the rows loaded
				// last.
				intent.putStringArrayListExtra("nameList", nameList);
				intent.putStringArrayListExtra("tickerList", tickerList);
				intent.putStringArrayListExtra("idList", idList);
				intent.putStringArrayListExtra("marketList", marketList);
				startDialogActivity(intent);
				}
		});
		addButtonToTitleBar(searchChoiceButton, TITLE_BAR_SIDE_RIGHT);
				
	}
	
	private void initTableColumns() {
		// Each header opens MarketChoiceActivity with the "choice" extra naming the column. When
		// it returns, onResume refreshes the header labels and reloads the table.
		tableColumn1.setOnClickListener(new View.OnClickListener() {
		
			
			public void onClick(View v) {
				Intent i = new Intent(SecuritiesActivity.this, MarketChoiceActivity.class);
				i.putExtra("choice", "column1Change");
				columnChoice = 1;
				startActivity(i);
				
			}
		});
		
		tableColumn3.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				Intent i = new Intent(SecuritiesActivity.this, MarketChoiceActivity.class);
				i.putExtra("choice", "column3Change");
				columnChoice = 3;
				startActivity(i);
			}
		});
	}

	private void initAddtoPortfolioButton() {
		addToPortfolioButton = new TitleBarButton(R.drawable.title_bar_button_edit, new View.OnClickListener() {
			
			
			public void onClick(View v) {
				startActivity(new Intent(SecuritiesActivity.this, EditPortfolioActivity.class));
				}
		});
		addButtonToTitleBar(addToPortfolioButton, TITLE_BAR_SIDE_RIGHT);
				
	}
	
	/**
	 * Uses the same "id", "title" and "market" extras as SecurityDetailListener;
	 * SecuritiesDetailActivity gets them from both paths, so the keys must stay identical.
	 */
	private void goToSecuritiesDetailActivity(Long id, String market, String title) {
		Intent i = new Intent(this, SecuritiesDetailActivity.class);
		i.putExtra("id", id);
		i.putExtra("title", title);
		i.putExtra("market", market);
		startChildActivity(i);
	}
	/**
	 * With Sort.NONE the list is returned in its given order. Otherwise it is sorted by the field
	 * MarketsPreferences maps the column to, ascending or descending, and the sorter's returned
	 * list is used from then on.
	 */
	private ArrayList<Securities> sortList(ArrayList<Securities> list, int columnNumber){
		if (SortHelper.getSort(this) != SortHelper.Sort.NONE) {
			if (SortHelper.getSort(this) == SortHelper.Sort.ASCENDING){
				list = SecuritiesSorter.sortSecurities(list, MarketsPreferences.getColumnOrderBy(this, columnNumber), true);
			}else{
				list = SecuritiesSorter.sortSecurities(list, MarketsPreferences.getColumnOrderBy(this, columnNumber), false);
			}	
		}
		return list;
		
	}
	
	/**
	 * Only the active column shows an up or down arrow, and the other column is reset to the
	 * neutral icon. For a columnNumber other than 1 or 3, both icons stay as they are.
	 */
	private void setSortingImage(){
		if (columnNumber == 1) {
			column3Sort.setImageResource(R.drawable.gfx_icon_sort_none);
			if (SortHelper.getSort(this) == SortHelper.Sort.ASCENDING){
				column1Sort.setImageResource(R.drawable.gfx_icon_sort_up);
			}else if (SortHelper.getSort(this) == SortHelper.Sort.DESCENDING) {
				column1Sort.setImageResource(R.drawable.gfx_icon_sort_down);
			}else{
				column1Sort.setImageResource(R.drawable.gfx_icon_sort_none);
			}
		}else if (columnNumber == 3){
			column1Sort.setImageResource(R.drawable.gfx_icon_sort_none);
			if (SortHelper.getSort(this) == SortHelper.Sort.ASCENDING){
				column3Sort.setImageResource(R.drawable.gfx_icon_sort_up);
			}else if (SortHelper.getSort(this) == SortHelper.Sort.DESCENDING) {
				column3Sort.setImageResource(R.drawable.gfx_icon_sort_down);
			}else{
				column3Sort.setImageResource(R.drawable.gfx_icon_sort_none);
			}
		}
	}
	
	/**
	 * Returns the instance most recently stored by onCreate, or null if none has been created yet.
	 */
	protected static SecuritiesActivity getActivityInstance() {
		return activityInstance;
	}
	
	/**
	 * Captures the row's id, title and market when the row is built, so each row opens its own
	 * security no matter how the list changes later.
	 */
	private class SecurityDetailListener implements View.OnClickListener {
		private Long securityId;
		private String title;
		private String market;
		 
		public SecurityDetailListener(Long securityId, String title, String market) {
			this.securityId = securityId;
			this.title = title;
			this.market = market;
		}

		
		public void onClick(View v) {
			Intent i = new Intent(SecuritiesActivity.this, SecuritiesDetailActivity.class);
			i.putExtra("id", securityId);
			i.putExtra("title", title);
			i.putExtra("market", market);
			startChildActivity(i);
		}
	}

	/**
	 * Static state shared across instances, read by sortList and setSortingImage.
	 */
	public static int getColumnNumber() {
		return columnNumber;
	}

	/**
	 * Changing the value does not reload anything by itself; it takes effect on the next startTask
	 * run and row build.
	 */
	public static void setColumnNumber(int columnNumber) {
		SecuritiesActivity.columnNumber = columnNumber;
	}
}
