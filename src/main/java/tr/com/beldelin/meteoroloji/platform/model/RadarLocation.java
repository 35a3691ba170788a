/*
 * Builds radar site records from a parsed resource map keyed by site code, and lets them survive
 * Java serialization. convertToMap walks each entry and passes it to generateFromResource, which
 * reads the text fields with empty-string defaults and builds the center and bounds from
 * coordinate values. The two map types are transient, so writeObject and readObject carry them by
 * hand.
 */
package tr.com.beldelin.meteoroloji.platform.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class to represent radar location where images of same region can be retrieved
 * Parses it's resource to extract required information
 */

public class RadarLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final static String MERKEZ_KODU = "merkez_kodu";
    private final static String MERKEZ_ADI = "merkez_adi";
    private final static String RADAR_TYPE = "radar_type";
    private final static String MERKEZ_X = "merkez_x";
    private final static String MERKEZ_Y = "merkez_y";
    private final static String BL_X = "bottom_left_x";
    private final static String BL_Y = "bottom_left_y";
    private final static String TR_X = "top_right_x";
    private final static String TR_Y = "top_right_y";

    public String code;
    public String name;
    public String radarType;
    public transient LatLng center;   // Map center
    public transient LatLngBounds bounds;   // Map boundaries

    /**
     * The order is fixed: default fields, then center, southwest and northeast. readObject must
     * read in the same sequence, or the coordinates end up in the wrong places.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        writeLatLng(out, center);
        writeLatLng(out, bounds == null ? null : bounds.southwest);
        writeLatLng(out, bounds == null ? null : bounds.northeast);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        center = readLatLng(in);
        LatLng southwest = readLatLng(in);
        LatLng northeast = readLatLng(in);
        // Bounds are rebuilt only when both corners were written; one missing corner gives null
        // bounds.
        bounds = southwest == null || northeast == null ? null : new LatLngBounds(southwest, northeast);
    }

    /**
     * A false flag alone marks a null point, so a null costs one boolean and a present point costs
     * one boolean plus two doubles.
     */
    private static void writeLatLng(ObjectOutputStream out, LatLng point) throws IOException {
        out.writeBoolean(point != null);
        if (point != null) {
            out.writeDouble(point.latitude);
            out.writeDouble(point.longitude);
        }
    }

    private static LatLng readLatLng(ObjectInputStream in) throws IOException {
        if (!in.readBoolean()) {
            return null;
        }
        double latitude = in.readDouble();
        double longitude = in.readDouble();
        return new LatLng(latitude, longitude);
    }

    /**
     * Keys of the result equal the keys of the input and keep its order; a value that is not a
     * LinkedHashMap fails the cast with ClassCastException.
     */
    public static LinkedHashMap<String, RadarLocation> convertToMap(LinkedHashMap<String, Object> resource) {

        LinkedHashMap<String, RadarLocation> map = new LinkedHashMap<>();

        for (Map.Entry<String, Object> item : resource.entrySet()) {
            LinkedHashMap<String, Object> temp = (LinkedHashMap<String, Object>) item.getValue();
            RadarLocation loc = RadarLocation.generateFromResource(temp);
            map.put(item.getKey(), loc);
        }

        return map;
    }

    public static RadarLocation generateFromResource(LinkedHashMap<String, Object> resource) {
        RadarLocation location = new RadarLocation();

        // Missing text keys fall back to "", but coordinate keys have no default, so an absent one
        // reaches generateLatLng as null and fails when it is unboxed.
        location.code = resource.containsKey(MERKEZ_KODU) ? (String) resource.get(MERKEZ_KODU) : "";
        location.name = resource.containsKey(MERKEZ_ADI) ? (String) resource.get(MERKEZ_ADI) : "";
        location.radarType = resource.containsKey(RADAR_TYPE) ? (String) resource.get(RADAR_TYPE) : "";
        location.center = generateLatLng(resource.get(MERKEZ_X), resource.get(MERKEZ_Y));
        location.bounds = generateLatLngBounds(resource.get(BL_X), resource.get(BL_Y), resource.get(TR_X), resource.get(TR_Y));

        return location;
    }


    private static LatLng generateLatLng(Object obX, Object obY) {
        // Weird but these are parsed into double or int depending on data, convert each to double
        double x = obX instanceof Integer ? (double) (int) obX : (double) obX;
        double y = obY instanceof Integer ? (double) (int) obY : (double) obY;


        return new LatLng(x, y);
    }

    private static LatLngBounds generateLatLngBounds(Object obBlX, Object obBlY, Object obTrX, Object obTrY) {
        // The bottom-left point is used as the southwest corner and the top-right point as the
        // northeast corner, the argument order LatLngBounds expects.
        return new LatLngBounds(generateLatLng(obBlX, obBlY), generateLatLng(obTrX, obTrY));

    }


}
