package io.dcloud;

import android.app.Activity;

/** Stand-in for the uni-app runtime's launcher activity, which boots the app's pages. */
public class PandoraEntry extends Activity {}
