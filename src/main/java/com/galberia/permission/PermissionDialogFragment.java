/*
 * Shows a custom dialog that explains a permission. newInstance passes in its texts, icon and
 * button labels as arguments. onAttach keeps the host context as the listener when it implements
 * PermissionDialogListener, and onViewCreated binds the views from the arguments. The positive
 * button calls onSettingsClicked or onPositiveClicked depending on the settings flag, and the
 * negative button calls onNegativeClicked. Each press is followed by dismiss.
 */
package com.galberia.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galberia.R;

public class PermissionDialogFragment extends DialogFragment {

    /**
     * These keys are shared by newInstance and bindViews. Changing one without the other leaves
     * that view at the Bundle's default, null for text and 0 for the icon.
     */
    protected static String ARG_LABEL = "label";
    protected static String ARG_DESCRIPTION = "description";
    protected static String ARG_BACKGROUND_RESOURCE = "backgroundResource";
    protected static String ARG_SETTINGS_ACTION = "settingsAction";
    protected static String ARG_POSITIVE_BUTTON = "positiveButton";
    protected static String ARG_NEGATIVE_BUTTON = "negativeButton";

    protected TextView labelView;
    protected TextView descriptionView;
    protected ImageView iconView;
    protected Button okButton;
    protected Button cancelButton;
    protected PermissionDialogListener listener;

    /**
     * backgroundResource is a drawable id used as the icon's background. isSettingsAction makes
     * the OK button call onSettingsClicked instead of onPositiveClicked.
     */
    public static PermissionDialogFragment newInstance(String label, String description, String positiveButton, String negativeButton, int backgroundResource, boolean isSettingsAction) {
        PermissionDialogFragment fragment = new PermissionDialogFragment();
        Bundle args = new Bundle();

        args.putString(ARG_LABEL, label);
        args.putString(ARG_DESCRIPTION, description);
        args.putString(ARG_POSITIVE_BUTTON, positiveButton);
        args.putString(ARG_NEGATIVE_BUTTON, negativeButton);
        args.putInt(ARG_BACKGROUND_RESOURCE, backgroundResource);
        args.putBoolean(ARG_SETTINGS_ACTION, isSettingsAction);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.permission_dialog_layout, container);

        Dialog dialog = getDialog();
        // The title feature has to be requested before the dialog's content is set. onCreateView
        // runs before that, so the dialog shows without a title bar.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener is accepted without error. In that case
        // neither button does anything, not even dismiss.
        if (context instanceof PermissionDialogFragment.PermissionDialogListener) {
            listener = (PermissionDialogFragment.PermissionDialogListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    protected void bindViews(View view) {
        labelView = (TextView) view.findViewById(R.id.txt_label_permission);
        descriptionView = (TextView) view.findViewById(R.id.txt_description_permission);
        // bindViews reads every text from getArguments(), so the fragment has to be created
        // through newInstance.
        descriptionView.setText(getArguments().getString(ARG_DESCRIPTION));
        labelView.setText(getArguments().getString(ARG_LABEL));
        iconView = (ImageView) view.findViewById(R.id.img_permission_icon);
        okButton = (Button) view.findViewById(R.id.btn_ok);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);

        okButton.setText(getArguments().getString(ARG_POSITIVE_BUTTON));
        cancelButton.setText(getArguments().getString(ARG_NEGATIVE_BUTTON));
        iconView.setBackgroundResource(getArguments().getInt(ARG_BACKGROUND_RESOURCE));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Boolean setting = getArguments().getBoolean(ARG_SETTINGS_ACTION);
                    // In settings mode the dialog closes only when isAdded() is true; the plain positive
                    // path always closes it.
                    if (setting) {
                        listener.onSettingsClicked();
                        if (isAdded())
                            dismiss();
                    } else {
                        listener.onPositiveClicked();
                        dismiss();
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeClicked();
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * The host context implements this. Each method matches one button action, and the settings
     * and positive actions share the OK button.
     */
    public interface PermissionDialogListener {
        void onPositiveClicked();

        void onNegativeClicked();

        void onSettingsClicked();
    }
}
