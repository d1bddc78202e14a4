/*
 * Slides sit in a plain list that a FragmentPagerAdapter serves to the pager, so addSlide needs
 * onCreate to have built the pager first, and the colours follow the slide at the pager's current
 * scroll position.
 */
package agency.tango.materialintroscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A small replacement for material-intro-screen's MaterialIntroActivity: pages through the slides
 * added with addSlide, painting the screen in the shown slide's background colour and the next
 * button in its buttons colour. The next button turns to the next slide; on the last slide it
 * calls onLastSlidePassed, which finishes the intro. Swiping between slides works only when
 * swipeEnabled is set. The back button is only there for a subclass to hide.
 */
public class MaterialIntroActivity extends AppCompatActivity {
    private final List<SlideFragment> slides = new ArrayList<>();
    protected ViewPager viewPager;
    protected ImageButton backButton;
    protected ImageButton nextButton;
    /** Lets the user also swipe between slides, not only use the buttons. */
    protected boolean swipeEnabled;
    /** Given the next button while the slides move: 1 when one rests, 0 halfway between two. */
    protected ViewTranslation nextButtonTranslation;
    protected final View.OnClickListener nextSlideListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (viewPager.getCurrentItem() == slides.size() - 1) {
                onLastSlidePassed();
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
            }
        }
    };

    public interface ViewTranslation {
        void translate(View view, float fraction);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        viewPager = new ViewPager(this) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return swipeEnabled && super.onInterceptTouchEvent(event);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return swipeEnabled && super.onTouchEvent(event);
            }
        };
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                root.setBackgroundColor(ContextCompat.getColor(MaterialIntroActivity.this, slides.get(position).backgroundColor()));
                nextButton.setBackgroundTintList(ContextCompat.getColorStateList(MaterialIntroActivity.this, slides.get(position).buttonsColor()));
                if (nextButtonTranslation != null) {
                    nextButtonTranslation.translate(nextButton, Math.abs(1 - 2 * offset));
                }
            }
        });
        root.addView(viewPager);
        backButton = addButton(root, android.R.drawable.ic_media_previous, "Back", Gravity.BOTTOM | Gravity.START);
        nextButton = addButton(root, android.R.drawable.ic_media_next, "Next", Gravity.BOTTOM | Gravity.END);
        nextButton.setOnClickListener(nextSlideListener);
        setContentView(root);
    }

    private ImageButton addButton(FrameLayout root, int icon, String description, int gravity) {
        ImageButton button = new ImageButton(this);
        button.setImageResource(icon);
        button.setContentDescription(description);
        int margin = (int) (16 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
        params.setMargins(margin, margin, margin, margin);
        root.addView(button, params);
        return button;
    }

    /** Adds a slide after the ones added before. */
    public void addSlide(SlideFragment slide) {
        slides.add(slide);
        viewPager.getAdapter().notifyDataSetChanged();
    }

    /** Called when the next button is pressed on the last slide: the intro finishes. */
    public void onLastSlidePassed() {
        finish();
    }
}
