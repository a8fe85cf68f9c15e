/*
 * Robolectric tests drive the FartBug activity with synthetic touch events and check the sounds
 * played, the image animation, the launch toasts and the page flips of the view flipper. setUp
 * makes every media source report a fixed duration and records each MediaPlayer shadow as it is
 * created, so assertPlayed can inspect the newest one. swipe sends a down, move and up sequence
 * and then runs the main looper; tap is a swipe whose start and end are the same point.
 */
package com.dalridex.fartbug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.ViewFlipper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FartBugTest {

	/**
	 * Filled in creation order by the create listener, so the last element is always the most
	 * recently created player.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private FartBug activity;
	private ViewFlipper viewFlipper;

	@Before
	public void setUp() {
		// The two arguments give every source a 250 ms duration and no preparation delay; the
		// animation test idles for the same 250 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Both listeners are registered before the activity is built, so players created during
		// setup are captured too.
		activity = Robolectric.buildActivity(FartBug.class).setup().get();
		viewFlipper = activity.findViewById(R.id.viewFlipper);
	}

	/** Presses at fromX, moves to toX and lifts within 100 ms, on the view, or on the activity when view is null. */
	private void swipe(View view, float fromX, float toX, float y) {
		long t = SystemClock.uptimeMillis();
		dispatch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		dispatch(view, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		dispatch(view, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
		// Running the main looper executes anything the touch handlers posted, so assertions see
		// its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void dispatch(View view, MotionEvent event) {
		if (view == null) {
			activity.dispatchTouchEvent(event);
		} else {
			view.dispatchTouchEvent(event);
		}
	}

	private void tap(View view) {
		// Start and end are both the view's centre, so the gesture has no travel and counts as a
		// tap.
		swipe(view, view.getWidth() / 2f, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	/** The last player plays rawId and releases itself once its sound ends. */
	private void assertPlayed(int rawId) {
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(rawId, player.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// Simulating the end of playback and then expecting END checks that the activity's
		// completion handling releases the player.
		player.invokeCompletionListener();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	private void assertPage(int layoutId) {
		assertEquals(layoutId, viewFlipper.getCurrentView().getId());
	}

	@Test
	public void launchShowsImageSpinnerAndTips() {
		Spinner spinner = activity.findViewById(R.id.fartList);
		assertEquals(30, spinner.getCount());
		ImageView image = activity.findViewById(R.id.fartImageView);
		assertEquals(2, ((AnimationDrawable) image.getDrawable()).getNumberOfFrames());
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.image_tip)));
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.gesture_tip)));
	}

	@Test
	public void imageTapPlaysPickedSoundAndReplaysAnimation() {
		((Spinner) activity.findViewById(R.id.fartList)).setSelection(27);
		ImageView image = activity.findViewById(R.id.fartImageView);
		AnimationDrawable animation = (AnimationDrawable) image.getDrawable();
		tap(image);
		assertPlayed(R.raw.a2);
		assertTrue(animation.isRunning());
		// Advancing the clock by 250 ms moves the animation to its second frame, so the next tap
		// must visibly reset it to frame 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertSame(animation.getFrame(1), animation.getCurrent());
		tap(image);
		assertSame(animation.getFrame(0), animation.getCurrent());
	}

	@Test
	public void jingleBellsButtonPlaysJingleBells() {
		tap(activity.findViewById(R.id.jinglebells_btn));
		assertPlayed(R.raw.jinglebells);
	}

	@Test
	public void gridButtonPlaysSoundOfItsPositionAlsoWhenRecycled() {
		viewFlipper.showNext();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		GridView grid = activity.findViewById(R.id.gridView);
		// Child 25 plays raw.z; the same view is then handed back to the adapter as the
		// convertView for position 4, and the second tap must play raw.e, the sound of the new
		// position.
		View button = grid.getChildAt(25);
		tap(button);
		assertPlayed(R.raw.z);
		ListAdapter adapter = grid.getAdapter();
		assertSame(button, adapter.getView(4, button, grid));
		tap(button);
		assertPlayed(R.raw.e);
	}

	@Test
	public void flingsFlipPagesAndShortDragsDoNot() {
		swipe(activity.findViewById(R.id.fartImageView), 200, 50, 10);
		assertPage(R.id.multiLayout);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		GridView grid = activity.findViewById(R.id.gridView);
		swipe(grid.getChildAt(0), 10, 160, 10);
		assertPage(R.id.mainLayout);
		// Below the button, the main page is empty space: the activity itself takes the fling.
		swipe(null, 200, 50, viewFlipper.getHeight() - 10);
		assertPage(R.id.multiLayout);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		swipe(grid, 50, 200, grid.getHeight() - 10);
		assertPage(R.id.mainLayout);
		// The same direction over only 60 px must leave the page unchanged.
		swipe(activity.findViewById(R.id.fartImageView), 100, 40, 10);
		assertPage(R.id.mainLayout);
	}
}
