/*
 * Plays one video from the path given in the intent on a full-screen player with its controls
 * hidden and touch turned off, and closes itself when playback completes. Callers build the intent
 * with newIntent or intentTo. The state extra picks which title-bar button is shown, and both
 * buttons simply finish. An overlay image toggles pause and resume, and the activity's pause,
 * resume and destroy events are passed on to the player.
 */
package com.dalsara.box.h3box.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.widget.PlayerView;

public class VideoActivity extends BaseActivity {
    public static final int STATE_NONE = 0;
    public static final int STATE_BACK = 1;
    public static final int STATE_SKIP = 2;
    private String videoPath;
    private BGATitleBar titleBar;
    private ImageView playButton;
    private PlayerView player;

    /**
     * state should be one of STATE_NONE, STATE_BACK or STATE_SKIP. Any other value leaves the
     * title-bar buttons as the layout sets them, and a missing extra is read as STATE_BACK.
     */
    public static Intent newIntent(Context context, String videoPath, int state) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("state", state);
        return intent;
    }

    public static void intentTo(Context context, String videoPath, int state) {
        context.startActivity(newIntent(context, videoPath, state));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        playButton = findViewById(R.id.activity_player_view_image);
        RelativeLayout view = findViewById(R.id.activity_player_view);
        // The player layout is added to the container before PlayerView is built on that same
        // container.
        View v = LayoutInflater.from(context).inflate(R.layout.simple_player_view_player, null);
        view.addView(v);
        videoPath = getIntent().getStringExtra("videoPath");
        titleBar = findViewById(R.id.title);
        titleBar.getLeftCtv().setBackgroundResource(R.drawable.title_left_right);
        titleBar.getRightCtv().setBackgroundResource(R.drawable.title_left_right);
        titleBar.setDelegate(new BGATitleBar.SimpleDelegate() {
            @Override
            public void onClickLeftCtv() {
                super.onClickLeftCtv();
                finish();
            }

            @Override
            public void onClickRightCtv() {
                super.onClickRightCtv();
                finish();
            }
        });
        int state = getIntent().getIntExtra("state", STATE_BACK);
        if (state == STATE_NONE) {
            titleBar.hiddenLeftCtv();
            titleBar.hiddenRightCtv();
        } else if (STATE_BACK == state) {
            titleBar.showLeftCtv();
            titleBar.hiddenRightCtv();
        } else if (STATE_SKIP == state) {
            titleBar.showRightCtv();
            titleBar.hiddenLeftCtv();
        }
        player = new PlayerView(this, view)
                .setScaleType(0)
                .hideMenu(true)
                .hideAllUI()
                .forbidTouch(true)
                .setPlaySource(videoPath)
                .setOnInfoListener((player, what, extra) -> {
                    if (what == PlayerView.STATE_COMPLETED) getBase().finish();
                    return false;
                })
                .startPlay();
        // A null image means the video is playing, so a tap pauses it and shows the play icon.
        // Otherwise a tap resumes playback and clears the icon, which keeps the image in step with
        // the playing state.
        playButton.setOnClickListener((v1) -> {
            if (playButton.getDrawable() == null) {
                player.pausePlay();
                playButton.setImageResource(R.mipmap.video_play);
            } else {
                player.startPlay();
                playButton.setImageDrawable(null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // player is set at the end of onCreate, so this guard covers lifecycle calls made before
        // it exists; onPause and onResume use the same guard.
        if (player != null) {
            player.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }
    }
}
