package io.dcloud;

import android.app.Activity;

/** Stand-in for the uni-app runtime's main page activity. */
public class PandoraEntryActivity extends Activity {}
