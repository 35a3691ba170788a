/*
 * Plain holder of two public text fields, il and ilce.
 */
package tr.com.beldelin.meteoroloji.platform.model;

public class CityInfo {

    public String il;
    public String ilce;
}
