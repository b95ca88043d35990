package com.selbeno.tute;

import android.app.Activity;

public class Activity1 extends Activity {
}
