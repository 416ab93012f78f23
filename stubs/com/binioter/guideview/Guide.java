// Stand-in for the guideview library's guide (the registry does not serve guideview): dims the screen, cuts a highlight round the target and lays the components beside it.
package com.binioter.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class Guide {
    private final GuideBuilder builder;
    private boolean checkLocInWindow = true;
    private MaskView mask;

    Guide(GuideBuilder builder) {
        this.builder = builder;
    }

    /** Whether the target is found by its place in the window (true) or on the screen. */
    public void setShouldCheckLocInWindow(boolean check) {
        checkLocInWindow = check;
    }

    public void show(Activity activity) {
        if (mask != null) {
            return;
        }
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        float density = activity.getResources().getDisplayMetrics().density;
        int[] target = new int[2];
        int[] origin = new int[2];
        if (checkLocInWindow) {
            builder.targetView.getLocationInWindow(target);
            root.getLocationInWindow(origin);
        } else {
            builder.targetView.getLocationOnScreen(target);
            root.getLocationOnScreen(origin);
        }
        float pad = builder.padding * density;
        RectF highlight = new RectF(target[0] - origin[0] - pad, target[1] - origin[1] - pad,
                target[0] - origin[0] + builder.targetView.getWidth() + pad,
                target[1] - origin[1] + builder.targetView.getHeight() + pad);
        mask = new MaskView(activity, highlight, builder.corner * density, builder.alpha, density);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : builder.components) {
            View view = component.getView(inflater);
            if (view != null) {
                mask.addComponent(view, component);
            }
        }
        mask.setOnClickListener(v -> {
            if (builder.autoDismiss) {
                dismiss();
            }
        });
        root.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.listener != null) {
            builder.listener.onShown();
        }
    }

    public void dismiss() {
        if (mask == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) mask.getParent();
        if (parent != null) {
            parent.removeView(mask);
        }
        mask = null;
        if (builder.listener != null) {
            builder.listener.onDismiss();
        }
    }

    private static class MaskView extends FrameLayout {
        private final RectF highlight;
        private final float corner;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final List<Component> components = new ArrayList<>();
        private final float density;

        MaskView(Context context, RectF highlight, float corner, int alpha, float density) {
            super(context);
            this.highlight = highlight;
            this.corner = corner;
            this.density = density;
            paint.setColor(Color.argb(alpha, 0, 0, 0));
            setWillNotDraw(false);
            setClickable(true);
        }

        void addComponent(View view, Component component) {
            components.add(component);
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Component component = components.get(i);
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                float x;
                float y;
                boolean vertical = component.getAnchor() == Component.ANCHOR_TOP || component.getAnchor() == Component.ANCHOR_BOTTOM
                        || component.getAnchor() == Component.ANCHOR_OVER;
                if (vertical) {
                    x = fit(component.getFitPosition(), highlight.left, highlight.right, width);
                    y = component.getAnchor() == Component.ANCHOR_TOP ? highlight.top - height
                            : component.getAnchor() == Component.ANCHOR_BOTTOM ? highlight.bottom : highlight.top;
                } else {
                    y = fit(component.getFitPosition(), highlight.top, highlight.bottom, height);
                    x = component.getAnchor() == Component.ANCHOR_LEFT ? highlight.left - width : highlight.right;
                }
                x += component.getXOffset() * density;
                y += component.getYOffset() * density;
                child.layout((int) x, (int) y, (int) x + width, (int) y + height);
            }
        }

        private static float fit(int fitPosition, float start, float end, int size) {
            if (fitPosition == Component.FIT_START) {
                return start;
            } else if (fitPosition == Component.FIT_END) {
                return end - size;
            }
            return (start + end - size) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            path.addRoundRect(highlight, corner, corner, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }
    }
}
