/*
 * Shows usage statistics: a radar chart with one axis per main theme counting valid sessions, how
 * often each of the three anchors was sent, and average daily minutes of practice. onCreateView
 * configures the chart, calls setData to fill it, then labels the axes with theme names in the
 * same order setData built the entries. Session data comes from UserMindSessionManager and anchor
 * counts from ValueStorage, and all of it is computed once, when the view is created.
 */
package com.sellalio.sellalio;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.sellalio.sellalio.data.AnchorExercice;
import com.sellalio.sellalio.data.MindExerciseManager;
import com.sellalio.sellalio.data.MindMainTheme;
import com.sellalio.sellalio.user.UserMindSession;
import com.sellalio.sellalio.user.UserMindSessionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StatsFragment extends Fragment {

    private RadarChart mChart;

    private TextView anchor1Score, anchor2Score, anchor3Score, averageText;

    public static StatsFragment newInstance() {
        return new StatsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_stats, container, false);

        mChart = (RadarChart)view.findViewById(R.id.stats_radar_chart);
        mChart.getDescription().setEnabled(false);
        mChart.getLegend().setEnabled(false);
        mChart.setRotationAngle(90);
        mChart.setRotationEnabled(false);

        // Needs mChart assigned above; it runs before the axes are configured.
        setData();

        List<MindMainTheme> themes = MindExerciseManager.getInstance().getThemes();
        final List<String> names = new ArrayList<>();
        for(MindMainTheme theme : themes){
            names.add(theme.getName());
        }
        XAxis xAxis = mChart.getXAxis();
        xAxis.setDrawAxisLine(false);

        xAxis.setTextSize(14f);
        xAxis.setXOffset(0f);

        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Chart x values are entry indexes, so index i gets the name of the i-th theme;
                // the modulo keeps any larger value inside the list.
                return names.get(((int)value) % names.size());
            }
        });

        YAxis yAxis = mChart.getYAxis();
        yAxis.setAxisMinimum(0f);
        yAxis.setDrawLabels(false);
        // Posted so the fixed viewport offsets are applied after layout, with invalidate redrawing
        // the chart using them.
        mChart.post(new Runnable() {
            @Override
            public void run() {
                mChart.getViewPortHandler().restrainViewPort(170f, 240f, 170f, 240f);
                mChart.invalidate();
            }
        });

        anchor1Score = (TextView) view.findViewById(R.id.stats_anchor1_score);
        // Each score is the count ValueStorage keeps for anchor index 0, 1 or 2, the indexes
        // SetWearAnchorActivity passes to increaseAnchorTriggerCount.
        anchor1Score.setText(String.format("%d", ValueStorage.getAnchorTriggerCount(getContext(), 0)));

        anchor2Score = (TextView) view.findViewById(R.id.stats_anchor2_score);
        anchor2Score.setText(String.format("%d", ValueStorage.getAnchorTriggerCount(getContext(), 1)));

        anchor3Score = (TextView) view.findViewById(R.id.stats_anchor3_score);
        anchor3Score.setText(String.format("%d", ValueStorage.getAnchorTriggerCount(getContext(), 2)));

        TextView label1 = (TextView) view.findViewById(R.id.stats_label_anchor1_score);
        label1.setText(AnchorExercice.getExercise(0).getName());
        TextView label2 = (TextView) view.findViewById(R.id.stats_label_anchor2_score);
        label2.setText(AnchorExercice.getExercise(1).getName());
        TextView label3 = (TextView) view.findViewById(R.id.stats_label_anchor3_score);
        label3.setText(AnchorExercice.getExercise(2).getName());

        averageText = (TextView) view.findViewById(R.id.stats_txt_avg);

        int sum = 0;
        // Adds up the durations of valid sessions only, while the earliest date below is taken
        // over all sessions, valid or not.
        for (UserMindSession session : UserMindSessionManager.getInstance().getRecords()){
            if(session.isValidSession()){
                sum += session.getDuration();
            }
        }

        if(UserMindSessionManager.getInstance().getRecords().size() > 0){
            // Starts at now, so any earlier session date replaces it.
            Date firstSession = new Date();
            for (UserMindSession s : UserMindSessionManager.getInstance().getRecords()){
                if(s.getDate().before(firstSession)){
                    firstSession = s.getDate();
                }
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(firstSession);
            // Moves back to the start of the first session's day so that day counts even if only
            // partly elapsed.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);

            // The divisor is the whole days elapsed plus one: if the first day began 2.5 days ago,
            // the integer division gives 2 and the divisor is 3. A sum of 5400 then averages 1800,
            // and dividing by 60 shows "30 min".
            double avg = sum / (1d + Math.floor((System.currentTimeMillis() - cal.getTimeInMillis()) / (1000 * 60 * 60 * 24)));
            averageText.setText(String.format("%d min", (int)Math.floor(avg / 60)));
        }
        else {
            // With no sessions there is no first date to average from.
            averageText.setText("--");
        }
        return view;
    }

    /**
     * Builds one radar entry per theme, in the order getThemes returns them, each holding the
     * number of valid sessions whose exercise falls under that theme.
     */
    public void setData(){
        ArrayList<RadarEntry> entries = new ArrayList<RadarEntry>();
        for(final MindMainTheme theme : MindExerciseManager.getInstance().getThemes()){
            int sum = 0;
            for(UserMindSession session : UserMindSessionManager.getInstance().getRecords()){
                // Each session's exercise is looked up and followed through its sub-theme to its
                // main theme, and themes are matched by id with equals.
                if(session.isValidSession() && MindExerciseManager.getInstance().getExercise(session.getExerciseId()).getSubTheme().getTheme().getId().equals(theme.getId())){
                    sum++;
                }
            }

            entries.add(new RadarEntry(sum));
        }
        RadarDataSet set = new RadarDataSet(entries, "Stats");
        set.setColor(Color.rgb(244, 226, 225));
        set.setFillColor(Color.rgb(244, 226, 225));
        set.setDrawFilled(true);
        set.setFillAlpha(180);
        set.setLineWidth(2f);
        set.setDrawHighlightCircleEnabled(true);
        set.setDrawHighlightIndicators(false);
        // Zero decimal places, so the counts show as whole numbers.
        set.setValueFormatter(new DefaultValueFormatter(0));

        ArrayList<IRadarDataSet> sets = new ArrayList<>();

        sets.add(set);

        RadarData data = new RadarData(sets);
        data.setValueTextSize(10f);
        data.setDrawValues(true);

        mChart.setData(data);
        mChart.invalidate();


    }
}
