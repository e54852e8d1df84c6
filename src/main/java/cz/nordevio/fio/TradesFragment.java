/*
 * Shows a paged list of trades in a ListView whose adapter starts from the ListTrades cache. The
 * first page of 20 is fetched through two chained ApiTasks: the first resolves the portfolio id,
 * the second requests trades and replaces the adapter items. A fling that ends with the last row
 * at the list's bottom edge fetches the next page from the ListTrades cursor and appends it.
 * Column choices and sort state sit in static fields shared by all instances. Header clicks
 * snapshot that state before opening a choice dialog, and onResume redraws the labels and sort
 * icon from it.
 */
package cz.nordevio.fio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.ListTrades;
import cz.nordevio.fio.entity.PortfolioIdHolder;
import cz.nordevio.fio.entity.TradesAdapter;
import cz.nordevio.fio.helper.DynamicComparator;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.activity.BaseActivityInterface;
import cz.nordevio.framework.activity.BaseFragment;
import cz.nordevio.framework.activity.TabGroupActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;

import org.json.JSONException;

public class TradesFragment extends Fragment	{
	/**
	 * Replaced by each newInstance call, so getInstance returns the most recently created
	 * fragment, or null before the first one.
	 */
	private static TradesFragment currentInstance;
	
	public static TradesFragment getInstance() {
		return currentInstance;
	}
	
	public static Fragment newInstance(Context context)	{
		currentInstance = new TradesFragment();
		return currentInstance;
	}
	
	ArrayList<Pair<String, Object>> moneyIdsList = new ArrayList<Pair<String, Object>>();
  private ViewGroup root;
  public ListView listViewTrades;
  private View nextTradesMarker;
  /**
   * Property names in the same order as the header labels set in initTableColumns, so one chosen
   * index picks both a label and a property.
   */
  public static final String[] col1 = {"tradeTime"};
  public String[] column1;
  /**
   * Index into column1; setColumnsLabels reads it, and saveOldValues and restoreOldValues snapshot
   * it.
   */
  public static int choosen1 = 0; // default hodnota
  public static final String col2[] = {"ticker", "securityName"};
  public String[] column2;
  public static int choosen2 = 0; // default hodnota
  public static final String col4[] = {"securityPrice", "totalVolume", "currency", "market"};
  public String[] column4;
  public static int choosen4 = 0; // default hodnota
  /**
   * Sorting happens only when propertyName4Razeni is non-null and this is ASC or DESC; with the
   * default NERADIT the server order is kept.
   */
  public static Razeni stateRazeni = Razeni.NERADIT;
  public static String propertyName4Razeni = null;
  /**
   * 1 = table column 1
   * 2 = table column 2
   * 4 = table column 4
   */
  public static int selectedColumn = 1;
  private RelativeLayout tableColumn1;
  private RelativeLayout tableColumn2;
  private RelativeLayout tableColumn4;
  private TextView column1Head;
  private TextView column2Head;
  private TextView column4Head;
	
	private Long portfolioId;
	/**
	 * Static flag: when set, the next onResume reloads the first page and clears it, so the reload
	 * happens once.
	 */
	private static boolean fromDetail = false;

  
  public enum Razeni {
		NERADIT, ASC, DESC		
	}
	
 	public TradesFragment() {
 		super();
 	}
 	
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.i("TradesFragment", "onCreateView");
    setRoot((ViewGroup) inflater.inflate(R.layout.trades, null));

    
    listViewTrades = (ListView) getRoot().findViewById(R.id.trades_listView);
    // Seeding the adapter from a cache copy lets the list show earlier rows before any request;
    // with an empty cache it starts with an empty list.
    if(ListTrades.isCacheEmpty()){
      listViewTrades.setAdapter(new TradesAdapter(this, new ArrayList<ListTrades.Trades>()));
    }else{
      listViewTrades.setAdapter(new TradesAdapter(this, ListTrades.getCacheCopy()));
    }
    
	  final GestureDetector gestureDetector = new GestureDetector(getActivity(),new MyGestureDetector());

	  // The listener returns the detector's result, so events the detector consumes (a fling at
	  // the bottom) do not reach the ListView's own handling.
	  listViewTrades.setOnTouchListener(new View.OnTouchListener() {
	   @Override
	   public boolean onTouch(View v, MotionEvent event) {
	       return gestureDetector.onTouchEvent(event);
	   }
	  });

	  nextTradesMarker = inflater.inflate(R.layout.trades_next_marker, null);
	  // Returning true consumes every touch on the marker, so touches on it do not pass on to
	  // views beneath.
	  nextTradesMarker.setOnTouchListener(new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	  });
	  
    initTableColumns();

    
    return getRoot();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // Labels and icons are redrawn from the static state on each resume, picking up changes made
    // by the choice dialog.
    setColumnsLabels();
    setSortIconViews();
	  if(BaseActivity.dialog == null || !BaseActivity.dialog.isShowing()){
		  if(OrderTradesActivity.getCurrentTab() == 1){
			  Log.i("TradesFragment", "onResume");
		  }
	  }
	  if(isFromDetail()){
		  loadBasicData();
		  setFromDetail(false);
	  }
  }
  
  private ImageView activeSortIcon = null;
  
  /**
   * Zobrazi spravny sort icon pro aktualne nastaveny razeni (a sloupec)
   */
  public void setSortIconViews () {
    // The previous icon is reset first, so only one column shows an arrow; e.g. moving from column
    // 1 to 2 with DESC leaves icon1 neutral and icon2 pointing down.
    if (activeSortIcon != null) {
      // je nastaven nejaky sort view - reset na default view
      activeSortIcon.setImageResource(R.drawable.gfx_icon_sort_none);
    }
    switch (selectedColumn) {
    case 1:
      // column 1
      activeSortIcon = (ImageView) root.findViewById(R.id.sort_icon1);
      break;
    case 2:
      // column 2
      activeSortIcon = (ImageView) root.findViewById(R.id.sort_icon2);
      break;
    default: 
      // column 4
      activeSortIcon = (ImageView) root.findViewById(R.id.sort_icon4);
      break;
    }
    // If stateRazeni is null, none of the comparisons match and the neutral icon is shown.
    if (Razeni.NERADIT == stateRazeni) {
      // Default sort view pro neradit
      activeSortIcon.setImageResource(R.drawable.gfx_icon_sort_none);
    } else if (Razeni.ASC == stateRazeni) {
      // sort ASC
      activeSortIcon.setImageResource(R.drawable.gfx_icon_sort_up);
    } else if (Razeni.DESC == stateRazeni) {
      // sort DESC
      activeSortIcon.setImageResource(R.drawable.gfx_icon_sort_down);
    } else {
      // Nezname razeni
      activeSortIcon.setImageResource(R.drawable.gfx_icon_sort_none);
    }
  }

  
  
  /**
   * Load BasicData - Main call
   */
  public void loadBasicData() {			
	  

	  Log.v("TradesFragment Debug", "Load Basic Data:");
	  
	  Log.v("mydebug", "TradesFragment loadBasicData");
		

	    // The first task only stores the portfolio id in this fragment via setL and returns it;
	    // its success callback receives that id and starts the trade request.
	    new ApiTask<Long>((BaseFragment) getActivity(), TabGroupActivity.getContext()) {
			
			@Override
			public Long doTask() throws ApplicationException, JSONException {
				setL(PortfolioIdHolder.getId());
				return getL();
			}

			@Override
			public void doAfterOkResponse(Long portfolioId) {
				
				new ApiTask<ArrayList<ListTrades.Trades>>((BaseActivityInterface)getActivity(), getActivity().getParent()) {
					@Override
					public ArrayList<ListTrades.Trades> doTask() throws ApplicationException,
							JSONException {
						ListTrades listTrades = new ListTrades(AppData.appVersion);
						// Null cursor values request the first page, limited to 20 trades.
						listTrades.sendRequestCache(AppData.getToken(), portfolioId, null, null, 20);
						Log.v("TradesFragment Debug", "Trade list size: "+ listTrades.getTradeList().size());
						return listTrades.getTradeList();
					}

					@Override
					public void doAfterOkResponse(ArrayList<ListTrades.Trades> securities) {
						
						// The list is sorted in place before it reaches the adapter, so the shown
						// order follows the current column and direction.
						if ((propertyName4Razeni != null) && (Razeni.NERADIT != stateRazeni)) {
							if (Razeni.ASC == stateRazeni) {
								// vzestupne razeni
								DynamicComparator.sort(securities, propertyName4Razeni, true);
							} else if (Razeni.DESC == stateRazeni) {
								// sestupne razeni
								DynamicComparator.sort(securities, propertyName4Razeni, false);
							}
						}
						
						Log.v("TradesFragment", "BasicData OK Response");
						                ((TradesAdapter) listViewTrades.getAdapter()).setItems(securities);
      ((TradesAdapter) listViewTrades.getAdapter()).notifyDataSetChanged();
      ((TradesAdapter) listViewTrades.getAdapter()).updateNextMarkerVisibility();  
					}

					@Override
					public void doAfterErrorResponse(ArrayList<ListTrades.Trades> securities) {
						System.out.println("error");
					}

					@Override
					public String getProgressDialogMessage() {
						return getResources().getString(R.string.abt_sending_dialog_message);
					}
					
				};
				
			}

			@Override
			public void doAfterErrorResponse(Long portfolioId) {
				
			}

			@Override
			public String getProgressDialogMessage() {
				return getResources().getString(R.string.abt_sending_dialog_message);
			}
			
		};

  }
  
 /**
  * Same two-step chain as loadBasicData, but the request passes ListTrades.lastId and lastDate as
  * the cursor and the results are appended.
  */
 public  void loadNextData() {
	 Log.v("TradesFragment Debug", "Load Next Data:");
	    new ApiTask<Long>((BaseFragment) getActivity(), TabGroupActivity.getContext()) {
			
			@Override
			public Long doTask() throws ApplicationException, JSONException {
				setL(PortfolioIdHolder.getId());
				return getL();
			}

			@Override
			public void doAfterOkResponse(Long portfolioId) {
				
				
				new ApiTask<ArrayList<ListTrades.Trades>>((BaseActivityInterface)getActivity(), getActivity().getParent()) {
					@Override
					public ArrayList<ListTrades.Trades> doTask() throws ApplicationException,
							JSONException {
						ListTrades listTrades = new ListTrades(AppData.appVersion);
						listTrades.sendRequestCache(AppData.getToken(), portfolioId, ListTrades.lastId,  ListTrades.lastDate, 20);
						return listTrades.getTradeList();
					}

					@Override
					public void doAfterOkResponse(ArrayList<ListTrades.Trades> trades) {
						// Only the newly fetched page is sorted here, so it is ordered within
						// itself before being added after the existing rows, not merged with them.
						if ((propertyName4Razeni != null) && (Razeni.NERADIT != stateRazeni)) {
							if (Razeni.ASC == stateRazeni) {
								// vzestupne razeni
								DynamicComparator.sort(trades, propertyName4Razeni, true);
							} else if (Razeni.DESC == stateRazeni) {
								// sestupne razeni
								DynamicComparator.sort(trades, propertyName4Razeni, false);
							}
						}
						
						// Items are added one by one, and the adapter is notified once after the
						// loop.
						for(ListTrades.Trades i : trades){
							((TradesAdapter) listViewTrades.getAdapter()).add(i);
						}
						((TradesAdapter) listViewTrades.getAdapter()).notifyDataSetChanged();
						((TradesAdapter) listViewTrades.getAdapter()).updateNextMarkerVisibility();  
						
						
					}

					@Override
					public void doAfterErrorResponse(ArrayList<ListTrades.Trades> securities) {
						System.out.println("error");
					}

					@Override
					public String getProgressDialogMessage() {
						return getResources().getString(R.string.abt_sending_dialog_message);
					}
				};
				
			}

			@Override
			public void doAfterErrorResponse(Long portfolioId) {
				
			}

			@Override
			public String getProgressDialogMessage() {
				return getResources().getString(R.string.abt_sending_dialog_message);
			}
			
		};
	 
 }

  /**
   * Deklarace uvodnich hodnot sloupcu a nastaveni jejich click listeneru
   */
  private void initTableColumns () {
    
    column1 = new String[] {"Čas"};
    column2 = new String[] {"Ticker", "Název"};
    column4 = new String[] {"Cena", "Objem", "Měna", "Trh"};


    
    // sloupce tabulky
    tableColumn1 = (RelativeLayout) getRoot().findViewById(R.id.tableColumn1);
    tableColumn2 = (RelativeLayout) getRoot().findViewById(R.id.tableColumn2);
    tableColumn4 = (RelativeLayout) getRoot().findViewById(R.id.tableColumn4);
    
    // headers
    column1Head = (TextView) getRoot().findViewById(R.id.column1_head);
    column2Head = (TextView) getRoot().findViewById(R.id.column2_head);
    column4Head = (TextView) getRoot().findViewById(R.id.column4_head);
    
    tableColumn1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent((BaseFragment) getActivity(), TradesChoiceActivity.class);
        intent.putExtra("arr", column1);
        intent.putExtra("column", 1);
        // Snapshot taken before the dialog opens, so restoreOldValues can bring back the column
        // and sort state from before it.
        saveOldValues();
        ((BaseFragment) getActivity()).startDialogActivity(intent);
      }
    });
    
    tableColumn2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent((BaseFragment) getActivity(), TradesChoiceActivity.class);
        intent.putExtra("arr", column2);
        intent.putExtra("column", 2);
        saveOldValues();
        ((BaseFragment) getActivity()).startDialogActivity(intent);
      }
    });
    
    tableColumn4.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent((BaseFragment) getActivity(), TradesChoiceActivity.class);
        intent.putExtra("arr", column4);
        intent.putExtra("column", 4);
        saveOldValues();
        ((BaseFragment) getActivity()).startDialogActivity(intent);
      }
    });
    
  }
  
  /**
   * A chosen index that matches no case leaves that header's text unchanged.
   */
  public void setColumnsLabels() {
    // nastavit textove labely header sloupcu aktualne vybrane v choice
    switch (choosen1) {
    case 0:
      column1Head.setText(column1[0]);
      break;
    case 1:
      column1Head.setText(column1[1]);
      break;
    }
    switch (choosen2) {
    case 0:
      column2Head.setText(column2[0]);
      break;
    case 1:
      column2Head.setText(column2[1]);
      break;
    }
    switch (choosen4) {
    case 0:
      column4Head.setText(column4[0]);
      break;
    case 1:
      column4Head.setText(column4[1]);
      break;
    case 2:
      column4Head.setText(column4[2]);
      break;
    case 3:
      column4Head.setText(column4[3]);
      break;
    }
  }
  
 /**
  * Static snapshot of the column choices and sort state, written only by saveOldValues.
  */
 private static int oldChosen1;
 private static int oldChosen2;
 private static int oldChosen4;
 private static int oldSelCol;
 private static String oldPropertyRaz;
 private static Razeni oldStateRaz;
  
  public static void saveOldValues () {
    oldChosen1 = choosen1;
    oldChosen2 = choosen2;
    oldChosen4 = choosen4;
    oldSelCol = selectedColumn;
    oldPropertyRaz = propertyName4Razeni;
    oldStateRaz = stateRazeni;
  }
  
  /**
   * If called before any saveOldValues, the statics take their defaults: selectedColumn becomes 0,
   * which setSortIconViews treats as column 4, and stateRazeni becomes null, which shows the
   * neutral icon.
   */
  public void restoreOldValues () {
    choosen1 = oldChosen1;
    choosen2 = oldChosen2;
    choosen4 = oldChosen4;
    selectedColumn = oldSelCol;
    propertyName4Razeni = oldPropertyRaz;
    stateRazeni = oldStateRaz;
  }


  
  public ViewGroup getRoot() {
	return root;
}

public void setRoot(ViewGroup root) {
	this.root = root;
}

/**
 * Holds the portfolio id that the first ApiTask stored through setL.
 */
public Long getL() {
	return portfolioId;
}

public void setL(Long portfolioId) {
	this.portfolioId = portfolioId;
}
  
  public static boolean isFromDetail() {
		return fromDetail;
	}

  public static void setFromDetail(boolean fromDetail) {
		TradesFragment.fromDetail = fromDetail;
	}


    
public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

	 /**
	  * Returning false leaves scroll handling to the ListView.
	  */
	 @Override
	 public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	  return false;
	 }
	 
	 @Override
	 public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	  // getChildAt covers only the rows currently laid out, so this is the last visible row; it is
	  // null when the list has no children.
	  View lastChild = listViewTrades.getChildAt(listViewTrades.getChildCount() - 1);
	  
	  if (lastChild != null) {	  
		  // Zero means the last visible row's bottom edge sits exactly at the list's bottom: with
		  // bottom 800, height 800 and scrollY 0 the result is 0 and the next page loads.
		  final int lastItem = lastChild.getBottom() -
			  (listViewTrades.getHeight() + listViewTrades.getScrollY());
		    
		  if (lastItem == 0) {
			  Log.v("Debug", "Reached bottom.");
			  // When there is nothing more, no request is sent, but the fling is still reported as
			  // consumed.
			  if(ListTrades.Trades.isHasNext()){
				  Log.i("onFling", "isHasNext = true");
				  loadNextData();
			  }
			  return true;
		  }
	  }
	  return false;
	 }
	}
  
}
