/*
 * Settings screen that shows the signed-in user's e-mail, age and sex, and lets the user pick a
 * mindfulness objective of 5, 10, 15 or 20 minutes through radio buttons. Eight buttons lead to
 * logout, feedback, contact, sharing, configuration, tutorials, legal pages and the vision screen.
 * A single onClick dispatches every button and radio button by view id, and each choice is written
 * at once through ValueStorage. Both logout and a changed configuration clear the stored
 * initialised flags of anchors 0 to 2 and the seen-init-message flag.
 */
package com.sellalio.sellalio;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sellalio.sellalio.user.User;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ParametersFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ParametersFragment extends Fragment implements View.OnClickListener {

    /**
     * Pairs each objective in minutes with its radio button, in ascending order; the selection
     * loop in onCreateView relies on that order.
     */
    private ArrayList<Pair<Integer, RadioButton>> objectiveRadioButtons = new ArrayList<>();

    private TextView emailText;
    private TextView ageText;
    private TextView sexText;

    public ParametersFragment() {
        // Required empty public constructor
    }

    public static ParametersFragment newInstance() {
        return new ParametersFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_parameters, container, false);

        v.findViewById(R.id.parameters_btn_vision).setOnClickListener(this);
        v.findViewById(R.id.parameters_btn_logout).setOnClickListener(this);
        v.findViewById(R.id.parameters_btn_share).setOnClickListener(this);
        v.findViewById(R.id.parameters_btn_comment).setOnClickListener(this);
        v.findViewById(R.id.parameters_btn_contact).setOnClickListener(this);
        v.findViewById(R.id.parameters_btn_config).setOnClickListener(this);
        v.findViewById(R.id.parameters_btn_youtube).setOnClickListener(this);
        v.findViewById(R.id.parameters_btn_legal).setOnClickListener(this);

        int currentObjective = ValueStorage.getMindObjective(getActivity());

        // A recreated view brings new buttons, so the old ones are dropped first.
        objectiveRadioButtons.clear();
        objectiveRadioButtons.add(new Pair<>(5, (RadioButton) v.findViewById(R.id.parameters_radio_5mn)));
        objectiveRadioButtons.add(new Pair<>(10, (RadioButton) v.findViewById(R.id.parameters_radio_10mn)));
        objectiveRadioButtons.add(new Pair<>(15, (RadioButton) v.findViewById(R.id.parameters_radio_15mn)));
        objectiveRadioButtons.add(new Pair<>(20, (RadioButton) v.findViewById(R.id.parameters_radio_20mn)));

        // The first button whose minutes are at least the stored objective gets checked, so values
        // between choices round up: 12 skips 5 and 10 and checks 15, anything up to 5 checks 5,
        // and anything above 20 leaves all four unchecked.
        boolean isSelected = false;

        for (Pair<Integer, RadioButton> object : objectiveRadioButtons) {
            // Set outside the isSelected test, so every radio button gets the listener, including
            // those after the checked one.
            object.second.setOnClickListener(this);
            if (!isSelected) {
                if (currentObjective <= object.first) {
                    isSelected = true;
                    object.second.setChecked(true);
                }
            }
        }

        emailText = v.findViewById(R.id.parameters_txt_mail);
        ageText = v.findViewById(R.id.parameters_txt_age);
        sexText = v.findViewById(R.id.parameters_txt_gender);

        // User fields are filled only when a user is loaded; otherwise the layout's own texts
        // remain.
        if (User.getUser() != null) {
            emailText.setText(User.getUser().getEmail());
            // Age is shown with the suffix " ans"; sex shows HOMME for SEX_MALE and FEMME for any
            // other value.
            ageText.setText(User.getUser().getAge() + " ans");
            sexText.setText(User.getUser().getSex() == User.SEX_MALE ? "HOMME" : "FEMME");
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parameters_btn_logout: {
                // Clears the stored connection, smartphone-only and anchor flags, then the
                // in-memory user and loader state, and only then opens the login screen.
                ValueStorage.setIsConnected(getActivity(), false);
                ValueStorage.resetIsSmartphoneOnly(getActivity());
                ValueStorage.setIsAnchorInitialized(getActivity(), 0, false);
                ValueStorage.setIsAnchorInitialized(getActivity(), 1, false);
                ValueStorage.setIsAnchorInitialized(getActivity(), 2, false);
                ValueStorage.setHasSeenInitMessage(getActivity(), false);
                User.disconnect();
                Loader.setUserDataInitialized(false);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // CLEAR_TOP closes the activities above an existing LoginActivity in the task
                // instead of stacking another one on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case R.id.parameters_btn_comment: {
                Intent intent = new Intent(getActivity(), CommentActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.parameters_btn_contact: {
                // SENDTO with a mailto URI, offered through a chooser with an empty title.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("message/rfc822");
                intent.setData(Uri.parse("mailto:support@contact.example"));
                startActivity(Intent.createChooser(intent, ""));
                break;
            }
            case R.id.parameters_btn_share: {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Sellalio est une app qui te plaira sûrement, elle permet de mieux gérer ses émotions et de se reconnecter avec soi-même. Prends le temps de l'essayer !";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sellalio");
                startActivity(Intent.createChooser(sharingIntent, "Partager ..."));
                break;
            }
            // Each radio click stores its own number of minutes as the new objective.
            case R.id.parameters_radio_5mn: {
                ValueStorage.setMindfulnessObjective(getActivity(), 5);
                break;
            }
            case R.id.parameters_radio_10mn: {
                ValueStorage.setMindfulnessObjective(getActivity(), 10);
                break;
            }
            case R.id.parameters_radio_15mn: {
                ValueStorage.setMindfulnessObjective(getActivity(), 15);
                break;
            }
            case R.id.parameters_radio_20mn: {
                ValueStorage.setMindfulnessObjective(getActivity(), 20);
                break;
            }
            case R.id.parameters_btn_vision: {
                Intent visionIntent = new Intent(getContext(), VisionActivity.class);
                visionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(visionIntent);
                break;
            }
            case R.id.parameters_btn_config: {
                // The listener is attached after show; it still fires, because it is called only
                // when the dialog is dismissed.
                ConfigSellalioDialog dialog = new ConfigSellalioDialog(getContext());
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The callback receives the dialog itself, so the cast reads whether the
                        // configuration changed. Only then are the anchors marked uninitialised
                        // and the host switched to the dashboard item, which requires the host
                        // activity to be a MainActivity.
                        if (((ConfigSellalioDialog) dialog).hasChangedConfig) {
                            MainActivity mainActivity = (MainActivity) getActivity();
                            ValueStorage.setIsAnchorInitialized(getActivity(), 0, false);
                            ValueStorage.setIsAnchorInitialized(getActivity(), 1, false);
                            ValueStorage.setIsAnchorInitialized(getActivity(), 2, false);
                            ValueStorage.setHasSeenInitMessage(getActivity(), false);
                            mainActivity.selectItemMenu(R.id.navigation_dashboard);
                        }
                    }
                });
                break;
            }
            case R.id.parameters_btn_youtube: {
                // Tutorial and legal pages open in whatever app handles viewing the URL held in
                // the string resources.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.tutorials_link)));
                startActivity(browserIntent);
                break;
            }
            case R.id.parameters_btn_legal: {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.legal_link)));
                startActivity(browserIntent);
                break;
            }
        }
    }
}
