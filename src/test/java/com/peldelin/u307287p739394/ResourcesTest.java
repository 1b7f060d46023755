/*
 * Checks, under Robolectric, that the app's compiled resources load and fit together. Layouts must
 * inflate into stock views that hold an exact, ordered run of R.id values. Strings, drawables,
 * styles, animations, raw files and the menu must all resolve, and the manifest's label, icon and
 * theme must point at the expected entries. Most tests walk R's nested classes by reflection, so
 * they follow resources as they are added or removed. LAYOUT_IDS and the two totals of 688 must be
 * kept in step by hand. The tests share only the application and its Resources.
 */
package com.peldelin.u307287p739394;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ids of both R classes, used in the app's context as Robolectric builds it from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** Each layout with the first and last low bytes of the R.id run that it holds; a layout alone holds none and shows progress;
     * a layout that holds ids fills the width of the screen that it is set into. */
    private static final int[][] LAYOUT_IDS = {
            {R.layout.gps_map_main, 0x000, 0x000},
            {R.layout.gps_text, 0x001, 0x005},
            {R.layout.main, 0x006, 0x007},
            {R.layout.menu_item, 0x008, 0x009},
            {R.layout.multicontacts_call_dialog, 0x00a, 0x00d},
            {R.layout.push_notification_screen, 0x00e, 0x016},
            {R.layout.romanblack_ecommerce_buy, 0x017, 0x017},
            {R.layout.romanblack_ecommerce_details, 0x018, 0x01f},
            {R.layout.romanblack_ecommerce_item, 0x020, 0x023},
            {R.layout.romanblack_ecommerce_main, 0x024, 0x025},
            {R.layout.romanblack_ecommerce_shipping_dialog, 0x026, 0x035},
            {R.layout.romanblack_html_main, 0x036, 0x038},
            {R.layout.romanblack_multicontacts_details, 0x039, 0x03b},
            {R.layout.romanblack_multicontacts_details_item, 0x03c, 0x040},
            {R.layout.romanblack_multicontacts_main, 0x041, 0x046},
            {R.layout.romanblack_multicontacts_mapweb, 0x047, 0x04a},
            {R.layout.romanblack_multicontacts_person_item, 0x04b, 0x04c},
            {R.layout.romanblack_multicontacts_web, 0x04d, 0x04d},
            {R.layout.romanblack_photogallery_adapter_progress},
            {R.layout.romanblack_photogallery_album_item, 0x04e, 0x050},
            {R.layout.romanblack_photogallery_albums, 0x051, 0x055},
            {R.layout.romanblack_photogallery_authorization_main, 0x056, 0x05d},
            {R.layout.romanblack_photogallery_comments_list_header, 0x05e, 0x060},
            {R.layout.romanblack_photogallery_comments_list_item, 0x061, 0x066},
            {R.layout.romanblack_photogallery_comments_main, 0x067, 0x06d},
            {R.layout.romanblack_photogallery_commentstocomments_header, 0x06e, 0x071},
            {R.layout.romanblack_photogallery_details, 0x072, 0x07f},
            {R.layout.romanblack_photogallery_email_auth, 0x080, 0x082},
            {R.layout.romanblack_photogallery_emailsignup, 0x083, 0x08b},
            {R.layout.romanblack_photogallery_facebook_auth, 0x08c, 0x08c},
            {R.layout.romanblack_photogallery_main, 0x08d, 0x08f},
            {R.layout.romanblack_photogallery_send_message, 0x090, 0x099},
            {R.layout.romanblack_photogallery_sharing, 0x09a, 0x09c},
            {R.layout.romanblack_video_authorization_main, 0x09d, 0x0a4},
            {R.layout.romanblack_video_comments_list_header, 0x0a5, 0x0a7},
            {R.layout.romanblack_video_comments_list_item, 0x0a8, 0x0ad},
            {R.layout.romanblack_video_comments_main, 0x0ae, 0x0b4},
            {R.layout.romanblack_video_commentstocomments_header, 0x0b5, 0x0b8},
            {R.layout.romanblack_video_email_auth, 0x0b9, 0x0bb},
            {R.layout.romanblack_video_emailsignup, 0x0bc, 0x0c3},
            {R.layout.romanblack_video_facebook_auth, 0x0c4, 0x0c4},
            {R.layout.romanblack_video_list_item, 0x0c5, 0x0d0},
            {R.layout.romanblack_video_main, 0x0d1, 0x0d2},
            {R.layout.romanblack_video_player, 0x0d3, 0x0da},
            {R.layout.romanblack_video_player_comments_header, 0x0db, 0x0de},
            {R.layout.romanblack_video_playerweb, 0x0df, 0x0ea},
            {R.layout.romanblack_video_send_message, 0x0eb, 0x0f0},
            {R.layout.romanblack_video_sharing, 0x0f1, 0x0f4},
            {R.layout.splash_screen, 0x0f5, 0x0f5},
            {R.layout.wait},
    };

    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    @Test
    public void everyLayoutInflatesWithTheIdsThatItHolds() throws IllegalAccessException {
        // Gathers every id seen across all layouts, so the end of the test can compare it with
        // R.id in both directions.
        Set<Integer> found = new HashSet<>();
        for (int[] row : LAYOUT_IDS) {
            String layout = res.getResourceEntryName(row[0]);
            FrameLayout screen = new FrameLayout(app);
            // Passing screen as parent with attachToRoot false makes the root read FrameLayout
            // layout params from its XML without being added to screen yet.
            View root = LayoutInflater.from(app).inflate(row[0], screen, false);
            if (row.length == 1) {
                assertTrue(layout, root instanceof ProgressBar && ((ProgressBar) root).isIndeterminate());
            } else {
                screen.addView(root);
                // Both sides get an EXACTLY spec of 480 pixels, and the assertion then requires
                // the root to take the whole 480 in width.
                int size = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
                screen.measure(size, size);
                assertEquals(layout, 480, root.getMeasuredWidth());
            }
            List<Integer> expected = new ArrayList<>();
            // A single-entry row gives first 0 and last -1, so the loop below adds nothing and
            // that layout must hold no ids at all.
            int first = row.length > 1 ? row[1] : 0;
            int last = row.length > 1 ? row[2] : -1;
            for (int low = first; low <= last; low++) {
                // Each low value is ORed into the same high bits. For gps_text, lows 0x001 to
                // 0x005 give 0x7f0a0001 to 0x7f0a0005, five ids expected in that order.
                expected.add(0x7f0a0000 | low);
                assertNotNull(layout, root.findViewById(0x7f0a0000 | low));
            }
            List<Integer> ids = new ArrayList<>();
            collectIds(root, layout, ids);
            // collectIds walks the tree depth-first, parent before children. Equality therefore
            // means the ids appear in ascending order, each once, with no id outside the row's
            // run.
            assertEquals(layout, expected, ids);
            found.addAll(ids);
        }
        // Every R.id constant must be held by some layout.
        for (Field f : R.id.class.getFields()) {
            assertTrue(f.getName(), found.contains(f.getInt(null)));
        }
        // Because found is a set, matching the field count means that no layout holds an id that
        // R.id lacks.
        assertEquals(R.id.class.getFields().length, found.size());
    }

    private static void collectIds(View view, String layout, List<Integer> ids) {
        // Every view, including the root, must be a framework class. Any class outside the
        // android. package fails, with its class named in the message.
        assertTrue(layout + ": " + view.getClass(), view.getClass().getName().startsWith("android."));
        // Views without an id are walked but not recorded.
        if (view.getId() != View.NO_ID) {
            ids.add(view.getId());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectIds(group.getChildAt(i), layout, ids);
            }
        }
    }

    @Test
    public void everyStringReadsItsTextAndTheUpperOnesReadInCapitals() throws IllegalAccessException {
        for (Field f : R.string.class.getFields()) {
            String text = res.getString(f.getInt(null));
            // Calling trim makes text that is only whitespace fail, just as empty text does.
            assertFalse(f.getName(), text.trim().isEmpty());
            if (f.getName().contains("upper")) {
                // Locale.ROOT keeps the upper-casing independent of the default locale, so the
                // result doesn't depend on the machine running the test.
                assertEquals(f.getName(), text.toUpperCase(Locale.ROOT), text);
            }
        }
        // The manifest's application label must resolve to the same text as app_name.
        assertEquals(res.getString(R.string.app_name), app.getApplicationInfo().loadLabel(app.getPackageManager()));
    }

    @Test
    public void everyDrawableLoadsAndTheAppWearsItsIcon() throws IllegalAccessException {
        for (Field f : R.drawable.class.getFields()) {
            // Each drawable constant must load to a non-null Drawable.
            assertNotNull(f.getName(), app.getDrawable(f.getInt(null)));
        }
        assertEquals(R.drawable.icon, app.getApplicationInfo().icon);
    }

    @Test
    public void countriesListEachCountryOnce() {
        List<String> countries = Arrays.asList(res.getStringArray(R.array.countries));
        // 190 is only a floor. Duplicates are caught by the set size, for example 200 names with
        // one repeated give a set of 199.
        assertTrue(countries.size() >= 190);
        assertEquals(countries.size(), new HashSet<>(countries).size());
        assertTrue(countries.containsAll(Arrays.asList("France", "Japan", "Brazil", "United States")));
    }

    @Test
    public void stylesApplyAsThemesAndTheDownUpThemeAnimatesWithTheDownUpAnimations() throws IllegalAccessException {
        assertEquals(R.style.AppTheme, app.getApplicationInfo().theme);
        for (Field f : R.style.class.getFields()) {
            // Each style is applied to a fresh theme with force set to true. The loop asserts
            // nothing and fails only if applying a style throws.
            res.newTheme().applyStyle(f.getInt(null), true);
        }
        Resources.Theme downUp = res.newTheme();
        downUp.applyStyle(R.style.DownUpActivity, true);
        TypedArray window = downUp.obtainStyledAttributes(new int[] {android.R.attr.windowAnimationStyle});
        // getResourceId returns the default 0 when the attribute is absent, and 0 then fails the
        // comparison with the style id.
        assertEquals(R.style.AnimationActivity, window.getResourceId(0, 0));
        // This overload reads the four attributes straight from AnimationActivity, the style that
        // the window attribute named. The values come back indexed 0 to 3 in the order listed.
        TypedArray activity = downUp.obtainStyledAttributes(R.style.AnimationActivity, new int[] {
            android.R.attr.activityOpenEnterAnimation, android.R.attr.activityOpenExitAnimation,
            android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
        assertEquals(R.anim.activity_down_up_enter, activity.getResourceId(0, 0));
        assertEquals(R.anim.activity_down_up_exit, activity.getResourceId(1, 0));
        assertEquals(R.anim.activity_down_up_close_enter, activity.getResourceId(2, 0));
        assertEquals(R.anim.activity_down_up_close_exit, activity.getResourceId(3, 0));
    }

    @Test
    public void everyAnimationLoadsAndTheSlideComesInFromTheLeft() throws IllegalAccessException {
        for (Field f : R.anim.class.getFields()) {
            assertNotNull(f.getName(), AnimationUtils.loadAnimation(app, f.getInt(null)));
        }
        Animation slide = AnimationUtils.loadAnimation(app, R.anim.slide_from_left_side);
        // Width, height, parent width and parent height are all 100. A slide measured by the
        // view's own width or by the parent's width therefore gives the same -100.
        slide.initialize(100, 100, 100, 100);
        Transformation start = new Transformation();
        slide.setStartTime(0);
        // With the start time set to 0, asking for time 0 yields the transformation of the first
        // frame.
        slide.getTransformation(0, start);
        float[] matrix = new float[9];
        start.getMatrix().getValues(matrix);
        // An x translation of -100 at the first frame means the view starts one full width to its
        // left. The tolerance of 0.01 allows for float rounding.
        assertEquals(-100f, matrix[Matrix.MTRANS_X], 0.01f);
    }

    @Test
    public void rawFilesOpenWithContent() throws IOException {
        try (InputStream in = res.openRawResource(R.raw.configuration)) {
            // try-with-resources closes the stream even when the assertion fails.
            assertTrue(in.readAllBytes().length > 0);
        }
        try (InputStream in = res.openRawResource(R.raw.romanblack_multicontacts_mapweb_page_refreshable)) {
            // The bytes are decoded as UTF-8, and the case-sensitive search needs a lowercase html
            // tag.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<html"));
        }
    }

    @Test
    public void mainMenuInflates() {
        // PopupMenu needs an anchor view. A bare View serves, since the popup is never shown.
        PopupMenu popup = new PopupMenu(app, new View(app));
        popup.getMenuInflater().inflate(R.menu.menu_main, popup.getMenu());
        // The inflate call is the real check, because MenuInflater throws on a menu file it cannot
        // parse.
        assertNotNull(popup.getMenu());
    }

    @Test
    public void everyConstantOfBothRClassesNamesAResourceOfItsOwnTypeAndName() throws IllegalAccessException {
        // The app's R and the plugin's R are checked the same way, each counted separately.
        for (Class<?> r : new Class<?>[] {R.class, com.drasalix.romanblack.ECommercePlugin.R.class}) {
            int constants = 0;
            for (Class<?> type : r.getClasses()) {
                for (Field f : type.getFields()) {
                    int id = f.getInt(null);
                    // Every id from either class must resolve into the app's own package, so the
                    // plugin's constants name the app's resources.
                    assertEquals(f.toString(), app.getPackageName(), res.getResourcePackageName(id));
                    // The simple name of the nested class, such as layout or string, must equal
                    // the resource type name.
                    assertEquals(f.toString(), type.getSimpleName(), res.getResourceTypeName(id));
                    assertEquals(f.toString(), f.getName(), res.getResourceEntryName(id));
                    constants++;
                }
            }
            // Both classes must hold exactly 688 constants across all their nested classes, so
            // adding or removing a resource means updating this total.
            assertEquals(r.getName(), 688, constants);
        }
    }
}
