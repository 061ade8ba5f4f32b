/*
 * Checks the built overlay through a Robolectric application whose resources are read back by id,
 * name, value and drawable type. Each test uses the shared Resources field, and no test depends on
 * another. One test also opens the APK file on disk, so the build must have produced it at the
 * relative path first.
 */
package overlay.nexbluegoogledialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.GradientDrawable;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Loads the built overlay APK as the app's resources and reads them through R. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void everyIdOfRNamesAResourceOfItsTypeAndName() throws Exception {
        // Each public field of these R classes must resolve back to its own name and type, so
        // R.color.dialer_theme_color must report type "color" and entry "dialer_theme_color".
        for (Class<?> type : new Class<?>[] {R.array.class, R.color.class, R.drawable.class}) {
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
                assertEquals(field.getName(), res.getResourceEntryName(id));
            }
        }
    }

    @Test
    public void apkIsSignedAndOverlaysTheDialer() throws Exception {
        // Passing true turns on signature verification for entries as they are read.
        try (JarFile apk = new JarFile("target/nexbluegoogledialer.apk", true)) {
            JarEntry entry = apk.getJarEntry("resources.arsc");
            // The entry must be read to the end, because JarFile reports code signers only after
            // the whole entry has been read.
            try (InputStream in = apk.getInputStream(entry)) {
                in.readAllBytes();
            }
            assertNotNull(entry.getCodeSigners());
        }
        XmlResourceParser manifest = res.getAssets().openXmlResourceParser("AndroidManifest.xml");
        // Non-tag events have a null name, so the equals call only matches the first overlay start
        // tag; if the document ends without one, the loop falls through to the throw.
        while (manifest.next() != XmlResourceParser.END_DOCUMENT) {
            if ("overlay".equals(manifest.getName())) {
                assertEquals("com.google.android.dialer", manifest.getAttributeValue(
                        "http://schemas.android.com/apk/res/android", "targetPackage"));
                return;
            }
        }
        throw new AssertionError("no overlay element");
    }

    @Test
    public void colourResolvesToTheThemeBlue() {
        assertEquals(0xFF2196F3, res.getColor(R.color.dialer_theme_color, null));
    }

    @Test
    public void letterTileArraysHoldTheirFourteenColours() {
        checkLetterTiles(R.array.letter_tile_colors, false);
        checkLetterTiles(R.array.letter_tile_colors_dark, true);
    }

    private void checkLetterTiles(int arrayId, boolean dark) {
        TypedArray tiles = res.obtainTypedArray(arrayId);
        assertEquals(14, tiles.length());
        for (int i = 0; i < tiles.length(); i++) {
            int colourId = tiles.getResourceId(i, 0);
            String name = res.getResourceEntryName(colourId);
            // matches() needs a full match, so the light pattern rejects names ending in "_dark",
            // and the dark pattern requires that suffix.
            assertTrue(name, name.matches("letter_tile_[a-z_]+_color" + (dark ? "_dark" : "")));
            // Resolving through the array must give the same colour as looking up the referenced
            // resource directly.
            assertEquals(res.getColor(colourId, null), tiles.getColor(i, 0));
        }
        tiles.recycle();
    }

    @Test
    public void fabIsAShapeOfTheThemeColourAndTheIconsLoad() {
        GradientDrawable fab = (GradientDrawable) res.getDrawable(R.drawable.fab_blue, null);
        assertEquals(res.getColor(R.color.dialer_theme_color, null), fab.getColor().getDefaultColor());
        for (int icon : new int[] {R.drawable.fab_ic_call, R.drawable.fab_ic_dial,
                R.drawable.ic_dialpad_delete, R.drawable.ic_person_add_24dp}) {
            // Intrinsic width is in pixels, so 24 equals a 24dp icon only at a density scale of 1.
            assertEquals(24, res.getDrawable(icon, null).getIntrinsicWidth());
        }
    }
}
