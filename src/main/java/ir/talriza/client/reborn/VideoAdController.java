/*
 * Drives a full-screen, landscape video ad inside a host Activity. It builds a RelativeLayout
 * holding a VideoView, an HTML end banner in a WebView, overlay buttons and a progress bar, then
 * plays the file from config.getVideoPath(). Playback runs as a chain: onResume calls startVideo,
 * onPrepared seeks to savedPosition, and onSeekComplete waits 200 ms before building the progress
 * bar and tracker and starting the player. Pausing saves the position and stops the player, and
 * the next onResume repeats the chain from there. Each state change goes out as a VideoEvent in a
 * local broadcast on the action string.
 */
package ir.talriza.client.reborn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.toolkit.logging.Logger;

import ir.talriza.client.R;

public abstract class VideoAdController implements MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
    ViewTimeListener {
  /**
   * Button side in dp, converted with AdadUtils.dpToPixels before use.
   */
  private final static int BORDER_WIDTH = 30;
  /**
   * Given straight to setMargins and setPadding, which take pixels, so this value is not scaled by
   * screen density.
   */
  private final static int MARGIN = 10;
  // ms between two reads of the player's position
  private final static int PROGRESS_INTERVAL = 100;
  /**
   * Static, so all controllers share one VideoView: createVideoView replaces it for everyone, and
   * releaseVideo sets it to null for everyone.
   */
  protected static VideoView videoView;
  /**
   * Static position in ms that outlives stopPlayback and the controller. onPrepared seeks here;
   * completion, skip and reset set it back to 0.
   */
  private static int savedPosition;
  protected final VideoData config;
  protected final Activity activity;
  /**
   * Ids drawn once per controller so each view is distinct; createProgressBar aligns the bar to
   * videoView's id.
   */
  protected final int endBannerId;
  protected final int videoViewId;
  protected final int closeButtonId;
  protected final int volumeButtonId;
  protected final int pauseButtonId;
  protected final int skipButtonId;
  private final String action;
  /**
   * Set in onPrepared and onSeekComplete, and null before the first preparation and after
   * releaseVideo, so the volume and pause buttons need a prepared player.
   */
  protected MediaPlayer mediaPlayer;
  /**
   * Start marks for progressBar.showProgress: skipOffset for skippable videos, resumePosition for
   * other videos.
   */
  protected int skipOffset = 0;
  protected int resumePosition = 0;
  /**
   * Set once playback finishes or is skipped; onResume then leaves the video stopped.
   */
  public boolean completed = false;
  protected ImageButton skipButton;
  protected ImageButton pauseButton;
  /**
   * Set by the pause button; while it is set, onSeekComplete does not start the new player after a
   * restart.
   */
  protected boolean paused;
  protected NonClickableView endBanner;
  RelativeLayout rootLayout;
  private ProgressDialog loadingDialog;
  private SkipImageView progressBar;
  private VideoProgressTracker progressTracker;
  private ImageButton closeButton;
  private ImageButton volumeButton;
  /**
   * Survives restarts so onSeekComplete can silence each new MediaPlayer; hideVolumeButton clears
   * it.
   */
  private boolean muted;
  private boolean active = false;
  /**
   * Keeps ON_VIDEO_PLAYER_START to one broadcast per controller, although onSeekComplete runs
   * after every prepare.
   */
  private boolean startReported = false;

  public VideoAdController(Activity activity, String action, VideoData config) {
    this.activity = activity;
    this.action = action;
    this.config = config;
    // Six ids, one per view, taken in a fixed order.
    endBannerId = IdGenerator.nextId();
    videoViewId = IdGenerator.nextId();
    closeButtonId = IdGenerator.nextId();
    volumeButtonId = IdGenerator.nextId();
    pauseButtonId = IdGenerator.nextId();
    skipButtonId = IdGenerator.nextId();
  }

  public void setupUi() {
    // requestWindowFeature must run before content is set on the window, so setupUi has to be
    // called before attachLayout.
    activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    ViewUtils.findContentView(activity).setBackgroundColor(
        activity.getResources().getColor(android.R.color.black));
    // The root layout must exist first because the banner and video view are added to it. The
    // banner is added before the video view and starts GONE until skip or pause brings it to the
    // front.
    createRootLayout(activity);
    createLoadingDialog(activity);
    // The dialog stays up until onPrepared dismisses it.
    loadingDialog.show();
    createEndBanner(activity);
    createVideoView(activity);
    markActive();
  }

  public void sendError(int error, String message) {
    Intent errorIntent = new Intent(this.action);
    errorIntent.putExtra("event", VideoEvent.ON_ERROR);
    errorIntent.putExtra("code", error);
    errorIntent.putExtra("message", message);
    // Receivers get the code and message both as plain extras and inside an AdadException under
    // "error", the key IntentTask also uses.
    errorIntent.putExtra("error", new AdadException(error, message));
    LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(errorIntent);
  }

  protected void updateProgress(long interval) {
    // Needs progressTracker, which only startProgressTracking creates.
    progressTracker.start(interval);
  }

  protected void createRootLayout(Context context) {
    rootLayout = new RelativeLayout(context);
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
    rootLayout.setLayoutParams(params);
  }

  protected void broadcastEvent(VideoEvent event) {
    Intent passEvent = new Intent(action);
    passEvent.putExtra("event", event);
    LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(passEvent);
  }

  public void attachLayout() {
    // rootLayout is only built by setupUi, so that must run first.
    activity.setContentView(rootLayout);
  }

  protected void createSkipButton(Context context) {
    skipButton = new ImageButton(context);
    skipButton.setId(skipButtonId);
    skipButton.setBackgroundColor(Color.LTGRAY);
    skipButton.getBackground().setAlpha(85);
    skipButton.setImageResource(R.drawable.ic_adad_skip_next_24px);
    skipButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Skipping ends the ad at once. The banner covers the screen, the saved position returns
        // to 0, and completed stops onResume from restarting. The player, progress bar, and the
        // volume and skip buttons are then released or hidden.
        endBanner.setVisibility(View.VISIBLE);
        endBanner.bringToFront();
        savedPosition = 0;
        completed = true;
        markInactive();
        // releaseVideo also nulls the shared static videoView.
        releaseVideo();
        hideVolumeButton();
        releaseProgress();
        hideSkipButton();
      }
    });
    skipButton.setOnLongClickListener(null);
    skipButton.setVisibility(View.VISIBLE);
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(AdadUtils.dpToPixels(context, BORDER_WIDTH),
            AdadUtils.dpToPixels(context, BORDER_WIDTH));
    // Square of BORDER_WIDTH dp pinned to the top-right corner.
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);
    skipButton.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
    rootLayout.addView(skipButton, params);
    skipButton.bringToFront();
  }

  public void onResume() {
    ViewUtils.enterFullScreen(activity);
    // startVideo uses videoView. reset leaves it null and clears completed, so createVideoView
    // must run again before the next onResume.
    if (!completed) {
      startVideo();
    }
  }

  protected void createVolumeButton(Context context) {
    volumeButton = new ImageButton(context);
    volumeButton.setId(volumeButtonId);
    volumeButton.setBackgroundColor(Color.LTGRAY);
    volumeButton.getBackground().setAlpha(85);
    volumeButton.setImageResource(R.drawable.ic_adad_volume_up_24px);
    volumeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Toggles between silent and full volume on the current player; the muted flag outlives
        // that player and is reapplied in onSeekComplete.
        if (!muted) {
          volumeButton.setImageResource(R.drawable.ic_adad_volume_off_24px);
          mediaPlayer.setVolume(0f, 0f);
          muted = true;
          broadcastEvent(VideoEvent.ON_VIDEO_PLAYER_MUTE);
        } else {
          volumeButton.setImageResource(R.drawable.ic_adad_volume_up_24px);
          mediaPlayer.setVolume(1f, 1f);
          muted = false;
          broadcastEvent(VideoEvent.ON_VIDEO_PLAYER_UNMUTE);
        }
      }
    });
    volumeButton.setOnLongClickListener(null);
    volumeButton.setVisibility(View.VISIBLE);
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(AdadUtils.dpToPixels(context, BORDER_WIDTH),
            AdadUtils.dpToPixels(context, BORDER_WIDTH));
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    params.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);
    volumeButton.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
    rootLayout.addView(volumeButton, params);
    volumeButton.bringToFront();
  }

  public void pauseVideo() {
    // Only a playing video has its position saved. stopPlayback releases the player, so the next
    // onResume prepares a fresh one and seeks to savedPosition.
    if (videoView != null && videoView.isPlaying()) {
      // progressTracker exists here because onSeekComplete creates it before it starts the player.
      pauseTracker();
      savedPosition = videoView.getCurrentPosition();
      videoView.stopPlayback();
    }
    // Released also when the pause button has already paused the player, since the next
    // onResume builds a new progress bar and tracker.
    releaseProgress();
  }

  protected void createCloseButton(Context context) {
    closeButton = new ImageButton(context);
    closeButton.setId(closeButtonId);
    closeButton.setBackgroundColor(Color.LTGRAY);
    closeButton.getBackground().setAlpha(85);
    closeButton.setImageResource(R.drawable.ic_adad_clear_24px);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent closeIntent = new Intent(action);
        closeIntent.putExtra("event", VideoEvent.ON_VIDEO_PLAYER_CLOSE);
        // The current position is sent under "skipOffset" before the Activity finishes.
        closeIntent.putExtra("skipOffset", videoView.getCurrentPosition());
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(closeIntent);
        activity.finish();
      }
    });
    closeButton.setOnLongClickListener(null);
    closeButton.setVisibility(View.VISIBLE);
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(AdadUtils.dpToPixels(context, BORDER_WIDTH),
            AdadUtils.dpToPixels(context, BORDER_WIDTH));
    // No alignment rule is added, so RelativeLayout places this button at the top-left.
    params.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);
    closeButton.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
    rootLayout.addView(closeButton, params);
    closeButton.bringToFront();
  }

  protected void createPauseButton(Context context) {
    pauseButton = new ImageButton(context);
    pauseButton.setId(pauseButtonId);
    pauseButton.setBackgroundColor(Color.LTGRAY);
    pauseButton.getBackground().setAlpha(85);
    pauseButton.setImageResource(R.drawable.ic_adad_pause_24px);
    pauseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Pausing shows the end banner over the video; resuming hides it again. Each branch checks
        // isPlaying, so it acts only on a player in the matching state.
        if (!paused) {
          if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pauseButton.setImageResource(R.drawable.ic_adad_play_arrow_24px);
            mediaPlayer.pause();
            paused = true;
            broadcastEvent(VideoEvent.ON_VIDEO_PLAYER_PAUSE);

            if (endBanner != null) {
              endBanner.setVisibility(View.VISIBLE);
              endBanner.bringToFront();
            }
            // pauseVideo saves nothing for a player that is already paused, so this value is the
            // one the next onResume seeks to, and since paused stays set, the video stays still.
            savedPosition = mediaPlayer.getCurrentPosition();
          }
        } else {
          if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            pauseButton.setImageResource(R.drawable.ic_adad_pause_24px);
            mediaPlayer.start();
            paused = false;
            broadcastEvent(VideoEvent.ON_VIDEO_PLAYER_PLAY);

            if (endBanner != null) {
              endBanner.setVisibility(View.GONE);
            }
          }
        }
      }
    });
    pauseButton.setOnLongClickListener(null);
    pauseButton.setVisibility(View.VISIBLE);
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(AdadUtils.dpToPixels(context, BORDER_WIDTH),
            AdadUtils.dpToPixels(context, BORDER_WIDTH));
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);
    pauseButton.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
    rootLayout.addView(pauseButton, params);
    pauseButton.bringToFront();
  }

  public boolean isActive() {
    return active;
  }

  public void reset() {
    // Tears down in order: loading dialog, progress, close and volume buttons, player, then
    // banner. Clearing completed and savedPosition makes a new setup start at 0; the pause and
    // skip buttons are not touched here.
    dismissLoading();
    releaseProgress();
    hideCloseButton();
    hideVolumeButton();
    releaseVideo();
    destroyEndBanner();
    completed = false;
    savedPosition = 0;
  }

  protected void createVideoView(Context context) {
    // Replaces the static videoView that every controller shares.
    videoView = new VideoView(context.getApplicationContext());
    videoView.setId(videoViewId);
    RelativeLayout.LayoutParams lp =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    lp.addRule(RelativeLayout.CENTER_VERTICAL);
    videoView.setLayoutParams(lp);
    videoView.setVisibility(View.VISIBLE);
    rootLayout.addView(videoView);
  }

  /**
   * The listeners are registered before setVideoPath, so onPrepared and onError are raised on this
   * object. The path is taken from config.getVideoPath().
   */
  protected void startVideo() {
    videoView.requestFocus();
    videoView.setOnPreparedListener(this);
    videoView.setOnCompletionListener(this);
    videoView.setOnErrorListener(this);
    videoView.setVideoPath(config.getVideoPath());
  }

  protected void createEndBanner(Context context) {
    endBanner = new NonClickableView(context.getApplicationContext(), null);
    endBanner.setId(endBannerId);

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

    // The full-screen size is replaced only when both values are present. They are parsed as whole
    // dp: "320" becomes dpToPixels(context, 320), and a non-numeric value throws
    // NumberFormatException.
    if (config.getVideo().getWidth() != null && config.getVideo().getHeight() != null) {
      params = new RelativeLayout.LayoutParams(AdadUtils.dpToPixels(context, Integer.parseInt(config.getVideo().getWidth())),
              AdadUtils.dpToPixels(context, Integer.parseInt(config.getVideo().getHeight())));
    }

    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    endBanner.setLayoutParams(params);
    rootLayout.addView(endBanner);
    // Kept hidden until the skip or pause button shows it.
    endBanner.setVisibility(View.GONE);
    endBanner.setWebViewClient(new WebPageClient(new WebPageListener() {
      @Override
      public void onPageLoaded(Context context) {
        Logger.log("ADAD_SDK", getClass().getSimpleName() + ", " +
            "The ending banner has LOADED");
      }

      @Override
      public void onPageError(Context context, int errorCode, String description) {
        Logger.log("ADAD_SDK", getClass().getSimpleName() + ", " +
            "The ending banner has an ERROR");
      }
    }));
    // getImageUrl() is passed to loadData, so its text is rendered as the page's HTML in UTF-8.
    endBanner.loadData(config.getVideo().getImageUrl(), "text/html; charset=utf-8", "UTF-8");
  }

  protected void startProgressTracking() {
    //Check that video playback actually went well... we need these to be not null
    if (videoView == null) {
      throw new AdadException("videoView must not be null");
    }

    //setup a ProgressTracker
    Handler handler = new Handler(Looper.getMainLooper());
    // The tracker runs on a main-looper handler and is given this controller, which implements
    // ViewTimeListener, as its listener.
    progressTracker = new VideoProgressTracker(handler, progressBar, videoView, this);
    // The second value is the start mark: skipOffset for a skippable video, resumePosition for a
    // plain video, else 0; the bar then jumps to the current position.
    if (config.getVideo().isSkippableVideo()) {
      progressBar.showProgress(videoView.getDuration(), skipOffset);
    } else if (config.getVideo().isVideo()) {
      progressBar.showProgress(videoView.getDuration(), resumePosition);
    } else {
      progressBar.showProgress(videoView.getDuration(), 0);
    }
    progressBar.setProgress(videoView.getCurrentPosition());
  }

  protected void createLoadingDialog(Context context) {
    loadingDialog = new ProgressDialog(context);
    loadingDialog.setTitle("Adad Video Ad");
    loadingDialog.setMessage("Loading...");
    // Not cancelable, so it stays on screen until onPrepared, dismissLoading or reset closes it.
    loadingDialog.setCancelable(false);
  }

  protected void destroyEndBanner() {
    if (endBanner != null) {
      // removeJavascriptInterface exists only from API 11 on.
      if (Build.VERSION.SDK_INT >= 11) {
        endBanner.removeJavascriptInterface("adad_sdk");
      }
      endBanner.setVisibility(View.GONE);
      endBanner.setWebViewClient(null);
      endBanner.destroy();
      // Nulled so later null checks skip the destroyed banner.
      endBanner = null;
    }
  }

  protected void createProgressBar(Context context) {
    // Skippable ads get a SkipImageView built with its skip flag set.
    boolean hasSkipButton = config.getVideo().isSkippableVideo();
    progressBar = new SkipImageView(context, hasSkipButton);
    // A 4 dp strip pinned to the bottom, aligned with the video view's bottom edge.
    int progressBarHeight = AdadUtils.dpToPixels(context, 4);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, progressBarHeight);
    lp.addRule(RelativeLayout.ALIGN_BOTTOM, videoView.getId());
    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    progressBar.setLayoutParams(lp);
    rootLayout.addView(progressBar);
    progressBar.setVisibility(View.VISIBLE);
  }

  protected void dismissLoading() {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
      loadingDialog = null;
    }
  }

  protected void releaseProgress() {
    // Fields that are already null are skipped, so repeated calls do nothing more. The tracker is
    // stopped and its listener cleared before both fields are dropped, and onSeekComplete later
    // builds new ones.
    if (progressBar != null) {
      progressBar.resetProgress();
      progressBar.setVisibility(View.GONE);
    }
    if (progressTracker != null) {
      progressTracker.stop();
      progressTracker.setListener(null);
    }
    progressBar = null;
    progressTracker = null;
  }

  protected void hideVolumeButton() {
    if (volumeButton != null) {
      volumeButton.setVisibility(View.GONE);
      volumeButton = null;
      // muted is cleared with the button, so a later restart plays with sound.
      muted = false;
    }
  }

  protected void hideCloseButton() {
    if (closeButton != null) {
      closeButton.setVisibility(View.GONE);
      closeButton = null;
    }
  }

  protected void hidePauseButton() {
    if (pauseButton != null) {
      pauseButton.setVisibility(View.GONE);
      pauseButton = null;
      paused = false;
    }
  }

  protected void hideSkipButton() {
    if (skipButton != null) {
      skipButton.setVisibility(View.GONE);
      skipButton = null;
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    // The position goes back to 0 and completed is set, so onResume will not replay; unlike skip,
    // this does not show the end banner.
    savedPosition = 0;
    completed = true;
    markInactive();
    broadcastEvent(VideoEvent.ON_VIDEO_PLAYER_COMPLETE);
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    // The player's what value is sent as the error code.
    sendError(what, "video playback error");
    activity.finish();
    // Returning true marks the error as handled, so the player does not go on to call
    // onCompletion.
    return true;
  }

  @Override
  public void onPrepared(final MediaPlayer mp) {
    this.mediaPlayer = mp;
    // Playback waits for onSeekComplete, so it begins at savedPosition: 12340 ms after a pause at
    // that point, or 0 on a first run.
    loadingDialog.dismiss();
    videoView.setVisibility(View.VISIBLE);
    mediaPlayer.setOnSeekCompleteListener(this);
    mediaPlayer.seekTo(savedPosition);
  }

  @Override
  public void onSeekComplete(final MediaPlayer mp) {
    this.mediaPlayer = mp;
    // Waits 200 ms on the view's handler, then builds a fresh progress bar and tracker, since
    // pauseVideo released the old ones.
    videoView.getHandler().postDelayed(new Runnable() {
      @Override
      public void run() {
        createProgressBar(activity);
        startProgressTracking();
        // The player starts only while the banner is hidden and the pause button has not paused
        // it, so a restart after a pause keeps the banner showing.
        if (endBanner.getVisibility() == View.GONE) {
          if (!paused) {
            mp.start();
          }
        }
        // The position is read every PROGRESS_INTERVAL, 100 ms.
        updateProgress(PROGRESS_INTERVAL);
        // A new MediaPlayer plays at full volume, so a muted state has to be applied again.
        if (muted) {
          mediaPlayer.setVolume(0f, 0f);
        }
      }
    }, 200);
    if (!startReported) {
      broadcastEvent(VideoEvent.ON_VIDEO_PLAYER_START);
      startReported = true;
    }
  }

  protected void releaseVideo() {
    // Stops, hides and releases the player, then drops both references; because videoView is
    // static, this affects every controller.
    if (videoView != null) {
      if (videoView.isPlaying()) {
        videoView.stopPlayback();
      }
      videoView.setVisibility(View.GONE);
    }
    if (mediaPlayer != null) {
      mediaPlayer.release();
    }
    mediaPlayer = null;
    videoView = null;
  }

  protected void pauseTracker() {
    // Needs progressTracker to be non-null.
    progressTracker.stop();
  }

  protected void markActive() {
    active = true;
  }

  protected void markInactive() {
    active = false;
  }
}
