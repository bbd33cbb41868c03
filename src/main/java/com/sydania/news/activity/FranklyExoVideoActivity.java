/*
 * Plays one video full screen in a FranklyVideoView and reports where playback stopped back to the
 * caller. The video data and section come from extras set by createIntent; the video is loaded on
 * every resume and released on every pause, so coming back to the activity reloads it. finish puts
 * the view's timestamp under "arg_stop_position" in a RESULT_OK result.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.sydania.news.R;
import com.sydania.news.model.config.Section;
import com.sydania.news.widget.FranklyVideoView;

public final class FranklyExoVideoActivity extends AppCompatActivity {

    private FranklyVideoView videoView;
    private FranklyVideoView.VideoWrapper videoData;
    private Section section;

    public static Intent createIntent(Context context, FranklyVideoView.VideoWrapper videoData, Section section) {
        return new Intent(context, FranklyExoVideoActivity.class)
                .putExtra("arg_video_data", videoData)
                .putExtra("arg_section", section);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frn_activity_exo_video);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // These keys must match the ones written in createIntent.
        videoData = extras.getParcelable("arg_video_data");
        section = extras.getParcelable("arg_section");

        videoView = (FranklyVideoView) findViewById(R.id.frn_video_view);

        ImageButton exitButton = (ImageButton) findViewById(R.id.frn_exit_button);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loaded on each resume because onPause releases the player.
        videoView.loadVideo(videoData, section, true, true, false);
        videoView.hideFullscreenButton();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releasing here pairs with loadVideo in onResume.
        videoView.release();
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // return the timestamp to the host activity
        intent.putExtra("arg_stop_position", videoView.getTimestamp());
        setResult(RESULT_OK, intent);
        super.finish();
    }

}
