/*
 * Stand-in for the app's REST and image server (stubs/server; see StandInServer): its small data
 * set (a few provinces with districts and stations, radar sites, marine regions, three alert
 * outlines) and the answers computed from it. Every reading, forecast, alert, report and strike
 * comes from the place, the date and the hour of the request; nothing is a recorded answer.
 */
package server;

import java.text.Collator;
import java.text.Normalizer;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Turns the fixed tables into the ordered maps the server answers with. The static block parses
 * PLACES into PLACE_LIST and numbers rows within each province, so that station and centre ids
 * follow from plate and order. Every reading and forecast goes through weather, which mixes a
 * seasonal mean, daily and hourly waves and noise keyed on plate, day and three-hour slot, so one
 * place and time always give the same values. Alerts are rebuilt from ALERTS on each call relative
 * to today's midnight in Turkey, and alarmList, alarmDetail and meteoAlarm filter or reshape that
 * list.
 */
final class DataSet {

    static final ZoneId TURKEY = ZoneId.of("Europe/Istanbul");
    static final Locale TR = new Locale("tr", "TR");
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /**
     * plate|il|ilce|latitude|longitude|altitude|flags, grouped by province. The n-th row of a
     * province is station 17000 + 10 * plate + n and, unless a ski centre, the district centre
     * 90000 + 100 * plate + n (01: the province centre). Flags: D coast (sea temperature), B Black
     * Sea, K continental, S ski centre (a station only).
     */
    private static final String[] PLACES = {
            "6|Ankara|Çankaya|39.9208|32.8541|891|K", "6|Ankara|Keçiören|39.9800|32.8650|935|K",
            "6|Ankara|Polatlı|39.5842|32.1469|886|K", "6|Ankara|Elmadağ|39.8060|33.2270|1750|KS",
            "34|İstanbul|Fatih|41.0082|28.9784|39|", "34|İstanbul|Kadıköy|40.9903|29.0290|25|",
            "34|İstanbul|Şile|41.1769|29.6128|31|DB", "35|İzmir|Konak|38.4189|27.1287|29|",
            "35|İzmir|Çeşme|38.3236|26.3028|5|D", "35|İzmir|Bergama|39.1214|27.1799|53|",
            "7|Antalya|Muratpaşa|36.8841|30.7056|47|D", "7|Antalya|Alanya|36.5444|31.9954|6|D",
            "7|Antalya|Kaş|36.2018|29.6377|153|", "48|Muğla|Menteşe|37.2153|28.3636|646|",
            "48|Muğla|Marmaris|36.8550|28.2742|16|D", "48|Muğla|Bodrum|37.0344|27.4305|26|D",
            "25|Erzurum|Yakutiye|39.9055|41.2658|1869|K", "25|Erzurum|Palandöken|39.8700|41.2800|1900|K",
            "25|Erzurum|Oltu|40.5453|41.9946|1260|K", "25|Erzurum|Palandöken|39.8606|41.2683|2200|KS",
            "61|Trabzon|Ortahisar|41.0027|39.7168|30|DB", "61|Trabzon|Akçaabat|41.0210|39.5714|10|B",
    };

    /** code|name|type|latitude|longitude; 9000 is the composite of the whole country. */
    private static final String[] RADARS = {
            "9000|Türkiye|MAX|38.96|35.43", "0300|Afyonkarahisar|PPI|38.76|30.54", "0600|Ankara|PPI|39.93|32.86",
            "0700|Antalya|PPI|36.89|30.71", "1000|Balıkesir|PPI|39.65|27.89", "1600|Bursa|PPI|40.19|29.06",
            "2500|Erzurum|PPI|39.90|41.27", "2700|Gaziantep|PPI|37.07|37.38", "3100|Hatay|PPI|36.20|36.16",
            "3400|İstanbul|PPI|41.01|28.98", "3500|İzmir|PPI|38.42|27.14", "7000|Karaman|PPI|37.18|33.22",
            "4800|Muğla|PPI|37.22|28.36", "5500|Samsun|PPI|41.29|36.33", "5800|Sivas|PPI|39.75|37.02",
            "6300|Şanlıurfa|PPI|37.16|38.80", "6100|Trabzon|PPI|41.00|39.72", "6700|Zonguldak|PPI|41.45|31.79",
    };

    /** bolgeNo|bolgeIsmi|yerIsmi|latitude|longitude (a point at sea). */
    private static final String[] REGIONS = {
            "1|BATI KARADENIZ|ŞİLE-SİNOP|41.60|31.50", "2|DOGU KARADENIZ|SİNOP-HOPA|41.40|37.50",
            "3|MARMARA|MARMARA|40.70|28.20", "4|KUZEY EGE|ÇANAKKALE-İZMİR|39.30|26.00",
            "5|GUNEY EGE|İZMİR-MARMARİS|37.50|26.80", "6|BATI AKDENIZ|MARMARİS-ANAMUR|36.20|30.00",
            "7|DOGU AKDENIZ|ANAMUR-SAMANDAĞ|36.30|34.50",
    };

    /**
     * Alerts: towns|level (1 yellow, 2 orange, 3 red)|kind|start and end in hours from today's
     * midnight in Turkey. Outside November to March snow becomes rain.
     */
    private static final String[] ALERTS = {
            "93502,94802,94803|1|wind|9|27", "92501,92502,92503|2|snow|18|42", "96101,96102,93403|1|rain|30|45",
    };

    /** kind|hadiseCinsi|durum */
    private static final String[] KINDS = {
            "wind|Kuvvetli Rüzgar|Kuzey yönlerden saatte 50-70 km hızla kuvvetli rüzgar bekleniyor.",
            "snow|Kar Yağışı|Yer yer yoğun kar yağışı ve buzlanma bekleniyor; ulaşımda aksamalar olabilir.",
            "rain|Kuvvetli Yağış|Yer yer kuvvetli sağanak bekleniyor; sel ve su baskınlarına dikkat edilmeli.",
    };

    private static final String[] DIRECTIONS = {"Kuzeyli", "Kuzeydoğulu", "Doğulu", "Güneydoğulu",
            "Güneyli", "Güneybatılı", "Batılı", "Kuzeybatılı"};

    private static final String CONDITIONS = "A:Açık,AB:Az bulutlu,PB:Parçalı bulutlu,CB:Çok bulutlu,"
            + "HY:Hafif yağmurlu,Y:Yağmurlu,KY:Kuvvetli yağmurlu,SY:Sağanak yağışlı,GSY:Gök gürültülü sağanak,"
            + "HKY:Hafif kar yağışlı,K:Kar yağışlı,YKY:Yoğun kar yağışlı,KKY:Karla karışık yağmurlu,SIS:Sisli";

    static final class Place {
        final int plate, merkezId, istNo, alt;
        final String il, ilce, istAd, flags;
        final double lat, lon;

        Place(String row, int n) {
            String[] f = row.split("\\|", -1);
            plate = Integer.parseInt(f[0]);
            il = f[1];
            ilce = f[2];
            lat = Double.parseDouble(f[3]);
            lon = Double.parseDouble(f[4]);
            alt = Integer.parseInt(f[5]);
            flags = f[6];
            istNo = 17000 + 10 * plate + n;
            merkezId = is('S') ? 0 : 90000 + 100 * plate + n;
            istAd = is('S') ? ilce + " Kayak Merkezi" : ilce;
        }

        boolean is(char flag) {
            return flags.indexOf(flag) >= 0;
        }

        boolean isCentre() {
            return merkezId > 0;
        }

        boolean isProvinceCentre() {
            return merkezId % 100 == 1;
        }
    }

    static final List<Place> PLACE_LIST = new ArrayList<>();
    static {
        int n = 0;
        for (int i = 0; i < PLACES.length; i++) {
            n = i > 0 && PLACES[i].startsWith(PLACES[i - 1].substring(0, PLACES[i - 1].indexOf('|') + 1)) ? n + 1 : 1;
            PLACE_LIST.add(new Place(PLACES[i], n));
        }
    }

    private DataSet() {
    }

    // Helpers

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static String iso(Instant t) {
        return ISO.format(t);
    }

    static Instant floor(Instant t, Duration step) {
        long s = step.getSeconds();
        return Instant.ofEpochSecond(Math.floorDiv(t.getEpochSecond(), s) * s);
    }

    /** A repeatable number in [0, 1) for the given inputs. */
    static double noise(long a, long b, long c) {
        long z = a * 0x9E3779B97F4A7C15L + b * 0xC2B2AE3D27D4EB4FL + c * 0x165667B19E3779F9L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return ((z ^ (z >>> 31)) >>> 11) / (double) (1L << 53);
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private static double wave(double value, double peak, double period) {
        return Math.cos(2 * Math.PI * (value - peak) / period);
    }

    private static LocalDate today(Instant now) {
        return now.atZone(TURKEY).toLocalDate();
    }

    /** Turkish lower case; with fold, also without accents and dots (a looser second match). */
    static String key(String s, boolean fold) {
        String k = s.trim().toLowerCase(TR);
        return fold ? Normalizer.normalize(k, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replace('ı', 'i') : k;
    }

    // Places

    static Map<String, Object> centre(Place p) {
        return map("merkezId", p.merkezId, "il", p.il, "ilce", p.ilce, "ilPlaka", p.plate, "enlem", p.lat,
                "boylam", p.lon, "yukseklik", p.alt, "sondurumIstNo", p.istNo,
                "aciklama", p.merkezId == 92502 ? "Gözlemler en yakın otomatik istasyondan alınmaktadır." : "");
    }

    static Place centreById(int merkezId) {
        for (Place p : PLACE_LIST) {
            if (p.isCentre() && p.merkezId == merkezId) {
                return p;
            }
        }
        return null;
    }

    /**
     * Centres whose "il ilce" holds every word of the text (Turkish case-insensitive; if none, the
     * same without Turkish letters): the province centre named exactly first, then names starting
     * with the first word, then the rest, each in Turkish order.
     */
    static List<Place> search(String text, Integer merkezId, Integer limit) {
        List<Place> found = new ArrayList<>();
        boolean any = text == null || text.trim().isEmpty();
        for (int pass = 0; pass < 2 && found.isEmpty(); pass++) {
            boolean fold = pass == 1;
            String query = any ? "" : key(text, fold);
            String[] words = query.split("[\\s,/]+");
            Map<Place, Integer> rank = new LinkedHashMap<>();
            for (Place p : PLACE_LIST) {
                String il = key(p.il, fold);
                String ilce = key(p.ilce, fold);
                boolean all = p.isCentre() && (merkezId == null || p.merkezId == merkezId);
                for (String w : words) {
                    all &= (il + " " + ilce).contains(w);
                }
                if (all) {
                    found.add(p);
                    rank.put(p, il.equals(query) && p.isProvinceCentre() ? 0
                            : il.startsWith(words[0]) || ilce.startsWith(words[0]) ? 1 : 2);
                }
            }
            Collator collator = Collator.getInstance(TR);
            found.sort(Comparator.comparing((Place p) -> rank.get(p))
                    .thenComparing((a, b) -> collator.compare(a.il, b.il))
                    .thenComparing(p -> p.merkezId));
        }
        return limit != null && limit >= 0 && found.size() > limit ? found.subList(0, limit) : found;
    }

    static Place nearest(double lat, double lon) {
        Place best = null;
        double bestKm = Double.MAX_VALUE;
        for (Place p : PLACE_LIST) {
            double dLat = Math.toRadians(p.lat - lat);
            double dLon = Math.toRadians(p.lon - lon);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(p.lat)) * Math.pow(Math.sin(dLon / 2), 2);
            double km = 12742 * Math.asin(Math.sqrt(a));
            if (p.isCentre() && km < bestKm) {
                best = p;
                bestKm = km;
            }
        }
        return best;
    }

    static List<Map<String, Object>> provinces() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Place p : PLACE_LIST) {
            if (p.isProvinceCentre()) {
                list.add(centre(p));
            }
        }
        return list;
    }

    static List<Map<String, Object>> stations(int plate) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Place p : PLACE_LIST) {
            if (p.plate == plate) {
                list.add(map("istNo", p.istNo, "istAd", p.istAd, "il", p.il, "ilce", p.ilce, "ilPlaka", p.plate,
                        "enlem", p.lat, "boylam", p.lon, "yukseklik", p.alt, "merkezId", p.merkezId));
            }
        }
        return list;
    }

    // The weather model: season, hour, place, and repeatable noise per province, day and slot

    static final class Weather {
        double temperature, feelsLike, wind, rain, pressure;
        int humidity, windDirection;
        String code;
        boolean precipitation;
    }

    private static boolean coldMonths(LocalDate d) {
        return d.getMonthValue() >= 11 || d.getMonthValue() <= 3;
    }

    static double seasonalMean(Place p, LocalDate d) {
        double annual = 20 - 0.9 * (p.lat - 36) - 0.0065 * p.alt;
        return annual - (p.is('K') ? 13 : 8) * wave(d.getDayOfYear(), 20, 365.25);
    }

    static Weather weather(Place p, Instant t) {
        ZonedDateTime local = t.atZone(TURKEY);
        LocalDate date = local.toLocalDate();
        double hour = local.getHour() + local.getMinute() / 60.0;
        long day = date.toEpochDay();
        long slot = Math.floorDiv(t.getEpochSecond(), 3 * 3600);
        boolean summer = date.getMonthValue() >= 6 && date.getMonthValue() <= 9;
        Weather w = new Weather();
        double drift = noise(p.plate, day, 1) + (noise(p.plate, day + 1, 1) - noise(p.plate, day, 1)) * hour / 24;
        double mean = seasonalMean(p, date) + (drift - 0.5) * 4;
        w.temperature = round1(mean + (p.is('K') ? 6 : 3.5) * wave(hour, 15, 24));

        double cloud = 0.6 * noise(p.plate, day, 2) + 0.4 * noise(p.plate, slot, 3);
        double wet = cloud + (p.is('B') ? 0.12 : 0) + (coldMonths(date) ? 0.08 : 0) - (summer ? 0.2 : 0);
        double i = wet - 0.8;
        w.precipitation = i > 0;
        if (!w.precipitation) {
            boolean fog = !summer && p.is('K') && cloud > 0.55 && cloud < 0.62 && (hour < 9 || hour > 21);
            w.code = fog ? "SIS" : cloud < 0.25 ? "A" : cloud < 0.45 ? "AB" : cloud < 0.65 ? "PB" : "CB";
        } else if (w.temperature <= 0.5) {
            w.code = i < 0.07 ? "HKY" : i < 0.14 ? "K" : "YKY";
        } else if (w.temperature <= 2.5) {
            w.code = "KKY";
        } else if (summer && w.temperature > 20) {
            w.code = i < 0.1 ? "SY" : "GSY";
        } else {
            w.code = i < 0.07 ? "HY" : i < 0.14 ? "Y" : "KY";
        }
        w.rain = w.precipitation ? round1(0.3 + i * 25) : 0.0;
        double humidity = 60 + (p.is('D') ? 10 : 0) + 30 * (cloud - 0.5) - 15 * wave(hour, 15, 24)
                + (w.precipitation ? 15 : 0);
        w.humidity = (int) Math.max(15, Math.min(100, Math.round(humidity)));
        double gust = noise(p.plate, slot, 4);
        w.wind = round1(3 + 25 * gust * gust + (p.is('D') ? 6 : 0));
        w.windDirection = (int) Math.round(noise(p.plate, day, 5) * 360 + 40 * noise(p.plate, slot, 6) + 340) % 360;
        w.pressure = round1(1013 + 12 * (0.5 - cloud) + (coldMonths(date) ? 4 : 0));
        w.feelsLike = w.temperature;
        if (w.temperature <= 10 && w.wind > 5) {
            double v = Math.pow(w.wind, 0.16);
            w.feelsLike = 13.12 + 0.6215 * w.temperature - 11.37 * v + 0.3965 * w.temperature * v;
        } else if (w.temperature >= 27) {
            w.feelsLike = w.temperature + (w.humidity - 40) / 10.0;
        }
        return w;
    }

    static int snowDepth(Place p, LocalDate d) {
        double depth = (1.5 - seasonalMean(p, d) + (p.is('S') ? 3 : 0)) * p.alt / 400.0;
        return p.alt >= 800 && depth >= 1 ? (int) Math.round(depth) : 0;
    }

    // Readings and forecasts

    /** The latest reading of a station; readings come every 10 minutes. */
    static Map<String, Object> current(Place p, Instant now) {
        Instant at = floor(now, Duration.ofMinutes(10));
        Weather w = weather(p, at);
        int snow = snowDepth(p, today(at));
        return map("istNo", p.istNo, "merkezId", p.merkezId, "veriZamani", iso(at), "sicaklik", w.temperature,
                "hadiseKodu", w.code, "nem", w.humidity, "ruzgarHiz", w.wind, "ruzgarYon", w.windDirection,
                "denizeIndirgenmisBasinc", w.pressure, "aktuelBasinc", round1(w.pressure - p.alt / 8.3),
                "yagis00Now", w.rain, "karYukseklik", snow > 0 ? snow : -9999);
    }

    /** Readings of a province's stations, or (plate 0) of every province centre. */
    static List<Map<String, Object>> currentOfPlate(int plate, Instant now) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Place p : PLACE_LIST) {
            if (plate == 0 ? p.isProvinceCentre() : p.plate == plate) {
                list.add(current(p, now));
            }
        }
        return list;
    }

    /** Nine three-hourly steps from the slot holding the given time. */
    static Map<String, Object> hourly(Place p, Instant from) {
        Instant start = floor(from, Duration.ofHours(3));
        List<Map<String, Object>> steps = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            Instant t = start.plus(Duration.ofHours(3L * i));
            Weather w = weather(p, t);
            steps.add(map("tarih", iso(t), "hadise", w.code, "sicaklik", (int) Math.round(w.temperature),
                    "hissedilenSicaklik", (int) Math.round(w.feelsLike), "nem", w.humidity,
                    "ruzgarYonu", w.windDirection, "ruzgarHizi", (int) Math.round(w.wind)));
        }
        return map("merkezId", p.merkezId, "istNo", p.istNo, "baslangicZamani", iso(start), "tahmin", steps);
    }

    /** Five days from today: extremes over the day, condition and wind at 14:00. */
    static Map<String, Object> daily(Place p, Instant now) {
        Map<String, Object> m = map("merkezId", p.merkezId, "istNo", p.istNo);
        for (int d = 1; d <= 5; d++) {
            LocalDate date = today(now).plusDays(d - 1);
            double min = 99, max = -99;
            int minHum = 100, maxHum = 0;
            for (int h = 0; h < 24; h += 2) {
                Weather w = weather(p, date.atTime(h, 0).atZone(TURKEY).toInstant());
                min = Math.min(min, w.temperature);
                max = Math.max(max, w.temperature);
                minHum = Math.min(minHum, w.humidity);
                maxHum = Math.max(maxHum, w.humidity);
            }
            Weather noon = weather(p, date.atTime(14, 0).atZone(TURKEY).toInstant());
            m.put("tarihGun" + d, date + "T00:00:00.000Z");
            m.put("enDusukGun" + d, (int) Math.round(min));
            m.put("enYuksekGun" + d, (int) Math.round(max));
            m.put("hadiseGun" + d, noon.code);
            m.put("enDusukNemGun" + d, minHum);
            m.put("enYuksekNemGun" + d, maxHum);
            m.put("ruzgarYonGun" + d, noon.windDirection);
            m.put("ruzgarHizGun" + d, (int) Math.round(noon.wind));
        }
        return m;
    }

    /** Snow depth (measured at 07:00) of the stations with snow, or sea temperatures of the coast. */
    static List<Map<String, Object>> snowOrSea(boolean snow, Instant now) {
        Instant at = snow ? today(now).atTime(7, 0).atZone(TURKEY).toInstant() : floor(now, Duration.ofHours(1));
        at = at.isAfter(now) ? at.minus(Duration.ofDays(1)) : at;
        LocalDate d = today(at);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Place p : PLACE_LIST) {
            Map<String, Object> m = map("istNo", p.istNo, "istAd", p.istAd, "il", p.il, "ilce", p.ilce,
                    "enlem", p.lat, "boylam", p.lon, "veriZamani", iso(at));
            if (snow && snowDepth(p, d) > 0) {
                m.put("karYukseklik", snowDepth(p, d));
                list.add(m);
            } else if (!snow && p.is('D')) {
                double mean = 21.5 - 1.3 * (p.lat - 36) - (p.is('B') ? 1.5 : 0);
                m.put("denizSicaklik", round1(mean + 6 * wave(d.getDayOfYear(), 225, 365.25)
                        + noise(p.istNo, d.toEpochDay(), 7) - 0.5));
                list.add(m);
            }
        }
        return list;
    }

    /** Strikes of the last hour, 0 to 2 a minute, around two storm cells drifting east. */
    static List<Map<String, Object>> lightning(Instant now) {
        long minute = Math.floorDiv(now.getEpochSecond(), 60);
        double[][] cells = {{36.3, 30.9}, {41.4, 38.2}};
        List<Map<String, Object>> list = new ArrayList<>();
        for (long m = minute - 59; m <= minute; m++) {
            for (int k = 0; k < (int) (noise(m, 0, 10) * 3); k++) {
                double[] cell = cells[noise(m, k, 11) < 0.5 ? 0 : 1];
                long hour = Math.floorDiv(m, 60);
                double lat = cell[0] + 0.8 * (noise(hour, k, 12) - 0.5) + 0.5 * (noise(m, k, 13) - 0.5);
                double lon = cell[1] + 0.8 * (noise(hour, k, 14) - 0.5) + 0.5 * (noise(m, k, 15) - 0.5)
                        + 0.01 * Math.floorMod(m, 60);
                long second = Math.min(m * 60 + (long) (noise(m, k, 16) * 60), now.getEpochSecond());
                int type = noise(m, k, 17) < 0.7 ? 1 : 2;
                list.add(map("veriZamani", iso(Instant.ofEpochSecond(second)), "enlem", Math.round(lat * 1e4) / 1e4,
                        "boylam", Math.round(lon * 1e4) / 1e4, "tip", type, "akim", round1(80 * (noise(m, k, 18) - 0.5)),
                        "lightYukseklik", type == 2 ? 3000 + (int) (noise(m, k, 19) * 6000) : 0));
            }
        }
        return list;
    }

    // Radar and satellite

    static String[] radar(String code) {
        for (String row : RADARS) {
            if (row.startsWith(code + "|")) {
                return row.split("\\|");
            }
        }
        return null;
    }

    private static Map<String, Object> area(String[] f, double south, double west, double north, double east) {
        return map("merkez_kodu", f[0], "merkez_adi", f[1], "radar_type", f[2], "merkez_x", Double.valueOf(f[3]),
                "merkez_y", Double.valueOf(f[4]), "bottom_left_x", south, "bottom_left_y", west,
                "top_right_x", north, "top_right_y", east);
    }

    /** Range code to site: a box of 4.4 by 5.6 degrees around each radar; 9000 covers Turkey. */
    static Map<String, Object> radarCoordinates() {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String row : RADARS) {
            String[] f = row.split("\\|");
            double lat = Double.parseDouble(f[3]);
            double lon = Double.parseDouble(f[4]);
            m.put(f[0], f[0].equals("9000") ? area(f, 35.5, 25.5, 42.5, 45.0)
                    : area(f, round1(lat - 2.2), round1(lon - 2.8), round1(lat + 2.2), round1(lon + 2.8)));
        }
        return m;
    }

    static Map<String, Object> satelliteCoordinates() {
        return area(new String[]{"TR", "Türkiye", "MSG", "39.0", "35.0"}, 33.0, 23.0, 45.0, 47.0);
    }

    // Marine regions and reports

    static List<Map<String, Object>> regions() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String row : REGIONS) {
            String[] f = row.split("\\|");
            list.add(map("bolgeNo", Integer.valueOf(f[0]), "bolgeIsmi", f[1], "yerIsmi", f[2]));
        }
        return list;
    }

    /** Four six-hour periods from 06 UTC today; empty for an unknown region. */
    static List<Map<String, Object>> marineReport(int bolgeNo, Instant now) {
        List<Map<String, Object>> list = new ArrayList<>();
        LocalDate day = now.atZone(ZoneOffset.UTC).toLocalDate();
        for (String row : REGIONS) {
            String[] f = row.split("\\|");
            if (!f[0].equals(String.valueOf(bolgeNo))) {
                continue;
            }
            Place sea = new Place((100 + bolgeNo) + "|" + f[1] + "|" + f[2] + "|" + f[3] + "|" + f[4] + "|0|D"
                    + (f[1].contains("KARADENIZ") ? "B" : ""), 0);
            String direction = DIRECTIONS[(int) (noise(bolgeNo, day.toEpochDay(), 21) * 8)];
            for (int k = 0; k < 4; k++) {
                Instant start = day.atTime(6, 0).toInstant(ZoneOffset.UTC).plus(Duration.ofHours(6L * k));
                Weather w = weather(sea, start.plus(Duration.ofHours(3)));
                int force = 2 + (int) (noise(bolgeNo, day.toEpochDay() * 4 + k, 20) * 4)
                        + (coldMonths(day) ? 1 : 0) + (w.precipitation ? 1 : 0);
                String all = "," + CONDITIONS;
                String text = all.substring(all.indexOf("," + w.code + ":") + w.code.length() + 2);
                list.add(map("bolgeNo", bolgeNo, "bolgeIsmi", f[1], "yerIsmi", f[2], "periyod", k,
                        "periyodBaslangic", iso(start), "periyodBitis", iso(start.plus(Duration.ofHours(6))),
                        "havaDurumu", text.split(",")[0],
                        "firtina", force >= 5 ? "Fırtına uyarısı var" : "Fırtına beklenmiyor",
                        "gorus", w.precipitation ? "Orta, yağış sırasında zayıf" : "İyi",
                        "ruzgar", direction + " " + force + "-" + (force + 1) + ", zaman zaman " + (force + 2)
                                + " kuvvetinde",
                        "deniz", force <= 2 ? "Hafif dalgalı" : force <= 4 ? "Orta dalgalı"
                                : force <= 5 ? "Dalgalı" : "Çok dalgalı"));
            }
        }
        return list;
    }

    // Alerts

    /**
     * The alert outlines placed on today's date, in the form of alarmlar/detay; "olay" (the
     * meteo-alarm kind) and "merkezler" (the towns) also feed the meteo-alarm answers.
     */
    static List<Map<String, Object>> alerts(Instant now) {
        LocalDate today = today(now);
        Instant midnight = today.atStartOfDay(TURKEY).toInstant();
        DateTimeFormatter dayHour = DateTimeFormatter.ofPattern("dd.MM HH:mm").withZone(TURKEY);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int k = 0; k < ALERTS.length; k++) {
            String[] f = ALERTS[k].split("\\|");
            String kind = f[2].equals("snow") && !coldMonths(today) ? "rain" : f[2];
            String[] texts = KINDS[Arrays.asList("wind", "snow", "rain").indexOf(kind)].split("\\|");
            Instant begin = midnight.plus(Duration.ofHours(Long.parseLong(f[3])));
            Instant end = midnight.plus(Duration.ofHours(Long.parseLong(f[4])));
            int ihbarNo = today.getDayOfYear() * 10 + k + 1;
            List<Integer> towns = new ArrayList<>();
            Map<String, List<String>> byProvince = new LinkedHashMap<>();
            for (String town : f[0].split(",")) {
                Place p = centreById(Integer.parseInt(town));
                towns.add(p.merkezId);
                byProvince.computeIfAbsent(p.il, il -> new ArrayList<>()).add(p.ilce);
            }
            List<String> where = new ArrayList<>();
            byProvince.forEach((il, ilceler) -> where.add(il + ": " + String.join(", ", ilceler)));
            list.add(map("seriNo", today.getYear() + "-" + ihbarNo, "ihbarNo", ihbarNo,
                    "baslik", texts[1] + " uyarısı: " + String.join(", ", byProvince.keySet()),
                    "ihbarTipi", Integer.valueOf(f[1]), "hadiseCinsi", texts[1], "baslangic", iso(begin), "bitis", iso(end),
                    "hadiseZaman", dayHour.format(begin) + "-" + dayHour.format(end),
                    "hadiseYer", String.join("; ", where), "durum", texts[2], "olay", kind, "merkezler", towns));
        }
        return list;
    }

    /** The warnings not yet over. */
    static List<Map<String, Object>> alarmList(Instant now) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : alerts(now)) {
            if (Instant.parse((String) a.get("bitis")).isAfter(now)) {
                list.add(a);
            }
        }
        return list;
    }

    static Map<String, Object> alarmDetail(String seriNo, Instant now) {
        for (Map<String, Object> a : alerts(now)) {
            if (a.get("seriNo").equals(seriNo)) {
                return a;
            }
        }
        return null;
    }

    /** Meteo-alarm entries of the alerts overlapping today (offset 0) or tomorrow (offset 1). */
    static List<Map<String, Object>> meteoAlarm(int dayOffset, Instant now) {
        LocalDate day = today(now).plusDays(dayOffset);
        Instant from = day.atStartOfDay(TURKEY).toInstant();
        Instant to = day.plusDays(1).atStartOfDay(TURKEY).toInstant();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : alerts(now)) {
            String begin = (String) a.get("baslangic");
            String end = (String) a.get("bitis");
            if (Instant.parse(begin).isBefore(to) && Instant.parse(end).isAfter(from)) {
                int level = (Integer) a.get("ihbarTipi");
                list.add(map("_id", "meteoalarm-" + a.get("seriNo"), "alertNo", a.get("ihbarNo"), "begin", begin,
                        "end", end, "insertDate", iso(today(now).atStartOfDay(TURKEY).toInstant()),
                        "text", levels(level, a.get("durum"), ""), "weather", levels(level, List.of(a.get("olay")), List.of()),
                        "towns", levels(level, a.get("merkezler"), List.of())));
            }
        }
        return list;
    }

    /** yellow, orange and red (levels 1 to 3): the value at the given level, none elsewhere. */
    private static Map<String, Object> levels(int level, Object value, Object none) {
        return map("yellow", level == 1 ? value : none, "orange", level == 2 ? value : none, "red", level == 3 ? value : none);
    }

    // Announcements and settings

    static String announcementId(Instant now) {
        return "duyuru-" + today(now).toString().replace("-", "");
    }

    /** One announcement, live from today's midnight for a week; its photo is served too. */
    static List<Map<String, Object>> announcements(String baseUrl, Instant now) {
        Instant start = today(now).atStartOfDay(TURKEY).toInstant();
        return List.of(map("_id", announcementId(now), "baslik", "Uygulama duyurusu",
                "icerik", "Radar, uydu ve zirai don haritaları bu sunucudan her 10 dakikada bir yenilenir.",
                "foto", baseUrl + "/duyuru/" + announcementId(now) + ".png",
                "baslangic_tarih", iso(start), "bitis_tarih", iso(start.plus(Duration.ofDays(7)))));
    }

    /** The URL formats point back at the host the request came to. */
    static Map<String, Object> settings(String baseUrl) {
        return map("radarURLFormat", baseUrl + "/radar/%s/%s/%d.png",
                "radarZamanUrlFormat", baseUrl + "/radar/%s/%s/zaman.txt",
                "uyduURLMobileFormat", baseUrl + "/uydu/%s/%d.png", "uyduZamanUrlFormat", baseUrl + "/uydu/%s/zaman.txt",
                "agriculturalFrostURLFormat", baseUrl + "/zirai/don/%s.png", "radarCoordinates", radarCoordinates(),
                "uyduCoordinates", satelliteCoordinates(), "timezone", TURKEY.getId());
    }
}
