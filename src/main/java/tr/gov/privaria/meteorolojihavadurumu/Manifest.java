/*
 * Holds the name of a custom permission as a string constant.
 */
package tr.gov.privaria.meteorolojihavadurumu;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "tr.gov.privaria.meteorolojihavadurumu.permission.C2D_MESSAGE";
    }
}
