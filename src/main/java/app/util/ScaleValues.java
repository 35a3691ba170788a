package app.util;

public class ScaleValues {

    /**
     * Each bound is exclusive, so 30 falls under 34 and gives 2250. Zero gives 0, negative values
     * give 20000, and 200 or more gives 10000.
     */
    public static int getScaleValue(int acumKapi) {
        if (acumKapi == 0) return 0;
        if (acumKapi < 1) return 20000;
        else if (acumKapi < 2) return 10000;
        else if (acumKapi < 3) return 7000;
        else if (acumKapi < 5) return 5000;
        else if (acumKapi < 7) return 3500;
        else if (acumKapi < 11) return 3000;
        else if (acumKapi < 19) return 2750;
        else if (acumKapi < 28) return 2500;
        else if (acumKapi < 34) return 2250;
        else if (acumKapi < 38) return 2000;
        else if (acumKapi < 49) return 1500;
        else if (acumKapi < 61) return 1000;
        else if (acumKapi < 75) return 800;
        else if (acumKapi < 118) return 500;
        else if (acumKapi < 200) return 200;
        else return 10000;
    }

}
