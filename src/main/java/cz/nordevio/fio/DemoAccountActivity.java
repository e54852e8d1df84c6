/*
 * Collects demo-account registration details from a form and sends them, with the session token
 * and the device id, through the CreateDemo API call on an ApiTask. The button handler reads every
 * field, startTask builds and sends the request, and doAfterOkResponse reports the result in a
 * custom message dialog. Only a successful result makes the dialog's OK button switch the tab
 * widget to the tab labelled Trhy. The back key is consumed and the menu key opens MenuActivity.
 */
package cz.nordevio.fio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.CreateDemo;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Aktivita Demo účtu.
 */
public class DemoAccountActivity extends BaseActivity {
    
    /** editext s textem jmena*/
    private EditText nameEditText;
    /** editext s textem prijmeni*/
    private EditText surenameEditText;
    /** editext s textem ulice*/
    private EditText streetEditText;
    /** editext s textem cisla popisneho*/
    private EditText houseNumberEditText;
    /** editext s textem mesta */
    private EditText cityEditText;
    /** editext s textem psč*/
    private EditText zipCodeEditText;
    /** editext s textem emailu*/
    private EditText mailEditText;
    /** editext s textem telefoniho cisla*/
    private EditText phoneEditText;
    /** tlacitko pro registraci */
    private Button registrationButton;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dmo_main);
        setTitle(R.string.dmo_title);
        setTitleBarIcon(R.drawable.title_bar_icon_demo);
        
        initComponent();
                
        registrationButton.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                  
                  // Values are sent exactly as typed; no trimming or emptiness check happens in
                  // this class.
                  String name         = nameEditText.getText().toString();
                  String surename     = surenameEditText.getText().toString();
                  String street       = streetEditText.getText().toString();
                  String houseNumber  = houseNumberEditText.getText().toString(); 
                  String city         = cityEditText.getText().toString();
                  String zipCode      = zipCodeEditText.getText().toString();
                  String mail         = mailEditText.getText().toString();
                  String phone        = phoneEditText.getText().toString();
                  
                  // Street and house number travel as one address string joined by a space, so
                  // "Main" and "12" give "Main 12" and two empty fields give " ".
                  startTask(AppData.getToken(), name, surename, street+" "+houseNumber, zipCode, city, mail, phone, Helper.getIMEI(DemoAccountActivity.this));                    
               }              
  
        });
        
    }
    
    /**
     * Nacteni UI a inicializace
     */
    private void initComponent() {
        nameEditText            = (EditText) findViewById(R.id.dmo_name);
        surenameEditText        = (EditText) findViewById(R.id.dmo_surname);
        streetEditText          = (EditText) findViewById(R.id.dmo_street);
        houseNumberEditText     = (EditText) findViewById(R.id.dmo_house_number);
        cityEditText            = (EditText) findViewById(R.id.dmo_city);
        zipCodeEditText         = (EditText) findViewById(R.id.dmo_zip_code);
        mailEditText            = (EditText) findViewById(R.id.dmo_email);
        phoneEditText           = (EditText) findViewById(R.id.dmo_phone_number);
        registrationButton      = (Button) findViewById(R.id.dmo_register);
    }
    
    
    /**
     * Spusti task k odeslani pozadavku na vytvoreni demo uctu a zpracovani odpovedi.
     */
    private void startTask(final String token, final String firstname, final String surename, final String address, final String zipCode, final String city, final String email, final String phone, final String deviceId) {
        // getParent() serves as the dialog context here and again for showMessageDialog; it is
        // null when this activity is not embedded in another activity.
        new ApiTask<CreateDemo>(this, getParent()) {

            @Override
            public CreateDemo doTask() throws ApplicationException, JSONException {
                CreateDemo createDemo = new CreateDemo(AppData.appVersion);
                createDemo.sendRequest(token, firstname, surename, address, zipCode, city, email, phone, deviceId);

                return createDemo;
            }

            @Override
            public void doAfterOkResponse(CreateDemo createDemo) {
                
                // The failure text joins every description followed by a space, so descriptions
                // "A" and "B" give "A B ", and an empty list gives an empty message.
                if (!createDemo.getSuccess()) {
                    String message = "";
                    ArrayList<CreateDemo.Descriptions> descriptionList =  createDemo.getDescriptionsList();
                    for (int i=0; i<descriptionList.size(); i++) {
                        message = message.concat(descriptionList.get(i).getDescription() + " ");
                    }
                    showMessageDialog("Upozornění", message, getParent(), false);
                } else {
                    showMessageDialog("Upozornění", "Váš účet byl vytvořen", getParent(), true);
                }
            }

            @Override
            public void doAfterErrorResponse(CreateDemo createDemo) {
            }

            @Override
            public String getProgressDialogMessage() {
                return getResources().getString(R.string.abt_sending_dialog_message);
            }
        };
    }  
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

       
        // Returning true without any action consumes back, so it never reaches the default
        // handler, which would finish this activity.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // klavesa zpet se pohlti
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Opens MenuActivity through the base class's dialog-activity helper with request code
            // 0.
            Intent intent = new Intent(this, MenuActivity.class);
            startDialogActivityForResult(intent, 0);
        } 
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }  
    
    public void showMessageDialog(String title, String message, Context c, final boolean success) {
        // Stored in the inherited dialog field and copied to a final local, so the click listener
        // dismisses this very instance even if the field is later replaced.
        dialog = new Dialog(c);
        final Dialog msgDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_msg_layout);
        // ColorDrawable(0) is fully transparent, leaving the background to the dialog layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView txt = (TextView) dialog.findViewById(R.id.dialog_text_tv);
        txt.setText(message);
        TextView txt1 = (TextView)dialog.findViewById(R.id.dialog_title_tv);
        if(title != null)
            txt1.setText(title);
        else
            txt1.setText("");
        Button butt = (Button) dialog.findViewById(R.id.dialog_ok_button);
        butt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                msgDialog.dismiss();
                // Only after a successful registration: selects the tab at the index that
                // TabsActivity.tabs gives for the Trhy label.
                if (success)
                    MultilineTabWidget.getInstatnce().setSelected(TabsActivity.tabs.indexOf("Trhy"));                
            }
        });
        dialog.show();
    }    
}
