/*
 * Shows a full-screen, untitled tutorial as swipeable pages from RedeemPagerAdapter, with an icon
 * indicator. A single button closes the tutorial. It reads "Skip" before the last page. On the
 * last page it reads "Done" if a user is signed in and is hidden otherwise. Subclasses can change
 * the setup by overriding initViews or setupPager.
 */
package com.ak.app.gyukaku.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ak.app.gyukaku.activity.adapter.RedeemPagerAdapter;
import com.viewpagerindicator.IconPageIndicator;

public class CustomTutorialActivity extends AppCompatActivity {

    protected ViewPager introPager;
    protected RedeemPagerAdapter pagerAdapter;

    IconPageIndicator pageIndicator;
    public Button doneButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tutorial);

        // initViews must run after setContentView so that findViewById can find the pager,
        // indicator and button.
        initViews();
    }

    protected void initViews() {
        introPager = findViewById(R.id.intro_pager);
        pageIndicator = findViewById(R.id.indicator_layout);
        doneButton = findViewById(R.id.btn_done);
        setupPager(introPager);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setupPager(ViewPager viewPager) {
        pagerAdapter = new RedeemPagerAdapter(
                getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The last page is at count minus one; with 4 pages that is position 3.
                // onPageSelected does not fire for the initial page, so the button keeps its
                // layout state until the first page change.
                if (position == pagerAdapter.getCount() -1){
                    if(MyApplication.getInstance().getUser()==null){
                        doneButton.setVisibility(View.GONE);
                    }else{
                        doneButton.setVisibility(View.VISIBLE);
                        doneButton.setText("Done");
                    }

                }else{
                    doneButton.setVisibility(View.VISIBLE);
                    doneButton.setText("Skip");
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The indicator is bound after the adapter is set, because it reads the pager's adapter
        // when it is bound.
        pageIndicator.setViewPager(viewPager);
    }

}
