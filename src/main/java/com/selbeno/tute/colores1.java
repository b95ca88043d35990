package com.selbeno.tute;

import android.app.Activity;

public class colores1 extends Activity {
}
