/*
 * White rounded panel holding a spinner image, inflated from td_simpledialog. Callers construct
 * it, call startSpin to rotate the image, then stopSpin, which ends the rotation and removes the
 * view from its parent. startSpin must not follow stopSpin, because spinner is null by then.
 */
package cn.zenbedex.captchalib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zenbedex.captchalib.R;
import cn.zenbedex.captchalib.config.Theme;

public class LoadingView extends LinearLayout {

    private View rootView;
    private ImageView spinner;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

  
    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout to this LinearLayout and returns this, so
        // rootView is the view itself and the background lands on it.
        rootView = inflater.inflate(R.layout.td_simpledialog, this);
        rootView.setBackground(createRoundedBackground(Theme.cornerRadius()));
        spinner = rootView.findViewById(R.id.img);
    }
    
    public void startSpin() {
        // Pivots at half the width and height turn the image about its centre, one full turn per
        // 1600 ms, repeating until stopSpin clears it.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1600);
        rotate.setRepeatCount(Animation.INFINITE);
        spinner.setAnimation(rotate);
    }
    public void stopSpin() {
        if(spinner != null){
            spinner.clearAnimation();
            // Nulling both fields makes a second stopSpin call do nothing.
            spinner = null;
        }
        if(rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            rootView = null;
        }
    }

    public static GradientDrawable createRoundedBackground(int radius) {
        float rc = radius;
        // The eight values are x and y radii for the four corners, so a radius of 12 gives every
        // corner a 12 by 12 curve.
        float[] radii = {rc, rc, rc, rc, rc, rc, rc, rc};
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadii(radii);
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setStroke(0, Color.TRANSPARENT);
        return gradientDrawable;
    }
}
