/*
 * Shows a profile field's options as a checklist and reports the selection to the host through
 * OfferActionCallback as option texts joined by "|". Two structures hold the state:
 * selectedOptions keeps chosen texts in the order they were picked, and checked keeps one flag per
 * option index, shared with MultiChoiceAdapter so recycled rows redraw correctly. In edit mode the
 * saved answer is split on "|" to fill both and is reported at once. Clicking a row toggles it,
 * and a nonzero field size sets the maximum number of selected options.
 */
package com.galberia.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galberia.R;
import com.galberia.core.AppSession;
import com.galberia.models.ProfileFields;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiChoiceFragment extends androidx.fragment.app.Fragment{

    private View rootView = null;
    private ListView listView;
    private MultiChoiceAdapter adapter;
    private ArrayList<String> selectedOptions = null;
    private ProfileFields profileField = null;
    /**
     * This same list is passed to the adapter by reference, so flags set in the click listener are
     * seen on the next redraw.
     */
    private ArrayList<Boolean> checked;
    private OfferActionCallback dataListener = null;
    private boolean editMode = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String data = null;
        selectedOptions = null;
        selectedOptions = new ArrayList<String>();
        rootView = inflater.inflate(R.layout.fragment_multi_choice, container, false);
        listView = (ListView) rootView.findViewById(R.id.lv_multi_choice);
        Bundle bundle = getArguments();
        int index = bundle.getInt("INDEX", 0);
        editMode = bundle.getBoolean(getString(R.string.INTENT_Extra_inEditMode));
        profileField = AppSession.getInstance().getBusiness().getArrPrfileFields().get(index);
        // Creates one false flag for each option, so the indexes line up with getArrOptions.
        checked = new ArrayList<Boolean>();
        for(int i=0;i<profileField.getArrOptions().size();i++){
            checked.add(false);
        }
        if(editMode) {
            HashMap<String, String> answers = AppSession.getInstance().getUser().getProfileFieldAnswers();
            if(answers.get(profileField.getCode()) != null)
                data = answers.get(profileField.getCode());
            if(data != null) {
                // Reports the saved answer before any click, so the host has a value even if the
                // user changes nothing. dataListener was set in onAttach.
                dataListener.onSuccess(data);
                // The pipe is escaped because split takes a regex; "Red|Blue" becomes Red and
                // Blue.
                String[] items = data.split("\\|");
                selectedOptions.clear();
                for(int i=0; i<items.length; i++) {
                    // Every saved item is kept as selected, even one that matches no current
                    // option. Only a matching option gets its flag set, and break stops at the
                    // first option with equal text.
                    selectedOptions.add(items[i]);
                    for(int j=0; j<profileField.getArrOptions().size(); j++) {
                        if(items[i].equals(profileField.getArrOptions().get(j))) {
                            checked.set(j, true);
                            break;
                        }
                    }
                }
            }
        }
        adapter=new MultiChoiceAdapter(getActivity(), profileField.getArrOptions(),checked);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The toggle direction comes from the row's checkbox, not from the checked list.
                CheckBox cb_select = (CheckBox) view.findViewById(R.id.MultipleChoice_cb_Select);
                if(cb_select.isChecked()) {
                    cb_select.setChecked(false);
                    // Removes the first selected entry whose text equals the clicked option. The
                    // answer is reported only when a match is found.
                    for(int i=0; i<selectedOptions.size(); i++) {
                        if(selectedOptions.get(i).equals(profileField.getArrOptions().get(position))) {
                            selectedOptions.remove(i);
                            checked.set(position, false);
                            if(selectedOptions.size() == 0)
                                dataListener.onAnswerCleared();
                            else
                                dataListener.onSuccess(TextUtils.join("|", selectedOptions));
                            break;
                        }
                    }
                }
                else {
                    // A size of 0 means no limit. With a size of 3 and three options already
                    // chosen, a fourth click only shows the toast, whose number is the current
                    // count.
                    if(profileField.getSize() != 0 && selectedOptions.size() >= profileField.getSize()) {
                        Toast.makeText(getActivity(), "You can select at most " + selectedOptions.size() + " options", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        selectedOptions.add(profileField.getArrOptions().get(position));
                        cb_select.setChecked(true);
                        checked.set(position,true);
                        // Texts are joined in the order they were picked, so picking C and then A
                        // reports "C|A".
                        dataListener.onSuccess(TextUtils.join("|", selectedOptions));
                    }
                }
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

    /**
     * Binds each option's text and its flag from the shared checked list to a row, reusing rows
     * through ViewHolder.
     */
    public class MultiChoiceAdapter extends BaseAdapter {
        private ArrayList<String> options;
        private LayoutInflater inflater;
        private ArrayList<Boolean> checked;

        public MultiChoiceAdapter(Context c, ArrayList<String> options,ArrayList<Boolean> checked) {
            setOptions(options);
            inflater = LayoutInflater.from(c);
            this.checked = checked;
        }

        public void setOptions(ArrayList<String> options) {
            this.options = options;
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return getOption(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getOption(int position) {
            return options.get(position);
        }

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            try {
                // A recycled row already carries its ViewHolder as its tag; a new row is inflated
                // and gets one.
                if (convertView != null)
                    holder = (ViewHolder) convertView.getTag();
                else {
                    convertView = inflater.inflate(
                            R.layout.item_multi_choice_profile_info, null);
                    holder = new ViewHolder(convertView);
                }
                holder.titleView.setText(options.get(position));
                holder.checkBox.setChecked(checked.get(position));

            } catch (Exception e) {
                if (!AppSession.getInstance().isReleaseBuild())
                    e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            private TextView titleView;
            private CheckBox checkBox;

            /**
             * Stores itself as the view's tag, so later getView calls on a recycled row skip
             * findViewById. The box starts unchecked until getView applies the real flag.
             */
            public ViewHolder(View convertView) {
                this.titleView = (TextView) convertView.findViewById(R.id.MultipleChoice_tv_Title);
                this.checkBox = (CheckBox) convertView.findViewById(R.id.MultipleChoice_cb_Select);
                this.checkBox.setChecked(false);
                convertView.setTag(this);
            }
        }
    }

}
