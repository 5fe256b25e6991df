/*
 * Plays an anchor exercise's audio and fires the anchor, on the phone or the watch, whenever
 * playback crosses one of the exercise's timecodes. onCreate loads the exercise from the
 * "anchorId" extra, starts download tasks for its audio and image, and marks the anchor
 * initialized. The player controls appear only after both download callbacks have run, because
 * showPlayer needs the MediaPlayer. From then on a handler runnable polls the player every 100 ms
 * to move the seek bar, refresh the time labels and fire vibrations, relying on the playing flag
 * that only togglePlay changes.
 */
package com.sellalio.sellalio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalio.sellalio.data.AnchorExercice;
import com.sellalio.sellalio.utilities.IOHelper;

import java.util.Arrays;
import java.util.List;

public class AnchorExerciseActivity extends AppCompatActivity implements View.OnClickListener, AudioDownloadTask.AudioDownloadListener, ImageDownloadTask.ImageDownloadListener {

    private Button playButton;
    private Button testAnchorBtn;
    private TextView titleText;
    private TextView descriptionText;
    private TextView textDuration;
    private TextView textPlayTime;
    private TextView textLeftTime;
    private ImageView anchorImage;
    private ImageView playImage;
    private SeekBar seekBar;
    private SeekBar volumeBar;

    private AnchorExercice anchor;
    private Handler handler = new Handler();

    /**
     * Timecodes in seconds; the polling loop fires the anchor once each time playback moves past
     * one of them.
     */
    private List<Double> vibrateTimes;
    /**
     * Previous playback position in ms, the lower bound of the timecode crossing test; a user seek
     * also moves it, so timecodes jumped over are not fired.
     */
    private int lastTime;
    /**
     * Top of the volume bar and the base of the logarithmic volume curve.
     */
    private static final int MAX_VOLUME = 100;

    private WearMessageSender wearSender;
    private MediaPlayer mediaPlayer;
    /**
     * True between start and pause; both the polling loop and onPause read it.
     */
    private boolean playing;

    private AudioDownloadTask audioDownloadTask;
    private ImageDownloadTask imageDownloadTask;

    /**
     * Each download callback sets its own flag, and showPlayer runs from whichever callback finds
     * both set.
     */
    private boolean audioDownloaded;
    private boolean imageDownloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wearSender = new WearMessageSender();

        setContentView(R.layout.activity_anchor_exercise);

        Bundle extras = getIntent().getExtras();
        Integer id = extras.getInt("anchorId");
        anchor = AnchorExercice.getExercise(id);

        Gson gson = new Gson();
        Integer timesTable[][] = gson.fromJson(IOHelper.convertStreamToString(getResources().openRawResource(R.raw.anchor_exercise_vibrationstime)), Integer[][].class);
        // The timecodes of the exercise drive the vibrations.
        vibrateTimes = Arrays.asList(anchor.getTimecodes());

        titleText = (TextView) findViewById(R.id.anchor_exercise_txt_title);
        titleText.setText(anchor.getName());
        descriptionText = (TextView) findViewById(R.id.anchor_exercise_txt1);
        descriptionText.setText(anchor.getDescription());

        anchorImage = (ImageView) findViewById(R.id.anchor_exercise_img_thumbnail);
        testAnchorBtn = (Button) findViewById(R.id.anchor_exercise_btn_test);
        testAnchorBtn.setOnClickListener(this);
        playButton = (Button) findViewById(R.id.anchor_exercise_btn_play);
        playButton.setOnClickListener(this);

        // Both tasks report back through this activity's two onDownloaded overloads.
        audioDownloadTask = new AudioDownloadTask(this, this);
        audioDownloadTask.execute(anchor.getAudio());
        imageDownloadTask = new ImageDownloadTask(this, this);
        imageDownloadTask.execute(anchor.getImage());

        playImage = (ImageView) findViewById(R.id.anchor_exercise_img_play);
        seekBar = (SeekBar) findViewById(R.id.anchor_exercise_play_bar);

        wearSender.initGoogleApiClient(this);

        // The anchor is marked initialized as soon as the screen opens, before either download
        // finishes.
        ValueStorage.setIsAnchorInitialized(this, id, true);
    }

    @Override
    public void onClick(View button) {
        switch (button.getId()) {
            case R.id.anchor_exercise_btn_play:
                togglePlay();
                break;
            // The test button fires the anchor at once, by the same path the timecodes use.
            case R.id.anchor_exercise_btn_test:
                sendVibration();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;

        // isInteractive exists from API 20; earlier versions use the older isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = powerManager.isInteractive();
        } else {
            isScreenOn = powerManager.isScreenOn();
        }

        // Playback pauses when the screen is left while it stays on, but keeps going when the
        // screen turns off, so the exercise can be heard with the display dark.
        if (playing && isScreenOn) {
            togglePlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling runnable and frees the player once the screen is left.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    /**
     * Requires mediaPlayer, which exists only after the audio download; the play button is made
     * visible in showPlayer.
     */
    public void togglePlay() {
        if (!playing) {
            mediaPlayer.start();
            playImage.setImageResource(R.drawable.pause);
            playing = true;
        } else {
            mediaPlayer.pause();
            playImage.setImageResource(R.drawable.play);
            playing = false;
        }
    }

    private void sendAnchorToWear() {
        wearSender.sendAnchor(anchor.getIndex());
    }

    @Override
    public void onDownloaded(Uri audio) {
        audioDownloaded = true;
        mediaPlayer = MediaPlayer.create(this, audio);
        if (audioDownloaded && imageDownloaded)
            showPlayer();
    }

    @Override
    public void onDownloaded(Bitmap picture) {
        imageDownloaded = true;
        anchorImage.setImageDrawable(new BitmapDrawable(getResources(), picture));
        if (audioDownloaded && imageDownloaded)
            showPlayer();
    }

    private void showPlayer() {
        anchorImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        findViewById(R.id.anchor_exercise_img_play).setVisibility(View.VISIBLE);
        findViewById(R.id.anchor_exercise_progress).setVisibility(View.INVISIBLE);

        // The seek bar counts whole seconds: a 185 400 ms track gives a maximum of 185.
        seekBar.setMax(mediaPlayer.getDuration()/1000);
        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        if(mediaPlayer != null && fromUser){
                            // Seeking works in whole seconds, and lastTime is moved to the target
                            // so timecodes between the old and new positions do not fire.
                            lastTime = progress * 1000;
                            mediaPlayer.seekTo(progress * 1000);
                        }
                    }
                });

        volumeBar = (SeekBar) findViewById(R.id.anchor_exercise_volume_bar);
        volumeBar.setMax(MAX_VOLUME);
        volumeBar.setProgress(MAX_VOLUME);
        volumeBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        if(mediaPlayer != null && fromUser) {
                            // Our ears don't hear volume linearly, so let's take that into account
                            float log1=(float)(Math.log(MAX_VOLUME-progress)/Math.log(MAX_VOLUME));
                            // The gain is 1 - log(100 - p)/log(100): p = 0 gives 0, p = 90 gives 1
                            // - log 10/log 100 = 0.5, and p = 99 gives 1.
                            mediaPlayer.setVolume(1-log1, 1-log1);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });

        textDuration = (TextView) findViewById(R.id.anchor_exercise_txt_length);
        // Minutes and zero-padded seconds, e.g. 185 400 ms shows as 3:05; the remaining-time label
        // starts at the full length.
        textDuration.setText(String.format("%d:%02d", mediaPlayer.getDuration() / 60000, (mediaPlayer.getDuration() / 1000) % 60));
        textPlayTime = (TextView) findViewById(R.id.anchor_exercise_txt_play_time);
        textLeftTime = (TextView) findViewById(R.id.anchor_exercise_txt_time_left);
        textLeftTime.setText(String.format("-%d:%02d", mediaPlayer.getDuration() / 60000, (mediaPlayer.getDuration() / 1000) % 60));

        // Polls every 100 ms and reposts itself whether playing or not, until onDestroy; it updates
        // only while playing.
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                if(mediaPlayer != null && playing) {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress(currentPosition / 1000);
                    // The remaining time is the duration minus the current position, in the same
                    // m:ss form.
                    textLeftTime.setText(String.format("-%d:%02d", (mediaPlayer.getDuration() - currentPosition) / 60000, ((mediaPlayer.getDuration() - currentPosition) / 1000) % 60));
                    textPlayTime.setText(String.format("%d:%02d", currentPosition / 60000, (currentPosition / 1000) % 60));

                    // A timecode fires when it falls in (lastTime, currentPosition]: for 12.5 s,
                    // with lastTime 12 430 and position 12 530, it fires once, and the next poll
                    // starts from 12 530.
                    for(Double time : vibrateTimes) {
                        if(lastTime < time * 1000 && currentPosition >= time * 1000)
                            sendVibration();
                    }

                    lastTime = currentPosition;
                }

                handler.postDelayed(this, 100);
            }
        }, 100);
    }

    /**
     * Phone-only mode vibrates the phone with the anchor's pattern; otherwise the anchor index
     * goes to the watch.
     */
    private void sendVibration() {
        if (ValueStorage.getIsSmartphoneOnly(this))
            SmartphoneVibrator.triggerAnchor(this, anchor.getIndex());
        else
            sendAnchorToWear();
    }
}
