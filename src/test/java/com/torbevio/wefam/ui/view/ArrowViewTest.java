/*
 * Builds an ArrowView from a hand-made attribute set and checks that its title text, title colour
 * and divider line follow the arrowTitle, arrowColor and arrowWithLine values.
 */
package com.torbevio.wefam.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torbevio.wefam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArrowViewTest {
    @Test
    public void readsItsAttributesInTheDeclaredOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.arrowTitle, "Version")
                .addAttribute(R.attr.arrowWithLine, "false")
                .addAttribute(R.attr.arrowColor, "#FF0000")
                .build();
        ArrowView view = new ArrowView(activity, attrs);
        TextView title = view.findViewById(R.id.tv_title);
        assertEquals("Version", title.getText().toString());
        // The colour string has no alpha part, so it parses to fully opaque red, 0xFFFF0000.
        assertEquals(0xFFFF0000, title.getCurrentTextColor());
        assertEquals(View.GONE, view.findViewById(R.id.view_line).getVisibility());
    }
}
