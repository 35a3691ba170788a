/*
 * Named list type of Location entries that adds nothing beyond ArrayList.
 */
package tr.com.beldelin.meteoroloji.platform.model;

import java.util.ArrayList;

public class LocationList extends ArrayList<Location> {

}
