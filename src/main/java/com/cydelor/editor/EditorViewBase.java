/*
 * The base editor screen: it inflates a layout with a central display view, top and bottom panels,
 * an overlay, a filter seek bar and a hold-to-compare button. It works against an EditorEngine
 * that is passed in. Confirm, cancel, back and compare actions are routed to that engine, and the
 * outcomes are reported to a Handler as integer message codes. setHandler must be called before
 * showPanels, onConfirm or onCancel, because those use the handler without a null check.
 * Subclasses call bindButtons to wire cancel and confirm, and they can override onPanelsShown.
 */
package com.cydelor.editor;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnetor.faceeditor.AppConfig;
import com.cydelor.editor.sticker.EditorEngine;
import com.cydelor.editor.stamp.view.FacePointDisplayView;

public class EditorViewBase extends RelativeLayout {
	private Uri uri;
    protected Context context;

    public FacePointDisplayView displayView = null;
    public ImageView facePointImage;

    protected FrameLayout topPanel = null;
    protected FrameLayout bottomPanel = null;
    protected RelativeLayout displayLayout = null;
    protected RelativeLayout panelOverlay = null;
    public RelativeLayout topDisplayLayout, bottomDisplayLayout;
    public RelativeLayout filterSeekLayout;
    public SeekBar filterSeek;
    public TextView barText;

    protected EditorEngine engine = null;
    protected AppConfig appConfig = null;
    protected Handler handler = null;

    protected View originalButton = null, originalLabel = null;
    
	protected boolean pendingFlag = false;
	private RelativeLayout saveTipsLayout;
	private Runnable hideTipsTask;
	/**
	 * Setting a click listener makes both panels clickable, so touches on them are consumed
	 * instead of reaching the views underneath.
	 */
	private OnClickListener emptyClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			
		}
	};
	protected Animation pushInAnimation = null, pushOutAnimation = null;
	
    /**
     * The XML constructor leaves engine null, so setOriginal, onConfirm, canConfirm and the engine
     * branch of handleBack all do nothing.
     */
    public EditorViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public EditorViewBase(Context context, EditorEngine engine) {
        super(context);
        // The engine is assigned before initViews because initViews passes it to the display view.
        this.engine = engine;
        this.context = context;
        initViews();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The work is posted to the handler, so the panel heights are read when the runnable runs
     * rather than at call time.
     */
    public void showPanels(final Animation.AnimationListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                topPanel.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);

                // The top panel slides down from one panel-height above its place; for example, a
                // height of 120 animates its Y offset from -120 to 0 over 300 ms.
                TranslateAnimation animation = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
                animation.setDuration(300);

                topPanel.startAnimation(animation);

                // The bottom panel does the mirror move, starting one panel-height below its place
                // and rising to 0.
                animation = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
                animation.setDuration(300);

                bottomPanel.startAnimation(animation);
                // 根据top panel显示的高度重新设定中间显示窗口的裁剪
                displayView.setClipOffset(0, topPanel.getHeight() - bottomPanel.getHeight());

                // The overlay fades from transparent to opaque over the same 300 ms as the slides.
                AlphaAnimation panelOverlayAnimation = new AlphaAnimation(0, 1);
                panelOverlayAnimation.setDuration(300);
                panelOverlay.startAnimation(panelOverlayAnimation);

                // A caller's listener receives the callbacks of the overlay fade only, not those
                // of the panel slides.
                if (listener != null) {
                    panelOverlayAnimation.setAnimationListener(listener);
                }

				// Only when the config reports scroll animation as enabled: after one more second
				// the subclass hook runs, and then false is stored under that config key.
				if (appConfig.isScrollAnimationEnabled()) handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onPanelsShown();
						
						appConfig.putBoolean("scroll_animation_value_220_", false);
					}
				}, 1000);
            }
        });
    }

    /**
     * Empty hook for subclasses, called from showPanels.
     */
    protected void onPanelsShown() {
    	
    };

    public void setTitle(int resId) {
    }

    private void initViews() {
        // The layout must be inflated first, because initAnimations and every lookup below need
        // its child views.
        inflate(getContext(), R.layout.edit_view_base, this);

        setBackgroundColor(Color.parseColor("#f5f5f5"));

        initAnimations();
        
        facePointImage = findViewById(R.id.face_point_image);
        
        displayView = findViewById(R.id.editor_display_view);
        displayView.setEngine(engine);

        topPanel = findViewById(R.id.editor_panel_top);
        topPanel.setOnClickListener(emptyClickListener);
        bottomPanel = findViewById(R.id.editor_panel_bottom);
        bottomPanel.setOnClickListener(emptyClickListener);
        displayLayout = findViewById(R.id.editor_display_layout);
        panelOverlay = findViewById(R.id.editor_panel_overlay);
	
		filterSeekLayout = findViewById(R.id.editor_filter_seek_rl);
		filterSeek = findViewById(R.id.editor_filter_seek);
		barText = findViewById(R.id.editor_bar_txt);
		// Gives the bar text a translucent black shadow with radius 3, offset one pixel down.
		barText.setShadowLayer(3, 0, 1, Color.parseColor("#4D000000"));

        // The config singleton is stored here, and showPanels reads it later.
        appConfig = AppConfig.getInstance();

        originalButton = findViewById(R.id.editor_button_ba);
        originalLabel = findViewById(R.id.editor_label_ba);
        // Shows the original image while the button is held down
        originalButton.setOnTouchListener(new OnTouchListener() {
            private long downTime = 0;
            private boolean pressed = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_UP and ACTION_CANCEL both turn the original view off, so an interrupted
                // gesture cannot leave the unedited image on screen.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setOriginal(true);
                        downTime = System.currentTimeMillis();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        setOriginal(false);
                        pressed = false;
                        break;
                }

                // Returning true consumes ACTION_DOWN, which is needed for this view to receive
                // the matching ACTION_UP.
                return true;
            }
        });

        // Both display strips start hidden.
        topDisplayLayout = findViewById(R.id.display_view_top);
        topDisplayLayout.setVisibility(View.GONE);
        bottomDisplayLayout = findViewById(R.id.display_view_bottom);
        bottomDisplayLayout.setVisibility(View.GONE);
    }
    
    private void initAnimations() {
		// saveTipsLayout is looked up here, so this method needs the layout to be inflated
		// already.
		saveTipsLayout = findViewById(R.id.rl_save_tips);
		pushInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_in);
		pushOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_out);
		hideTipsTask = new Runnable() {
			@Override
			public void run() {
				hideSaveTips();
			}
		};
	}
    
    private void hideSaveTips() {
		// The visibility check keeps repeated calls from replaying the push-out animation.
		if (saveTipsLayout.getVisibility() == View.VISIBLE) {
			saveTipsLayout.setVisibility(View.GONE);
			saveTipsLayout.startAnimation(pushOutAnimation);
		}
	}

    /**
     * Subclasses call this to hide the face point image and to hook the cancel and confirm buttons
     * to onCancel and onConfirm.
     */
    protected void bindButtons() {
        facePointImage.setVisibility(View.GONE);
        findViewById(R.id.editor_button_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
        // Ripple drawables exist only from API 21, so older devices keep the layout's own
        // background.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
        	findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.ripple_round);
        }

        findViewById(R.id.editor_button_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
        	findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.ripple_round);
        }
    }

    /**
     * The modified state is read before engine.apply runs. If it was modified, the resulting
     * bitmap is handed to the shared editor engine singleton and message 12290 is sent; otherwise
     * 4098 is sent. With no engine, no message is sent.
     */
    protected void onConfirm() {
    	boolean isChanged = canConfirm();
    	
        if (engine != null) {
            engine.apply(engine.getResult());

            if (isChanged) {
            	com.thundersoft.hz.selfportrait.editor.engine.EditorEngine.getInstance(context).setBitmap(engine.getImage().getBitmap());
                handler.sendEmptyMessage(12290);
            } else {
            	handler.sendEmptyMessage(4098);
            }
        }
    }

    protected void onCancel() {
        // Sent whether or not an engine is present.
        handler.sendEmptyMessage(12294);
    }

    /**
     * While flag is true, the overlay is made invisible and the original label is shown. The
     * engine's show-original flag always mirrors flag, and the display is redrawn to match.
     */
    protected void setOriginal(boolean flag) {
        if (engine != null) {
            if (flag) {
                engine.setEffectEnabled(false);
                originalButton.setBackgroundResource(R.drawable.but_original_pressed);
                originalLabel.setVisibility(View.VISIBLE);
                panelOverlay.setVisibility(View.INVISIBLE);
            } else {
                originalButton.setBackgroundResource(R.drawable.but_original_normal);
                originalLabel.setVisibility(View.GONE);
                panelOverlay.setVisibility(View.VISIBLE);
            }

            engine.setShowOriginal(flag);

            displayView.invalidate();
        }
    }

    public boolean canConfirm() {
        // Reports false when there is no engine.
        return engine != null ? engine.isModified() : false;
    }

    public void resumeDisplay() {
        displayView.resume();
    }

    public void pauseDisplay() {
        displayView.pause();
    }

    // true means handled
    public boolean handleBack() {
        boolean result = false;

        // The display view gets the first chance at the back press. Only when it declines and an
        // engine exists is engine.restore called, and the result stays false so the caller still
        // goes ahead with its own back handling.
        if (displayView.handleBack()) {
            result = true;
        } else if (engine != null) {
            engine.restore();
        }

        return result;
    }
    
	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
}
