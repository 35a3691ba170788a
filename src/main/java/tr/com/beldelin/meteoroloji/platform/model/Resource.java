/*
 * Named map type from string keys to arbitrary values that keeps insertion order.
 */
package tr.com.beldelin.meteoroloji.platform.model;

import java.util.LinkedHashMap;

public class Resource extends LinkedHashMap<String, Object> {

}
