/*
 * Shows one free-text answer box for the profile field picked by the INDEX argument from the
 * business's profile field list. The field's size sets a length limit and its type sets the
 * keyboard. In edit mode the user's saved answer for the field's code is filled in first. Each
 * edit then reports the whole text through onSuccess, or calls onAnswerCleared when the box
 * becomes empty, to a host that must implement OfferActionCallback.
 */
package com.galberia.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galberia.R;
import com.galberia.core.AppSession;
import com.galberia.utils.AppUtils;
import com.galberia.models.ProfileFields;

public class InputBoxFragment extends androidx.fragment.app.Fragment {

    private View rootView = null;
    private EditText editText = null;
    private ProfileFields profileField = null;
    private OfferActionCallback dataListener = null;
    private boolean editMode = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_input_box, container, false);

        Bundle bundle = getArguments();
        // Requires arguments to be set; INDEX falls back to 0, which is the first profile field.
        int index = bundle.getInt("INDEX", 0);
        editMode = bundle.getBoolean(getString(R.string.INTENT_Extra_inEditMode));

        profileField = AppSession.getInstance().getBusiness().getArrPrfileFields().get(index);
        editText = (EditText) rootView.findViewById(R.id.et_answer_input_box);

        // A size of 0 or less means no limit; a size of 10 caps the input at 10 characters.
        if(profileField.getSize() > 0) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(profileField.getSize());
            editText.setFilters(filterArray);
        }

        // A field type not matched by this chain keeps the input type set in the layout.
        if(profileField.getData_type() == ProfileFields.TypeOfQuestion.EMail) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        else if(profileField.getData_type() == ProfileFields.TypeOfQuestion.NU) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        else if(profileField.getData_type() == ProfileFields.TypeOfQuestion.PH) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        else if(profileField.getData_type() == ProfileFields.TypeOfQuestion.ML) {
            editText.setSingleLine(false);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        else if(profileField.getData_type() == ProfileFields.TypeOfQuestion.SL) {
            editText.setSingleLine(true);
        }

        // The saved answer is set before the TextWatcher is added, so filling it in does not call
        // onSuccess.
        if(editMode) {
            String answer = AppSession.getInstance().getUser().getProfileFieldAnswers().get(profileField.getCode());
            if(answer != null)
                editText.setText(answer);
        }

        // The keyboard shown here is hidden again in onDestroyView.
        AppUtils.showKeyboard(getActivity(), editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the editor's current text, the same content as s, so every edit reports
                // the full answer rather than the changed part.
                if(editText.getEditableText().toString().length() > 0) {
                    dataListener.onSuccess(editText.getEditableText().toString());
                }
                else
                    dataListener.onAnswerCleared();
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            dataListener = (OfferActionCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onDataPass");
        }
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard before super.onDestroyView so the activity and the EditText are still
        // available.
        AppUtils.hideKeyboard(getActivity(), editText);
        super.onDestroyView();
    }

}
