/*
 * Groups one alert's yellow, orange and red contents into three sub-structures that are created
 * with the alert, and holds its identifiers and date strings alongside them. Each sub-structure
 * reports empty only when all three of its colour slots are empty, and the alert-level checks
 * combine those three answers.
 */
package tr.com.beldelin.meteoroloji.platform.model;

import java.util.ArrayList;

public class MeteoAlert {

    static public class Text {
        public String yellow = "";
        public String orange = "";
        public String red = "";

        Text() {}

        /**
         * Empty means all three strings equal ""; a string of only spaces counts as content.
         */
        boolean isEmpty() {
            return (yellow.equals("") && orange.equals("") && red.equals(""));
        }
    }

    static public class Weather {
        public ArrayList<String> yellow = new ArrayList<String>();
        public ArrayList<String> orange = new ArrayList<String>();
        public ArrayList<String> red = new ArrayList<String>();

        Weather() {}

        boolean isEmpty() {
            return (yellow.size() + orange.size() + red.size()) == 0;
        }
    }


    static public class Towns {
        public ArrayList<Integer> yellow = new ArrayList<Integer>();
        public ArrayList<Integer> red = new ArrayList<Integer>();
        public ArrayList<Integer> orange = new ArrayList<Integer>();

        Towns() {}

        boolean isEmpty() {
            return (yellow.size() + orange.size() + red.size()) == 0;
        }

    }


    // Sub structures
    public Text text = new Text();
    public Weather weather = new Weather();
    public Towns towns = new Towns();

    // Data
    public String _id;
    public Integer alertNo;
    public String begin;
    public String end;
    public String insertDate;

    /* Methods */

    private boolean hasEmpty() {
        return text.isEmpty() || weather.isEmpty() || towns.isEmpty();
    }

    private boolean hasNonEmpty() {
        return !text.isEmpty() || !weather.isEmpty() || !towns.isEmpty();
    }

    public boolean allEmpty() {
        return !hasNonEmpty();
    }

    public boolean allNonEmpty() {
        return !hasEmpty();
    }

    /**
     * Returns true as soon as any one sub-structure is empty, not only when all of them are; for
     * example, filled text with empty weather and filled towns gives isEmpty true, allEmpty false
     * and allNonEmpty false.
     */
    public boolean isEmpty() {
        return hasEmpty();
    }

}
