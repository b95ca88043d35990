package com.selbeno.tute;

import android.app.Activity;

public class Ayuda extends Activity {
}
