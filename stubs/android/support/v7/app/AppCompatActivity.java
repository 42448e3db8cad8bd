// Stand-in for the support library's AppCompatActivity (appcompat-v7), which is served only as an AAR
// that needs its own resources and theme linked: a plain Activity is all MainActivity needs of it.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
