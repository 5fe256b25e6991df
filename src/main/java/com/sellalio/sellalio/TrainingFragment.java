/*
 * Builds the training screen: a list of mindfulness theme buttons, three anchor buttons and,
 * unless the user is marked smartphone-only, an HTML panel about the watch. Theme names come from
 * MindExerciseManager in the order of getThemes(). A click reports its row position back through
 * onClick(int), which looks the theme up again in that same list, so both must see the same order.
 * The anchor buttons share one handler that turns a button's position in anchorButtonIds into the
 * anchor index sent to AnchorExerciseActivity.
 */
package com.sellalio.sellalio;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalio.sellalio.data.AnchorExercice;
import com.sellalio.sellalio.data.MindExerciseManager;
import com.sellalio.sellalio.data.MindMainTheme;
import com.sellalio.sellalio.utilities.IOHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrainingFragment extends Fragment implements MultipleButtonAdapter.ListButtonClickListener{

    private ListView themesList;
    private Button anchor1;
    private Button anchor2;
    private Button anchor3;


    /**
     * Order matters: a button's position in this list is both the "anchorId" it sends and the
     * AnchorExercice index used for its label, so the second button maps to index 1.
     */
    private List<Integer> anchorButtonIds = Arrays.asList(R.id.training_btn_anchor1, R.id.training_btn_anchor2, R.id.training_btn_anchor3);

    public TrainingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment TrainingFragment.
     */
    public static TrainingFragment newInstance() {
        return new TrainingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        View view = inflater.inflate(R.layout.fragment_training, container, false);

        // Listeners are attached by id here, before the labels are set further down; both steps
        // use the same three ids.
        for(int id : anchorButtonIds){
            view.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAnchorButtonClick(v);
                }
            });
        }


        themesList = (ListView) view.findViewById(R.id.training_themes_list);
        List<String> themesNames = new ArrayList<String>();


        for (MindMainTheme theme : MindExerciseManager.getInstance().getThemes()){
            themesNames.add(theme.getName());
        }
        // The adapter calls this fragment's onClick(int) with the clicked row position.
        themesList.setAdapter(new MultipleButtonAdapter(getActivity(), themesNames, this));

        // Smartphone-only users get no watch section, and the anchor description switches to the
        // phone wording.
        if (ValueStorage.getIsSmartphoneOnly(getActivity())){
            view.findViewById(R.id.training_txt_wear).setVisibility(View.GONE);
            view.findViewById(R.id.training_layout_watch).setVisibility(View.GONE);
            TextView trainingAnchorText = view.findViewById(R.id.training_txt_anchor);
            trainingAnchorText.setText(R.string.training_anchor_description_smartphone);
        }
        else{
            WebView wv = view.findViewById(R.id.training_txt_wear);
            InputStream is = getResources().openRawResource(R.raw.wear_training_txt);

            try {
                wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                // A transparent background lets the layout behind the WebView show through.
                wv.setBackgroundColor(Color.TRANSPARENT);
                String data = IOHelper.convertStreamToString(is);
                // The base URL points at drawable resources, so relative image paths inside the
                // raw HTML resolve to app drawables.
                wv.loadDataWithBaseURL("file:///android_res/drawable/", data, "text/html", "utf-8", null);
            } finally{
                // Runs whether or not reading or loading failed, so the raw resource stream is
                // always closed; a failure to close is only printed.
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        // Labels come from AnchorExercice indices 0 to 2, matching the button order in
        // anchorButtonIds.
        anchor1 = (Button) view.findViewById(R.id.training_btn_anchor1);
        anchor1.setText(AnchorExercice.getExercise(0).getName());

        anchor2 = (Button) view.findViewById(R.id.training_btn_anchor2);
        anchor2.setText(AnchorExercice.getExercise(1).getName());

        anchor3 = (Button) view.findViewById(R.id.training_btn_anchor3);
        anchor3.setText(AnchorExercice.getExercise(2).getName());

        return view;
    }

    /**
     * The view is the clicked button, and indexOf gives its slot, e.g. training_btn_anchor3 gives
     * 2.
     */
    private void onAnchorButtonClick(View view) {
        Intent intent = new Intent(getContext(), AnchorExerciseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("anchorId", anchorButtonIds.indexOf(view.getId()));
        getContext().startActivity(intent);
    }

    @Override
    public void onClick(int i) {
        MindMainTheme theme = MindExerciseManager.getInstance().getThemes().get(i);

        Intent intent = new Intent(getContext(), MindfulnessSubThemeSelectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("themeId", theme.getId());
        getContext().startActivity(intent);
    }
}
