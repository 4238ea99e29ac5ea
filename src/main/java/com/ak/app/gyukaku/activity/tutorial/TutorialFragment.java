/*
 * Renders one of five tutorial pages chosen by the "index" argument, filling a shared layout with
 * a per-page image and title strings. Description text comes from a JSON object parsed from the
 * business's misc1 value, read under keys tutorial_1 to tutorial_5; if that value is absent or
 * unparsable the descriptions keep the layout's text. The get-started button finishes the host
 * activity.
 */
package com.ak.app.gyukaku.activity.tutorial;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ak.app.gyukaku.activity.MyApplication;
import com.ak.app.gyukaku.activity.R;

public class TutorialFragment extends androidx.fragment.app.Fragment {
    /**
     * Parsed anew each time a view is built; null when misc1 is null or not valid JSON.
     */
    private org.json.JSONObject config;

    // Builds the tutorial page selected by the "index" argument.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing index falls back to the first page; the fragment must have been given
        // arguments.
        int index = getArguments().getInt("index", 0);

        return inflateTutorial(index, inflater,container,savedInstanceState);
    }

    private View inflateTutorial(int index, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_tutorial_fragment, container, false);
        try {
            if(MyApplication.getInstance().getBusiness().getMisc1() != null){
                config = new org.json.JSONObject(MyApplication.getInstance().getBusiness().getMisc1());
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        // Each page sets its description last, so a JSONException from a missing key leaves only
        // the description unset before it is logged.
        try {
            bindTutorialPage(index, view);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    private void bindTutorialPage(int index, View view) throws org.json.JSONException {
        ImageView headImage = (ImageView) view.findViewById(R.id.head_image_view);
        TextView title = (TextView) view.findViewById(R.id.title_text);
        TextView title1 = (TextView) view.findViewById(R.id.title1_text);
        TextView description = (TextView) view.findViewById(R.id.description_text);
        view.findViewById(R.id.btn_getStated).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // An index outside 0 to 4 matches no case and leaves the layout as inflated.
        switch (index){
            case 0:
                headImage.setImageResource(R.drawable.tut_01);
                title.setText(getString(R.string.str_tut_one_title));
                title.setVisibility(View.VISIBLE);
                title1.setText(getString(R.string.str_tut_one_title1));
                if(config != null){
                    description.setText(config.getString("tutorial_1"));
                }
                break;
            case 1:
                headImage.setImageResource(R.drawable.tut_02);
                view.findViewById(R.id.start_image).setVisibility(View.VISIBLE);
                TextView starText = (TextView) view.findViewById(R.id.star_text_points);
                // misc3 is rendered as HTML next to the star image, which is shown only on this
                // page.
                starText.setText(Html.fromHtml(MyApplication.getInstance().getBusiness().getMisc3()));
                title.setText(getString(R.string.str_tut_two_title));
                title.setVisibility(View.VISIBLE);
                title1.setText(getString(R.string.str_tut_two_title1));
                if(config != null){
                    description.setText(config.getString("tutorial_2"));
                }
                break;
            case 2:
                headImage.setImageResource(R.drawable.tut_03);
                // Pages 2 to 4 hide the main title and show only the secondary one.
                title.setVisibility(View.GONE);
                title1.setText(getString(R.string.str_tut_three_title1));
                if(config != null){
                    description.setText(config.getString("tutorial_3"));
                }
                break;
            case 3:
                headImage.setImageResource(R.drawable.tut_04);
                title.setVisibility(View.GONE);
                title1.setText(getString(R.string.str_tut_four_title1));
                if(config != null){
                    description.setText(config.getString("tutorial_4"));
                }
                break;
            case 4:
                headImage.setImageResource(R.drawable.invite_friend_img);
                title.setVisibility(View.GONE);
                // On the last page the get-started button is made visible only when the app has no
                // user.
                if (MyApplication.getInstance().getUser() == null)
                    view.findViewById(R.id.btn_getStated).setVisibility(View.VISIBLE);

                title1.setText(getString(R.string.str_tut_five_title1));
                if(config != null){
                    description.setText(config.getString("tutorial_5"));
                }
                break;
        }
    }
}
