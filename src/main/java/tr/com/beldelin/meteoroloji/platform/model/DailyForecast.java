/*
 * Holds only the string keys of a daily forecast entry, each ending in Gun; the class has no
 * fields, so values are read from maps by these names.
 */
package tr.com.beldelin.meteoroloji.platform.model;

public class DailyForecast {


    public static final String TARIH = "tarihGun";
    public static final String HADISE = "hadiseGun";
    public static final String DUSUKGUN = "enDusukGun";
    public static final String YUKSEKGUN = "enYuksekGun";
    public static final String DUSUKNEM = "enDusukNemGun";
    public static final String YUKSEKNEM = "enYuksekNemGun";
    public static final String RUZGARHIZGUN = "ruzgarHizGun";
    public static final String RUZGARYONGUN = "ruzgarYonGun";

}
