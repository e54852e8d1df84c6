/*
 * Displays the trade alarms of the current portfolio and lets the user switch between all alarms
 * and active ones only. onCreateView inflates the layout, wires the radio group and clears the
 * shared trade-loaded flag. onResume loads only when TRADE is the current tab and that flag is
 * false. Every radio change sets onlyActive and reloads. startTask builds an ApiTask that sends
 * the request with the token, portfolio id and onlyActive; fillAlarmsList then rebuilds the rows.
 * Unlike the price list, rows show the order id in the ticker field, and onlyActive keeps its last
 * value across view recreation because onCreateView does not reset it.
 */
package cz.nordevio.fio.alarms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cz.nordevio.fio.AlarmDetailActivity;
import cz.nordevio.fio.AlarmsBaseFragment;
import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.GetAlarmsTrade;
import cz.nordevio.fio.api.Request;
import cz.nordevio.fio.entity.PortfolioIdHolder;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseFragment;
import cz.nordevio.framework.activity.TabGroupActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Seznam alarmů provedených operací.
 */
public class AlarmsTradeFragment extends Fragment {

    /**
     * Probíhající aktivita.
     */
    private AlarmsBaseFragment baseFragment;
    /**
     * Kontejner pro dynamické přidávání položek alarmů.
     */
    private LinearLayout tradeListLayout;
    /**
     * Rozhraní pro RadioButtony.
     */
    private RadioGroup alarmsTradeRadioGroup;
    /**
     * Dítě obsahující další UI prvky.
     */
    private ViewGroup root;
    /**
     * Indikace, jestli se mají zobrazit pouze aktivní alarmy. Výchozí nastavení je true.
     */
    private boolean onlyActive = true;

    /**
     * Nastavuje vnější base fragment.
     *
     * @param baseFragment Base fragment.
     */
    public void setBaseFragment(AlarmsBaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    /**
     * Static reference to the most recently created fragment; each newInstance call replaces it.
     */
    private static AlarmsTradeFragment instance;

    /**
     * Returns the fragment stored by the last newInstance call, or null before any exists.
     */
    public static AlarmsTradeFragment getInstance() {
        return (instance == null) ? null : instance;
    }

    /**
     * Records the new fragment in the static field for getInstance.
     */
    public static Fragment newInstance(Context context) {
        AlarmsTradeFragment f = new AlarmsTradeFragment();
        instance = f;
        return f;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Vytvoří layout z resources.
        root = (ViewGroup) inflater.inflate(R.layout.alarms_trade_layout, null);
        // Must follow the inflation, because it looks up the list and the radio group inside root
        // and registers the radio listener.
        initComponents();

        // Clearing the shared flag makes the next onResume on the TRADE tab download the list
        // again.
        AlarmsBaseFragment.setTradeLoaded(false);
        Log.i("onCreateView()","AlarmsTradeFragment");

        return root;
    }

    /**
     * Inicializace komponent layoutu.
     */
    private void initComponents() {
        tradeListLayout = (LinearLayout) root.findViewById(R.id.alarms_trade_list_layout);

        alarmsTradeRadioGroup = (RadioGroup) root.findViewById(R.id.alarms_trade_radio_group);
        // Each branch sets onlyActive before startTask so the new request uses the chosen filter;
        // checked ids other than the two handled cases are ignored.
        alarmsTradeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId){
                switch (checkedId){
                    case R.id.alarms_trade_all_active_radio:
                    {
                        // The "all" radio sends false, so the server is asked for all alarms
                        // rather than only active ones.
                        onlyActive = false;
                        startTask();
                        break;
                    }
                    case R.id.alarms_trade_only_active_radio:
                    {
                        onlyActive = true;
                        startTask();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Funkce, která je volána po obnovení activity,
     * a to jak při jejím prvním spuštění, tak při opětovném načtení.
     */
    public void onResume() {

        super.onResume();

        Log.i("TradeFragment", "onResume()");

        // Unlike the price list, there is no login dialog check here; only the current tab and the
        // loaded flag decide.
        if (AlarmsBaseFragment.getCurrentFragment() == AlarmsBaseFragment.AlarmsFragment.TRADE) {
            if (!AlarmsBaseFragment.isTradeLoaded())
                startTask();
        }

    }

    /**
     * Stažení seznamu alarmů provedených operací.
     */
    public void startTask() {
        Log.i("startTask()","TRADE");

        // The hosting activity is cast to AlarmsBaseFragment, so any other host type throws
        // ClassCastException.
        new ApiTask<GetAlarmsTrade>((AlarmsBaseFragment) getActivity(), TabGroupActivity.getContext()) {
            @Override
            public GetAlarmsTrade doTask() throws ApplicationException, JSONException {
                final GetAlarmsTrade getAlarmsTrade = new GetAlarmsTrade(AppData.appVersion);

                Long portfolioId = PortfolioIdHolder.getId();

                // onlyActive is read when doTask runs; after picking the "all" radio, for example,
                // false is sent.
                getAlarmsTrade.sendRequest(AppData.getToken(), portfolioId, onlyActive);

                return getAlarmsTrade;
            }

            @Override
            public void doAfterOkResponse(GetAlarmsTrade response) {
                // A successful response replaces every row currently in the list.
                fillAlarmsList(response);
            }

            // The body is empty, so an error response leaves the previous rows on screen.
            @Override
            public void doAfterErrorResponse(GetAlarmsTrade response) {

            }

            @Override
            public String getProgressDialogMessage() {
                // Text for the progress dialog, taken from a string resource.
                return getResources().getString(R.string.abt_sending_dialog_message);
            }
        };
    }

    /**
     * Naplnění získanými daty.
     *
     * @param getAlarmsTrade response
     */
    private void fillAlarmsList(GetAlarmsTrade getAlarmsTrade) {
        //LayoutInflator pro správné výpočty velikostí UI komponent.
        tradeListLayout.removeAllViews();
        // The removeAllViews call just above clears the old rows, so each load fully replaces the
        // list.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ArrayList<GetAlarmsTrade.Alarms> alarmsList = getAlarmsTrade.getAlarmsList();

        for (int i = 0; i < alarmsList.size(); i++) {
            // Link item layout.
            final View v = inflater.inflate(R.layout.alarms_rate_item, null);
            final LinearLayout item = (LinearLayout) v.findViewById(R.id.alarms_item);

            final TextView tickerView = ((TextView) v.findViewById(R.id.alarms_item_ticker));
            final TextView stateView = ((TextView) v.findViewById(R.id.alarms_item_state));
            final TextView contactTypeIdView = ((TextView) v.findViewById(R.id.alarms_item_contact_type_id));

            // Final locals let the click listener capture this row's values instead of indexing
            // the list after the loop.
            final Long id = alarmsList.get(i).getId();
            final Integer type = alarmsList.get(i).getType();
            final String state = alarmsList.get(i).getState();

            final Integer contactTypeId = alarmsList.get(i).getContactTypeId();
            final String contactType = alarmsList.get(i).getContactType();
            final String contact = alarmsList.get(i).getContact();

            final String ticker = alarmsList.get(i).getTicker();
            final Long orderId = alarmsList.get(i).getOrderId();
            final Boolean active = alarmsList.get(i).getActive();

            final String dateOfAlarm = alarmsList.get(i).getDateOfAlarm();

            item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    final Intent intent = new Intent(
                            (BaseFragment) getActivity(), AlarmDetailActivity.class);

                    // Extras are tagged "TRADE" and carry the order id; no value, security id or
                    // date range is sent for this alarm kind.
                    intent.putExtra("alarm", "TRADE");

                    intent.putExtra("id", id);
                    intent.putExtra("type", type);
                    intent.putExtra("state", state);

                    intent.putExtra("contactTypeId", contactTypeId);
                    intent.putExtra("contactType", contactType);
                    intent.putExtra("contact", contact);

                    intent.putExtra("orderId", orderId);
                    intent.putExtra("ticker", ticker);
                    intent.putExtra("active", active);
                    intent.putExtra("dateOfAlarm", dateOfAlarm);

                    ((BaseFragment) getActivity()).startChildActivity(intent);

                }
            });


            // Alarms with a null contactTypeId get a click listener but are never added to the
            // layout, so they are not shown.
            if (alarmsList.get(i).getContactTypeId() != null) {
                // The order id, converted to text by Request.convertToString, is shown in the
                // ticker field instead of the ticker.
                tickerView.setText(Request.convertToString(alarmsList.get(i).getOrderId()));
                stateView.setText(alarmsList.get(i).getState());
                // Unboxing to int is safe here only because of the null check above.
                final int typeId = alarmsList.get(i).getContactTypeId();

                // Contact type 2 is labelled SMS; every other value, e.g. 1 or 3, is labelled
                // EMAIL.
                if (typeId == 0x02) {
                    contactTypeIdView.setText("SMS");
                } else
                    contactTypeIdView.setText("EMAIL");

                tradeListLayout.addView(v);
            }

        }
    }
}
