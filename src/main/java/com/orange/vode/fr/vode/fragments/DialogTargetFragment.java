/*
 * Offers the places the current article can play on, then plays it on the ticked one. onCreate
 * looks up the article's gift in OfferRegistry and picks the OK listener from it. onCreateView
 * shows only the available rows and ticks this device, and taps on the radio buttons move
 * currentTarget through selectTarget. TargetController.play then rents on the set-top box, opens
 * the companion app or broadcasts cast_requested, and release drops the dongle row when its
 * session ends.
 */
package com.orange.vode.fr.vode.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.google.android.libraries.cast.companionlibrary.cast.a.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.activity.MainActivity;
import com.orange.vode.fr.vode.auth.Account;
import com.orange.vode.fr.vode.auth.SessionManager;
import com.orange.vode.fr.vode.image.OfferRegistry;
import com.orange.vode.fr.vode.model.GiftRecord;
import com.orange.vode.fr.vode.model.VodItem;

/**
 * "Where to watch": the current article plays on this device, on the TV set-top box, on the cast
 * dongle (Clé TV) or through the TV companion app. Only the places that are available are offered;
 * OK plays on the ticked one.
 */
public class DialogTargetFragment extends BaseDialogFragment {

    /**
     * Each target's value is one more than its radio button's index in selectTarget's array, so
     * the four values must stay 1 to 4 in row order.
     */
    static final int TARGET_DEVICE = 1;
    static final int TARGET_STB = 2;
    static final int TARGET_CLETV = 3;
    static final int TARGET_OTVP = 4;

    View firstTargetView;
    View secondTargetView;
    View thirdTargetView;
    View fourthTargetView;
    /**
     * The ticked target, one of the TARGET values; play falls back to it when given no target.
     */
    Integer currentTarget = TARGET_DEVICE;
    TargetController targetController = new TargetController();
    VideoCastConsumer castConsumer;
    private GiftRecord gift;

    public static DialogFragment newInstance(boolean cancelable, boolean advertClientRegistration) {
        DialogTargetFragment fragment = new DialogTargetFragment();
        Bundle args = new Bundle();
        args.putBoolean("cancelable", cancelable);
        args.putBoolean("advertClientRegistration", advertClientRegistration);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelable unless the arguments say otherwise: with no arguments, or no cancelable key,
        // it stays true.
        setCancelable(getArguments() == null || getArguments().getBoolean("cancelable", true));
        gift = OfferRegistry.getInstance().findMatchingOffer(((MainActivity) getActivity()).getCurrentArticle());
        // With a matching gift, OK goes through TargetConfirmListener; without one no listener is
        // set here, and onClick plays directly.
        setPositiveButton(positiveText, gift != null ? new TargetConfirmListener(this, gift) : null);
        setNegativeButton(negativeText, new TargetDismissListener(this));
        castConsumer = new TargetCastCallback(this);
        // getInstance can be null, as the check shows, so the consumer is only passed on when a
        // manager exists; onDestroy makes the same check with the same field.
        if (VideoCastManager.getInstance() != null) {
            VideoCastManager.getInstance().a(castConsumer);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View content = inflater.inflate(R.layout.screens_dialog_target, contentContainer, true);
        firstTargetView = bindTarget(content, R.id.target_row_device, R.id.target_device, new TargetPlayClickForwarder(this), true);
        Account account = SessionManager.getInstance().getCurrentUser();
        // The set-top box is offered only to a signed-in account that has one, the dongle only
        // while the cast manager is connected, and the companion app only when a launch intent
        // exists for its package.
        secondTargetView = bindTarget(content, R.id.target_row_stb, R.id.target_stb, new TargetSecondClickForwarder(this),
                account != null && account.hasSetTopBox());
        thirdTargetView = bindTarget(content, R.id.target_row_cletv, R.id.target_cletv, new TargetThirdClickForwarder(this),
                VideoCastManager.getInstance() != null && VideoCastManager.getInstance().isConnected());
        fourthTargetView = bindTarget(content, R.id.target_row_otvp, R.id.target_otvp, new TargetFourthClickForwarder(this),
                getActivity().getPackageManager().getLaunchIntentForPackage(DialogOTVPFragment.OTVP_PACKAGE) != null);
        // Every new view starts with this device ticked, whatever was ticked before.
        selectTarget(TARGET_DEVICE);
        return rootView;
    }

    /**
     * Hides the row when not available, sends row taps to the forwarder and radio button taps to
     * onClick; the radio button is returned, so onClick compares v with it.
     */
    private View bindTarget(View content, int rowId, int targetId, View.OnClickListener forwarder, boolean available) {
        View row = content.findViewById(rowId);
        row.setVisibility(available ? View.VISIBLE : View.GONE);
        row.setOnClickListener(forwarder);
        View target = row.findViewById(targetId);
        target.setOnClickListener(this);
        return target;
    }

    void selectTarget(int target) {
        currentTarget = target;
        // Example: target 3 (TARGET_CLETV) ticks index 2, the third button, and unticks the other
        // three.
        View[] targets = {firstTargetView, secondTargetView, thirdTargetView, fourthTargetView};
        for (int i = 0; i < targets.length; i++) {
            ((RadioButton) targets[i]).setChecked(i + 1 == target);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == firstTargetView) {
            selectTarget(TARGET_DEVICE);
        } else if (v == secondTargetView) {
            selectTarget(TARGET_STB);
        } else if (v == thirdTargetView) {
            selectTarget(TARGET_CLETV);
        } else if (v == fourthTargetView) {
            selectTarget(TARGET_OTVP);
        } else {
            // Any other view is a dialog button, which the base class handles first.
            super.onClick(v);
            // Without a ticket (a pass content) there is no gift to name.
            if (v == okButton && gift == null) {
                targetController.play(null, null);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Passes the same castConsumer as onCreate, before super tears the fragment down.
        if (VideoCastManager.getInstance() != null) {
            VideoCastManager.getInstance().b(castConsumer);
        }
        super.onDestroy();
    }

    /**
     * Plays the current article on a target, and gives a target up when its session fails.
     */
    class TargetController {

        /**
         * @param target the target, or null for the ticked one
         */
        void play(Integer target, String giftId) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity == null) {
                return;
            }
            // An explicit target wins; null falls back to the ticked one.
            int chosen = target != null ? target : currentTarget;
            VodItem article = activity.getCurrentArticle();
            if (chosen == TARGET_STB) {
                // The set-top box rents the article's TVOD offer: its HD master value if there is
                // one, else its SD one.
                String offerId = article.getHdMasterValue("TVOD") != null ? article.getHdMasterValue("TVOD") : article.getSdMasterValue("TVOD");
                activity.rentOffer(null, offerId);
            } else if (chosen == TARGET_OTVP) {
                activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(DialogOTVPFragment.OTVP_PACKAGE));
            } else {
                // The activity's cast_requested receiver plays it here or on the dongle.
                Intent intent = new Intent("cast_requested");
                // remotePlayback is true only for the dongle, so the device target plays locally;
                // the gift's play id goes along when a gift exists, else null.
                intent.putExtra("remotePlayback", chosen == TARGET_CLETV);
                intent.putExtra("vodPlayback", true);
                intent.putExtra("articleId", article.getId());
                intent.putExtra("playId", gift != null ? gift.getPlayId() : null);
                activity.sendBroadcast(intent);
            }
        }

        /**
         * The dongle's session ended: the dongle is no longer offered, and this device is ticked
         * if the dongle was.
         */
        void release(Integer target) {
            // Releases of other targets change nothing; the null check covers a release that comes
            // before the view exists.
            if (target == TARGET_CLETV && thirdTargetView != null) {
                ((View) thirdTargetView.getParent()).setVisibility(View.GONE);
                selectTarget(TARGET_DEVICE);
            }
        }
    }
}
