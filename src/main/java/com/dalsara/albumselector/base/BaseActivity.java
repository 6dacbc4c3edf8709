package com.dalsara.albumselector.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the album selector's screens: an AppCompat activity.
 */
public class BaseActivity extends AppCompatActivity {
}
