package com.lorvivel.dashboard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivel.dashboard.view.widget.AlironThinTextView;
import com.lorvivel.dashboard.view.widget.RobotoButton;
import com.lorvivel.dashboard.view.widget.RobotoMediumTextView;
import com.lorvivel.internal.FontManager;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.standalonesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkViewsTest {

    @Test
    public void thePermissionsSpitterShowsTheSdksViewsWithTheirFonts() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FontManager.instance = null;
        FontManager fonts = FontManager.getInstance(activity);
        long end = System.currentTimeMillis() + 10000;
        while (fonts.fonts.values().stream().anyMatch(font -> font.typeface == null)) {
            assertTrue("fonts not loaded", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        PermissionsMessageSpitter spitter = new PermissionsMessageSpitter(activity, null);
        Permission location = new Permission();
        location.displayName = "Location";
        location.reason = "finds the places you visit";
        spitter.adapter.add(location);
        View row = spitter.adapter.getView(0, null, (ListView) spitter.findViewById(R.id.permissions_list));

        RobotoMediumTextView title = spitter.findViewById(R.id.fragment_present_message_spitter_message_title_view);
        assertSame(typeface(fonts, R.raw.lorvivel_sdk_roboto_medium), title.getTypeface());
        assertSame(fonts.getRegularTypeface(), ((RobotoButton) spitter.getPositiveButtn()).getTypeface());
        AlironThinTextView reason = row.findViewById(R.id.permission_reason);
        assertSame(typeface(fonts, R.raw.lorvivel_sdk_aileron_thin), reason.getTypeface());
        assertEquals("Finds the places you visit", reason.getText().toString());
        assertEquals("Location", ((TextView) row.findViewById(R.id.permission_event)).getText().toString());

        // the icon: a circle of its bitmap over the shadow, once it has a size
        CircleImageView icon = row.findViewById(R.id.permission_icon);
        assertNotNull(icon.shadowBitmap);
        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        icon.setImageBitmap(red);
        icon.layout(0, 0, 40, 40);
        Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(20, 20));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(1, 1));
    }

    private static Typeface typeface(FontManager fonts, int rawId) {
        Typeface typeface = fonts.fonts.get(rawId).typeface;
        assertNotNull(typeface);
        return typeface;
    }
}
