/*
 * Checks RegionNameFormatter's display name for a marine Bolge and TurkishCharReplacer's ASCII
 * folding, using fixed inputs in the server's upper-case form.
 */
package tr.gov.privaria.meteorolojihavadurumu;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.util.RegionNameFormatter;
import app.util.TurkishCharReplacer;
import tr.com.beldelin.meteoroloji.platform.model.Bolge;

/** Marine region names as the server sends them (upper case, ASCII region words) and the ASCII
 *  names the alert map looks up. */
public class NameFormattingTest {

    @Test
    public void marineRegionNamesGetTurkishCasing() {
        // ASCII region words gain Turkish letters and title case (BATI to Batı, GUNEY to Güney,
        // DOGU to Doğu). The place is title-cased in brackets, and its hyphen or en dash is kept.
        // When region and place are the same, the name appears once.
        assertEquals("Batı Karadeniz (Şile-Sinop)", RegionNameFormatter.getRegionDisplayName(region("BATI KARADENIZ", "ŞİLE-SİNOP")));
        assertEquals("Güney Ege (İzmir-Marmaris)", RegionNameFormatter.getRegionDisplayName(region("GUNEY EGE", "İZMİR-MARMARİS")));
        assertEquals("Doğu Akdeniz (Anamur\u2013Samandağ)", RegionNameFormatter.getRegionDisplayName(region("DOGU AKDENIZ", "ANAMUR\u2013SAMANDAĞ")));
        assertEquals("Marmara", RegionNameFormatter.getRegionDisplayName(region("MARMARA", "MARMARA")));
    }

    @Test
    public void turkishLettersBecomeAscii() {
        // Turkish letters fold to ASCII with their case kept, including the dotted and dotless i.
        // So IĞDIR becomes IGDIR and İstanbul becomes Istanbul.
        assertEquals("Sisli Cig Ogun Usak IGDIR", TurkishCharReplacer.replaceTurkishChars("Şişli Çığ Öğün Uşak IĞDIR"));
        assertEquals("Uskudar, Istanbul", TurkishCharReplacer.replaceTurkishChars("Üsküdar, İstanbul"));
    }

    private static Bolge region(String name, String place) {
        Bolge bolge = new Bolge();
        bolge.bolgeIsmi = name;
        bolge.yerIsmi = place;
        return bolge;
    }
}
