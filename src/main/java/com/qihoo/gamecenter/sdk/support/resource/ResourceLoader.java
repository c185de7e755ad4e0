/*
 * A lazily created singleton that loads drawables by integer id through the common ResourceLoader
 * and applies them to views, either singly or as state lists. getInstance must first be called
 * with a non-null context; it stores the application context in a static field that every load
 * uses. Each setter catches Exception and logs it instead of throwing. All three state-list
 * builders use the same state order.
 */
package com.qihoo.gamecenter.sdk.support.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.support.utils.Logger;

public class ResourceLoader {
	private static ResourceLoader instance = null;
	private static Context appContext;

	private ResourceLoader() {
	}

	public static ResourceLoader getInstance(Context context) {
		// A null context returns null even when the instance already exists.
		if (context == null)
			return null;

		// Only the first call stores a context; contexts passed later are ignored.
		if (instance == null) {
			instance = new ResourceLoader();
			appContext = context.getApplicationContext();
		}

		return instance;
	}


	public Drawable getDrawable(int id) {
    	// Id 0 returns null without a lookup, so a 0 passed to the state methods leaves that state
    	// with no drawable.
    	if (id == 0)
    		return null;
    	
        return com.qihoo.gamecenter.sdk.common.res.ResourceLoader.loadDrawable(appContext, "", id);
    }

    public void setBackgroundResource(View view, int id) {
        try {
        	Drawable drawable = getDrawable(id);
        	setBackgroundDrawable(view,drawable);
        } catch (Exception ex) {
            Logger.error("LoadResource", ex.toString());
        }
    }
    
    public void setBackgroundStates(View view,int nor,int pre,int fou) {
        try {
        	Drawable norD = getDrawable(nor);
        	Drawable preD = getDrawable(pre);
        	Drawable fouD = getDrawable(fou);
        	
			StateListDrawable bg = new StateListDrawable();
			// StateListDrawable uses the first state set that matches, so order matters. Pressed
			// and enabled, or enabled and focused, shows preD; other enabled states show norD;
			// disabled but focused shows preD; the empty set catches what remains, disabled and
			// unfocused, with fouD.
			bg.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, preD);
			bg.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_focused }, preD);
			bg.addState(new int[] { android.R.attr.state_enabled}, norD);
			bg.addState(new int[] { android.R.attr.state_focused }, preD);
			bg.addState(new int[] {}, fouD);
			
			setBackgroundDrawable(view,bg);

        } catch (Exception e) {
            Logger.error("LoadResource", e.toString());
        }
    }
    
    public void setBackgroundDrawable(View view, Drawable drawable) {
        // A null view throws NullPointerException here; the public setters catch it, but a direct
        // call does not.
        view.setBackgroundDrawable(drawable);
    }
    
    /**
     * Same state order as setBackgroundStates, but it takes ready drawables, so there is no id-0
     * check.
     */
    public void setBackgroundStateDrawables(View view,Drawable normal,Drawable pressed,Drawable focus) {
        try {
			StateListDrawable bg = new StateListDrawable();
			bg.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, pressed);
			bg.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_focused }, pressed);
			bg.addState(new int[] { android.R.attr.state_enabled}, normal);
			bg.addState(new int[] { android.R.attr.state_focused }, pressed);
			bg.addState(new int[] {}, focus);
			
			setBackgroundDrawable(view,bg);

        } catch (Exception e) {
            Logger.error("LoadResource", e.toString());
        }
    }

    public void setImageResource(ImageView img, int id) {
        try {
        	// Id 0 clears the image, because getDrawable returns null.
        	img.setImageDrawable(getDrawable(id));
        } catch (Exception e) {
            Logger.error("LoadResource", e.toString());
        }
    }

	public void setImageStates(ImageView img, int nor, int pre, int fou) {
		try {
			Drawable norD = getDrawable(nor);
        	Drawable preD = getDrawable(pre);
        	Drawable fouD = getDrawable(fou);
        	
			StateListDrawable bg = new StateListDrawable();
			bg.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, preD);
			bg.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_focused }, preD);
			bg.addState(new int[] { android.R.attr.state_enabled}, norD);
			bg.addState(new int[] { android.R.attr.state_focused }, preD);
			bg.addState(new int[] {}, fouD);

			// The state list is set as the image content, not as the background.
			img.setImageDrawable(bg);

		} catch (Exception e) {
			Logger.error("LoadResource", "", e);
		}
	}
}
