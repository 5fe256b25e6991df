/*
 * Checks the stats tab before and after activity is stored. It reads the values of the radar
 * chart's first series and the texts of the average and anchor score fields, and it opens the tab
 * again after sessions and anchor trigger counts are stored.
 */
package com.sellalio.sellalio;

import android.view.View;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.RadarEntry;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

public class StatsTest extends AppRun {

    /**
     * Throws if the chart has no data yet, as getData then gives null.
     */
    private static List<Float> entries(View stats) {
        RadarChart chart = stats.findViewById(R.id.stats_radar_chart);
        return chart.getData().getDataSets().get(0).getEntries().stream().map(RadarEntry::getValue).collect(Collectors.toList());
    }

    private static List<String> texts(View view, int... ids) {
        return Arrays.stream(ids).mapToObj(id -> text(view, id)).collect(Collectors.toList());
    }

    @Test
    public void statsShowValidSessionsPerThemeAnchorCountsAndDailyAverage() throws Exception {
        MainActivity main = login("stats@example.org", true);
        View stats = tab(main, R.id.navigation_stats);
        assertEquals("--", text(stats, R.id.stats_txt_avg));
        assertEquals(Arrays.asList(0f, 0f), entries(stats));

        session("ex_calme_1", at(-2, 12, 0), 600);
        session("ex_matin_1", at(0, 9, 0), 300);
        session("ex_sons_1", at(0, 10, 0), 300);
        session("ex_corps_1", at(0, 11, 0), 400).setCanceled(true);
        session("ex_carree_1", at(0, 12, 0), 60);
        session(null, at(-1, 12, 0), 120);
        // Index 0 is raised once and index 1 twice, which the score fields show as anchor1 "1" and
        // anchor2 "2", with the untouched anchor3 "0".
        ValueStorage.increaseAnchorTriggerCount(main, 1);
        ValueStorage.increaseAnchorTriggerCount(main, 1);
        ValueStorage.increaseAnchorTriggerCount(main, 0);

        // Fetched again so the assertions read a view built after the data above was stored, not
        // the one from before.
        stats = tab(main, R.id.navigation_stats);
        assertEquals(Arrays.asList(2f, 1f), entries(stats));
        assertEquals("7 min", text(stats, R.id.stats_txt_avg));
        assertEquals(Arrays.asList("1", "2", "0"), texts(stats, R.id.stats_anchor1_score, R.id.stats_anchor2_score, R.id.stats_anchor3_score));
        assertEquals(Arrays.asList("Relaxation", "Motivation", "Confiance"),
                texts(stats, R.id.stats_label_anchor1_score, R.id.stats_label_anchor2_score, R.id.stats_label_anchor3_score));
    }
}
