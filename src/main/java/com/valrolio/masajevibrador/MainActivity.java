/*
 * Drives the phone's vibrator in repeating pulses whose pause shrinks as a level from 0 to 10
 * rises. The level comes from a seek bar, five preset buttons or the volume keys. A play/stop
 * image toggles vibration and posts or clears a status notification. The flag booleanActivado is
 * shared by the click handler, the seek bar listener and the stop path. While it is set, every
 * level change restarts the pattern through vibracionSeekBar, and reaching 0 stops it.
 */
package com.valrolio.masajevibrador;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity {	
	

	private ImageView imgEncender;
	private SeekBar miSeekBar;
	/**
	 * True from empiezaVibracion until apagarVibrador clears it; listeners read it to decide
	 * between restarting and stopping.
	 */
	private boolean booleanActivado = false;
	/**
	 * Static, so it is shared by every instance of the activity and by the worker thread started
	 * in vibracionSeekBar.
	 */
	private static Vibrator miVibrador;
	private TextView txtSeekBar;
	private Button btn0;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
	private Toast toast;
    private static Thread threadVibrar;
    /**
     * Built once in onCreate and reused each time empiezaVibracion posts the notification.
     */
    NotificationCompat.Builder mBuilder;
    /**
     * Assigned only in empiezaVibracion, so it is still null if acabaVibracion runs before
     * vibration was ever started.
     */
    NotificationManager mNotificationManager;



    @Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(getString(R.string.vibradorisrunning))
                .setContentText(getString(R.string.vibradorisrunning))
                .setContentInfo("1")
                .setTicker(getString(R.string.vibradorisrunning))
                .setAutoCancel(true);

        // From Lollipop the status bar draws small icons from their alpha channel only, hence the
        // white variant there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Do something for lollipop and above versions
            mBuilder.setSmallIcon(R.drawable.iconoblanco);
        } else{
            //do something for phones running an SDK before lollipop
            mBuilder.setSmallIcon(R.drawable.icono);
        }

        Intent notIntent =
                new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, tapping the notification brings back the running activity
        // instead of stacking a new one.
        notIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                |Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contIntent = PendingIntent.getActivity(
                this, 0, notIntent, 0);
        mBuilder.setContentIntent(contIntent);

        miVibrador = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        imgEncender = (ImageView) findViewById(R.id.btnImageEmpezar);
        miSeekBar = (SeekBar) findViewById(R.id.seekBar);
        txtSeekBar = (TextView) findViewById(R.id.txtSeekBar);
        btn0=(Button) findViewById(R.id.btn0);
        btn1=(Button) findViewById(R.id.btn1);
        btn2=(Button) findViewById(R.id.btn2);
        btn3=(Button) findViewById(R.id.btn3);
        btn4=(Button) findViewById(R.id.btn4);



        imgEncender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Comprueba vibrador
                if (!miVibrador.hasVibrator()) {
                    showAToast(getString(R.string.nohayvibrador));
                    return;
                }
                // Level 0 means no mode is chosen, so the button asks for one instead of toggling.
                if (miSeekBar.getProgress() == 0) {
                    showAToast(getString(R.string.seleccionaModo));
                } else if (!booleanActivado){
                    empiezaVibracion();
                    vibracionSeekBar();

                } else if (booleanActivado){
                    acabaVibracion();
                }
            }
        });
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setProgress(0) also fires onProgressChanged, which stops vibration if it is on;
                // acabaVibracion then resets the icon and notification even when it was off.
                miSeekBar.setProgress(0);
                txtSeekBar.setText("0");
                acabaVibracion();
            }
        });
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The seek bar listener fires for this programmatic change too, so an active
                // vibration switches to level 3 at once.
                miSeekBar.setProgress(3);
                txtSeekBar.setText("3");
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miSeekBar.setProgress(5);
                txtSeekBar.setText("5");
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miSeekBar.setProgress(7);
                txtSeekBar.setText("7");
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miSeekBar.setProgress(10);
                txtSeekBar.setText("10");
            }
        });

        //Inicializa miSeekBar
    	miSeekBar.setMax(10);
    	
    	// onSeekBarChangeListener
    	miSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
    		@Override public void onStartTrackingTouch(SeekBar seekBar) {
    		}    		
    		@Override public void onStopTrackingTouch(SeekBar seekBar) {
    		}    		
    		@Override
    		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    			txtSeekBar.setText("" + progress);
		        // Also reached from the preset buttons and the volume keys, since setProgress
		        // triggers this callback.
		        if (booleanActivado && miSeekBar.getProgress()!=0) {
					vibracionSeekBar();
		        }
				if (miSeekBar.getProgress()==0 && booleanActivado == true){
					acabaVibracion();
				}
    		}
    	}); 
    }
	
	
	//DETECTA MODO DE PULSADOR ELEGIDO Y VIBRA
	public void vibracionSeekBar(){
		class miThreadVibrar extends Thread{
			/**
			 * The level is read when the thread is constructed on the UI thread, not later when
			 * run executes.
			 */
			int num=miSeekBar.getProgress();
			@Override
			public void run() {
				//DEFINICIÓN DE PULSOS DE VIBRACIÓN
				if (num == 1) {
					// Wait 0 ms, vibrate 1000 ms, pause 900 ms; repeat index 0 loops the whole
					// array, so level 1 pulses once every 1.9 s.
					long[] patron = { 0, 1000, 900};
					miVibrador.vibrate(patron , 0);
				} else if (num == 2) {
					long[] patron = { 0, 1000, 750};
					miVibrador.vibrate(patron , 0);
				} else if (num == 3) {
					long[] patron = { 0, 1000, 700};
					miVibrador.vibrate(patron, 0);

				} else if (num == 4) {
					long[] patron = { 0, 1000, 600};
					miVibrador.vibrate(patron, 0);
				}else if (num == 5) {
					long[] patron = { 0, 1000, 500};
					miVibrador.vibrate(patron, 0);
				} else if (num == 6) {
					long[] patron = { 0, 1000, 350};
					miVibrador.vibrate(patron, 0);
				} else if (num == 7) {
					long[] patron = { 0, 1000, 250};
					miVibrador.vibrate(patron, 0);
				} else if (num == 8) {
					long[] patron = { 0, 1000, 200};
					miVibrador.vibrate(patron, 0);
				} else if (num == 9) {
					long[] patron = { 0, 1000, 100};
					miVibrador.vibrate(patron, 0);
				} else if (num == 10) {
					// With a zero pause the 1000 ms pulses join, so level 10 feels continuous.
					long[] patron = { 0, 1000, 0};
					miVibrador.vibrate(patron, 0);
				}
			}
		}
		// Every call starts a fresh thread with the current level; progress 0 or any value outside
		// 1..10 matches no branch and vibrates nothing. It waits for the thread, so a stop or a
		// newer level that follows can't be overtaken by it.
		threadVibrar = new miThreadVibrar();
		threadVibrar.start();
		try {
			threadVibrar.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void apagarVibrador(){
		// Cancelling ends the looping pattern, which would otherwise repeat indefinitely.
		miVibrador.cancel();
		booleanActivado = false;
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// capturar botones del volumen
		boolean resultado = true;

		// Returning true for both volume keys consumes them, so the system volume is left
		// unchanged.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			int i = miSeekBar.getProgress();
			// Caps the level at 10: from 9 it goes to 10, from 10 nothing happens.
			if (i <= 9) {
				miSeekBar.setProgress(i + 1);
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			int i = miSeekBar.getProgress();
			// Keeps the level at or above 0; going from 1 to 0 stops an active vibration through
			// the seek bar listener.
			if (i >= 1) {
				miSeekBar.setProgress(i - 1);
			}
		} else {
			resultado = super.onKeyDown(keyCode, event);
		}
		return resultado;
	}
	
	//Reutiliza el toast existente en vez de crear uno nuevo cada vez
	public void showAToast(String st) {
	    // On the first call toast is null, so getView throws and the catch creates it; later calls
	    // only change its text, so repeated messages replace each other instead of queueing.
	    try {
	        toast.getView().isShown();     // falla si aún no hay toast
	        toast.setText(st);
	    } catch (Exception e) {         // crea el toast la primera vez
	        toast = Toast.makeText(MainActivity.this, st, Toast.LENGTH_SHORT);
	    }
	    toast.show();  //finally display it
	}

	public void empiezaVibracion(){
		booleanActivado = true;
		imgEncender.setImageResource(R.drawable.btnstop);
		try {
			mNotificationManager =
					(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Id 1 is the only notification posted here; acabaVibracion clears it with cancelAll.
			mNotificationManager.notify(1, mBuilder.build());
			System.out.println("HOLAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
		} catch (Exception nada) {
			nada.printStackTrace();
		}

	}

	public void acabaVibracion(){
		try {
			// The catch also covers the case where mNotificationManager is still null because
			// empiezaVibracion never ran.
			mNotificationManager.cancelAll();
		} catch (Exception naada) {
			naada.printStackTrace();
		}
		imgEncender.setImageResource(R.drawable.btnplay);
		// Clears booleanActivado after the icon swap, so later seek bar changes no longer restart
		// vibration.
		apagarVibrador();
        // Null only until the first call to vibracionSeekBar; after that it holds the most recent
        // vibration thread.
        if (threadVibrar != null) {
            threadVibrar.interrupt();
        }
	}
	
}
