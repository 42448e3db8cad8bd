/*
 * Robolectric tests drive MainActivity the way a user would, through button clicks, seek bar
 * changes and volume key presses. They check the results on shadowed system services: the
 * vibrator's pattern and state, the notification posted under id 1, the play or stop image and any
 * toast. Because the activity sets the vibration on its own thread, each check of the vibrator
 * first joins that thread. setUp builds a fresh activity before every test, so no state carries
 * over between tests.
 */
package com.valrolio.masajevibrador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ImageView imgEncender;
    private SeekBar miSeekBar;
    private TextView txtSeekBar;
    /**
     * Shadows record what the activity asked of the vibrator and notification manager (pattern,
     * repeat index, cancel, posted notifications), so tests read them without real hardware.
     */
    private ShadowVibrator vibrador;
    private ShadowNotificationManager notificaciones;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the layout is inflated
        // and findViewById works on the next lines.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        imgEncender = activity.findViewById(R.id.btnImageEmpezar);
        miSeekBar = activity.findViewById(R.id.seekBar);
        txtSeekBar = activity.findViewById(R.id.txtSeekBar);
        vibrador = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        notificaciones = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Waits for the thread that MainActivity started to set the vibration. */
    private void esperaVibracion() throws Exception {
        // get(null) reads the field as static; join blocks until that thread ends, so the vibrator
        // assertions that follow never race it; this assumes a start has already set the field to
        // a thread.
        Field campo = MainActivity.class.getDeclaredField("threadVibrar");
        campo.setAccessible(true);
        ((Thread) campo.get(null)).join();
    }

    private void pulsa(int id) {
        activity.findViewById(id).performClick();
    }

    private int imagen() {
        // Gives the drawable resource the image was built from, so it can be compared with
        // R.drawable ids such as btnplay and btnstop.
        return shadowOf(imgEncender.getDrawable()).getCreatedFromResId();
    }

    private void assertVibra(long pausa) throws Exception {
        esperaVibracion();
        assertTrue(vibrador.isVibrating());
        // Expected pattern: no delay, 1000 ms on, then the level's pause off; repeat index 0 makes
        // the whole pattern loop from its start.
        assertArrayEquals(new long[] {0, 1000, pausa}, vibrador.getPattern());
        assertEquals(0, vibrador.getRepeat());
    }

    private void assertParado() {
        assertTrue(vibrador.isCancelled());
        assertFalse(vibrador.isVibrating());
        // A stop must both cancel the vibration and remove notification 1.
        assertNull(notificaciones.getNotification(1));
        assertEquals(R.drawable.btnplay, imagen());
    }

    @Test
    public void opensWithEveryView() {
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertEquals(R.drawable.btnplay, imagen());
        assertEquals(10, miSeekBar.getMax());
        assertEquals("0", txtSeekBar.getText().toString());
        // Labels pair each button with a level, for example btn1 with "3" and btn4 with "10".
        int[] botones = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4};
        String[] palabras = {"0", "3", "5", "7", "10"};
        for (int i = 0; i < botones.length; i++) {
            assertEquals(palabras[i], ((Button) activity.findViewById(botones[i])).getText().toString());
        }
    }

    @Test
    public void startVibratesAndPostsTheNotification() throws Exception {
        // Level 3 is chosen first; the 700 ms pause below matches pausas[2] in the per-level
        // table.
        pulsa(R.id.btn1);
        pulsa(R.id.btnImageEmpezar);
        assertVibra(700);
        assertEquals(R.drawable.btnstop, imagen());
        Notification n = notificaciones.getNotification(1);
        String texto = activity.getString(R.string.vibradorisrunning);
        assertEquals(texto, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(texto, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(texto, n.tickerText.toString());
        assertEquals("1", n.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
        assertEquals(R.drawable.iconoblanco, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        // Auto-cancel means tapping the notification also dismisses it.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void secondTapButtonZeroOrBarAtZeroStops() throws Exception {
        pulsa(R.id.btn4);
        pulsa(R.id.btnImageEmpezar);
        esperaVibracion();
        pulsa(R.id.btnImageEmpezar);
        assertParado();

        pulsa(R.id.btnImageEmpezar);
        esperaVibracion();
        pulsa(R.id.btn0);
        assertParado();
        assertEquals("0", txtSeekBar.getText().toString());

        // The bar dropped to 0 right after the start: the vibration must not outlive the stop.
        miSeekBar.setProgress(1);
        pulsa(R.id.btnImageEmpezar);
        miSeekBar.setProgress(0);
        esperaVibracion();
        assertParado();
    }

    @Test
    public void buttonsSetTheLevelAndTheRunningVibration() throws Exception {
        pulsa(R.id.btn3);
        // btn3 both moves the bar to 7 and updates its label.
        assertEquals(7, miSeekBar.getProgress());
        assertEquals("7", txtSeekBar.getText().toString());
        pulsa(R.id.btnImageEmpezar);
        assertVibra(250);
        pulsa(R.id.btn2);
        assertEquals("5", txtSeekBar.getText().toString());
        // Changing the level while running replaces the pattern: level 5 gives a 500 ms pause.
        assertVibra(500);
    }

    @Test
    public void barRestartsThePatternAtEachLevel() throws Exception {
        // Index nivel-1 gives each level's pause: level 1 waits 900 ms, level 10 waits 0, so it is
        // on nearly all the time.
        long[] pausas = {900, 750, 700, 600, 500, 350, 250, 200, 100, 0};
        // The bar is raised above 0 before the start, because a start at level 0 is refused.
        miSeekBar.setProgress(1);
        pulsa(R.id.btnImageEmpezar);
        for (int nivel = 1; nivel <= 10; nivel++) {
            miSeekBar.setProgress(nivel);
            assertEquals("" + nivel, txtSeekBar.getText().toString());
            assertVibra(pausas[nivel - 1]);
        }
    }

    private boolean tecla(int codigo) {
        // The boolean is whether the activity consumed the key.
        return activity.onKeyDown(codigo, new KeyEvent(KeyEvent.ACTION_DOWN, codigo));
    }

    @Test
    public void volumeKeysStepWithinTheBarAndOtherKeysPass() {
        // At 0, volume down keeps the bar at 0 but is still consumed.
        assertTrue(tecla(KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, miSeekBar.getProgress());
        assertTrue(tecla(KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("1", txtSeekBar.getText().toString());
        pulsa(R.id.btn4);
        // At the maximum 10, volume up stays at 10.
        assertTrue(tecla(KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(10, miSeekBar.getProgress());
        assertTrue(tecla(KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(9, miSeekBar.getProgress());
        // Keys other than volume are not consumed, so they pass on to the system.
        assertFalse(tecla(KeyEvent.KEYCODE_A));
    }

    @Test
    public void warnsOfLevelZeroAndOfNoVibrator() {
        pulsa(R.id.btnImageEmpezar);
        assertEquals(activity.getString(R.string.seleccionaModo), ShadowToast.getTextOfLatestToast());
        // A refused start leaves everything idle: no vibration, no notification, the play image.
        assertFalse(vibrador.isVibrating());
        assertNull(notificaciones.getNotification(1));
        assertEquals(R.drawable.btnplay, imagen());

        // With no vibrator reported, even a valid level gives the no-vibrator toast.
        vibrador.setHasVibrator(false);
        pulsa(R.id.btn1);
        pulsa(R.id.btnImageEmpezar);
        assertEquals(activity.getString(R.string.nohayvibrador), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationTapBringsBackTheActivity() {
        pulsa(R.id.btn1);
        pulsa(R.id.btnImageEmpezar);
        // getSavedIntent returns the Intent wrapped inside the notification's PendingIntent.
        Intent intent = shadowOf(notificaciones.getNotification(1).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The flags must equal exactly this pair, so tapping reuses the running activity instead
        // of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
    }
}
