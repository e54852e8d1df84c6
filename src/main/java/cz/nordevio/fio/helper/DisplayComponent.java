/*
 * Creates Android views on the given context and keeps them, in the order added, in the public
 * components list, tagging each with a caller-supplied string id under the ID key so each view can
 * be matched back to its id later.
 */
package cz.nordevio.fio.helper;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;
import java.util.List;

public class DisplayComponent {
    Context c;
    public List<View> components = new ArrayList<>();

    /**
     * Key for the string id tag; setTag with a key needs an id declared in the app's resources,
     * which this one is.
     */
    static final int ID = R.id.display_component_id;

    public DisplayComponent(Context context) {
        this.c = context;
    }

    public void addSpinner(String id) {
        Spinner s = new Spinner(c);
        s.setTag(ID, id);
        components.add(s);
    }

    public void addEditText(String id) {
        EditText s = new EditText(c);
        s.setTag(ID, id);
        components.add(s);
    }

    public void addTextView(String id) {
        TextView s = new TextView(c);
        s.setTag(ID, id);
        components.add(s);
    }

    public void addRadioGroup(String id) {
        TextView s = new TextView(c);
        s.setTag(ID, id);
        components.add(s);
    }
}
