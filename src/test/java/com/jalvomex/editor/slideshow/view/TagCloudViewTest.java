/*
 * Lays out a TagCloudView at a fixed 300 pixel width with no height limit, then checks that its
 * tag views wrap onto more lines and that tapping one reports its index. Native graphics mode
 * measures text with real font metrics, which gives the tag views real widths to wrap by.
 */
package com.jalvomex.editor.slideshow.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TagCloudViewTest {

    @Test
    public void tagsWrapIntoLinesAndReportTheTappedIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TagCloudView cloud = new TagCloudView(activity);
        final List<Integer> tapped = new ArrayList<>();
        cloud.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
            @Override
            public void onTagClick(int index) {
                tapped.add(index);
            }
        });
        // The long third tag is what pushes later tags past the 300 pixel width.
        cloud.setTags(Arrays.asList("#pop", "#rock", "#a rather long tag name", "#jazz"), android.R.drawable.btn_default);
        activity.setContentView(cloud);
        // The width is exact and the height unspecified, so the measured height is what the cloud
        // itself needs for all its lines.
        cloud.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        cloud.layout(0, 0, 300, cloud.getMeasuredHeight());

        assertEquals("#jazz", ((TextView) cloud.getChildAt(3)).getText().toString());
        assertEquals(0, cloud.getChildAt(0).getTop());
        // The last tag sits below the first line, which shows the wrap; the next check confirms
        // that the measured height covers it.
        assertTrue(cloud.getChildAt(3).getTop() > 0);
        assertTrue(cloud.getMeasuredHeight() >= cloud.getChildAt(3).getBottom());
        // Clicking child 2 must report index 2 through the listener, matching that tag's place in
        // the list given to setTags.
        cloud.getChildAt(2).performClick();
        assertEquals(Arrays.asList(2), tapped);
    }
}
