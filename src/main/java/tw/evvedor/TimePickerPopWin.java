/*
 * A pop-up window that lets the user pick an hour range on two scrolling wheels, one for the start
 * hour and one for the end hour. Builder collects the hours, texts, colors and text size, and the
 * constructor copies them before initViews inflates the layout and fills the wheels. Each wheel's
 * scroll listener writes the chosen position into startIndex or endIndex, and the confirm handler
 * reads those two fields. showWithAnimation slides the content up from the bottom. Cancel, or a
 * confirm whose start is not after its end, slides it down again and dismisses it once the
 * animation ends.
 */
package tw.evvedor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bruce.pickerview.LoopView;

import java.util.ArrayList;
import java.util.List;

public class TimePickerPopWin extends PopupWindow implements View.OnClickListener {
    public Button cancelButton;
    public Button confirmButton;
    public LoopView startLoopView;
    public LoopView endLoopView;
    public View rootView;
    public View contentView;
    public TranslateAnimation slideInAnimation;
    public Context context;
    public OnTimePickedListener pickListener;
    /**
     * Current wheel positions, not hours. The loop listeners update them and confirm reads them;
     * starting at 0 means an untouched wheel reports its first entry.
     */
    public int endIndex = 0;
    public int startIndex = 0;
    public int startHour;
    public int endHour;
    public String cancelText;
    public String confirmText;
    public int cancelTextColor;
    public int confirmTextColor;
    public int textSize;
    public boolean alternateLayout;
    /**
     * Wheel labels filled by initLoopData; they start empty so that method can append.
     */
    public List<String> startItems = new ArrayList<>();
    public List<String> endItems = new ArrayList<>();

    /**
     * Indices into startItems and endItems. Start index i is hour startHour + i and end index i is
     * hour startHour + i + 1, so with the default start hour 0, (8, 16) means 8 to 17.
     */
    public interface OnTimePickedListener {
        void onTimePicked(int startIndex, int endIndex);
    }

    public static class Builder {
        public Context context;
        public OnTimePickedListener pickListener;
        public boolean alternateLayout = false;
        /**
         * Defaults 0 and 24 give 24 entries per wheel: "0" to "23" at the start and "1" to "24" at
         * the end.
         */
        public int startHour = 0;
        public int endHour = 24;
        public String cancelText = "Cancel";
        public String confirmText = "Confirm";
        public int cancelTextColor = Color.parseColor("#999999");
        public int confirmTextColor = Color.parseColor("#FFEC7820");
        public int textSize = 16;
        public int titleSize = 25;

        public Builder(Context context, OnTimePickedListener pickListener) {
            this.context = context;
            this.pickListener = pickListener;
        }

        public TimePickerPopWin.Builder setStartHour(int startHour) {
            this.startHour = startHour;
            return this;
        }

        public TimePickerPopWin.Builder setEndHour(int endHour) {
            this.endHour = endHour;
            return this;
        }

        public TimePickerPopWin.Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public TimePickerPopWin.Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public TimePickerPopWin.Builder setCancelTextColor(int cancelTextColor) {
            this.cancelTextColor = cancelTextColor;
            return this;
        }

        public TimePickerPopWin.Builder setConfirmTextColor(int confirmTextColor) {
            this.confirmTextColor = confirmTextColor;
            return this;
        }

        public TimePickerPopWin.Builder setTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public TimePickerPopWin.Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public TimePickerPopWin build() {
            // Only a reversed range is rejected; equal hours pass and give empty wheels.
            if (startHour > endHour) {
                throw new IllegalArgumentException();
            }
            return new TimePickerPopWin(this);
        }
    }

    public TimePickerPopWin(Builder builder) {
        this.startHour = builder.startHour;
        this.endHour = builder.endHour;
        this.cancelText = builder.cancelText;
        this.confirmText = builder.confirmText;
        this.context = builder.context;
        this.pickListener = builder.pickListener;
        this.cancelTextColor = builder.cancelTextColor;
        this.confirmTextColor = builder.confirmTextColor;
        this.textSize = builder.textSize;
        this.alternateLayout = builder.alternateLayout;

        // Must run after the copies above, because initViews reads the hours, texts, colors and
        // text size from these fields.
        initViews();
    }

    private void setStartIndex(int index) {
        startIndex = index;
    }
    private void setEndIndex(int index) {
        endIndex = index;
    }

    /**
     * dismiss the picker with a slide-down animation
     */
    public void animateDismiss() {
        // Moves the content from its own position down by its full height (1f relative to self)
        // over 400 ms, so it slides off the bottom edge.
        TranslateAnimation animationDown = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f);
        animationDown.setDuration(400);
        animationDown.setInterpolator(new AccelerateInterpolator());
        animationDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The window is dismissed only when the slide ends, so the content stays visible
                // while it moves.
                TimePickerPopWin.this.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentView.startAnimation(animationDown);
    }

    /**
     * The start wheel lists startHour to endHour - 1 and the end wheel startHour + 1 to endHour
     * (with the defaults "0" to "23" and "1" to "24"), so equal indices give a one-hour span and
     * equal hours leave both wheels empty. The lists are only appended to, so each further call
     * adds the entries again.
     */
    public final void initLoopData() {
        for (int i = startHour; i < endHour; i++) {
            startItems.add(String.valueOf(i));
        }
        for (int i = startHour; i < endHour; i++) {
            endItems.add(String.valueOf(i + 1));
        }

        startLoopView.setDataList(startItems);
        startLoopView.setInitPosition(startIndex);
        endLoopView.setDataList(endItems);
        endLoopView.setInitPosition(endIndex);
    }

    public final void initViews() {
        int layout = alternateLayout ? R.layout.layout_day_picker_alternate : R.layout.layout_day_picker;
        // Inflated with no parent; the view becomes the popup's content through setContentView at
        // the end of this method.
        rootView = LayoutInflater.from(context).inflate(layout, null);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        cancelButton.setTextColor(cancelTextColor);
        cancelButton.setTextSize(textSize);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        confirmButton.setTextColor(confirmTextColor);
        confirmButton.setTextSize(textSize);
        startLoopView = (LoopView) rootView.findViewById(R.id.picker_start_hour);
        endLoopView = (LoopView) rootView.findViewById(R.id.picker_end_hour);
        // contentView is the part that is animated; rootView fills the whole popup around it.
        contentView = rootView.findViewById(R.id.content_container);

        // These listeners are the only writers of startIndex and endIndex while the popup is open,
        // so confirm reports whatever the wheels last settled on.
        startLoopView.setLoopListener(
                (int item) -> setStartIndex(item)
        );

        endLoopView.setLoopListener(
                (int item) -> setEndIndex(item)

        );

        // Called after the findViewById lookups because it sets data on both wheels.
        initLoopData();

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // onClick matches only the two buttons, so a click on the full-screen root reaches it but
        // does nothing.
        rootView.setOnClickListener(this);

        // An empty or null text keeps the button label from the layout.
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }

        setTouchable(true);
        setFocusable(true);
        // A non-null background drawable is set on the popup before its content and size.
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(rootView);
        // Width and height are MATCH_PARENT, so the root covers the screen and contentView is
        // positioned inside it by the layout.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * show the picker with a slide-up animation
     */
    public void showWithAnimation(View parent) {
        // slideInAnimation is never cleared, so only the first call on an instance shows the
        // popup; later calls return at once.
        if (slideInAnimation != null) return;

        if (parent != null) {
            slideInAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f);
            // measure(0, 0) measures with unspecified size so getMeasuredHeight has a value before
            // the window is shown; that height, negated, is the y offset from the bottom.
            getContentView().measure(0, 0);
            showAtLocation(parent, Gravity.BOTTOM, 0, -getContentView().getMeasuredHeight());
            slideInAnimation.setDuration(400);
            slideInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            // Moves from one own-height below to zero, the reverse of animateDismiss, over 400 ms.
            contentView.startAnimation(slideInAnimation);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == cancelButton) {
            animateDismiss();
        } else if (view == confirmButton) {
            // With no listener set, confirm neither validates nor dismisses.
            if (null != pickListener) {
                // Equal indices are accepted (a one-hour span). If start is greater than end, a
                // toast is shown and the popup stays open.
                if (startIndex > endIndex) {
                    Toast.makeText(context, R.string.start_hour_must_smaller_than_end_hour, Toast.LENGTH_LONG).show();
                } else {
                    pickListener.onTimePicked(startIndex, endIndex);
                    animateDismiss();
                }
            }
        }
    }
}
