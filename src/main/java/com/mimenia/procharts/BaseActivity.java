package com.mimenia.procharts;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common superclass of the app's AppCompat screens (login, forgot password, main).
 */
public class BaseActivity extends AppCompatActivity {
}
