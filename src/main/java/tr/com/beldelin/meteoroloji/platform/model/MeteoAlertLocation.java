/*
 * Mutable holder for a place under alert: city, district and merkezId identify it, weather maps an
 * integer key to a set of strings, and alerts keeps strings in insertion order without duplicates.
 */
package tr.com.beldelin.meteoroloji.platform.model;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Used to represent a location where a meteorological alert is active
 */

public class MeteoAlertLocation {

    public String city;
    public String district;
    public String merkezId;
    public Map<Integer, Set<String>> weather = new LinkedHashMap<>();
    public Set<String> alerts = new LinkedHashSet<String>();
    public LatLngBounds bounds;
    public Integer color;

    public MeteoAlertLocation() {}

    public MeteoAlertLocation(String merkezId) {
        this.merkezId = merkezId;
    }
}
