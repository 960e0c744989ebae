/*
 * Plays the media at the "urlVideo" extra full screen in a VideoView with the standard playback
 * controls attached, and asks for playback as soon as onCreate runs.
 */
package com.solrono.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.solrono.R;

/**
 * Reproduce a pantalla completa el vídeo o audio de la URL del extra "urlVideo".
 */
public class VerVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver_video);

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        MediaController controles = new MediaController(this);
        // The controller is anchored to the video view so its play, pause and seek bar appear over
        // it.
        controles.setAnchorView(videoView);
        videoView.setMediaController(controles);
        // The starting intent must carry urlVideo; start() can be called before the media is
        // prepared because VideoView begins once it is ready.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("urlVideo")));
        videoView.start();
    }
}
