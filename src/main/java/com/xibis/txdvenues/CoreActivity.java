package com.xibis.txdvenues;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen of the app.
 */
public class CoreActivity extends AppCompatActivity {
}
