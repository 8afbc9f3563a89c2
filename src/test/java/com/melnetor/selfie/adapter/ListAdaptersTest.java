/*
 * Tests FilterListAdapter and MusicListAdapter inside a real RecyclerView attached to an activity.
 * show() installs an adapter in a large vertical list, and row() lays the list out again before
 * each lookup, so the rebinding caused by a click is visible. picks collects the listener calls in
 * order. The filter tests check the new badge, taken from a list of new ids and cleared for good
 * on first click, and single selection. The music tests check which callbacks fire and that only
 * one row looks selected, also after holders are recycled while a narrow horizontal list scrolls.
 */
package com.melnetor.selfie.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.filter.FilterItem;
import com.vipcmr.bestcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Listener calls are appended here in order, so one string comparison checks both which
     * callbacks fired and their sequence.
     */
    private final List<String> picks = new ArrayList<>();
    private RecyclerView list;

    private View row(int position) {
        // measure(0, 0) passes UNSPECIFIED specs; laying out again applies any pending adapter
        // changes, so a row read after a click shows its rebound state.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 2000);
        // Child index equals adapter position only because these vertical lists are never scrolled
        // and all rows fit.
        return list.getChildAt(position);
    }

    private void show(RecyclerView.Adapter adapter) {
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // A 2000 by 2000 list holds every row, so no holder is recycled and each position keeps
        // its own view.
        activity.setContentView(list, new ViewGroup.LayoutParams(2000, 2000));
    }

    private boolean isNew(int position) {
        // A row counts as new only when its badge is VISIBLE; GONE and INVISIBLE both count as not
        // new.
        return row(position).findViewById(R.id.filter_new).getVisibility() == View.VISIBLE;
    }

    @Test
    public void filterPickHighlightsAndFirstClickClearsNewBadge() {
        // Seeds the stored list of new ids that a first click must edit; after b is clicked it
        // must read exactly "c;".
        activity.getSharedPreferences("filter_prefs", Context.MODE_PRIVATE).edit()
                .putString("new_filter_ids", "b;c;").commit();
        List<FilterItem> filters = Arrays.asList(new FilterItem("a", "A", null),
                new FilterItem("b", "B", null), new FilterItem("c", "C", null));
        // The third argument "b;c" marks b and c as new, so a gets no badge and b and c do.
        show(new FilterListAdapter(activity, filters, "b;c", new FilterListAdapter.OnFilterClickListener() {
            public void onItemClick(int position, FilterItem filter) {
                picks.add(position + filter.getKey());
            }
        }));
        assertFalse(isNew(0));
        assertTrue(isNew(1));

        // Clicking b must report "1b", select its row, hide its badge and drop b from the stored
        // list, leaving "c;".
        row(1).performClick();
        assertFalse(isNew(1));
        assertTrue(isNew(2));
        assertTrue(row(1).isSelected());
        assertEquals("c;", activity.getSharedPreferences("filter_prefs", Context.MODE_PRIVATE)
                .getString("new_filter_ids", null));

        // Moving the selection to a must deselect b and must not bring back b's cleared badge.
        row(0).performClick();
        assertTrue(row(0).isSelected());
        assertFalse(row(1).isSelected());
        assertFalse(isNew(1));
        assertEquals("[1b, 0a]", picks.toString());
    }

    @Test
    public void filterBadgeOnlyForAWholeIdAndClearedForGood() {
        List<FilterItem> filters = Arrays.asList(new FilterItem("film", "Film", null),
                new FilterItem("film_grain", "Grain", null), new FilterItem("noir", "Noir", null));
        FilterListAdapter.OnFilterClickListener none = new FilterListAdapter.OnFilterClickListener() {
            public void onItemClick(int position, FilterItem filter) {
            }
        };
        // film is a prefix of film_grain, so badges must match whole ids between semicolons: film
        // gets none, while film_grain and noir do.
        show(new FilterListAdapter(activity, filters, "film_grain;noir;", none));
        assertFalse(isNew(0));
        assertTrue(isNew(1));
        row(1).performClick();
        // Clicking film_grain clears only its own badge; noir keeps its badge.
        assertFalse(isNew(1));
        assertTrue(isNew(2));
    }

    /** Rows whose look is selected, by position, in a horizontal list narrower than the rows. */
    private List<Integer> selectedRows() {
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // getChildAdapterPosition turns each laid-out child into its adapter position, so the
            // list holds positions, not child indexes, and only rows that are currently bound are
            // seen.
            if (child.isSelected()) selected.add(list.getChildAdapterPosition(child));
        }
        return selected;
    }

    private void scrollTo(int position) {
        list.measure(0, 0);
        // A 300 by 200 viewport shows only a few rows of the horizontal list, so scrolling reuses
        // holders for other positions.
        list.layout(0, 0, 300, 200);
        // Only zero or non-zero matters: 1000 pixels either way reaches the start or the far end,
        // since the layout manager stops scrolling at the ends.
        list.scrollBy(position == 0 ? -1000 : 1000, 0);
    }

    @Test
    public void recycledMusicRowsShowOnlyTheSelectedOne() {
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new MusicListAdapter(activity, new MusicListAdapter.MusicActionListener() {
            public void onRecordSelected(MusicListAdapter.MusicViewHolder view) { }
            public void onRecordDeselected(MusicListAdapter.MusicViewHolder view) { }
            public void onMusicSelected(String musicPath) { picks.add(musicPath); }
            public void onOriginSelected() { }
            public void onMuteSelected() { }
        }));
        // These layout params match the 300 by 200 that scrollTo lays the list out with.
        activity.setContentView(list, new ViewGroup.LayoutParams(300, 200));
        scrollTo(0);
        // Position 0 is the Mute row; clicking row 0 reports mute in
        // musicPicksReportedAndOneRowSelected.
        View mute = list.findViewHolderForAdapterPosition(0).itemView;
        // Mute is now selected, yet after scrolling to the end, where its holder is reused, no
        // bound row may look selected.
        mute.performClick();
        scrollTo(9);
        assertEquals("[]", selectedRows().toString());
        // The holder of Mute now shows a track row; picking that row selects it.
        int track = list.getChildAdapterPosition(mute);
        mute.performClick();
        // A track's path number is its position minus 2: position 5 gives audio/record_003.wav, as
        // the other music test checks. The "00" prefix fits because, with 10 items, positions run
        // up to 9.
        assertEquals("[audio/record_00" + (track - 2) + ".wav]", picks.toString());
        assertEquals("[" + track + "]", selectedRows().toString());
        scrollTo(0);
        assertEquals("[]", selectedRows().toString());
        // Origin at position 2 is picked, scrolled away and back: the selected look must follow
        // the position, not the holder.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        scrollTo(9);
        assertEquals("[]", selectedRows().toString());
        scrollTo(0);
        assertEquals("[2]", selectedRows().toString());
    }

    @Test
    public void musicPicksReportedAndOneRowSelected() {
        show(new MusicListAdapter(activity, new MusicListAdapter.MusicActionListener() {
            public void onRecordSelected(MusicListAdapter.MusicViewHolder view) { picks.add("record"); }
            public void onRecordDeselected(MusicListAdapter.MusicViewHolder view) { picks.add("-record"); }
            public void onMusicSelected(String musicPath) { picks.add(musicPath); }
            public void onOriginSelected() { picks.add("origin"); }
            public void onMuteSelected() { picks.add("mute"); }
        }));
        // Of the ten rows, 0, 1 and 2 report mute, record and origin, and row 5 reports a track.
        assertEquals(10, list.getAdapter().getItemCount());
        // Origin at position 2 is selected before any click.
        assertTrue(row(2).isSelected());

        row(5).performClick();
        assertTrue(row(5).isSelected());
        assertFalse(row(2).isSelected());
        // Mute takes the selection from track row 5.
        row(0).performClick();
        assertFalse(row(5).isSelected());
        // Record reports "record"; picking Origin next reports "origin" and only then "-record",
        // so leaving Record is reported after the new pick.
        row(1).performClick();
        row(2).performClick();
        assertTrue(row(2).isSelected());
        assertFalse(row(0).isSelected());
        assertEquals("[audio/record_003.wav, mute, record, origin, -record]", picks.toString());
    }
}
