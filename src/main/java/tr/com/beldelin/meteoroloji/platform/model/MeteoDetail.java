package tr.com.beldelin.meteoroloji.platform.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Meteorological alert detail, used to display details for an alert
 */

public class MeteoDetail implements Serializable {

    public Integer alertNo;
    public Integer degree;
    public String endDate;
    public String startDate;
    public String text;
    public String header;
    public String insertDate;
    /**
     * Starts as an empty list rather than null, so add works on a new instance.
     */
    public List<String> weather = new ArrayList<>();

}
