/*
 * Shows the user's typed message over a two-page preview of Lottie effects (balloons, then
 * confetti) and returns the chosen effect to the caller. Callers launch it through start(), which
 * passes the message and uses request code 3001. Swipes on a hidden dummy pager are forwarded to
 * the preview pager, whose page changes move the indicator, set the toolbar title and update
 * selectedEffectType. Sending stores the effect under KEY_SELECTED_EFFECT with result code
 * RESULT_FIRST_USER + 3000 and finishes; back and home finish without setting a result here.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.ms.engage.R;
import com.ms.engage.tour.DefaultIndicatorController;
import com.ms.engage.tour.IndicatorController;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.NonClicableViewPager;

import java.lang.ref.WeakReference;

public class SpecialEffectPreviewActivity extends EngageBaseActivity
{

    /**
     * KEY_TYPED_MSG carries the message into this screen, KEY_SELECTED_EFFECT carries the choice
     * back out, and the two EFFECT_ values are the only values it can hold.
     */
    public static final String KEY_TYPED_MSG = "key_typed_msg";
    public static final String KEY_SELECTED_EFFECT = "selectedEffect";
    public static final String EFFECT_BALLOONS = "effectBalloons";
    public static final String EFFECT_CONFITTE = "effectConfetti";


    private MAToolBar toolbar;
    private WeakReference<SpecialEffectPreviewActivity> activityRef;
    private NonClicableViewPager viewPager;
    /**
     * Starts as balloons because the pager opens on page 0 and no page-selected callback runs for
     * that first page, so sending before any swipe still returns balloons.
     */
    private String selectedEffectType = EFFECT_BALLOONS;

    private TextView messageTextView;


    IndicatorController indicatorController;
    /**
     * Must equal the page count of both pagers (2); otherwise the indicator dots drift out of step
     * with the pages.
     */
    private int indicatorCount = 2;
    /**
     * The value 1 means "keep the controller's default colour", so neither colour setter runs
     * unless these fields are changed to something else.
     */
    private int selectedIndicatorColor = 1;
    private int unselectedIndicatorColor = 1;

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );

        activityRef = new WeakReference<>(this);
        setContentView(R.layout.activity_special_effect_preview);


        Toolbar toolbar_layout = findViewById(R.id.oc_header_layout);
        toolbar = new MAToolBar(activityRef.get(), toolbar_layout);

        toolbar.setActivityName(getString(R.string.str_special_effects_preview_title), activityRef.get(), true);
        // RESULT_FIRST_USER is 1, so the result code is 1 + 3000 = 3001, the same number start()
        // uses as its request code.
        toolbar.setTextButtonAction(R.string.str_send, getString(R.string.str_send), v -> {
            Intent params = new Intent();
            params.putExtra(KEY_SELECTED_EFFECT, selectedEffectType);
            setResult(Activity.RESULT_FIRST_USER + 3000, params);

            isActivityPerformed = true;
            finish();
        });


        TextView send_preview_btn = toolbar_layout.findViewById(R.id.action_btn);

        messageTextView = findViewById(R.id.message_typed);
        // The caller must supply KEY_TYPED_MSG, as start() does, because the value is dereferenced
        // with no null check.
        if(getIntent().getStringExtra(KEY_TYPED_MSG).equals("")){
            messageTextView.setText("Your text here");
            // An empty message gets placeholder text, and the action button is dimmed to 0.4 alpha
            // and has its click listener cleared, so the preview cannot be sent.
            send_preview_btn.setAlpha(0.4F);
            send_preview_btn.setOnClickListener(null);
        }
        else{
            messageTextView.setText(getIntent().getStringExtra(KEY_TYPED_MSG));
            send_preview_btn.setAlpha(1.0F );
        }


        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new EffectPagerAdapter());

        // The preview pager ignores touches; swipes on this pager drive it instead
        final ViewPager dummyPager = findViewById(R.id.dummyPager);
        // Reports 2 pages to match EffectPagerAdapter, so every swipe position has a matching
        // preview page.
        dummyPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container,int position) {
                return LayoutInflater.from(SpecialEffectPreviewActivity.this)
                        .inflate(R.layout.left_avc_layout, container, false);

            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView((View) object);
            }
        });

        dummyPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
               // Forwards the swiped position with a smooth scroll; the preview pager's own
               // listener below then does the state updates.
               viewPager.setCurrentItem(i, true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The field starts out null, so this path always installs the default controller.
        if(indicatorController==null) {
            indicatorController = new DefaultIndicatorController();
        }
        FrameLayout indicatorContainer = findViewById(R.id.indicator_container);
        // The controller's view is attached before initialize() so the dots are created inside a
        // container that is already on screen.
        indicatorContainer.addView(indicatorController.newInstance(this));

        indicatorController.initialize(indicatorCount);


        if(selectedIndicatorColor != 1) {
            indicatorController.setSelectedIndicatorColor(selectedIndicatorColor);
        }
        if(unselectedIndicatorColor != 1) {
            indicatorController.setUnselectedIndicatorColor(unselectedIndicatorColor);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                indicatorController.selectPosition(i);
                // Any position other than 0 is treated as confetti, which matches the adapter's
                // two pages.
                if(i == 0){
                    selectedEffectType = EFFECT_BALLOONS;
                    getSupportActionBar().setTitle("Balloons Effect");
                }else {
                    selectedEffectType = EFFECT_CONFITTE;
                    getSupportActionBar().setTitle("Confetti Effect");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Builds one Lottie view per effect, with positions lining up with effectTitles and with the
     * EFFECT_ constants used in the listener above.
     */
    private class EffectPagerAdapter extends PagerAdapter {

        String[] effectTitles = new String[]{"Balloons Effect", "Confetti Effect"};

        @Override
        public int getCount() {
            return effectTitles.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LottieAnimationView lottieAnimationView = (LottieAnimationView) LayoutInflater.from(SpecialEffectPreviewActivity.this).inflate(R.layout.view_lottie, container, false);
            // A position outside 0 and 1 would add a view that has no animation set.
            switch (position){
                case 0:
                    lottieAnimationView.setAnimation(R.raw.balloons_animation);
                    break;
                case 1:
                    lottieAnimationView.setAnimation(R.raw.party_popper_confetti);
                    break;
            }

            // The view is added and also returned as the page key, which lets isViewFromObject
            // match pages by identity.
            container.addView(lottieAnimationView);
            return lottieAnimationView;

        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Assumes position is in 0..1; anything else throws ArrayIndexOutOfBoundsException.
            return effectTitles[position];
        }


    }

    /**
     * Shared exit path for back, home and menu send; it finishes first and then applies the exit
     * transition.
     */
    private void handleBackKey() {
        isActivityPerformed = true;
        finish();
        UiUtility.endActivityTransition(activityRef.get());
    }

    /**
     * Launches for a result with request code 3001, so the caller receives the effect in its
     * result callback.
     */
    public static void start(EngageBaseActivity activity, String msg) {
        Intent intent = new Intent(activity, SpecialEffectPreviewActivity.class);
        intent.putExtra(SpecialEffectPreviewActivity.KEY_TYPED_MSG, msg);
        activity.startActivityForResult(intent, 3001);
    }

    @Override
    public boolean onKeyDown ( int keyCode , KeyEvent event )
    {
        // Back is consumed here so it always goes through handleBackKey's transition instead of
        // the default handling.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            handleBackKey();
            return true;
        }
        return super.onKeyDown( keyCode , event );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {


        // Sets the same result as the toolbar send action, then leaves through handleBackKey so
        // the exit transition also runs.
        if (menuItem.getItemId() == R.id.send_preview_btn) {
            Intent params = new Intent();
            params.putExtra(KEY_SELECTED_EFFECT, selectedEffectType);
            setResult(Activity.RESULT_FIRST_USER + 3000, params);
            handleBackKey();
        }
        if (menuItem.getItemId() == android.R.id.home) {
            handleBackKey();
        }
        // Returns true for every item, so no menu item reaches the superclass handler.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Adds nothing and leaves the menu as the superclass prepares it.
        return super.onPrepareOptionsMenu(menu);
    }


}
