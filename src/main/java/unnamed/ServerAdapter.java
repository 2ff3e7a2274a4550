/*
 * Spinner adapter over a list of server JSONObjects. Each row shows the object's toString(), which
 * is its JSON text.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import org.json.JSONObject;

import java.util.List;

/**
 * Shows the server list in the main screen's spinner.
 */
public class ServerAdapter extends ArrayAdapter<JSONObject> {

    public ServerAdapter(Context context, List<JSONObject> servers) {
        super(context, android.R.layout.simple_spinner_item, servers);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
