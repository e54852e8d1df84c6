/*
 * Tab container whose onCreate hands NewsActivity to the inherited startChildActivity, passing
 * that class's name and an explicit Intent for it. Its onResume override only delegates to the
 * superclass and adds no behaviour.
 */
package cz.nordevio.fio.tabsgroup;

import android.content.Intent;
import android.os.Bundle;

import cz.nordevio.fio.NewsActivity;
import cz.nordevio.framework.activity.TabGroupActivity;

/**
 * 
 * Kontejner pro ty aktivity, kere se nachazi v TabHostu
 * &quot;Zprávy&quot; -&gt; &quot;Zprávy&quot;
 * 
 */
public class TabsGroupNewsActivity extends TabGroupActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startChildActivity(NewsActivity.class.getName(), new Intent(this, NewsActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
