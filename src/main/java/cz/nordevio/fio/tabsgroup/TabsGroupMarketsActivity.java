/*
 * Tab container whose onCreate logs its own creation at info level and then hands MarketsActivity
 * to the inherited startChildActivity, passing that class's name and an explicit Intent built from
 * this container.
 */
package cz.nordevio.fio.tabsgroup;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cz.nordevio.fio.MarketsActivity;
import cz.nordevio.framework.activity.TabGroupActivity;

/**
 * Kontejner pro ty aktivity, kere se nachazi v TabHostu 
 * &quot;Trhy&quot; -&gt; &quot;Trhy&quot;.
 * 
 */
public class TabsGroupMarketsActivity extends TabGroupActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("TabsGroupMarketsActivity", "onCreate()");
        startChildActivity(MarketsActivity.class.getName(), new Intent(
                TabsGroupMarketsActivity.this, MarketsActivity.class));
    }

}
