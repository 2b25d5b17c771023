/*
 * Shows the general preferences screen and routes the directory chooser through a storage
 * permission request. Opening the chooser without READ_EXTERNAL_STORAGE launches that request, and
 * GeneralSettingsResultCallback receives the answer. The launcher is created in
 * onCreatePreferences, so it exists before any dialog can be opened.
 */
package tts.smartvoice.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

import app.preference.dialog.CustomDialogPreferenceFragment;
import app.preference.dialog.GeneralSettingsResultCallback;
import tts.smartvoice.R;
import tts.smartvoice.SmartVoiceApp;

/**
 * General settings: the voices folder, text logging, the use of the default or requested voice
 * only, and following the system locale.
 */
public class GeneralSettingsFragment extends CustomDialogPreferenceFragment {
    public SmartVoiceApp app;
    public ActivityResultLauncher<String> permissionRequest;

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.general_preferences);
        // The application is cast to SmartVoiceApp so that the result callback can be given it.
        this.app = (SmartVoiceApp) getActivity().getApplication();
        // Registered while the fragment is created, as the result API requires. A granted
        // permission opens the folder dialog through the callback.
        this.permissionRequest = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new GeneralSettingsResultCallback(this, this.app));
    }

    /**
     * Browsing for the voices folder needs storage access: without it, it is asked for first.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Only the directory chooser needs the permission; every other dialog, and the chooser
        // once access is granted, opens as usual.
        if (preference instanceof DirectoryChoicePreference
                && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The dialog is not shown here; the callback handles what follows the answer.
            this.permissionRequest.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
