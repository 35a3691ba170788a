/*
 * Named list type of Resource maps that adds nothing beyond ArrayList.
 */
package tr.com.beldelin.meteoroloji.platform.model;

import java.util.ArrayList;

public class ResourceList extends ArrayList<Resource> {
}
