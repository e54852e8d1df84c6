/*
 * Shows a paged list of orders for the current portfolio and lets the user re-sort it and change
 * which property each header column shows. onResume starts a load through startTaskId or
 * startTask, and each startTask run sends ListOrders (first page) or ListOrdersNext (the page
 * after lastOrderId). doAfterOkResponse then sorts the result using the static sort state, updates
 * the header icons and labels, and replaces the adapter contents. A fling that ends exactly at the
 * bottom of the list calls startTask again while ListOrders.Orders.isHasNext() is true. Sort and
 * column choices are static fields, so every instance sees the same values and they outlive the
 * fragment.
 */
package cz.nordevio.fio.orders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.nordevio.fio.MarketChoiceActivity;
import cz.nordevio.fio.OrderTradesActivity;
import cz.nordevio.fio.TradesFragment;
import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.ListOrders;
import cz.nordevio.fio.api.ListOrdersNext;
import cz.nordevio.fio.entity.OrdersAdapter;
import cz.nordevio.fio.entity.PortfolioIdHolder;
import cz.nordevio.fio.entity.TradesAdapter;
import cz.nordevio.fio.helper.DynamicComparator;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.activity.BaseActivityInterface;
import cz.nordevio.framework.activity.BaseFragment;
import cz.nordevio.framework.activity.TabGroupActivity;
import cz.nordevio.framework.component.TitleBarButton;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.task.Task;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;

import org.json.JSONException;

public class OrderFragment extends Fragment {



	static final int FIRST_CHOOSER_RESULT = 0;
	/**
	 * Id of the last order in the most recently loaded page. The next-page request sends it as the
	 * point to continue from, so it must be set by a first-page load before the else branch of
	 * startTask runs.
	 */
	private static Long lastOrderId;
	/**
	 * Last instance made by newInstance; getInstance reaches the fragment through it.
	 */
	private static OrderFragment instance;

	private LinearLayout searchingLayout;

	private TitleBarButton marketsChoiceButton;
	private View nextOrdersMarker;

	private ViewGroup root;

	private TitleBarButton searchChoiceButton;


	private ProgressBar nextOrdersMarkerProgressBar;
	private LayoutInflater inflater;


	public static final String[] col1 = { "ticker", "name" };
	/**
	 * Index into column1 that picks the label shown in the first header; doAfterOkResponse only
	 * handles 0 and 1, so any other value leaves the header text unchanged.
	 */
	public static int choosen1 = 0;// default vybrany ticker

	/**
	 * Same length as the column3 labels built in onCreateView (four entries), while col1 and col4
	 * each match their two labels.
	 */
	public static final String[] col3 = { "desiredAmount", "satisfiedAmount",
			"date", "market" };
	public static int choosen3 = 0;// default vybrane mnostvi

	public static final String[] col4 = { "price", "currency" };
	public static int choosen4 = 0;// default vybrana kurz

	public String[] column1;
	public String[] column3;
	public String[] column4;

	private RelativeLayout tableColumn1;
	private RelativeLayout tableColumn3;
	private RelativeLayout tableColumn4;

	private TextView column1Head;
	private TextView column3Head;
	private TextView column4Head;

	public enum Razeni {
		NERADIT, ASC, DESC;
	}
	
	/**
	 * Read by doAfterOkResponse: NERADIT skips sorting, while ASC or DESC sort by
	 * propertyName4Razeni, but only when that name is non-null.
	 */
	public static Razeni stateRazeni = Razeni.NERADIT;
	public static String propertyName4Razeni = null;
	/**
	 * Picks which header gets the sort icon: 1 uses the column1 icon, 3 uses the column4 icon, and
	 * any other value uses the column3 icon.
	 */
	public static int selectedColumn = 1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = (ViewGroup) inflater.inflate(R.layout.orders, null);
		// Reset so the first startTask after the view is built requests the first page rather than
		// the page after lastOrderId.
		ListOrders.cached=false;
		Log.i("OrdersFragment", "onCreateView");
		this.inflater = inflater;

		// Header labels for the choice dialogs and the header texts, built here because they need
		// the fragment's resources.
		column1 = new String[] {
				this.getResources().getString(R.string.ord_ticker),
				this.getResources().getString(R.string.ord_name) };
		column3 = new String[] {
				this.getResources().getString(R.string.ord_amount),
				"Uspokojeno",
				"Čas",
				this.getResources().getString(R.string.ord_market) };
		column4 = new String[] {
				this.getResources().getString(R.string.ord_limitPrice),
				this.getResources().getString(R.string.ord_currency) };

		// init table header columns
		tableColumn1 = (RelativeLayout) root.findViewById(R.id.column1_ll);
		tableColumn3 = (RelativeLayout) root.findViewById(R.id.column4_ll);
		tableColumn4 = (RelativeLayout) root.findViewById(R.id.column3_ll);

		column1Head = (TextView) root.findViewById(R.id.column1_head);
		column3Head = (TextView) root.findViewById(R.id.column3_head);
		column4Head = (TextView) root.findViewById(R.id.column4_head);

		// Row inflated with its own progress bar; nextOrdersMarkerProgressBar is found inside it
		// so LoadOlderOrdersTask can hide the bar later.
		nextOrdersMarker = inflater.inflate(R.layout.order_next_marker, null);

		nextOrdersMarkerProgressBar = (ProgressBar) nextOrdersMarker
				.findViewById(R.id.order_marker_progress);

		// init vyhledavani container
		searchingLayout = (LinearLayout) root.findViewById(R.id.searching_layout);

		// markets preferences
		prefMarkets = ((BaseFragment) getActivity()).getSharedPreferences("markets", 0);
		// table columns preferences
		prefTableColumns = ((BaseFragment) getActivity()).getSharedPreferences("columns", 0);
		// actual market preference
		prefActualMarket = ((BaseFragment) getActivity()).getSharedPreferences("actualMarket", 0);
		// editing preferences
		SharedPreferences.Editor prefsEditor = prefTableColumns.edit();

		// init radky v tabulce
		initTableColumns();

		// list view
		listViewOrders = (ListView) root.findViewById(R.id.order_listView);
		// The list starts empty; doAfterOkResponse fills this same adapter each time, so later
		// code can cast getAdapter() to OrdersAdapter.
		listViewOrders
				.setAdapter(new OrdersAdapter(this, new ArrayList<ListOrders.Orders>()));

		// detector for loading next orders on a fling at the bottom of the list
		final GestureDetector gestureDetector = new GestureDetector(getActivity(),
				new MyGestureDetector());
		// Touches go to the gesture detector only, and whatever it returns decides whether the
		// list consumes the event.
		listViewOrders.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		return root;
	}

	/**
	 * Remembers the new fragment in the static instance field, so the context argument plays no
	 * part in the result.
	 */
	public static Fragment newInstance(Context context) {
		OrderFragment f = new OrderFragment();
		instance = f;

		return f;

	}

	/**
	 * Returns the fragment from the last newInstance call, or null before the first one.
	 */
	public static OrderFragment getInstance() {
		if (instance == null) {
			return null;
		} else {
			return instance;
		}
	}

	// Elements
	ListView listViewOrders;
	SharedPreferences prefMarkets;
	SharedPreferences prefTableColumns;
	SharedPreferences prefActualMarket;


	/**
	 * Empties both this list and the TradesFragment list. This needs TradesFragment.getInstance()
	 * to be non-null and its view built, and the next onResume reloads the data.
	 */
	@Override
	public void onPause() {
		super.onPause();
		((OrdersAdapter) listViewOrders.getAdapter()).getItems().clear();
		((OrdersAdapter) listViewOrders.getAdapter()).notifyDataSetChanged();
		((TradesAdapter) TradesFragment.getInstance().listViewTrades.getAdapter()).getItems().clear();
		((TradesAdapter) TradesFragment.getInstance().listViewTrades.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Loads only when no dialog is flagged as shown and tab 0 is current. With a token it goes
	 * through startTaskId first, which calls startTask once the portfolio id lookup succeeds, and
	 * without a token it calls startTask directly.
	 */
	public void onResume() {
		super.onResume();
		Log.i("OrderFragment", "onResume");
		if (!AppData.isDialogShow) {
			if (OrderTradesActivity.getCurrentTab() == 0) {
				if (AppData.getToken() != null) {
					startTaskId();
				} else {
					startTask();
				}
			}
		}
	}

	/**
	 * Runs PortfolioIdHolder.getId() in an ApiTask and then calls startTask on success; on error
	 * nothing further happens, so no orders are loaded.
	 */
	public void startTaskId() {

		Log.i("OrdersFragment", "startTaskId");

		new ApiTask<Long>((BaseFragment)getActivity(), TabGroupActivity.getContext()){
			@Override
			public Long doTask() throws ApplicationException, JSONException {
				Long portfolioId = PortfolioIdHolder.getId();
				return portfolioId;
			}

			@Override
			public void doAfterOkResponse(Long response) {
				Log.i("taskId", "doAfterOk");
				startTask();

			}

			@Override
			public void doAfterErrorResponse(Long response) {
			}

			@Override
			public String getProgressDialogMessage() {
				String progressInfo = getResources().getString(
						R.string.abt_sending_dialog_message);
				return progressInfo;

			}
		};
	}

	/**
	 * Background step fetches up to 20 orders; the UI step sorts them, refreshes the headers and
	 * swaps them into the adapter.
	 */
	public void startTask() {

		System.out.println("OrderActivity.getInstance().startTask()");
		new ApiTask<ArrayList<ListOrders.Orders>>((BaseActivityInterface)getActivity(), TabGroupActivity.getContext()) {

			@Override
			public ArrayList<ListOrders.Orders> doTask() throws JSONException,
					ApplicationException {

				int j;
				ArrayList<ListOrders.Orders> listOrders;
				// While cached is false the first page is requested; otherwise the request
				// continues after lastOrderId.
				if (ListOrders.cached == false) {
					ListOrders p = new ListOrders(AppData.appVersion);
					Long portfolioId = PortfolioIdHolder.getId();
					
					final int MAX_COUNT = 20;
					p.sendRequestCache(portfolioId, MAX_COUNT,AppData.getToken());
					// j is the last index, and lastOrderId is updated only when j > 0. For
					// example, 20 orders give j = 19 and store the 20th order's id, while a single
					// order gives j = 0 and lastOrderId keeps its earlier value.
					j = p.getOrdersList().size() - 1;
					if (j > 0) {

						System.out.println("size " + j);
						System.out.println("orderId "
								+ p.getOrdersList().get(j).getOrderId());
						lastOrderId = p.getOrdersList().get(j).getOrderId();
					}

					listOrders = p.getOrdersList();
				} else {

					System.out.println("ListOrders.cached "
							+ ListOrders.cached);
					// The next page is requested with the same limit of 20 and stores its last id
					// the same way, so repeated calls keep moving forward through the pages.
					ListOrdersNext posluze = new ListOrdersNext(
							AppData.appVersion);
					Long portfolioId = PortfolioIdHolder.getId();
					
					final int MAX_COUNT = 20;
					posluze.sendRequestCache(portfolioId, lastOrderId,MAX_COUNT,AppData.getToken()
							);
					j = posluze.getNextOrdersList().size() - 1;
					if (j > 0) {
						System.out
								.println("orderId "
										+ posluze.getNextOrdersList().get(j)
												.getOrderId());
						lastOrderId = posluze.getNextOrdersList().get(j)
								.getOrderId();
					}

					listOrders = posluze.getNextOrdersList();

				}

				return listOrders;
			}

			// Rendering view after background thread
			@Override
			public void doAfterOkResponse(
					ArrayList<ListOrders.Orders> portfolioList) {
				// The sort runs before the adapter is filled, so the rows appear in the chosen
				// order.
				if (propertyName4Razeni != null&&Razeni.NERADIT != stateRazeni){
					if (Razeni.ASC == stateRazeni){
						DynamicComparator.sort(portfolioList, propertyName4Razeni, true);
					} else if (Razeni.DESC == stateRazeni){
						DynamicComparator.sort(portfolioList, propertyName4Razeni, false);
					}
				}
				LayoutInflater mInflater = (LayoutInflater) ((BaseFragment) getActivity())
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// adapter
				((OrdersAdapter) listViewOrders.getAdapter()).getItems()
						.clear();
				((OrdersAdapter) listViewOrders.getAdapter())
						.notifyDataSetChanged();

				((ImageView) root.findViewById(R.id.ord_column1_sorticon))
						.setImageResource(R.drawable.gfx_icon_sort_none);
				((ImageView) root.findViewById(R.id.ord_column4_sorticon))
						.setImageResource(R.drawable.gfx_icon_sort_none);
				((ImageView) root.findViewById(R.id.ord_column3_sorticon))
						.setImageResource(R.drawable.gfx_icon_sort_none);
				// All three icons were just reset to "none", so only the selected column shows the
				// up or down arrow for ASC or DESC.
				ImageView useColumnForSort;
				if (OrderFragment.selectedColumn == 1) {
					useColumnForSort = (ImageView) root.findViewById(R.id.ord_column1_sorticon);
				} else {
					if (OrderFragment.selectedColumn == 3) {
						useColumnForSort = (ImageView) root.findViewById(R.id.ord_column4_sorticon);
					} else {
						useColumnForSort = (ImageView) root.findViewById(R.id.ord_column3_sorticon);
					}
				}
				if (Razeni.NERADIT == stateRazeni){
					useColumnForSort.setImageResource(R.drawable.gfx_icon_sort_none);
				} else if (Razeni.ASC == stateRazeni){
					useColumnForSort.setImageResource(R.drawable.gfx_icon_sort_up);
				} else if (Razeni.DESC == stateRazeni){
					useColumnForSort.setImageResource(R.drawable.gfx_icon_sort_down);
				}

				// Header texts are rebuilt from the static indices on every load, so a choice made
				// elsewhere appears once the next load finishes.
				switch (choosen1) {
				case 0:
					column1Head.setText(column1[0]);
					break;
				case 1:
					column1Head.setText(column1[1]);
					break;
				}

				switch (choosen3) {
				case 0:
					column3Head.setText(column3[0]);
					break;
				case 1:
					column3Head.setText(column3[1]);
					break;
				case 2:
					column3Head.setText(column3[2]);
					break;
				case 3:
					column3Head.setText(column3[3]);
					break;
				}

				switch (choosen4) {
				case 0:
					column4Head.setText(column4[0]);
					break;
				case 1:
					column4Head.setText(column4[1]);
					break;
				}

				// The adapter was cleared above, so each page replaces the rows rather than adding
				// to them, and the next-marker visibility is recalculated afterwards.
				for (ListOrders.Orders s : portfolioList) {
					((OrdersAdapter) listViewOrders.getAdapter()).add(s);
				}
				((OrdersAdapter) listViewOrders.getAdapter())
						.notifyDataSetChanged();

				// update visibility of nextMarker based on state of data
				((OrdersAdapter) listViewOrders.getAdapter())
						.updateNextMarkerVisibility();
			}

			@Override
			public void doAfterErrorResponse(
					ArrayList<ListOrders.Orders> portfolioList) {
			}

			@Override
			public String getProgressDialogMessage() {
				String progressInfo = getResources().getString(
						R.string.abt_sending_dialog_message);
				return progressInfo;

			}
		};
	}

	/**
	 * Adds a title-bar button that opens MarketChoiceActivity with the extra choice=marketsChoice.
	 */
	private void initTitleMarketButton() {
		
		marketsChoiceButton = new TitleBarButton(R.drawable.markets_icon,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// show dialog window
						Intent i = new Intent((BaseFragment) getActivity(),
								MarketChoiceActivity.class);
						i.putExtra("choice", "marketsChoice");
						startActivity(i);
					}
				});
		
		((BaseFragment) getActivity()).addButtonToTitleBar(marketsChoiceButton,
				BaseFragment.TITLE_BAR_SIDE_RIGHT);
	}

	private void initTitleSearchButton() {
		
		searchChoiceButton = new TitleBarButton(
				R.drawable.title_bar_button_filter, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// show search container
						searchingLayout.setVisibility(View.VISIBLE);

					}
				});
		
		((BaseFragment) getActivity()).addButtonToTitleBar(searchChoiceButton,
				BaseFragment.TITLE_BAR_SIDE_RIGHT);
	}

	/**
	 * Each header opens OrderChoiceActivity with that column's labels and its number (1, 3 or 4),
	 * all three using request code 111.
	 */
	private void initTableColumns() {

		tableColumn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),
						OrderChoiceActivity.class);
				i.putExtra("arr", column1);
				i.putExtra("column", 1);
				((BaseFragment) getActivity()).startDialogActivityForResult(i,
						111);
			}
		});
		tableColumn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),
						OrderChoiceActivity.class);
				i.putExtra("arr", column3);
				i.putExtra("column", 3);
				((BaseFragment) getActivity()).startDialogActivityForResult(i,
						111);
			}
		});
		tableColumn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),
						OrderChoiceActivity.class);
				i.putExtra("arr", column4);
				i.putExtra("column", 4);
				((BaseFragment) getActivity()).startDialogActivityForResult(i,
						111);
			}
		});

	}


	/**
	 * Its constructor dispatches the task at once; doTask does no work, and afterwards the
	 * progress bar in the next-orders marker is hidden.
	 */
	private class LoadOlderOrdersTask extends
			Task<Boolean> {

		private BaseActivity context;

		public LoadOlderOrdersTask(BaseActivity context) {
			super();
			this.context = context;
			this.activity = context;
			this.dialogContext = context.getParent();
			this.dispatch(context);
		}

		@Override
		public Boolean doTask() throws ApplicationException, JSONException {
			return true;
		}

		@Override
		public void doAfterTask(Boolean response) {

			nextOrdersMarkerProgressBar.setVisibility(View.GONE);

		}
	}

	/**
	 * Treats a fling as a request for more orders, but only when the list is already scrolled to
	 * its bottom.
	 */
	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			View view = listViewOrders.getChildAt(listViewOrders
					.getChildCount() - 1);
			if (view != null) {
				// Zero when the bottom of the last visible child lines up exactly with the list's
				// height plus its scrollY; a row partly hidden below the edge gives a positive
				// value and no load.
				int diff = (view.getBottom() - (listViewOrders.getHeight() + listViewOrders
						.getScrollY()));
				if (diff == 0) {
					Log.v("Debug", "hasNext "
							+ ListOrders.Orders.isHasNext());
					Log.v("Debug", "Reached bottom.");
					if (ListOrders.Orders.isHasNext()) {
						startTask();
					}
					// The fling is consumed at the bottom even when isHasNext() is false and no
					// load starts.
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Returns false so the detector never consumes scroll events.
			return false;
		}
	}

}
