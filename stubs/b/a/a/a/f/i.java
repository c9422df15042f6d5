package b.a.a.a.f;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the AMap search SDK's geocode search (its map server can't be had here): it answers
 * from Android's Geocoder.
 */
public class i {
    private final Context context;
    private a_2 listener;

    public i(Context context) {
        this.context = context;
    }

    /** Sets the listener. */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Looks the query up and hands the addresses found, maybe none, to the listener. */
    public void a(g query) {
        List<Address> found = null;
        try {
            found = new Geocoder(context, Locale.CHINA).getFromLocationName(query.city + query.name, 1);
        } catch (IOException e) {
            Log.w("GeocodeSearch", "geocoding failed: " + e.getMessage());
        }
        if (listener != null) {
            listener.a(found != null ? found : Collections.<Address>emptyList());
        }
    }

    /** The geocode search listener. */
    public interface a_2 {
        void a(List<Address> addresses);
    }
}
