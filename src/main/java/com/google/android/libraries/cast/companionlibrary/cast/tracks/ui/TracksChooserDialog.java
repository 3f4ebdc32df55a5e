/*
 * Builds a list dialog of the tracks of the media playing on the cast device. onCreateDialog finds
 * the device's first connected service, sends it a getTracks command and returns the still empty
 * dialog at once. When the answer arrives, show fills the list and keeps the MediaTrack objects in
 * tracks in the same order as the names; a tap sends changeTracks for the chosen track through the
 * same service. If no service is found the list stays empty.
 */
package com.google.android.libraries.cast.companionlibrary.cast.tracks.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.orange.labs.cast.MediaTrack;
import com.orange.vode.fr.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the audio and text tracks of the media on the connected device (getTracks) and makes the
 * chosen one active (changeTracks).
 */
public class TracksChooserDialog extends DialogFragment {
    /**
     * Tracks in list order; a tapped position indexes into it, so it must match the adapter's
     * names one to one.
     */
    private final List<MediaTrack> tracks = new ArrayList<>();
    /**
     * Found in onCreateDialog and reused by choose; null when the device yields no service.
     */
    private DeviceService service;

    /** The chooser for the media on the device; the tracks are asked of the device. */
    public static TracksChooserDialog a(MediaInfo media) {
        TracksChooserDialog dialog = new TracksChooserDialog();
        Bundle arguments = new Bundle();
        arguments.putString("title", media == null ? null : media.getTitle());
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        VideoCastManager manager = VideoCastManager.getInstance();
        ConnectableDevice device = manager == null ? null : manager.c();
        String names = device == null ? null : device.getConnectedServiceNames();
        service = null;
        // The first name that yields a service wins; later names are not looked up.
        for (String name : names == null ? new String[0] : names.split(","))
            if (service == null)
                service = device.getServiceByName(name.trim());
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cast_tracks_title)
                .setItems(new CharSequence[0], null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if (service != null) {
            ServiceCommand command = new ServiceCommand(service, null, null, new ResponseListener<Object>() {
                @Override
                public void onSuccess(Object answer) {
                    show(dialog, (List) answer);
                }

                @Override
                public void onError(ServiceCommandError error) {
                    // On error the list is shown empty.
                    show(dialog, Collections.emptyList());
                }
            });
            command.setHttpMethod("getTracks");
            command.send();
        }
        return dialog;
    }

    private void show(AlertDialog dialog, List answer) {
        // The answer may arrive after the fragment detached; then nothing is drawn.
        if (getActivity() == null) {
            return;
        }
        tracks.clear();
        List<String> names = new ArrayList<>();
        for (Object track : answer) {
            // Each element must be a MediaTrack, or the cast throws ClassCastException.
            tracks.add((MediaTrack) track);
            names.add(((MediaTrack) track).getName());
        }
        dialog.getListView().setAdapter(new android.widget.ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, names));
        dialog.getListView().setOnItemClickListener((parent, view, position, id) -> {
            choose(tracks.get(position));
            dialog.dismiss();
        });
    }

    private void choose(MediaTrack track) {
        java.util.Map<String, Long> tracksIndex = new java.util.HashMap<>();
        // Audio tracks go under "audio", every other type under "text"; an audio track with id 2,
        // for example, sends {audio=2}.
        tracksIndex.put(MediaTrack.TYPE_AUDIO.equals(track.getType()) ? "audio" : "text", track.getId());
        // No listener is given, so the outcome of the change is not reported.
        ServiceCommand command = new ServiceCommand(service, null, tracksIndex, null);
        command.setHttpMethod("changeTracks");
        command.send();
    }
}
