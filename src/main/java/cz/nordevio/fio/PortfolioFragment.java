/*
 * Shows the user's portfolio securities as a three-column table whose columns and sorting are
 * chosen through PortfolioChoiceActivity. onCreateView inflates the layout and makes each header
 * open that dialog. onResume clears cached data when no user is logged in, sets the headers,
 * restores the saved choices and, on the first tab with no dialog showing, calls startTaskId. That
 * task reads the portfolio id and passes a non-null id to startTask, which fetches, sorts and
 * renders the securities. Display and sort state is held in static fields shared with the dialog.
 */
package cz.nordevio.fio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.ListPortfolioSecurities;
import cz.nordevio.fio.api.Request;
import cz.nordevio.fio.api.Securities;
import cz.nordevio.fio.entity.PortfolioIdHolder;
import cz.nordevio.fio.helper.DynamicComparator;
import cz.nordevio.fio.settings.SettingsPreferences;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseFragment;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * @see R.layout.prt_layout_one
 */
public class PortfolioFragment extends Fragment {

    /**
     * NERADIT means no sorting; ASC and DESC give the direction applied to propertyName4Razeni.
     */
    public enum Razeni {
        NERADIT, ASC, DESC;
    }

    /**
     * Snapshot written by saveOldValues and copied back by restoreOldValues. Until the first save
     * these fields hold 0 and null, so an early restore sets selectedColumn to 0 and stateRazeni
     * to null.
     */
    private static int oldChosen1;
    private static int oldChosen2;
    private static int oldChosen3;

    private static int oldSelCol;
    private static String oldPropertyRaz;
    private static Razeni oldStateRaz;

    static Activity activity;

    /** Instance of this fragment. */
    private static PortfolioFragment instance;

    private ViewGroup root;

    private LinearLayout portfolioTable;

    /**
     * Property names handed to DynamicComparator. choosen1 indexes col1 and also picks the getter
     * for column 1 cells, so 0 means ticker and 1 means title. col2 with choosen2 and col3 with
     * choosen3 are paired the same way.
     */
    public static final String[] col1 = { "ticker", "title" };
    public static int choosen1 = 0;

    public static final String[] col2 = { "amount", "actualValue" };
    public static int choosen2 = 0;

    public static final String[] col3 = { "price", "changeInPer", "currency" };
    public static int choosen3 = 0;

    /**
     * Header labels indexed by choosen1..3. column2Dial and column3Dial are the longer texts
     * listed in the dialog for columns 2 and 3, while column 1 passes column1 itself.
     */
    public String[] column3;
    public String[] column2;

    public String[] column2Dial;
    public String[] column1;
    public String[] column3Dial;

    private TextView column1Head;
    private TextView column2Head;
    private TextView column3Head;

    private RelativeLayout tableColumn3;
    private RelativeLayout tableColumn2;
    private RelativeLayout tableColumn1;

    /**
     * Current sort direction, sort property and 1-based column whose header shows the sort icon.
     * The dialog writes these and startTask reads them.
     */
    public static Razeni stateRazeni = Razeni.NERADIT;
    public static String propertyName4Razeni = null;
    public static int selectedColumn = 1;

    ArrayList<Pair<String, Object>> pairsList = new ArrayList<Pair<String, Object>>();

    ArrayList<ArrayList<Pair<String, Object>>> securityIdsList = new ArrayList<ArrayList<Pair<String, Object>>>();

    /**
     * Set true once a securities load succeeds, and never reset here.
     */
    public static boolean loaded = false;

    /**
     * Create a new instance of the fragment and remember it.
     *
     * @return new instance of the fragment
     */
    public static Fragment newInstance(Context context) {
        PortfolioFragment f = new PortfolioFragment();
        // The newest fragment replaces any earlier one returned by getInstance.
        PortfolioFragment.instance = f;
        return f;
    }

    /**
     * Return instance of the fragment.
     *
     * @return instance of the fragment
     */
    public static PortfolioFragment getInstance() {
        return PortfolioFragment.instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.prt_layout_one, null);

        // Needs root and the resources, so it runs right after inflation. setColumnsLabels in
        // onResume relies on the header views it finds.
        initTableColumns();

        return root;
    }

    public void clearAll() {
        if (this.portfolioTable != null) {
            this.portfolioTable.removeAllViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //Pokud uživatel není přihlašen, je nutné čistit předchozí data
        if (!AppData.isUserLogged()) {
            ListPortfolioSecurities.getCachedSecurPortfoliosLists().clear();
            ListPortfolioSecurities.cached = false;
            PortfolioIdHolder.wipePortfolioId();
        }
        System.out.println("super.onResume(); portfolioFragment");

        setColumnsLabels();
        // Undoes changes the dialog made without its close button. Opening the dialog sets the
        // sort property and column, and its direction buttons set stateRazeni, but only the close
        // button saves them.
        restoreOldValues();
        // The portfolio is fetched only when no dialog is showing and the first tab is current.
        if (!AppData.isDialogShow && PortfolioMoneyBaseFragment.getCurrentTab() == 0) {
            startTaskId();
        }
    }

    @Override
    public void onPause() {
        super.onPause();  // Always call the superclass method first
        Log.i("PortfolioFragment", "onPause");
    }
    //Nejdříve zavoláme task na získání id pro portfolio

    public void startTaskId() {
        Log.i("PortfolioFragment", "startTaskId");
        // doTask reads the stored portfolio id. A null id or an error response starts no load, so
        // the table keeps its previous rows.
        new ApiTask<Long>((BaseFragment) getActivity(), getActivity().getParent()) {

            @Override
            public Long doTask() throws ApplicationException, JSONException {

                Long id = PortfolioIdHolder.getId();

                return id;
            }

            @Override
            public String getProgressDialogMessage() {
                return PortfolioFragment.this.getResources().getString(R.string.abt_sending_dialog_message);
            }

            @Override
            public void doAfterOkResponse(Long id) {
                Log.i("PortfolioFragment", "startTaskId - doAfterOkResponse");
                if (id != null) {
                    startTask(id);
                }
            }

            @Override
            public void doAfterErrorResponse(Long id) {
                Log.i("PortfolioFragment", "startTaskId - doAfterErrorResponse");
            }
        };

    }

    private void startTask(final long id) {
        Log.i("PortfolioFragment", "startTask");
        new ApiTask<ArrayList<Securities>>((BaseFragment) getActivity(), getActivity().getParent()) {

            @Override
            public ArrayList<Securities> doTask() throws ApplicationException, JSONException {

                // Requests the securities with the session token, the preferred market for Czech
                // securities from settings and the portfolio id, then returns the parsed list.
                ListPortfolioSecurities s = new ListPortfolioSecurities(AppData.appVersion);
                s.sendRequestCache(AppData.getToken(), SettingsPreferences.getPreferedMarketForCzechSecurities(PortfolioFragment.this.getActivity()), id);
                return s.getSecurPortfoliosList();
            }

            @Override
            public String getProgressDialogMessage() {
                return PortfolioFragment.this.getResources().getString(R.string.abt_sending_dialog_message);
            }

            @Override
            public void doAfterOkResponse(ArrayList<Securities> result) {
                loaded = true;

                // Sorting runs only when a property is set and the state is ASC or DESC. Ascending
                // passes true to DynamicComparator and descending passes false. A null property or
                // a NERADIT or null state keeps the server's order.
                if (propertyName4Razeni != null && Razeni.NERADIT != stateRazeni) {
                    if (Razeni.ASC == stateRazeni) {
                        if (!propertyName4Razeni.equals("changeInPer")) {
                            DynamicComparator.sort(result, propertyName4Razeni, true);
                        } else {
                            DynamicComparator.sort(result, propertyName4Razeni, true);
                        }

                    } else if (Razeni.DESC == stateRazeni) {
                        if (!propertyName4Razeni.equals("changeInPer")) {
                            DynamicComparator.sort(result, propertyName4Razeni, false);
                        } else {
                            DynamicComparator.sort(result, propertyName4Razeni, false);
                        }
                    }
                }

                ((ImageView) root.findViewById(R.id.exr_left_sortIcon_iv)).setImageResource(R.drawable.gfx_icon_sort_none);
                ((ImageView) root.findViewById(R.id.exr_mid_sortIcon_iv)).setImageResource(R.drawable.gfx_icon_sort_none);
                ((ImageView) root.findViewById(R.id.exr_right_sortIcon_iv)).setImageResource(R.drawable.gfx_icon_sort_none);

                // All three icons were reset to none, so only the sort column shows an arrow.
                // selectedColumn 1, 2 or 3 picks the left, middle or right icon, which then shows
                // none, up or down for NERADIT, ASC or DESC.
                ImageView iv = null;
                if (PortfolioFragment.selectedColumn == 1) {
                    iv = (ImageView) root.findViewById(R.id.exr_left_sortIcon_iv);
                } else if (PortfolioFragment.selectedColumn == 2) {
                    iv = (ImageView) root.findViewById(R.id.exr_mid_sortIcon_iv);
                } else if (PortfolioFragment.selectedColumn == 3) {
                    iv = (ImageView) root.findViewById(R.id.exr_right_sortIcon_iv);
                }
                if (Razeni.NERADIT == PortfolioFragment.stateRazeni) {
                    iv.setImageResource(R.drawable.gfx_icon_sort_none);
                } else if (Razeni.ASC == PortfolioFragment.stateRazeni) {
                    iv.setImageResource(R.drawable.gfx_icon_sort_up);
                } else if (Razeni.DESC == PortfolioFragment.stateRazeni) {
                    iv.setImageResource(R.drawable.gfx_icon_sort_down);
                }

                portfolioTable = (LinearLayout) root.findViewById(R.id.por_table_layout);

                // Removing the old rows makes each load rebuild the table instead of appending to
                // it.
                portfolioTable.removeAllViews();


                LayoutInflater mInflater = (LayoutInflater) PortfolioFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                for (int i = 0; i < result.size(); i++) {

                    View currentInfl = mInflater.inflate(R.layout.por_row, null);

                    TextView col1 = (TextView) currentInfl.findViewById(R.id.por_left_text_tv);
                    TextView col2 = (TextView) currentInfl.findViewById(R.id.por_mid_text_tv);
                    TextView col3 = (TextView) currentInfl.findViewById(R.id.por_right_text_tv);

                    // The choosen indexes pick the getter for each cell. Amount is formatted
                    // without rounding, the other numbers through Request.convertToString. An
                    // index with no case leaves the cell empty.
                    switch (choosen1) {
                        case 0:
                            col1.setText(result.get(i).getTicker());
                            break;
                        case 1:
                            col1.setText(result.get(i).getTitle());
                            break;
                        default:
                            break;
                    }

                    switch (choosen2) {
                        case 0:
                            col2.setText(Request.convertToStringWithoutRounding(result.get(i).getAmount()));
                            break;
                        case 1:
                            col2.setText(Request.convertToString(result.get(i).getActualValue()));
                            break;
                        default:
                            break;
                    }

                    switch (choosen3) {
                        case 0:
                            col3.setText(Request.convertToString(result.get(i).getPrice()));
                            break;
                        case 1:
                            col3.setText(Request.convertToString(result.get(i).getChangeInPer()));
                            break;
                        case 2:
                            col3.setText(result.get(i).getCurrency());
                            break;
                        default:
                            break;
                    }

                    // Column 3 is coloured by sign. Text containing "-" is red. Other text is
                    // parsed with commas turned into dots, so "1,25" gives 1.25 and green, and
                    // "0,00" gives black. Text that does not parse, such as a currency code,
                    // throws, and the cell keeps the layout's colour.
                    try {
                        String value = col3.getText().toString();

                        if (value.contains("-")) {
                            col3.setTextColor(PortfolioFragment.this.getResources().getColor(R.color.fio_Gangnam_Red));
                        } else {

                            if (Float.parseFloat(value.replace(',', '.')) > 0.0f) {
                                col3.setTextColor(PortfolioFragment.this.getResources().getColor(R.color.fio_Gangnam_Green));
                            } else {
                                col3.setTextColor(PortfolioFragment.this.getResources().getColor(R.color.fio_Black));
                            }

                        }
                    } catch (Exception e) {
                    }

                    // Copied into final locals so the click listener can put them into the detail
                    // intent.
                    final String market = result.get(i).getMarket();
                    final Long id = result.get(i).getId();

                    final String tit = result.get(i).getTitle();

                    View row = currentInfl.findViewById(R.id.por_item_ll);
                    // Only securities with detail open SecuritiesDetailActivity as a child
                    // activity of the hosting BaseFragment. The others hide the arrow and cannot
                    // be clicked.
                    if (result.get(i).hasDetail()) {
                        row.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent((BaseFragment) PortfolioFragment.this.getActivity(), SecuritiesDetailActivity.class);

                                intent.putExtra("market", market);
                                intent.putExtra("id", id);
                                intent.putExtra("title", tit);

                                ((BaseFragment) PortfolioFragment.this.getActivity()).startChildActivity(intent);
                            }
                        });
                    } else {
                        ((ImageView) currentInfl.findViewById(R.id.por_next_icon_iv)).setVisibility(View.INVISIBLE);
                        row.setClickable(false);
                    }

                    portfolioTable.addView(currentInfl);

                }

                portfolioTable.invalidate();
                root.invalidate();

            }

            @Override
            public void doAfterErrorResponse(ArrayList<Securities> result) {
                System.out.println("error");
            }
        };
    }

    private void initTableColumns() {

        // Each label array follows the order of its col array; for example, column3[1] "Změna %"
        // pairs with col3[1] "changeInPer".
        column1 = new String[2];
        column1[0] = getResources().getString(R.string.ord_ticker);
        column1[1] = getResources().getString(R.string.ord_name);

        column2 = new String[2];
        column2[0] = getResources().getString(R.string.ord_amount);
        column2[1] = "Hodnota";

        column2Dial = new String[2];
        column2Dial[0] = getResources().getString(R.string.ord_amount);
        column2Dial[1] = "Aktuální hodnota dané pozice";

        column3 = new String[3];
        column3[0] = "Cena";
        column3[1] = "Změna %";
        column3[2] = "Měna";

        column3Dial = new String[3];
        column3Dial[0] = "Aktuální cena";
        column3Dial[1] = "Změna v %";
        column3Dial[2] = "Měna";

        tableColumn1 = (RelativeLayout) root.findViewById(R.id.tableColumn1);
        tableColumn2 = (RelativeLayout) root.findViewById(R.id.tableColumn2);
        tableColumn3 = (RelativeLayout) root.findViewById(R.id.tableColumn3);

        column1Head = (TextView) root.findViewById(R.id.column1_head);
        column2Head = (TextView) root.findViewById(R.id.column2_head);
        column3Head = (TextView) root.findViewById(R.id.column3_head);

        // Each header saves a snapshot before opening the dialog, so leaving the dialog without
        // its close button restores the state from before it opened.
        tableColumn1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent((BaseFragment) getActivity(), PortfolioChoiceActivity.class);
                i.putExtra("arr", column1);
                i.putExtra("column", 1);
                PortfolioFragment.saveOldValues();
                ((BaseFragment) getActivity()).startDialogActivity(i);
            }
        });

        tableColumn2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent((BaseFragment) getActivity(), PortfolioChoiceActivity.class);
                i.putExtra("arr", column2Dial);
                i.putExtra("column", 2);
                PortfolioFragment.saveOldValues();
                ((BaseFragment) getActivity()).startDialogActivity(i);
            }
        });

        tableColumn3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent((BaseFragment) getActivity(), PortfolioChoiceActivity.class);
                i.putExtra("arr", column3Dial);
                i.putExtra("column", 3);
                PortfolioFragment.saveOldValues();
                ((BaseFragment) getActivity()).startDialogActivity(i);
            }
        });

    }

    /**
     * Sets each header from its choosen index. An index with no case keeps the header's current
     * text.
     */
    public void setColumnsLabels() {

        switch (choosen1) {
            case 0:
                column1Head.setText(column1[0]);
                break;
            case 1:
                column1Head.setText(column1[1]);
                break;
            default:
                break;
        }

        switch (choosen2) {
            case 0:
                column2Head.setText(column2[0]);
                break;
            case 1:
                column2Head.setText(column2[1]);
                break;
            default:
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
            default:
                break;
        }

    }

    /**
     * Copies the six shared display and sort fields into the snapshot. Called before the dialog
     * opens and by the dialog's close button.
     */
    public static void saveOldValues() {
        oldChosen1 = PortfolioFragment.choosen1;
        oldChosen2 = PortfolioFragment.choosen2;
        oldChosen3 = PortfolioFragment.choosen3;

        oldSelCol = PortfolioFragment.selectedColumn;
        oldPropertyRaz = PortfolioFragment.propertyName4Razeni;
        oldStateRaz = PortfolioFragment.stateRazeni;
    }

    /**
     * onResume calls this, so the last saved state overrides anything the dialog set without
     * saving.
     */
    public void restoreOldValues() {
        PortfolioFragment.choosen1 = oldChosen1;
        PortfolioFragment.choosen2 = oldChosen2;
        PortfolioFragment.choosen3 = oldChosen3;

        PortfolioFragment.selectedColumn = oldSelCol;
        PortfolioFragment.propertyName4Razeni = oldPropertyRaz;
        PortfolioFragment.stateRazeni = oldStateRaz;
    }

}
