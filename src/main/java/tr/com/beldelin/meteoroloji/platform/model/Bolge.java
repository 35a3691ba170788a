/*
 * Serializable holder that pairs three key-name constants with public fields of the same names,
 * one numeric and two text.
 */
package tr.com.beldelin.meteoroloji.platform.model;

import java.io.Serializable;

public class Bolge implements Serializable {

    public static final String BOLGENO = "bolgeNo";
    public static final String BOLGEISMI = "bolgeIsmi";
    public static final String YERISMI = "yerIsmi";

    public int bolgeNo;
    public String bolgeIsmi;
    public String yerIsmi;

}
