/*
 * Shows player options for the audio language (VF or VO), hearing-impaired subtitles and audio
 * description. The caller builds it with newInstance using the current choices, then must call
 * setTracks before the dialog is created. onActivityCreated scans the tracks to hide the sections
 * that have no matching track. Clicks update audioMode, audioSubMode and adEnabled. OK only
 * notifies the inherited listener, so the caller reads the choices back through the getters.
 */
package com.orange.vode.fr.vode.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.toolbox.Logger;
import com.cytavex.player.LgyTrack;
import com.orange.vode.fr.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment for player options
 */
public class DialogPlayerOptionsFragment extends BaseDialogFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Tag for the onDestroyView log.
     */
    private final static String logTag = DialogPlayerOptionsFragment.class.getSimpleName();
    /**
     * Mode values shared with callers. audioMode holds 0 (VF) or 1 (VO). audioSubMode holds 0
     * (VF), 1 (VO) or 2 (hearing impaired).
     */
    public static int audioModeVF = 0;
    public static int audioModeVO = 1;
    public static int audioSubModeVF = 0;
    public static int audioSubModeVO = 1;
    public static int hearingImpaired = 2;
    /** The player starts with the French audio and no hearing-impaired subtitles. */
    public static final int DEFAULT_AUDIO_TRACK = 0;
    public static final int DEFAULT_SUBTITLE_TRACK = 0;

    private RadioButton vfRadioButton;
    private RadioButton voRadioButton;
    private TextView audioSectionTitle;
    private TextView sstSectionTitle;
    private TextView adSectionTitle;
    private TextView languageVoView;
    private CheckBox hearingImpairedCheckBox;
    private CheckBox adCheckBox;
    /**
     * Holds just the VF and VO radio buttons, so onClick can uncheck the one not clicked.
     */
    private List audioButtons;
    private RadioGroup audioChoiceGroup;
    private RelativeLayout sstHearingImpairedItem;
    private RelativeLayout adItem;
    private int audioMode = audioModeVF;
    private int audioSubMode = audioSubModeVF;
    private boolean adEnabled = false;

    /**
     * Stays null until setTracks; onActivityCreated checks for that.
     */
    private LgyTrack[] tracks;

    /**
     * Create a new instance of DialogPlayerOptions
     */

    public static DialogPlayerOptionsFragment newInstance(int audioSubMode, int audioMode, boolean adEnabled) {

        // The bundle stays empty; the choices live only in fields set by the setters.
        Bundle args = new Bundle();
        DialogPlayerOptionsFragment fragment = new DialogPlayerOptionsFragment();
        fragment.setArguments(args);
        fragment.setAudioSubMode(audioSubMode);
        fragment.setAudioMode(audioMode);

        fragment.setAdEnabled(adEnabled);
        return fragment;
    }

    /**
     * Builds "index:type --- " for each track, used only for logging. tracks must be non-null
     * here.
     */
    private String buildTrackSummary() {
        String res = "";
        for (LgyTrack t : tracks) {
            res += t.getIndex() + ":" + t.getType() + " --- ";
        }
        return res;
    }

    public void setAudioMode(int audioMode) {
        this.audioMode = audioMode;
    }

    /**
     * Logs the track list as soon as it is set, so the array passed in must not be null.
     */
    public void setTracks(LgyTrack[] tracks) {
        this.tracks = tracks;
        Logger.verbose("TRACKPLAYER", "TRACKPLAYER tracks are : " + buildTrackSummary());
    }

    public void setAudioSubMode(int audioSubMode) {
        this.audioSubMode = audioSubMode;

    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    /**
     * @return the audioMode
     */
    public int getAudioMode() {
        return audioMode;
    }

    /**
     * @return the audioSubMode
     */
    public int getAudioSubMode() {
        return audioSubMode;
    }

    /**
     * @return the adEnabled
     */
    public boolean isAdEnabled() {
        return adEnabled;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Recreated by the system: the tracks and the OK listener were not kept, so the dialog
        // closes and the options are opened again from the player.
        if (tracks == null) {
            dismissAllowingStateLoss();
            return;
        }

        // Audio tracks whose text contains "qad" count as audio description, not as a language
        // choice. Subtitle tracks are split into French and other languages using their "language"
        // metadata, which must be present.
        boolean hasOneSubAudio = false;
        boolean hasAD = false;
        int nbAudioTracks = 0;
        int nbFRESubtitleTracks = 0;
        for (LgyTrack t : tracks) {
            if (t.getType() == LgyTrack.TrackType.TYPE_AUDIO) {
                if (!t.toString().contains("qad")) {
                    nbAudioTracks++;
                } else {
                    hasAD = true;
                }
            } else if (t.getType() == LgyTrack.TrackType.TYPE_SUBTITLE) {
                if (!t.getMetadata("language").equalsIgnoreCase("fre")) {
                    hasOneSubAudio = true;
                } else {
                    nbFRESubtitleTracks++;
                }
            }
        }


        // With no French subtitle track, the VO label uses the plain VO text.
        if (nbFRESubtitleTracks == 0)
            languageVoView.setText(R.string.audio_vo);
        // With at most one language audio track, there is nothing to choose, so the audio section
        // hides and the title becomes the subtitles title.
        if (nbAudioTracks <= 1) {
            /* Hide Audio Section */
            audioSectionTitle.setVisibility(View.GONE);
            audioChoiceGroup.setVisibility(View.GONE);
            setDialogTitle(getResources().getString(R.string.sst_section_title));
        } else {
            vfRadioButton.setChecked(audioMode == audioModeVF);
            voRadioButton.setChecked(audioMode == audioModeVO);
        }

        // The setDialogTitle calls run in order. If both sections hide, for example one audio
        // track and only French subtitles, the later call leaves the audio title.
        if (!hasOneSubAudio) {
            /* Hide Sub Section */
            sstSectionTitle.setVisibility(View.GONE);
            sstHearingImpairedItem.setVisibility(View.GONE);
            setDialogTitle(getResources().getString(R.string.audio_section_title));
        } else {
            hearingImpairedCheckBox.setChecked((audioSubMode == hearingImpaired));
        }
        // The audio description section appears only when a "qad" audio track was found; its box
        // is preset from adEnabled.
        if (!hasAD) {
            /* Hide AD Section */
            adSectionTitle.setVisibility(View.GONE);
            adItem.setVisibility(View.GONE);
        } else {
            adCheckBox.setChecked(adEnabled);
        }


    }


    /**
     * Keeps adEnabled equal to the audio description box whenever it changes, including the
     * programmatic setChecked in onActivityCreated.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        adEnabled = adCheckBox.isChecked();
    }

    @Override
    public void onClick(View v) {

        // The listener is told only while the fragment is attached; it reads the choices through
        // the getters.
        if (v.getId() == okButton.getId()) {
            if (isAdded())
                getListener().onDialogButtonClick(this, v.getId());

        } else if (v.getId() == cancelButton.getId()) {
            dismiss();
        } else if (v.getId() == R.id.radio_button_audio_VF || v.getId() == R.id.radio_button_audio_VO) {
            // Unchecks the other audio button. Picking VF or VO also sets audioSubMode to the
            // matching value, unless the hearing-impaired box is checked.
            for (RadioButton b : (List<RadioButton>) audioButtons) {
                if (b.getId() != v.getId())
                    b.setChecked(false);
            }
            if (v.getId() == R.id.radio_button_audio_VF) {
                audioMode = audioModeVF;
                audioSubMode = hearingImpairedCheckBox.isChecked() ? hearingImpaired : audioSubModeVF;
            } else {
                audioMode = audioModeVO;
                audioSubMode = hearingImpairedCheckBox.isChecked() ? hearingImpaired : audioSubModeVO;
            }
        } else if (v.getId() == R.id.check_box_sst_hearing_impaired_activate) {
            // Example: with VO selected and the box just unchecked, audioSubMode becomes 1. With
            // the box checked it is 2 whatever the language.
            audioSubMode = hearingImpairedCheckBox.isChecked() ? hearingImpaired
                    : (audioMode == audioModeVO ? audioSubModeVO : audioSubModeVF);
        } else if (v.getId() == R.id.check_box_ad_activate) {
            adEnabled = !adEnabled;
        } else {
            // Any other id is left to the inherited handling.
            super.onClick(v);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The superclass call builds rootView and contentContainer, into which the options layout
        // is inflated.
        super.onCreateView(inflater, container, savedInstanceState);

        // With attachToRoot set to true, inflate adds the layout to contentContainer and returns
        // that container, so the lookups below search it.
        View v = inflater.inflate(R.layout.dialog_fragment_player_options, contentContainer, true);
        audioChoiceGroup = (RadioGroup) v.findViewById(R.id.audio_choice);
        vfRadioButton = (RadioButton) v.findViewById(R.id.radio_button_audio_VF);
        vfRadioButton.setOnClickListener(this);
        voRadioButton = (RadioButton) v.findViewById(R.id.radio_button_audio_VO);
        voRadioButton.setOnClickListener(this);
        audioButtons = new ArrayList();
        audioButtons.add(vfRadioButton);
        audioButtons.add(voRadioButton);


        audioSectionTitle = (TextView) v.findViewById(R.id.audio_section_title);
        sstSectionTitle = (TextView) v.findViewById(R.id.sst_section_title);
        adSectionTitle = (TextView) v.findViewById(R.id.ad_section_title);
        languageVoView = (TextView) v.findViewById(R.id.languageVO);

        hearingImpairedCheckBox = (CheckBox) v.findViewById(R.id.check_box_sst_hearing_impaired_activate);
        // The language buttons and the hearing-impaired box report clicks to onClick.
        hearingImpairedCheckBox.setOnClickListener(this);


        sstHearingImpairedItem = (RelativeLayout) v.findViewById(R.id.itemSSTHearingImpaired);
        adCheckBox = (CheckBox) v.findViewById(R.id.check_box_ad_activate);
        // The audio description box reports state changes to onCheckedChanged instead.
        adCheckBox.setOnCheckedChangeListener(this);

        adItem = (RelativeLayout) v.findViewById(R.id.itemAD);
        // Inherited setup; the method returns the inherited rootView, not the inflated content.
        initButtons();
        return rootView;
    }




    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.error(logTag, "onDestroyView activity:" + getActivity() + " view:" + getView());
        // The keyboard is hidden only while both the activity and the view exist; the token comes
        // from the fragment's view.
        if (getActivity() != null && getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


}
