package com.sellalio.sellalio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import com.sellalio.sellalio.data.MindExercise;
import com.sellalio.sellalio.data.MindExerciseManager;
import com.sellalio.sellalio.data.MindSubTheme;

import java.util.List;

/**
 * Expandable list of sub-themes and their exercises. Each exercise row is a Switch, and onClick
 * keeps at most one Switch checked across all groups.
 */
public class MindExerciseListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    private Context context;
    private final List<MindSubTheme> subThemes;

    /**
     * This is the most recently checked Switch. onClick unchecks it when a different Switch is
     * clicked, and getChildView sets it for the selected row.
     */
    private Switch lastClickedSwitch;

    // On garde cette information pour mettre automatiquement le switch de la page précédente sur "switched on"
    private Integer selectedExercisePosition;
    private Integer selectedThemePosition;

    public Switch getLastClickedSwitch() {
        return lastClickedSwitch;
    }

    /**
     * Interface pour notifier les listeners qu'un bouton a été cliqué
     */
    public interface SwitchToggleListener {
        public void onToggle(MindExercise exercise, boolean value);
    }

    private SwitchToggleListener listener;

    public MindExerciseListAdapter(Context context, SwitchToggleListener listener) {
        this.context = context;
        this.listener = listener;

        subThemes = MindExerciseManager.getInstance().getSubThemes();
    }

    /**
     * Défini le switch de l'exercice sélectionné lors de la création de la vue
     */
    public void setSelectedItem(int themePosition, int exercisePosition) {
        // getChildView compares these with groupPosition and childPosition. Both are always set
        // together, so selectedThemePosition is non-null whenever selectedExercisePosition is.
        selectedThemePosition = themePosition;
        selectedExercisePosition = exercisePosition;
    }


    @Override
    public int getGroupCount() {
        return subThemes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return subThemes.get(groupPosition).getExercises().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return subThemes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return subThemes.get(groupPosition).getExercises().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups because they are bare positions. hasStableIds therefore
        // returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.exercise_list_header_item, null);
        }

        // On impose que toutes les listes soient implicitement déroulées
        ExpandableListView eLV = (ExpandableListView) parent;
        eLV.expandGroup(groupPosition);

        TextView text = (TextView) convertView.findViewById(R.id.exercise_list_header_txt);
        text.setText(subThemes.get(groupPosition).getName());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is never reused here. Each row gets a new Switch, so a checked state can't
        // carry over from another row; the selected row is checked again below.
        View view = inflater.inflate(R.layout.exercise_list_detail_item, null);

        Switch aSwitch = (Switch) view.findViewById(R.id.exercise_list_item_switch);

        MindExercise exercise = subThemes.get(groupPosition).getExercises().get(childPosition);

        // A selected row shows checked again when redrawn, unless its Switch was unchecked since.
        if (selectedExercisePosition != null && selectedExercisePosition == childPosition && selectedThemePosition == groupPosition
                && (lastClickedSwitch == null || lastClickedSwitch.isChecked())) {
            // On active le switch si on revient à la page depuis une autre vue
            aSwitch.setChecked(true);
            // Recording the selected Switch lets the next click on another row uncheck it.
            lastClickedSwitch = aSwitch;
        }

        aSwitch.setText(exercise.getName());
        // The tag carries the exercise, so onClick can hand it to the listener without knowing the
        // row position.
        aSwitch.setTag(exercise);
        aSwitch.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // On imposse d'avoir une seule action sélectionnée à la fois
        if (lastClickedSwitch != null && lastClickedSwitch != v) {
            // By the time onClick runs, the Switch has already toggled itself. isChecked is
            // therefore the new state, and clicking the same Switch again reports false.
            lastClickedSwitch.setChecked(false);
        }

        lastClickedSwitch = (Switch) v;
        MindExercise exercise = (MindExercise) v.getTag();
        if (lastClickedSwitch.isChecked())
            setSelectedItem(subThemes.indexOf(exercise.getSubTheme()), exercise.getSubTheme().getExercises().indexOf(exercise));
        listener.onToggle(exercise, lastClickedSwitch.isChecked());
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
