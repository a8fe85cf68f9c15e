/*
 * An Android activity that plays sound clips and a frame animation on taps, and moves a
 * ViewFlipper between pages on horizontal swipes. A spinner and a grid of generated buttons both
 * take their labels from the same string array. A tap on the image plays the animation and the
 * clip for the spinner's selected position, while a tap on a grid button plays the clip for that
 * button's position. The image, the grid, each grid button and the activity itself all route
 * touches through GestureDetectors whose listeners share the fling method, so a swipe on any of
 * them flips pages.
 */
package com.dalridex.fartbug;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ViewFlipper;

public class FartBug extends Activity {
	
	private Spinner spinner;
	private ImageView imageView;
	private Button jingleBellsBtn;
	private GridView gridView;
	private ViewFlipper viewFlipper;
	private GestureDetector viewFlipperDetector;
	/**
	 * These detectors are kept in fields so the anonymous touch listeners created in onCreate can
	 * reach them.
	 */
	private GestureDetector imageViewDetector;
	private GestureDetector gridViewDetector;
	// Each player releases itself when its sound ends, so repeated taps don't pile up native players.
	private final MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
      
        //find the spinner
        spinner = (Spinner) findViewById(R.id.fartList);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.fart_list, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        
        imageView = (ImageView) findViewById(R.id.fartImageView);
        imageViewDetector = new GestureDetector(this, new ImageViewDetector());
        imageView.setClickable(true);
        imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The listener's onDown returns true, so the detector consumes ACTION_DOWN and the
				// image keeps receiving the rest of the gesture.
				return imageViewDetector.onTouchEvent(event);
			}
		});
        Toast imageTip =  Toast.makeText(this, R.string.image_tip, Toast.LENGTH_SHORT);
        // A y offset of -120 shifts the tip 120 pixels above the screen centre.
        imageTip.setGravity(Gravity.CENTER, 0, -120);
        imageTip.show();
        jingleBellsBtn = (Button) findViewById(R.id.jinglebells_btn);
        jingleBellsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press creates its own player, so quick repeated presses play over one
				// another instead of restarting one clip.
				MediaPlayer mediaPlayer = MediaPlayer
						.create(FartBug.this, R.raw.jinglebells);
				mediaPlayer.setOnCompletionListener(releaseWhenDone);
				mediaPlayer.start();
			}
		});
        
        gridView = (GridView) findViewById(R.id.gridView);
        String[] fartList = getResources().getStringArray(R.array.fart_list);
        MyAdapter myAdapter = new MyAdapter(this, fartList);
        gridView.setAdapter(myAdapter);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        viewFlipperDetector = new GestureDetector(this, new ViewFlipperDetector());
        gridViewDetector = new GestureDetector(this, new GridViewDetector());
        gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gridViewDetector.onTouchEvent(event);
			}
		});
        // No touch listener is set on the flipper itself, so swipes on uncovered areas reach the
        // activity's onTouchEvent.
        Toast.makeText(this, R.string.gesture_tip, Toast.LENGTH_LONG).show();
    }
    
    /**
     * The base listener returns true from onDown, which keeps the detector tracking the gesture so
     * later taps and flings are reported. Subclasses override only the callbacks they act on.
     */
    class MyOnGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
    }
    
    class ImageViewDetector extends MyOnGestureListener {
    	@Override
    	public boolean onSingleTapUp(MotionEvent e) {
    		playAnim();
    		playMedia(spinner.getSelectedItemPosition());
    		return true;
		}
    	
    	@Override
    	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
    			float velocityY) {
    		return fling(e1, e2, velocityX, velocityY);
    	}
    }
    
    class ViewFlipperDetector extends MyOnGestureListener {
    	@Override
    	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
    			float velocityY) {
    		return fling(e1, e2, velocityX, velocityY);
    	}
    }
    
    class GridViewDetector extends MyOnGestureListener {
        
    	@Override
    	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
    			float velocityY) {
    		return fling(e1, e2, velocityX, velocityY);
    	}
    }
    
    /**
     * A swipe counts only when the finger moves more than 80 pixels horizontally and the
     * horizontal speed exceeds 80 pixels per second. Vertical movement is ignored. For example, a
     * drag from x=300 to x=150 covers 150 pixels leftward and shows the next page with push-left
     * animations. A drag from 150 to 300 shows the previous page with push-right animations.
     * Anything shorter or slower returns false, so the detector treats the fling as unhandled. The
     * animations are reloaded on every swipe.
     */
    private boolean fling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;
		if ((e1.getX() - e2.getX()) > 80
				&& Math.abs(velocityX) > 80) {
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));
			viewFlipper.showNext();
			result = true;
		} else if ((e2.getX() - e1.getX()) > 80
				&& Math.abs(velocityX) > 80) {
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));
			viewFlipper.showPrevious();
			result = true;
		}
		return result;
    }
    
	private void playAnim() {
		// The cast requires the image's drawable to be an AnimationDrawable.
		AnimationDrawable draw = (AnimationDrawable) imageView.getDrawable();
        // start does nothing while the animation is already running, so stopping it first lets a
        // tap during playback restart it from the first frame.
        draw.stop();
		draw.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumed arrive here and are used only for page swipes.
		return viewFlipperDetector.onTouchEvent(event);
	}
	
	// Positions 0-25 map to raw resources "a".."z", later ones to "a1", "a2", ...
	private void playMedia(int position) {
		String mediaName;
		// Tracing the rule: position 3 gives 'd'. Position 26 becomes 1 and gives "a1". Position
		// 27 becomes 2 and gives "a2".
		if (position > 25) {
			position -= 25;
			mediaName = "a" + position;
		} else {
			mediaName = Character.toString((char) ('a' + position));
		}
		// The resource is looked up by name at runtime, so each name built above must match a file
		// under res/raw.
		int resId = this.getResources().getIdentifier(mediaName, "raw", this.getPackageName());
		final MediaPlayer mediaPlayer = MediaPlayer.create(this, resId);
		mediaPlayer.setOnCompletionListener(releaseWhenDone);
		mediaPlayer.start();
	}
	
	
	/**
	 * Each instance stores the grid position of the button it was created for, so a tap plays that
	 * button's clip.
	 */
	class ButtonDetector extends MyOnGestureListener {
		private int pos;
		
		public void setPos(int pos) {
			this.pos = pos;
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
    		playMedia(pos);
    		return true;
		};
    	
    	@Override
    	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
    			float velocityY) {
    		return fling(e1, e2, velocityX, velocityY);
    	}
	}
	
	class MyAdapter extends BaseAdapter {
		private Context context = null;
		private String[] list = null;
		private AbsListView.LayoutParams layoutParams = null;
		
		public MyAdapter(Context context, String[] list) {
			this.context = context;
			this.list = list;
			// A single 80 by 30 pixel LayoutParams instance is shared by every button this adapter
			// produces.
			layoutParams = new AbsListView.LayoutParams(80, 30);
		}
		
		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public Object getItem(int position) {
			return list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Button b;
			// The grid passes back an old button for reuse when one is available. Its label and
			// touch handling are overwritten below.
			if (convertView == null) {
				b = new Button(context);
			} else {
				b = (Button) convertView;
			}
			b.setText(list[position]);
			b.setLayoutParams(layoutParams);
			b.setTextSize(12);
			b.setPadding(3, 3, 3, 3);
			b.setClickable(true);
			// A new detector is built on every call, so a reused button's touch listener is
			// replaced and its stored position always matches the position it now shows.
			ButtonDetector buttonDetector = new ButtonDetector();
			buttonDetector.setPos(position);
			final GestureDetector detector = new GestureDetector(buttonDetector);
			b.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return detector.onTouchEvent(event);
				}
			});
			return b;
		}
	}
}
