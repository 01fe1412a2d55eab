/*
 * Checks with Robolectric that CustomDialog's setters find views by id in the inflated layout.
 * Text, image and click listener reach the views of the platform list-item layout, and setting
 * text on the ImageView's id must not throw.
 */
package com.fenrorex.model.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.model.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    @Test
    public void settersReachTheViewsOfTheLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The platform activity_list_item layout supplies the TextView text1 and the ImageView
        // icon used below.
        CustomDialog dialog = new CustomDialog(activity, android.R.layout.activity_list_item, null);
        dialog.show();
        boolean[] clicked = {false};

        dialog.setText(android.R.id.text1, "你好");
        dialog.setImage(android.R.id.icon, R.drawable.common_load_frame_2);
        dialog.setOnClickListener(android.R.id.icon, v -> clicked[0] = true);
        // Ids of views of another type are skipped.
        dialog.setText(android.R.id.icon, "skipped");

        assertEquals("你好", ((TextView) dialog.findViewById(android.R.id.text1)).getText().toString());
        ImageView icon = dialog.findViewById(android.R.id.icon);
        // Checking the drawable's intrinsic width confirms that setImage put the resource's
        // drawable on the icon.
        assertEquals(24, icon.getDrawable().getIntrinsicWidth());
        icon.performClick();
        assertTrue(clicked[0]);
    }
}
