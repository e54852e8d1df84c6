package cz.nordevio.fio.tabsgroup;

import android.content.Intent;
import android.os.Bundle;

import cz.nordevio.fio.DemoAccountActivity;
import cz.nordevio.framework.activity.TabGroupActivity;

/**
 * Kontejner pro ty aktivity, kere se nachazi v TabHostu 
 * &quot;Obchodovat&quot; -&gt; &quot;Obchodování na demo účtě&quot; -&gt; &quot;Odeslat pokyn k obchodování&quot; .
 * 
 */
@SuppressWarnings("deprecation")
public class TabsGroupDemoAccountActivity extends TabGroupActivity {

    /**
     * This container holds one child. The demo account activity is opened on creation, and its
     * class name is used as its id in the group.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startChildActivity(DemoAccountActivity.class.getName(), new Intent(this,
                DemoAccountActivity.class));
    }
}
