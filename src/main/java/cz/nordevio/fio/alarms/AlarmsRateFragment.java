/*
 * Displays the price alarms of the current portfolio as a list of tappable rows. onCreateView
 * inflates the layout, sets onlyActive to true and clears the shared rate-loaded flag in
 * AlarmsBaseFragment. onResume starts the download only when the RATE tab is current, the login
 * dialog counter is zero and that flag is false. startTask builds an ApiTask whose doTask sends
 * the request with the token, portfolio id and onlyActive; on an OK response fillAlarmsList
 * rebuilds the rows. Each row opens AlarmDetailActivity with the alarm's fields as extras.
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
import android.widget.TextView;

import cz.nordevio.fio.AlarmDetailActivity;
import cz.nordevio.fio.AlarmsBaseFragment;
import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.GetAlarmsRate;
import cz.nordevio.fio.entity.PortfolioIdHolder;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.activity.BaseFragment;
import cz.nordevio.framework.activity.TabGroupActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Aktuální cenový alarm.
 */
public class AlarmsRateFragment extends Fragment {

    /**
     * Probíhající aktivita.
     */
    private AlarmsBaseFragment baseFragment;
    /**
     * Kontejner pro dynamické přidávání položek alarmů.
     */
    private LinearLayout rateListLayout;
    /**
     * Dítě obsahující další UI prvky.
     */
    private ViewGroup root;
    /**
     * Indikace, jestli se mají zobrazit pouze aktivní alarmy. Výchozí nastavení je false.
     */
    private boolean onlyActive = false;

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
    private static AlarmsRateFragment instance;

    /**
     * Returns the fragment stored by the last newInstance call, or null if none has been created
     * yet.
     */
    public static AlarmsRateFragment getInstance() {
        return (instance == null) ? null : instance;
    }

    /**
     * Records the new fragment in the static field so getInstance can return it later.
     */
    public static Fragment newInstance(Context context) {
        AlarmsRateFragment f = new AlarmsRateFragment();
        instance = f;
        return f;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Vytvoří layout z resources.
        root = (ViewGroup) inflater.inflate(R.layout.alarms_rate_layout, null);
        // Must run after root is assigned, because initComponents looks up the list container
        // inside root.
        initComponents();

        // Overrides the field's false default each time the view is created, so every request from
        // this fragment asks for active alarms only.
        onlyActive=true;
        // Clearing the shared flag makes the next onResume on the RATE tab download the list
        // again.
        AlarmsBaseFragment.setRateLoaded(false);
        Log.i("onCreateView()","AlarmsRateFragment");

        return root;
    }


    /**
     * Inicializace komponent layoutu.
     */
    private void initComponents() {
        rateListLayout = (LinearLayout) root.findViewById(R.id.alarms_rate_list_layout);
    }

    /**
     * Funkce, která je volána po obnovení activity,
     * a to jak při jejím prvním spuštění, tak při opětovném načtení.
     */
    public void onResume() {

        super.onResume();

        Log.i("RateFragment", "onResume()");

        // Loading is skipped unless RATE is the current tab and the login dialog counter is zero,
        // so no request goes out while that counter is non-zero.
        if ((AlarmsBaseFragment.getCurrentFragment() == AlarmsBaseFragment.AlarmsFragment.RATE) && (BaseActivity.numberLoginDialogs == 0)) {
            if (!AlarmsBaseFragment.isRateLoaded())
                startTask();
        }

    }

    /**
     * Stažení seznamu aktuálních cenových alarmů.
     */
    public void startTask() {
        Log.i("startTask()","RATE");

        // The hosting activity is cast to AlarmsBaseFragment, so any other host type throws
        // ClassCastException here.
        new ApiTask<GetAlarmsRate>((AlarmsBaseFragment) getActivity(), TabGroupActivity.getContext()) {
            @Override
            public GetAlarmsRate doTask() throws ApplicationException, JSONException {
                // A new request object is built on each call; the same object is returned and
                // handed to the response callbacks, so it carries both request and result.
                final GetAlarmsRate getAlarmsRate = new GetAlarmsRate(AppData.appVersion);

                Long portfolioId = PortfolioIdHolder.getId();

                // onlyActive is read when doTask runs, not when the task is built.
                getAlarmsRate.sendRequest(AppData.getToken(), portfolioId, onlyActive);

                return getAlarmsRate;
            }

            @Override
            public void doAfterOkResponse(GetAlarmsRate response) {
                // A successful response replaces every row currently in the list.
                fillAlarmsList(response);
            }

            // The body is empty, so on an error response the rows from the previous load stay on
            // screen.
            @Override
            public void doAfterErrorResponse(GetAlarmsRate response) {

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
     * @param getAlarmsRate response
     */
    private void fillAlarmsList(GetAlarmsRate getAlarmsRate) {
        //LayoutInflator pro správné výpočty velikostí UI komponent.
        rateListLayout.removeAllViews();
        // The removeAllViews call just above clears the previous rows, so repeated loads replace
        // the list instead of appending duplicates.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ArrayList<GetAlarmsRate.Alarms> alarmsList = getAlarmsRate.getAlarmsList();

        // A fresh item view is inflated for each alarm; an empty list leaves the container empty.
        for (int i = 0; i < alarmsList.size(); i++) {
            // Link item layout.
            final View v = inflater.inflate(R.layout.alarms_rate_item, null);
            final LinearLayout item = (LinearLayout) v.findViewById(R.id.alarms_item);

            final TextView tickerView = ((TextView) v.findViewById(R.id.alarms_item_ticker));
            final TextView stateView = ((TextView) v.findViewById(R.id.alarms_item_state));
            final TextView contactTypeIdView = ((TextView) v.findViewById(R.id.alarms_item_contact_type_id));

            // Values are copied into final locals so the click listener captures this row's data
            // rather than indexing the list later.
            final Long id = alarmsList.get(i).getId();
            final Integer type = alarmsList.get(i).getType();
            final String state = alarmsList.get(i).getState();

            final Integer contactTypeId = alarmsList.get(i).getContactTypeId();
            final String contactType = alarmsList.get(i).getContactType();
            final String contact = alarmsList.get(i).getContact();

            final String ticker = alarmsList.get(i).getTicker();
            final Double value = alarmsList.get(i).getValue();
            final Long securityId = alarmsList.get(i).getSecurityId();
            final Boolean active = alarmsList.get(i).getActive();

            final String dateOfAlarm = alarmsList.get(i).getDateOfAlarm();
            final String dateFrom = alarmsList.get(i).getDateFrom();
            final String dateTo = alarmsList.get(i).getDateTo();

            // The click starts AlarmDetailActivity through the host's startChildActivity, with
            // "alarm" set to "RATE" plus every field read above, including the value, the security
            // id and the date range.
            item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    final Intent intent = new Intent(
                            (BaseFragment) getActivity(), AlarmDetailActivity.class);

                    intent.putExtra("alarm", "RATE");

                    intent.putExtra("id", id);
                    intent.putExtra("type", type);
                    intent.putExtra("state", state);

                    intent.putExtra("contactTypeId", contactTypeId);
                    intent.putExtra("contactType", contactType);
                    intent.putExtra("contact", contact);

                    intent.putExtra("value", value);
                    intent.putExtra("securityId", securityId);
                    intent.putExtra("ticker", ticker);
                    intent.putExtra("active", active);
                    intent.putExtra("dateOfAlarm", dateOfAlarm);
                    intent.putExtra("dateFrom", dateFrom);
                    intent.putExtra("dateTo", dateTo);

                    ((BaseFragment) getActivity()).startChildActivity(intent);

                }
            });


            // Alarms with a null contactTypeId get a click listener but are never added to the
            // layout, so they are not shown.
            if (alarmsList.get(i).getContactTypeId() != null) {
                tickerView.setText(alarmsList.get(i).getTicker());
                stateView.setText(alarmsList.get(i).getState());
                // Unboxing to int is safe here only because of the null check above.
                final int typeId = alarmsList.get(i).getContactTypeId();

                // Contact type 2 is labelled SMS; every other value, e.g. 1 or 3, is labelled
                // EMAIL.
                if (typeId == 0x02) {
                    contactTypeIdView.setText("SMS");
                } else
                    contactTypeIdView.setText("EMAIL");

                rateListLayout.addView(v);
            }

        }
    }

}
