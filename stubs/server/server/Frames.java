/*
 * Stand-in for the app's REST and image server (stubs/server; see StandInServer): image and time
 * files. Radar, satellite, agricultural-frost and forecast-map frames are generated one-colour PNGs
 * whose shade follows the frame's time. A "zaman" time file lists exactly the five frames served,
 * oldest first: 15 characters the app skips, then the UTC time as yyyyMMdd_HHmm (radar) or
 * dd-MM-yyyy_HH:mm 'GMT' (satellite).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Frames {

    static final int FRAMES = 5;
    private static final List<String> SATELLITE_TYPES = Arrays.asList("IR---", "IRCOL", "VIS--");
    private static final DateTimeFormatter RADAR_TIME =
            DateTimeFormatter.ofPattern("yyyyMMdd_HHmm").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter SATELLITE_TIME =
            DateTimeFormatter.ofPattern("dd-MM-yyyy_HH:mm 'GMT'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    private Frames() {
    }

    /** Frame i (0 oldest, 4 newest); the newest is one step before the current step. */
    static Instant frameTime(Instant now, Duration step, int i) {
        return DataSet.floor(now, step).minus(step.multipliedBy(FRAMES - i));
    }

    static String timeFile(String prefix, Instant now, Duration step, DateTimeFormatter format) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < FRAMES; i++) {
            String head = (prefix + "_" + i + "_______________").substring(0, 15);
            b.append(head).append(format.format(frameTime(now, step, i))).append('\n');
        }
        return b.toString();
    }

    /**
     * The answer for a path outside /api/, or null when the path names nothing served:
     * /radar/{type}/{code}/{0-4.png|zaman.txt}, /uydu/{type}/{0-4.png|zaman.txt},
     * /zirai/don/{yyyyMMdd}.png (yesterday to five days on), /analiz/harita/png/haritatahmingun{1-5}.png
     * (the forecast map of day 1 to 5 from today) and /duyuru/{id}.png (the live announcement).
     */
    static StandInServer.Reply answer(String path, Instant now) {
        String[] p = path.substring(1).split("/");
        if (p[0].equals("radar") && p.length == 4) {
            String[] radar = DataSet.radar(p[2]);
            if (radar == null || !radar[2].equals(p[1])) {
                return null;
            }
            Duration step = Duration.ofMinutes(10);
            if (p[3].equals("zaman.txt")) {
                return text(timeFile(p[2] + p[1].toLowerCase(), now, step, RADAR_TIME));
            }
            int i = frameIndex(p[3]);
            return i < 0 ? null : png(64, 64, colour(p[2].hashCode(), frameTime(now, step, i), 0x3CB4F0));
        }
        if (p[0].equals("uydu") && p.length == 3 && SATELLITE_TYPES.contains(p[1])) {
            Duration step = Duration.ofMinutes(15);
            if (p[2].equals("zaman.txt")) {
                return text(timeFile("msg" + p[1].replace("-", ""), now, step, SATELLITE_TIME));
            }
            int i = frameIndex(p[2]);
            return i < 0 ? null : png(96, 64, colour(p[1].hashCode(), frameTime(now, step, i), 0xF0C878));
        }
        if (p[0].equals("zirai") && p.length == 3 && p[1].equals("don") && p[2].endsWith(".png")) {
            try {
                LocalDate day = LocalDate.parse(p[2].substring(0, p[2].length() - 4), DAY);
                LocalDate today = now.atZone(DataSet.TURKEY).toLocalDate();
                if (day.isBefore(today.minusDays(1)) || day.isAfter(today.plusDays(5))) {
                    return null;
                }
                return png(48, 32, colour(1, day.atStartOfDay(DataSet.TURKEY).toInstant(), 0x78DC78));
            } catch (DateTimeParseException e) {
                return null;
            }
        }
        if (path.matches("/analiz/harita/png/haritatahmingun[1-5]\\.png")) {
            int day = path.charAt(path.length() - 5) - '0';
            LocalDate date = now.atZone(DataSet.TURKEY).toLocalDate().plusDays(day - 1);
            return png(40 + 8 * day, 56, colour(day, date.atStartOfDay(DataSet.TURKEY).toInstant(), 0xB4A0E6));
        }
        if (p[0].equals("duyuru") && p.length == 2 && p[1].equals(DataSet.announcementId(now) + ".png")) {
            return png(80, 48, colour(3, DataSet.floor(now, Duration.ofDays(1)), 0xDC6E96));
        }
        return null;
    }

    private static int frameIndex(String name) {
        return name.matches("[0-4]\\.png") ? name.charAt(0) - '0' : -1;
    }

    private static StandInServer.Reply text(String s) {
        return new StandInServer.Reply(200, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8), "max-age=60");
    }

    /** A colour near the base one, varying with the seed and the time (per minute). */
    static int colour(long seed, Instant t, int base) {
        double f = 0.55 + 0.45 * DataSet.noise(seed, t.getEpochSecond() / 60, 30);
        return (int) ((base >> 16 & 255) * f) << 16 | (int) ((base >> 8 & 255) * f) << 8 | (int) ((base & 255) * f);
    }

    /** A w x h PNG (8-bit RGB) filled with one colour. */
    static StandInServer.Reply png(int w, int h, int rgb) {
        byte[] rows = new byte[h * (1 + 3 * w)];
        for (int y = 0; y < h; y++) {
            int o = y * (1 + 3 * w);
            for (int x = 0; x < w; x++) {
                rows[o + 1 + 3 * x] = (byte) (rgb >> 16);
                rows[o + 2 + 3 * x] = (byte) (rgb >> 8);
                rows[o + 3 + 3 * x] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            z.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] header = new byte[13];
        putInt(header, 0, w);
        putInt(header, 4, h);
        header[8] = 8;
        header[9] = 2;
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return new StandInServer.Reply(200, "image/png", out.toByteArray(), "max-age=60");
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] head = new byte[8];
        putInt(head, 0, data.length);
        System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, head, 4, 4);
        CRC32 crc = new CRC32();
        crc.update(head, 4, 4);
        crc.update(data);
        byte[] tail = new byte[4];
        putInt(tail, 0, (int) crc.getValue());
        out.write(head, 0, 8);
        out.write(data, 0, data.length);
        out.write(tail, 0, 4);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }
}
