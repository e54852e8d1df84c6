/*
 * Shows a menu of buttons, each opening one further screen through startChildActivity, plus a
 * logout button that calls Helper.logout. All wiring happens once in onCreate, and the activity
 * holds no other state.
 */
package cz.nordevio.fio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cz.nordevio.framework.activity.BaseActivity;
import cz.tordara.android.smartbroker.R;

public class OtherOptionsActivity extends BaseActivity {

    /**
     * Button references are kept only so listeners can be attached to them in onCreate.
     */
    private Button aboutAppButton;
    private Button otr_calculator_Button;
    private Button otr_fioServis_Button;
    private Button otr_fioMsg_Button;
    private Button btnSettings;
    private Button exchangeRatesButton;
    private Button demoAccountButton;
    private Button branchesButton;
    private Button btnLogout;
    /**
     * setContentView must come first, since each findViewById looks its button up in the
     * otr_main_layout view. A button id missing from that layout would make the matching
     * setOnClickListener call throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.otr_main_layout);
        setTitle(R.string.otr_title);

        btnSettings = (Button) this.findViewById(R.id.otr_settings_bt);
        exchangeRatesButton = (Button) this.findViewById(R.id.otr_exchange_bt);
        demoAccountButton = (Button) this.findViewById(R.id.otr_createDemo_bt);
        aboutAppButton = (Button) this.findViewById(R.id.otr_about_bt);
        branchesButton = (Button) this.findViewById(R.id.otr_branches_bt);
        otr_calculator_Button = (Button) this.findViewById(R.id.otr_calculator_bt);      
        otr_fioServis_Button = (Button) this.findViewById(R.id.otr_fioServis_bt);
        otr_fioMsg_Button = (Button) this.findViewById(R.id.otr_fio_msg_bt);
        btnLogout = (Button) this.findViewById(R.id.otr_logout);
        
        btnSettings.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	        	
                // Each navigation button builds an explicit Intent for one screen class and hands
                // it to startChildActivity, not startActivity.
                OtherOptionsActivity.this.startChildActivity(new Intent(OtherOptionsActivity.this, SettingsActivity.class));
            }

        });

        exchangeRatesButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
    
                OtherOptionsActivity.this.startChildActivity(new Intent(OtherOptionsActivity.this, ExchangeRatesActivity.class));
            }

        });

        demoAccountButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
              
                OtherOptionsActivity.this.startChildActivity(new Intent(OtherOptionsActivity.this, DemoAccountActivity.class));
            }

        });
       
        aboutAppButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
              
                OtherOptionsActivity.this.startChildActivity(new Intent(OtherOptionsActivity.this, AboutAppActivity.class));
            }

        });
               
        branchesButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
            
            	OtherOptionsActivity.this.startChildActivity(new Intent(OtherOptionsActivity.this, BranchesListActivity.class));
            }
        
        });
        
        otr_fioServis_Button.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
     
            	OtherOptionsActivity.this.startChildActivity(new Intent(OtherOptionsActivity.this, FioServiceActivity.class));
            }
        
        });
        
        otr_fioMsg_Button.setOnClickListener(new View.OnClickListener() {   
              
          public void onClick(View v) {
              
          	OtherOptionsActivity.this.startChildActivity(new Intent(OtherOptionsActivity.this, MessageListActivity.class));
          }
      
      });
        
        btnLogout.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        		// Logout opens no screen and does not finish this activity here; the whole action
        		// is left to Helper.logout.
        		Helper.logout();
            }      
        });
    }
    
    
    
}
