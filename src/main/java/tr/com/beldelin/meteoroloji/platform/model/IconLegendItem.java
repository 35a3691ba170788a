/*
 * Plain holder of three public text fields: icon, abbr and text.
 */
package tr.com.beldelin.meteoroloji.platform.model;

public class IconLegendItem {
    public String icon;
    public String abbr;
    public String text;
}
