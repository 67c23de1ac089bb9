/*
 * Runs a phone dialer with two input modes: a rotary dial image that the user drags round, and a
 * twelve-key pad. Digits from either mode collect in one EditText, and the call, SMS and
 * add-contact actions read that field and pass it to system intents or the contacts provider. A
 * nested touch listener turns finger positions into angles about the dial's centre and rotates the
 * dial through a shared Matrix, recording each step. On release it replays those steps backwards
 * on a Handler to spin the dial home, and appends a digit chosen from the angle where the drag
 * began. A saved design index picks the skins, sounds and text colours in onCreate, a saved
 * boolean picks the mode, and interstitial ads from two SDKs are requested at creation and shown
 * when settings open.
 */
package com.quavivel.oldphonedialer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

public class OldDialerActivity extends AppCompatActivity {

	/**
	 * Sets the two preference keys and the starting touch state; lastRotation starts at -1 so that
	 * a first drag step of 0 degrees is not taken for a repeat of the previous step.
	 */
	public OldDialerActivity()
	{
		prefDialerKey = "DialerKey";
		prefRadioIndexKey = "SAVED_RADIO_BUTTON_INDEX";
		tickCount = 0;
		needsImageReset = false;
		lastRotation = -1;
		touchActive = false;
	}

	/**
	 * Key of the boolean in "MY_SHARED_PREF" that stores the input mode; true after the rotary
	 * layout has been shown, false after the keypad.
	 */
	final String prefDialerKey;
	/**
	 * Key of the int design index in the same preferences; onCreate and toggleKeypadMode read it
	 * with a default of 0.
	 */
	final String prefRadioIndexKey;
	private ImageView dialerImage;
	/**
	 * Size of the dial ImageView, filled once by the global layout listener; until then both are
	 * 0, so angleOf measures from the view's top-left corner instead of its centre.
	 */
	private int viewHeight, viewWidth;
	/**
	 * Position of the last accepted ACTION_DOWN on the dial, in view pixels; dialNumber tests it
	 * against the centre box and onTouch takes the start angle from it.
	 */
	private float touchX, touchY;
	// set when the dial finishes spinning back while a finger is still down
	private boolean dialSpinPending;
	// counts spin-back steps between short vibrations
	private int tickCount;
	private ImageView findContactButton;
	private AudioManager audioManager;
	private MediaPlayer rotaryPlayer;
	private MediaPlayer tonePlayer;
	/**
	 * The four bounds of the centre box are recomputed from the margin percents on each dialNumber
	 * call and are not read anywhere else.
	 */
	private int xMinBound;
	private int xMaxBound;
	private int yMinBound;
	private int yMaxBound;
	Vibrator vibrator;
	String dialNumberMsg;
	String touchCorrectMsg;
	String successMsg;
	/**
	 * Percent of the view's width and height trimmed from each side to form the centre box; both
	 * stay 0 until the end of onCreate sets them.
	 */
	private int xMarginPercent;
	private int yMarginPercent;
	/**
	 * Scratch copy of the number field, overwritten by most handlers; the copy taken at
	 * ACTION_DOWN is the one the rotary digit is appended to on release.
	 */
	private String dialedText;
	private ProgressDialog adProgress;
	private com.facebook.ads.InterstitialAd fbInterstitial;
	private InterstitialAd admobInterstitial;
	/**
	 * Set when a centre touch swaps the dial to its highlighted face; the next fully handled
	 * ACTION_UP loads the plain face back and clears it.
	 */
	private boolean needsImageReset;
	private boolean openingSettings;

	/**
	 * Static, so these outlive one activity instance: onCreate resets the matrix and decodes the
	 * face again, the layout listener adds the centring translation and rotateDial adds rotations
	 * on top.
	 */
	private static Matrix dialMatrix ;
	private static Bitmap frontBitmap ;
	private static Bitmap scaledDialBitmap ;

	/**
	 * Decoded per design in onCreate; releaseBitmaps recycles them and sets them to null.
	 */
	Bitmap backBitmap;
	Bitmap frontHighlightBitmap;
	Bitmap lockBitmap;
	private ImageView baseImage;
	RelativeLayout background;
	/**
	 * Last rotation passed to rotateDial, truncated to whole degrees; ACTION_MOVE skips a new step
	 * equal to it.
	 */
	private int lastRotation ;

	Typeface typeface;
	RelativeLayout centerLayout,centerPadLayout, bottomLeftCall,bottomLeftButtons;
	EditText dialedNumberField;
	private ImageView backspaceButton, callButton, starButton, hashButton, plusButton, plusButton2, settingsButton;
	BitmapFactory.Options decodeOptions;
	private ImageView lockImage;

	/**
	 * Design index from preferences; 0 to 3 each select a skin, sound and colour set, and any
	 * other value matches none of the branches.
	 */
	int designIndex;
	/**
	 * Five flags cleared on each accepted ACTION_DOWN; every handled touch event sets the entry
	 * for its quadrant, so only indexes 1 to 4 are ever set.
	 */
	private boolean[] touchedSectors;
	/////nav drawer
	private ListView navList;
	private ActionBarDrawerToggle drawerToggle ;
	private DrawerLayout drawerLayout;
	private ArrayAdapter<String> navAdapter;
	String searchContactLabel, addContactLabel, sendSmsLabel, rotaryLabel, keyboardLabel;
	private String defaultTitle;
	SharedPreferences prefs;
	/**
	 * Mode flag mirrored to preferences by the two mode methods; setupNavList reads it when
	 * choosing the drawer labels.
	 */
	private boolean rotaryShown;
	/**
	 * True from a touch on the dial until its ACTION_UP; the spin-back ticker checks it when the
	 * last step runs.
	 */
	private boolean touchActive ;

	/**
	 * postRotate composes each step with every earlier rotation and the centring translation,
	 * turning about the view centre; with y pointing down, positive degrees turn the dial
	 * clockwise on screen.
	 */
	private void rotateDial(float f) {

		lastRotation = (int) f;
		dialMatrix.postRotate(f, (float) (viewWidth / 2), (float) (viewHeight / 2));
		dialerImage.setImageMatrix(dialMatrix);

	}

	/**
	 * Builds the interstitial and its listener but loads nothing; requestAdmobAd does the load and
	 * is a no-op until this has run. Closing the ad requests the next one, so a later showAdmobAd
	 * can find one loaded, while a failed load is only logged.
	 */
	private void loadAdmobInterstitial(Context context) {
		admobInterstitial = new InterstitialAd(context);
		admobInterstitial.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));
		admobInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
				Log.i("dsityadmobintr", "onAdFailedToLoad: " + i);
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				requestAdmobAd();
			}
		});
	}

	/**
	 * Applies up to three inserts as one batch: a raw contact with null account type and name,
	 * then name and mobile-number rows that take its id through back reference 0, the index of the
	 * first operation. The dialog always passes non-null strings, so both data rows are written
	 * even when the name is empty. Any exception thrown by applyBatch is shown in a toast and
	 * nothing is rethrown.
	 */
	private void addContact(String name, String number) {
		ArrayList<ContentProviderOperation> arrayList = new ArrayList<>();
		arrayList.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
		if (name != null) {
			arrayList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, name).build());
		}
		if (number != null) {
			arrayList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number)
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		}
		try {
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, arrayList);
			Toast.makeText(getBaseContext(), successMsg, Toast.LENGTH_SHORT).show();
		} catch (Exception e2) {
			e2.printStackTrace();
			Toast.makeText(getBaseContext(), "Exception: " + e2.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Re-reads the field each time so text typed or deleted elsewhere is kept, then appends and
	 * gives a 20 ms buzz; the return value is always true and no caller uses it.
	 */
	private boolean appendDigit(String str) {
		dialedText = dialedNumberField.getText().toString();
		dialedNumberField.setText(dialedText + str);
		vibrator.vibrate(20);
		return true;
	}

	/**
	 * Points on an axis go to the side that includes zero: x = 0 counts as right and y = 0 as
	 * upper, so (0, 0) gives 1 and (-1, -1) gives 3.
	 */
	private static int quadrantOf(double x, double y) {
		if (x >= 0) {
			return y >= 0 ? 1 : 4;
		} else {
			return y >= 0 ? 2 : 3;
		}
	}

	/**
	 * Runs on every accepted ACTION_DOWN and acts only when the touch falls strictly inside the
	 * centre box. Example with a 600 by 600 view: x margin 33 gives 198 < x < 402 and y margin 35
	 * gives 210 < y < 390, so a touch at (300, 300) places the call and one at (198, 300) does
	 * nothing.
	 */
	private void dialNumber(String num) {
		yMinBound = (viewHeight * yMarginPercent) / 100;

		yMaxBound = viewHeight - (viewHeight * yMarginPercent) / 100;

		xMinBound = (viewWidth * xMarginPercent) / 100;

		xMaxBound = viewWidth - (xMarginPercent * viewWidth) / 100;
		// a touch in the centre of the dial places the call
		if (touchX > xMinBound && touchX < xMaxBound && touchY > yMinBound && touchY < yMaxBound) {
			// The highlighted face is loaded asynchronously by Glide into the dial view; the flag
			// makes the next handled release load the plain face again.
			needsImageReset = true;
			if (designIndex == 0) {
				Glide.with(this.getApplicationContext()).asBitmap().load(Integer.valueOf(R.drawable.matellic_front_h)).fitCenter()
						.into(new BitmapImageViewTarget(dialerImage) {

							@Override
							protected void setResource(Bitmap bitmap) {
								super.setResource(bitmap);
							}
						});
			} else if (designIndex == 1) {
				Glide.with(this.getApplicationContext()).asBitmap().load(Integer.valueOf(R.drawable.black_front_h)).fitCenter()
						.into(new BitmapImageViewTarget(dialerImage) {

							@Override
							protected void setResource(Bitmap bitmap) {
								super.setResource(bitmap);
							}
						});
			} else if (designIndex == 2) {
				Glide.with(this.getApplicationContext()).asBitmap().load(Integer.valueOf(R.drawable.wood_front_h)).fitCenter()
						.into(new BitmapImageViewTarget(dialerImage) {

							@Override
							protected void setResource(Bitmap bitmap) {
								super.setResource(bitmap);
							}
						});
			} else if (designIndex == 3) {
				Glide.with(this.getApplicationContext()).asBitmap().load(Integer.valueOf(R.drawable.blue_front_h)).fitCenter()
						.into(new BitmapImageViewTarget(dialerImage) {

							@Override
							protected void setResource(Bitmap bitmap) {
								super.setResource(bitmap);
							}
						});
			}

			// With an empty field only a prompt toast is shown and no intent is sent.
			if (TextUtils.isEmpty(num)) {
				Toast.makeText(this, dialNumberMsg, Toast.LENGTH_SHORT).show();
			} else {
				// A literal '#' in a URI begins the fragment, so it would be cut from the number;
				// percent-encoding keeps it in the tel: data. Example: "*123#" becomes
				// "tel:*123%23".
				if (num.contains("#")) {
					num = num.replace("#", "%23");
				}
				String uri = "tel:" + num;
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(uri));
				// From API 23 the permission is checked at run time; if it is missing the request
				// uses code 104, whose result handler clicks the call button to retry with the
				// field's text.
				if (Build.VERSION.SDK_INT >= 23) {
					if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, 104);
					} else {
						startActivity(intent);
					}
				} else {
					startActivity(intent);
				}
			}

		}
	}

	/**
	 * Returns the touch's angle in degrees about the view centre, counterclockwise from the
	 * right-hand axis, in [0, 360). Example for a 600 by 600 view: (300, 100) gives x = 0, y =
	 * 200, quadrant 1, 90; (100, 300) gives quadrant 2 and 180; (300, 500) gives asin(-1) = -90
	 * plus 360, so 270. A point exactly at the centre makes hypot 0 and the result NaN.
	 */
	private double angleOf(double x, double y) {
		x -= this.viewWidth / 2.0;

		// This flips screen y so that up is positive: y = viewHeight/2 - touchY.
		y = this.viewHeight - y - this.viewHeight / 2.0;
		switch (quadrantOf(x, y)) {
		case 1:
			return Math.asin(y / Math.hypot(x, y)) * 180.0 / Math.PI;
		case 2:
		// One formula covers both left quadrants because asin is negative below the axis: (-200,
		// -200) gives 180 - (-45) = 225.
		case 3:
			return 180.0 - Math.asin(y / Math.hypot(x, y)) * 180.0 / Math.PI;
		case 4:
			return Math.asin(y / Math.hypot(x, y)) * 180.0 / Math.PI + 360.0;
		default:
			return 0.0;
		}
	}

	/**
	 * Shows a progress dialog while the Facebook interstitial loads; a 5 s timer dismisses it in
	 * any case, a load success dismisses it and shows the ad, and an error dismisses it after 2 s.
	 */
	private void loadFacebookAd() {

		adProgress = new ProgressDialog(this, R.style.FbAdDialogStyle);
		adProgress.setMessage("Loading Ads..");
		adProgress.show();

		new Handler().postDelayed(new Runnable() {
			public void run() {
				adProgress.dismiss();
			}
		}, 5000);

		fbInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_interstitial));
        fbInterstitial.setAdListener(new InterstitialAdListener() {
			public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
			}

			public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
			}

			public void onLoggingImpression(com.facebook.ads.Ad ad) {
			}

			public void onAdClicked(com.facebook.ads.Ad ad) {
			}

			public void onAdLoaded(com.facebook.ads.Ad ad) {
				if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
					adProgress.dismiss();
					fbInterstitial.show();
				}
			}

			@Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
				Log.i("hr", "onError:n " + error.getErrorCode() + " " + error.getErrorMessage());
				// Ad failed to load
				new Handler().postDelayed(new Runnable() {
					public void run() {
						adProgress.dismiss();
					}
				}, 2000);
			}
		});
		// load the ad
		fbInterstitial.loadAd();
	}

	// Switch between Rotary and Keypad mode
	private void toggleKeypadMode() {

		// The stored flag tells which mode is showing: true swaps to the keypad and stores false,
		// false swaps to the rotary and stores true. The last drawer label names the mode the next
		// toggle switches to, and commit() writes the flag before returning. The design index is
		// read again here as well.
		String[] array = new String[] { searchContactLabel, addContactLabel, sendSmsLabel, keyboardLabel };
		String[] array1 = new String[] { searchContactLabel, addContactLabel, sendSmsLabel, rotaryLabel };

		SharedPreferences.Editor editor;

		prefs = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
		designIndex = prefs.getInt(prefRadioIndexKey, 0);
		rotaryShown = prefs.getBoolean(prefDialerKey, false);
		if (rotaryShown) {

			navAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, array1);
			navList.setAdapter(navAdapter);
			this.centerLayout.setVisibility(View.INVISIBLE);
			this.centerPadLayout.setVisibility(View.VISIBLE);
			this.centerPadLayout.bringToFront();
			this.bottomLeftButtons.setVisibility(View.INVISIBLE);
			this.bottomLeftCall.setVisibility(View.VISIBLE);
			this.bottomLeftCall.bringToFront();

			rotaryShown = false;
		} else {
			navAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, array);
			navList.setAdapter(navAdapter);
			this.centerLayout.setVisibility(View.VISIBLE);
			this.centerLayout.bringToFront();
			this.centerPadLayout.setVisibility(View.INVISIBLE);
			this.bottomLeftButtons.setVisibility(View.VISIBLE);
			this.bottomLeftButtons.bringToFront();
			this.bottomLeftCall.setVisibility(View.INVISIBLE);

			rotaryShown = true;
		}

		editor = prefs.edit();
		editor.putBoolean(prefDialerKey, rotaryShown);
		editor.commit();

	}

	// Restore Rotary vs Keypad
	private void restoreKeypadMode() {
		// Reads the flag with a default of true and inverts it before running the same branches as
		// toggleKeypadMode, so the net effect is to show the saved mode and store the same value
		// back. Stored true: inverted to false, the rotary layout shows and true is written.
		// Stored false: the keypad shows and false is written. With nothing saved, the rotary
		// shows. It uses the four layouts, so it must run after onCreate has found them.
		String[] array = new String[] { searchContactLabel, addContactLabel, sendSmsLabel, keyboardLabel };
		String[] array1 = new String[] { searchContactLabel, addContactLabel, sendSmsLabel, rotaryLabel };
		rotaryShown = prefs.getBoolean(prefDialerKey, true);
		if (rotaryShown) {
			rotaryShown = false;
		} else {
			rotaryShown = true;
		}

		if (rotaryShown) {
			this.navAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, array1);
			this.navList.setAdapter(navAdapter);
			this.centerLayout.setVisibility(View.INVISIBLE);
			this.centerPadLayout.setVisibility(View.VISIBLE);

			this.centerPadLayout.bringToFront();
			this.bottomLeftButtons.setVisibility(View.INVISIBLE);
			this.bottomLeftCall.setVisibility(View.VISIBLE);
			this.bottomLeftCall.bringToFront();

			rotaryShown = false;
		} else {
			this.navAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, array);
			this.navList.setAdapter(this.navAdapter);
			this.centerLayout.setVisibility(View.VISIBLE);
			this.centerLayout.bringToFront();
			this.centerPadLayout.setVisibility(View.INVISIBLE);
			this.bottomLeftButtons.setVisibility(View.VISIBLE);
			this.bottomLeftButtons.bringToFront();
			this.bottomLeftCall.setVisibility(View.INVISIBLE);
			rotaryShown = true;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(prefDialerKey, rotaryShown);
		editor.commit();
	}

	/**
	 * Builds the drawer adapter from rotaryShown and attaches the click listener; in onCreate this
	 * runs before the labels are read, and restoreKeypadMode later replaces the adapter with the
	 * real labels while the listener stays attached.
	 */
	private void setupNavList() {

		// -------------------navi drawer setup tab-------------

		String[] array = new String[] { searchContactLabel, addContactLabel, sendSmsLabel, keyboardLabel };
		String[] array1 = new String[] { searchContactLabel, addContactLabel, sendSmsLabel, rotaryLabel };

		if (rotaryShown) {
			navAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, array1);
		} else {
			navAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, array);
		}

		navList.setAdapter(navAdapter);
		navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
				switch (i) {
				// Permissions are requested one at a time and each request returns here;
				// onRequestPermissionsResult continues the chain from code 101 to 102 and then
				// opens the contact screen.
				case 0: { // search contact
					if (Build.VERSION.SDK_INT >= 23) {
						if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 101);
							return;
						}

						if (Build.VERSION.SDK_INT >= 23) {
							if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
								requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, 102);
								return;
							}
						}

						openSimpleActivity();
					} else {
						openSimpleActivity();
					}
				}
					break;

				// Without contact write access, code 103 is requested and its result handler opens
				// the same dialog once granted.
				case 1: { // add contact
					if (Build.VERSION.SDK_INT >= 23) {
						if (checkSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[] { Manifest.permission.WRITE_CONTACTS }, 103);
							return;
						}

						showAddContactDialog();

					} else {
						showAddContactDialog();
					}
				}
					break;

				case 2: { // send sms
					sendSms();
				}
					break;

				// Item 3 is whichever of the keyboard or rotary labels the current mode put last,
				// and selecting it always toggles.
				case 3: { // rotary / keypad
					toggleKeypadMode();
				}
					break;
				}

			}
		});
	}

	/**
	 * The drawer shows "CLOSE" as its title while open and the stored default title once closed,
	 * and each change invalidates the options menu so it is rebuilt. The toggle must exist before
	 * onPostCreate and onConfigurationChanged, which call it directly.
	 */
	private void setupDrawerToggle() {
		drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, R.string.app_name,
				R.string.drawer_close) {

			public void onDrawerOpened(View paramView) {
				super.onDrawerOpened(paramView);
				OldDialerActivity.this.getSupportActionBar().setTitle("CLOSE");
				OldDialerActivity.this.invalidateOptionsMenu();
			}

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				OldDialerActivity.this.getSupportActionBar().setTitle(OldDialerActivity.this.defaultTitle);
				OldDialerActivity.this.invalidateOptionsMenu();
			}
		};

		drawerToggle.setDrawerIndicatorEnabled(true);
		drawerLayout.addDrawerListener(drawerToggle);
	}

	/**
	 * Does nothing until loadAdmobInterstitial has created the ad object.
	 */
	private void requestAdmobAd() {
		if (admobInterstitial != null) {
			admobInterstitial.loadAd(new AdRequest.Builder().build());
		}
	}

	/**
	 * Shows an ad only if one has finished loading; otherwise the call does nothing and nothing is
	 * retried.
	 */
	private void showAdmobAd() {
		if (admobInterstitial != null && admobInterstitial.isLoaded()) {
			admobInterstitial.show();
		}
	}

	/**
	 * Any exception from starting the screen is caught and dropped, so a failed launch gives the
	 * user no message.
	 */
	public void openSimpleActivity() {
		try {
			startActivity(new Intent(this, SimpleActivity.class));
		} catch (Exception e) {

		}
	}

	/**
	 * Needs a non-empty field; the number is read again when Add is pressed, so an edit made
	 * behind the dialog is what gets saved with the typed name.
	 */
	public void showAddContactDialog() {
		this.dialedText = this.dialedNumberField.getText().toString();
		if (TextUtils.isEmpty(this.dialedText)) {
			Toast.makeText(this, this.dialNumberMsg, Toast.LENGTH_SHORT).show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Add New Contact");
			builder.setMessage("Name");

			final EditText nameInput = new EditText(this);
			builder.setView(nameInput);
			builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String name = nameInput.getText().toString();
					String number = dialedNumberField.getText().toString();

					addContact(name, number);

				}
			});

			builder.setNegativeButton("Cancel", null);
			builder.create();
			builder.show();
		}
	}

	/**
	 * Opens a messaging app on an smsto: URI built from the field, encoding '#' the same way as
	 * the call paths.
	 */
	public void sendSms() {
		this.dialedText = this.dialedNumberField.getText().toString();

		if (TextUtils.isEmpty(this.dialedText)) {
			Toast.makeText(this, this.dialNumberMsg, Toast.LENGTH_SHORT).show();
		} else {

			if (this.dialedText.contains("#")) {
				this.dialedText = this.dialedText.replace("#", "%23");
			}
			String str2 = this.dialedText;
			Intent intent = new Intent(Intent.ACTION_SENDTO,
					Uri.parse("smsto:" + str2));

			startActivity(intent);

		}
	}

	/**
	 * Clears every image view before recycling, so no view still draws a recycled bitmap. The two
	 * static bitmaps are set to null as well, which the next instance's onCreate handles by
	 * decoding the face again.
	 */
	public void releaseBitmaps() {

		dialerImage.setImageBitmap(null);
		settingsButton.setImageBitmap(null);

		starButton.setImageBitmap(null);
		hashButton.setImageBitmap(null);
		plusButton.setImageBitmap(null);
		plusButton2.setImageBitmap(null);
		backspaceButton.setImageBitmap(null);
		callButton.setImageBitmap(null);
		findContactButton.setImageBitmap(null);
		baseImage.setImageBitmap(null);
		lockImage.setImageBitmap(null);

		if (frontBitmap != null) {
			frontBitmap.recycle();
			frontBitmap = null;
		}

		if (scaledDialBitmap != null) {
			scaledDialBitmap.recycle();
			scaledDialBitmap = null;
		}

		if (backBitmap != null) {
			backBitmap.recycle();
			backBitmap = null;
		}

		if (frontHighlightBitmap != null) {
			frontHighlightBitmap.recycle();
			frontHighlightBitmap = null;
		}

		if (lockBitmap != null) {
			lockBitmap.recycle();
			lockBitmap = null;
		}

	}

	/**
	 * Takes the phone number column from the first row of the returned contact URI and replaces
	 * the field's text with it.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 1 is handled.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Uri contactData = intent.getData();
			Cursor c = getContentResolver().query(contactData, new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			c.moveToFirst();
			String number1 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			dialedNumberField.setText(number1);

		}
	}

	/**
	 * Forwarded so the drawer indicator adapts to the new configuration.
	 */
	public void onConfigurationChanged(Configuration paramConfiguration) {
		super.onConfigurationChanged(paramConfiguration);
		this.drawerToggle.onConfigurationChanged(paramConfiguration);
	}

	/**
	 * Setup runs in a fixed order: design index, ads, drawer, strings, views and skins, button
	 * listeners, mode restore, tone player, dial face and matrix, touch and layout listeners, then
	 * margins and vibrator. The vibrator and margins come last, but only event callbacks read
	 * them, and those run after onCreate returns.
	 */
	@SuppressLint("NewApi")
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);

		setContentView(R.layout.main);
		prefs = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
		this.designIndex = prefs.getInt(prefRadioIndexKey, 0);

		if (openingSettings == true) {
			startActivity(new Intent(getApplicationContext(), SetDesign.class));
			openingSettings = false;
			showAdmobAd();
		}

		// The ad object with its reload-on-close listener has to exist before requestAdmobAd,
		// which otherwise does nothing.
		loadAdmobInterstitial(this);
		requestAdmobAd();
		loadFacebookAd();

		this.navList = ((ListView) findViewById(R.id.navList));
		this.drawerLayout = ((DrawerLayout) findViewById(R.id.drawer_layout));
		// store default title
		this.defaultTitle = getTitle().toString();
		// The drawer list and toggle are set up before the label strings below are read;
		// restoreKeypadMode later gives the list its real labels.
		setupNavList();
		// Get ActionBar and set display options to enable Back Button
		setupDrawerToggle();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Messages and drawer labels are cached in fields so the listeners and mode methods can
		// use them without looking them up again.
		dialNumberMsg = getString(R.string.str_dial_numb);
		touchCorrectMsg = getString(R.string.str_touch_correct);
		successMsg = getString(R.string.str_successfully_added);
		searchContactLabel = getString(R.string.str_ser_contact);
		addContactLabel = getString(R.string.str_add_contact);
		sendSmsLabel = getString(R.string.str_send_sms);
		rotaryLabel = getString(R.string.str_rotary);
		keyboardLabel = getString(R.string.str_keyboard);

		this.background = (RelativeLayout) findViewById(R.id.bgid);
		this.dialedNumberField = ((EditText) findViewById(R.id.dialed_num));

		this.starButton = ((ImageView) findViewById(R.id.img_star));
		this.hashButton = ((ImageView) findViewById(R.id.img_hash));
		this.plusButton = ((ImageView) findViewById(R.id.img_plus));
		this.plusButton2 = ((ImageView) findViewById(R.id.img_plus1));
		this.findContactButton = ((ImageView) findViewById(R.id.img_findcontact));
		this.backspaceButton = ((ImageView) findViewById(R.id.img_backspace));
		this.callButton = ((ImageView) findViewById(R.id.img_call_toggle));

		TextView pad1 = (TextView) findViewById(R.id.pad1);
		TextView pad2 = (TextView) findViewById(R.id.pad2);
		TextView pad3 = (TextView) findViewById(R.id.pad3);
		TextView pad4 = (TextView) findViewById(R.id.pad4);
		TextView pad5 = (TextView) findViewById(R.id.pad5);
		TextView pad6 = (TextView) findViewById(R.id.pad6);
		TextView pad7 = (TextView) findViewById(R.id.pad7);
		TextView pad8 = (TextView) findViewById(R.id.pad8);
		TextView pad9 = (TextView) findViewById(R.id.pad9);
		TextView pad0 = (TextView) findViewById(R.id.pad0);
		TextView padStar = (TextView) findViewById(R.id.padStar);
		TextView padHash = (TextView) findViewById(R.id.padHash);

		// Creates "OPD_Data_folder" under the external storage root when it does not exist yet.
		String str = Environment.getExternalStorageDirectory().getAbsolutePath();

		File folder = new File(str + "/OPD_Data_folder");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// -----------------------------------------------------

		this.settingsButton = ((ImageView) findViewById(R.id.imageView1));

		// ------------------------------------------sound control---------------
		this.audioManager = ((AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE));

		this.baseImage = ((ImageView) findViewById(R.id.imgBase));
		this.lockImage = ((ImageView) findViewById(R.id.lock));
		// A sample size of 1 decodes the skin bitmaps at full resolution.
		this.decodeOptions = new BitmapFactory.Options();
		this.decodeOptions.inSampleSize = 1;
		// Designs 1 to 3 recolour the pad digits; design 0 keeps the colours from the layout.
		if (this.designIndex == 1) {
			pad0.setTextColor(Color.WHITE);
			pad1.setTextColor(Color.WHITE);
			pad2.setTextColor(Color.WHITE);
			pad3.setTextColor(Color.WHITE);
			pad4.setTextColor(Color.WHITE);
			pad5.setTextColor(Color.WHITE);
			pad6.setTextColor(Color.WHITE);
			pad7.setTextColor(Color.WHITE);
			pad8.setTextColor(Color.WHITE);
			pad9.setTextColor(Color.WHITE);
			padStar.setTextColor(Color.WHITE);
			padHash.setTextColor(Color.WHITE);
			dialedNumberField.setTextColor(Color.WHITE);

		}
		if (this.designIndex == 2) {
			pad0.setTextColor(Color.BLACK);
			pad1.setTextColor(Color.BLACK);
			pad2.setTextColor(Color.BLACK);
			pad3.setTextColor(Color.BLACK);
			pad4.setTextColor(Color.BLACK);
			pad5.setTextColor(Color.BLACK);
			pad6.setTextColor(Color.BLACK);
			pad7.setTextColor(Color.BLACK);
			pad8.setTextColor(Color.BLACK);
			pad9.setTextColor(Color.BLACK);
			padStar.setTextColor(Color.BLACK);
			padHash.setTextColor(Color.BLACK);
			dialedNumberField.setTextColor(Color.WHITE);

		}
		if (this.designIndex == 3) {
			pad0.setTextColor(Color.WHITE);
			pad1.setTextColor(Color.WHITE);
			pad2.setTextColor(Color.WHITE);
			pad3.setTextColor(Color.WHITE);
			pad4.setTextColor(Color.WHITE);
			pad5.setTextColor(Color.WHITE);
			pad6.setTextColor(Color.WHITE);
			pad7.setTextColor(Color.WHITE);
			pad8.setTextColor(Color.WHITE);
			pad9.setTextColor(Color.WHITE);
			padStar.setTextColor(Color.WHITE);
			padHash.setTextColor(Color.WHITE);
			dialedNumberField.setTextColor(Color.WHITE);

		}

		pad1.setTypeface(typeface);
		pad2.setTypeface(typeface);
		pad3.setTypeface(typeface);
		pad4.setTypeface(typeface);
		pad5.setTypeface(typeface);
		pad6.setTypeface(typeface);
		pad7.setTypeface(typeface);
		pad8.setTypeface(typeface);
		pad9.setTypeface(typeface);
		pad0.setTypeface(typeface);
		padStar.setTypeface(typeface);
		padHash.setTypeface(typeface);

		// Each design sets the screen background, the field bar and the button drawables, and
		// decodes its back, highlight and lock bitmaps; an index outside 0 to 3 leaves all of them
		// unset.
		if (this.designIndex == 0) {
			background.setBackgroundResource(R.drawable.bg_metal);
			backBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.matellic_back, decodeOptions); // matellic_back
			frontHighlightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.matellic_front_h, decodeOptions); // matellic_front_h
			lockBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lock_metal, decodeOptions); // lock_metal
			dialedNumberField.setBackgroundResource(R.drawable.bar1);
			starButton.setBackgroundResource(R.drawable.starsty_metal);
			hashButton.setBackgroundResource(R.drawable.hashsty_metal);
			plusButton.setBackgroundResource(R.drawable.plussty_metal);
			plusButton2.setBackgroundResource(R.drawable.plussty_metal);
			findContactButton.setBackgroundResource(R.drawable.search_con_metal);
			backspaceButton.setBackgroundResource(R.drawable.backspace_metal);
			settingsButton.setBackgroundResource(R.drawable.settingsty_metal);// settings
			callButton.setBackgroundResource(R.drawable.callsty_metal);// call_toggle

			pad1.setBackgroundResource(R.drawable.num_button_metal); // 1
			pad2.setBackgroundResource(R.drawable.num_button_metal); // 2
			pad3.setBackgroundResource(R.drawable.num_button_metal); // 3
			pad4.setBackgroundResource(R.drawable.num_button_metal); // 4
			pad5.setBackgroundResource(R.drawable.num_button_metal); // 5
			pad6.setBackgroundResource(R.drawable.num_button_metal); // 6
			pad7.setBackgroundResource(R.drawable.num_button_metal); // 7
			pad8.setBackgroundResource(R.drawable.num_button_metal); // 8
			pad9.setBackgroundResource(R.drawable.num_button_metal); // 9
			pad0.setBackgroundResource(R.drawable.num_button_metal); // 0
			padStar.setBackgroundResource(R.drawable.num_button_metal); // *
			padHash.setBackgroundResource(R.drawable.num_button_metal); // #

		} else if (this.designIndex == 1) {
			background.setBackgroundResource(R.drawable.bg_black);
			backBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.black_back, decodeOptions); // black_back
			frontHighlightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.black_front_h, decodeOptions); // black_front_h
			lockBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lock_black, decodeOptions); // lock_black
			dialedNumberField.setBackgroundResource(R.drawable.bar2);
			starButton.setBackgroundResource(R.drawable.starsty_black);
			hashButton.setBackgroundResource(R.drawable.hashsty_black);
			plusButton.setBackgroundResource(R.drawable.plussty_black);
			plusButton2.setBackgroundResource(R.drawable.plussty_black);
			findContactButton.setBackgroundResource(R.drawable.search_con_black);
			backspaceButton.setBackgroundResource(R.drawable.backspace_black);
			settingsButton.setBackgroundResource(R.drawable.settingsty_black);// settings
			callButton.setBackgroundResource(R.drawable.callsty_black);// call_toggle

			pad1.setBackgroundResource(R.drawable.num_button_black); // 1
			pad2.setBackgroundResource(R.drawable.num_button_black); // 2
			pad3.setBackgroundResource(R.drawable.num_button_black); // 3
			pad4.setBackgroundResource(R.drawable.num_button_black); // 4
			pad5.setBackgroundResource(R.drawable.num_button_black); // 5
			pad6.setBackgroundResource(R.drawable.num_button_black); // 6
			pad7.setBackgroundResource(R.drawable.num_button_black); // 7
			pad8.setBackgroundResource(R.drawable.num_button_black); // 8
			pad9.setBackgroundResource(R.drawable.num_button_black); // 9
			pad0.setBackgroundResource(R.drawable.num_button_black); // 0
			padStar.setBackgroundResource(R.drawable.num_button_black); // *
			padHash.setBackgroundResource(R.drawable.num_button_black); // #

		} else if (this.designIndex == 2) {
			background.setBackgroundResource(R.drawable.bg_wood);
			backBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wood_back, decodeOptions); // wood_back
			frontHighlightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wood_front_h, decodeOptions); // wood_front_h
			lockBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lock_wood, decodeOptions); // lock_wood
			dialedNumberField.setBackgroundResource(R.drawable.bar3);
			starButton.setBackgroundResource(R.drawable.starsty_wood);
			hashButton.setBackgroundResource(R.drawable.hashsty_wood);
			plusButton.setBackgroundResource(R.drawable.plussty_wood);
			plusButton2.setBackgroundResource(R.drawable.plussty_wood);
			findContactButton.setBackgroundResource(R.drawable.search_con_wood);
			backspaceButton.setBackgroundResource(R.drawable.backspace_wood);
			settingsButton.setBackgroundResource(R.drawable.settingsty_wood);// settings
			callButton.setBackgroundResource(R.drawable.callsty_wood);// call_toggle

			pad1.setBackgroundResource(R.drawable.num_button_wood); // 1
			pad2.setBackgroundResource(R.drawable.num_button_wood); // 2
			pad3.setBackgroundResource(R.drawable.num_button_wood); // 3
			pad4.setBackgroundResource(R.drawable.num_button_wood); // 4
			pad5.setBackgroundResource(R.drawable.num_button_wood); // 5
			pad6.setBackgroundResource(R.drawable.num_button_wood); // 6
			pad7.setBackgroundResource(R.drawable.num_button_wood); // 7
			pad8.setBackgroundResource(R.drawable.num_button_wood); // 8
			pad9.setBackgroundResource(R.drawable.num_button_wood); // 9
			pad0.setBackgroundResource(R.drawable.num_button_wood); // 0
			padStar.setBackgroundResource(R.drawable.num_button_wood); // *
			padHash.setBackgroundResource(R.drawable.num_button_wood); // #

		} else if (this.designIndex == 3) {
			background.setBackgroundResource(R.drawable.bg_blue);
			backBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blue_back, decodeOptions); // blue_back
			frontHighlightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blue_front_h, decodeOptions); // blue_front_h
			lockBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lock_blue, decodeOptions); // lock_blue
			dialedNumberField.setBackgroundResource(R.drawable.bar4);
			starButton.setBackgroundResource(R.drawable.starsty_blue);
			hashButton.setBackgroundResource(R.drawable.hashsty_blue);
			plusButton.setBackgroundResource(R.drawable.plussty_blue);
			plusButton2.setBackgroundResource(R.drawable.plussty_blue);
			findContactButton.setBackgroundResource(R.drawable.search_con_blue);
			backspaceButton.setBackgroundResource(R.drawable.backspace_blue);
			settingsButton.setBackgroundResource(R.drawable.settingsty_blue);// settings
			callButton.setBackgroundResource(R.drawable.callsty_blue);// call_toggle

			pad1.setBackgroundResource(R.drawable.num_button_blue); // 1
			pad2.setBackgroundResource(R.drawable.num_button_blue); // 2
			pad3.setBackgroundResource(R.drawable.num_button_blue); // 3
			pad4.setBackgroundResource(R.drawable.num_button_blue); // 4
			pad5.setBackgroundResource(R.drawable.num_button_blue); // 5
			pad6.setBackgroundResource(R.drawable.num_button_blue); // 6
			pad7.setBackgroundResource(R.drawable.num_button_blue); // 7
			pad8.setBackgroundResource(R.drawable.num_button_blue); // 8
			pad9.setBackgroundResource(R.drawable.num_button_blue); // 9
			pad0.setBackgroundResource(R.drawable.num_button_blue); // 0
			padStar.setBackgroundResource(R.drawable.num_button_blue); // *
			padHash.setBackgroundResource(R.drawable.num_button_blue); // #

		}
		// The lock and base images show the bitmaps just decoded; the lock image is set again once
		// the dial has been laid out.
		lockImage.setImageBitmap(lockBitmap);
		this.baseImage.setImageBitmap(backBitmap);
		// -------------------------------------------------------------------------------------------------------

		this.settingsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				openingSettings = true;
				startActivity(new Intent(getApplicationContext(), SetDesign.class));
				showAdmobAd();
			}
		});

		this.starButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				appendDigit("*");
			}
		});

		this.hashButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				appendDigit("#");
			}
		});

		this.plusButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				appendDigit("+");
			}
		});

		this.plusButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				appendDigit("+");
			}
		});

		// Same permission chain as drawer item 0: contacts first with code 101, then calls with
		// code 102, and only with both granted is the contact screen opened.
		this.findContactButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				if (Build.VERSION.SDK_INT >= 23) {
					if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 101);
						return;
					}

					if (Build.VERSION.SDK_INT >= 23) {
						if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 102);
							return;
						}
					}

					openSimpleActivity();
				} else {
					openSimpleActivity();
				}

			}
		});

		// Drops the last character, so "123" becomes "12"; an empty field is left as it is.
		this.backspaceButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {

				dialedText = dialedNumberField.getText().toString();

				if (!TextUtils.isEmpty(dialedText)) {
					dialedText = dialedText.substring(0, -1 + dialedText.length());
					dialedNumberField.setText(dialedText);
				}

			}
		});

		// Returning true consumes the long press, so releasing it does not also fire the
		// single-character click.
		this.backspaceButton
		.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View paramView) {
				dialedText = dialedNumberField.getText().toString();

				if (!TextUtils.isEmpty(dialedText)) {
					dialedNumberField.setText("");
				}

				return true;
			}
		});

		// ------------------nav drawer implementation-------------

		this.centerLayout = ((RelativeLayout) findViewById(R.id.center));
		this.centerPadLayout = ((RelativeLayout) findViewById(R.id.center_pad));

		this.bottomLeftCall = ((RelativeLayout) findViewById(R.id.botton_left_call_layout));
		this.bottomLeftButtons = ((RelativeLayout) findViewById(R.id.botton_left_buttons_layout));

		// Must run after the four layouts above are found, because it sets their visibility.
		restoreKeypadMode();

		// Same steps as the centre of the dial: empty check, '#' encoding, then ACTION_DIAL, or a
		// code 104 permission request that clicks this button again once granted.
		this.callButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {

				dialedText = dialedNumberField.getText().toString();
				if (TextUtils.isEmpty(dialedText)) {
					Toast.makeText(OldDialerActivity.this, dialNumberMsg, Toast.LENGTH_SHORT).show();
				} else {
					if (dialedText.contains("#")) {
						dialedText = dialedText.replace("#", "%23");
					}
					String uri = "tel:" + dialedText;
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(uri));
					if (Build.VERSION.SDK_INT >= 23) {
						if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, 104);
						} else {
							startActivity(intent);
						}
					} else {
						startActivity(intent);
					}

				}
			}
		});

		// ----------------------------------------------------

		if (this.designIndex == 0) {
			// Each design has its own key tone, except that designs 1 and 3 share one; another
			// index leaves tonePlayer null.
			this.tonePlayer = MediaPlayer.create(getBaseContext(), R.raw.dailpad_tone4);
		}
		if (this.designIndex == 1) {
			this.tonePlayer = MediaPlayer.create(getBaseContext(), R.raw.dailpad_tone5);
		}
		if (this.designIndex == 2) {
			this.tonePlayer = MediaPlayer.create(getBaseContext(), R.raw.dailpad_tone6);
		}
		if (this.designIndex == 3) {
			this.tonePlayer = MediaPlayer.create(getBaseContext(), R.raw.dailpad_tone5);
		}

		// Each key plays the design's tone and then appends its character through appendDigit.
		pad1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				tonePlayer.start();
				appendDigit("1");
			}
		});

		pad2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				tonePlayer.start();
				appendDigit("2");
			}
		});
		pad3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				tonePlayer.start();
				appendDigit("3");
			}
		});
		pad4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				tonePlayer.start();
				appendDigit("4");
			}
		});

		pad5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				tonePlayer.start();
				appendDigit("5");
			}
		});
		pad6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				tonePlayer.start();
				appendDigit("6");
			}
		});
		pad7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				tonePlayer.start();
				appendDigit("7");
			}
		});
		pad8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				tonePlayer.start();
				appendDigit("8");
			}
		});
		pad9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				tonePlayer.start();
				appendDigit("9");
			}
		});
		pad0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				tonePlayer.start();
				appendDigit("0");
			}
		});
		padStar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				tonePlayer.start();
				appendDigit("*");
			}
		});
		padHash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				tonePlayer.start();
				appendDigit("#");
			}
		});

		// Both branches decode the same resource, so the dial face is decoded fresh on every
		// onCreate whatever the static field held.
		if (frontBitmap == null) {
			if (this.designIndex == 0) {
				frontBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.matellic_front);// matellic_front
			} else if (this.designIndex == 1) {
				frontBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.black_front);// black_front
			} else if (this.designIndex == 2) {
				frontBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wood_front);// wood_front
			} else if (this.designIndex == 3) {
				frontBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blue_front);// blue_front
			}

		} else {
			if (this.designIndex == 0) {
				frontBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.matellic_front);// matellic_front
			} else if (this.designIndex == 1) {
				frontBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.black_front);// black_front
			} else if (this.designIndex == 2) {
				frontBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wood_front);// wood_front
			} else if (this.designIndex == 3) {
				frontBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blue_front);// blue_front
			}
		}

		// Resetting the static matrix clears the rotation and centring left by an earlier instance
		// before the layout listener adds a new centring.
		if (dialMatrix == null) {
			dialMatrix = new Matrix();
		} else {
			dialMatrix.reset();
		}

		// One listener per onCreate holds the drag and spin-back state for the dial view.
		touchedSectors = new boolean[] { false, false, false, false, false };
		this.dialerImage = (ImageView) findViewById(R.id.imgdialler);
		this.dialerImage.setOnTouchListener(new RotaryTouchListener());

		ViewTreeObserver observer = this.dialerImage.getViewTreeObserver();
		// Runs on every layout pass but does its work only while a dimension is still 0, so a pass
		// with zero size is retried on the next one. The face is scaled to the shorter side and
		// centred by translation. Example: a 600 by 800 view and a 500 by 500 face give scale 1.2,
		// a 600 by 600 bitmap and a translation of (0, 100).
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// Retrieve dimensions from the view if required
				if (viewHeight == 0 || viewWidth == 0) {
					viewHeight = dialerImage.getHeight();
					viewWidth = dialerImage.getWidth();

					if (viewHeight != 0 && viewWidth != 0 && frontBitmap!=null) {
						Matrix localMatrix = new Matrix();
						float f11 = Math.min(viewWidth, viewHeight) / (float) frontBitmap.getWidth();
						float f12 = Math.min(viewWidth, viewHeight) / (float) frontBitmap.getHeight();
						localMatrix.postScale(f11, f12);
						scaledDialBitmap = Bitmap.createBitmap(frontBitmap, 0, 0, frontBitmap.getWidth(), frontBitmap.getHeight(), localMatrix, false);
						dialMatrix.postTranslate(-(scaledDialBitmap.getWidth() / 2) + viewWidth / 2, -(scaledDialBitmap.getHeight() / 2) + viewHeight / 2);
						dialerImage.setImageBitmap(scaledDialBitmap);
						dialerImage.setImageMatrix(dialMatrix);
						lockImage.setImageBitmap(lockBitmap);
					}
				}

			}
		});

		// Leaves a centre box of 34% of the width by 30% of the height for placing a call.
		yMarginPercent = 35;
		xMarginPercent = 33;
		this.vibrator = (Vibrator) this
				.getSystemService(Context.VIBRATOR_SERVICE);

	}

	/**
	 * Inflates the menu that holds the settings item handled in onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * Releases the bitmaps and the key tone player and then asks the runtime for a garbage
	 * collection.
	 */
	protected void onDestroy() {
		super.onDestroy();
		this.finish();
		releaseBitmaps();
		if (tonePlayer != null) {
			tonePlayer.release();
		}
		Runtime.getRuntime().gc();
		System.gc();
	}

	/**
	 * Volume keys are consumed by returning true. Every other key code, back included, calls
	 * onBackPressed() and returns false, so the framework still handles the key as well.
	 */
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		switch (paramInt) {
		default:
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume keys are consumed and move STREAM_MUSIC, the stream MediaPlayer plays on by
			// default.
			audioManager
			.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioManager
			.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_BACK:
		}
		onBackPressed();

		return false;
	}

	/**
	 * The settings item opens the design screen and shows an ad, then the item still goes to the
	 * drawer toggle, which handles the home button by opening or closing the drawer.
	 */
	public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
		if (paramMenuItem.getItemId() == R.id.action_settings) {
			openingSettings = true;
			startActivity(new Intent(getApplicationContext(), SetDesign.class));
			showAdmobAd();
		}
		if (drawerToggle.onOptionsItemSelected(paramMenuItem)) {
			return true;
		}
		return super.onOptionsItemSelected(paramMenuItem);
	}

	/**
	 * syncState runs after state restore so the indicator matches whether the drawer is open.
	 */
	protected void onPostCreate(Bundle paramBundle) {
		super.onPostCreate(paramBundle);
		this.drawerToggle.syncState();
	}

	/**
	 * Continues the permission chains begun by the buttons and drawer items. An empty result
	 * array, as from a cancelled request, counts as denial, and a denial leaves things as they are
	 * with no message.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
		// With contacts granted, the calls permission is still needed before the contact screen
		// opens, so code 102 is requested if it is missing.
		case 101:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			    if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 102);
                        return;
                    }
                }

                openSimpleActivity();
			    return;
            }

            return;
		case 102:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openSimpleActivity();
			    return;
            }
            return;

            case 103:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showAddContactDialog();
                return;
            }
                return;

            case 104:
            // The call button's listener dials the number in the field, as the dial's centre does.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callButton.performClick();
            }
                return;

        }
	}

	/**
	 * Drives the rotary dial. ACTION_DOWN records the start angle, ACTION_MOVE rotates the dial
	 * clockwise and records each step until the finger reaches the stop zone, and ACTION_UP starts
	 * the spin-back and appends the digit. readyForTouch stays false for the whole spin-back, so
	 * new presses are ignored until the dial is home.
	 */
	private class RotaryTouchListener implements View.OnTouchListener {
		/**
		 * Set when the drag reaches the stop zone; a digit is appended only when it is set at
		 * release.
		 */
		private boolean digitPending;
		private boolean inRange;
		/**
		 * Angle at which the last rotation step was applied; each move measures its step from
		 * here.
		 */
		private double lastAngle;
		private boolean readyForTouch;
		private Runnable rotationTicker;
		/**
		 * Every applied rotation in degrees, in order; the ticker replays them negated from last
		 * to first, so the dial returns to where the drag began.
		 */
		private ArrayList<Float> rotationSteps;
		private Handler handler;
		/**
		 * Angle of the finger stop; the zone from 10 degrees below to 15 degrees above it, 309 to
		 * 334, ends the drag.
		 */
		private double stopAngle;
		/**
		 * Angle of ACTION_DOWN, kept for the whole drag because it, not the end angle, chooses the
		 * digit.
		 */
		private double touchAngle;
		private boolean allowDrag;
		/**
		 * Index of the next step to undo, counting down to -1.
		 */
		private int stepIndex;

		public RotaryTouchListener() {
			this.readyForTouch = true;
			this.allowDrag = true;
			this.rotationSteps = new ArrayList<Float>();
			this.handler = new Handler();
			this.digitPending = false;
			this.stopAngle = 319.0;
			this.inRange = true;
			// spins the dial back one recorded step at a time
			this.rotationTicker = new Runnable() {
				public void run() {
					rotateDial(-rotationSteps.get(stepIndex));
					stepIndex -= 1;
					if (tickCount >= 4) {

						vibrator.vibrate(40);
						tickCount = 0;
					} else {
						tickCount += 1;
					}
					if (stepIndex > -1) {
						handler.postDelayed(rotationTicker, 20);
					} else {

						// The rotary sound is stopped and released once the last step has run.
						if (rotaryPlayer != null) {
							rotaryPlayer.stop();
							rotaryPlayer.reset();
							rotaryPlayer.release();
						}
						// When the spin ends with a finger down, readyForTouch stays false. The
						// next ACTION_UP sees dialSpinPending and restores it at the end of the case.
						if (touchActive) {
							dialSpinPending = true;
							return;
						}
						readyForTouch = true;
					}

				}
			};
		}

		/**
		 * Returning true for every event keeps MOVE and UP events coming to this listener after
		 * the DOWN.
		 */
		public boolean onTouch(View paramView, MotionEvent motionEvent) {

			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchActive = true;
				// During a spin-back a press only marks touchActive; no angle is taken and the
				// spin carries on.
				if (!this.readyForTouch) break;

				dialedText = dialedNumberField.getText().toString();
				touchX = motionEvent.getX();
				touchY = motionEvent.getY();
				for(int i=0; i < touchedSectors.length; i ++)
					touchedSectors[i] = false;
				this.digitPending = false;
				this.lastAngle = OldDialerActivity.this.angleOf(touchX, touchY);
				this.touchAngle = OldDialerActivity.this.angleOf(OldDialerActivity.this.touchX, OldDialerActivity.this.touchY);
				// Clearing the steps and any queued ticker callback starts the new drag from an
				// empty record.
				this.rotationSteps.clear();
				this.handler.removeCallbacks(this.rotationTicker);

				// A press in the centre box places the call straight away, and the same press can
				// still drag the dial.
				dialNumber(dialedNumberField.getText().toString());
				break;
			case MotionEvent.ACTION_MOVE:
				touchActive = true;
				if (!readyForTouch) {

					break;
				}

				// Movement is measured against lastAngle, not the start angle, so each event adds
				// only the change since the last applied step.
				double currentAngle = OldDialerActivity.this.angleOf(motionEvent.getX(), motionEvent.getY());
				// near the finger stop the drag ends and the digit is taken
				if (!(currentAngle > this.stopAngle - 10.0
						&& currentAngle < this.stopAngle + 15.0)) {
					// Only clockwise motion, a falling angle, or angles at or past the stop count
					// as in range. Example: lastAngle 100 and a move to 95 turns the dial 5
					// degrees, while a move to 105 turns nothing.
					if (currentAngle >= this.stopAngle || currentAngle < this.lastAngle) {
						this.inRange = true;
					} else {
						this.inRange = false;
					}
					if (this.allowDrag && this.inRange) {
						// The change is truncated toward zero, so 4.7 degrees turns 4; a step
						// equal to lastRotation is skipped and lastAngle is kept, so that movement
						// carries into the next event.
						int rotateValue = (int) (float) (this.lastAngle - currentAngle);
						if (rotateValue != lastRotation) {
							this.rotationSteps.add((float) rotateValue);
							rotateDial(rotateValue);
							this.lastAngle = currentAngle;
						}
					}
				} else {
					this.digitPending = true;
					// Once the stop is reached further moves stop turning the dial until a full
					// release sets allowDrag again.
					this.allowDrag = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				// A release is handled fully only when no spin-back is running or waiting. In
				// every other case only the flags at the end of the case are reset.
				if (!dialSpinPending && readyForTouch) {
					touchActive = false;
					this.allowDrag = true;

					// With no recorded steps there is nothing to spin back, readyForTouch stays
					// true and the digit block below is skipped.
					stepIndex = this.rotationSteps.size() - 1;
					if (stepIndex > -1) {
						readyForTouch = false;
						// Designs 1 and 3 share one rotary sound; each spin creates a new player
						// that the ticker releases at its end.
						if (designIndex == 0) { // METALLIC
							rotaryPlayer = MediaPlayer.create(getBaseContext(), R.raw.rotaryphone3);
						} else if (designIndex == 1) { // BLACK
							rotaryPlayer = MediaPlayer.create(getBaseContext(), R.raw.rotaryphone4);
						} else if (designIndex == 2) { // WOOD
							rotaryPlayer = MediaPlayer.create(getBaseContext(), R.raw.rotaryphone2);
						} else if (designIndex == 3) { // BLUE
							rotaryPlayer = MediaPlayer.create(getBaseContext(), R.raw.rotaryphone4);
						}
						rotaryPlayer.start();
						this.handler.postDelayed(this.rotationTicker, 60);
					}
					// the angle where the drag started picks the digit
					if(digitPending && ! readyForTouch) {
						// Ranges go counterclockwise from the right-hand axis, with "1" wrapping
						// across 0. Example: a drag started at 100 degrees appends "4", and one at
						// 280 appends "0". Starts from 304 to 352, and exact boundary values such
						// as 23 or 56, show the try-again toast. The digit is added to the text
						// copied at ACTION_DOWN, not to the field as it is now.
						if (touchAngle > 352 || touchAngle < 23) {
							String text = dialedText + "1";
							dialedNumberField.setText(text);
						}
						else if (touchAngle > 23 && touchAngle < 56) {
							String text = dialedText + "2";
							dialedNumberField.setText(text);
						}
						else if (touchAngle > 56 && touchAngle < 87) {
							String text = dialedText + "3";
							dialedNumberField.setText(text);
						}
						else if (touchAngle > 87 && touchAngle < 116) {
							String text = dialedText + "4";
							dialedNumberField.setText(text);
						}
						else if (touchAngle > 116 && touchAngle < 146) {
							String text = dialedText + "5";
							dialedNumberField.setText(text);
						}
						else if (touchAngle > 146 && touchAngle < 177) {
							String text = dialedText + "6";
							dialedNumberField.setText(text);
						}else if (touchAngle > 177 && touchAngle < 207) {
							String text = dialedText + "7";
							dialedNumberField.setText(text);
						}
						else if (touchAngle > 207 && touchAngle < 237) {
							String text = dialedText + "8";
							dialedNumberField.setText(text);
						}
						else if (touchAngle > 237 && touchAngle < 269) {
							String text = dialedText + "9";
							dialedNumberField.setText(text);
						}
						else if (!(touchAngle <= 269 || touchAngle >= 304)) {
							String text = dialedText + "0";
							dialedNumberField.setText(text);
						}else {

							Toast.makeText(OldDialerActivity.this, touchCorrectMsg, Toast.LENGTH_LONG).show();
						}
						this.digitPending = false;
					}

					// This branch ends with break, which leaves the switch before the flag
					// resets below, so those flags keep the values set above.
					if ( needsImageReset ) {
						// The plain face replaces the highlighted one loaded by dialNumber, chosen
						// by the same design index.
						if (designIndex == 0) {
							Glide.with(getApplicationContext()).asBitmap().load(Integer.valueOf(R.drawable.matellic_front)).fitCenter()
									.into(new BitmapImageViewTarget(dialerImage) {

										@Override
										protected void setResource(Bitmap bitmap) {
											super.setResource(bitmap);
										}
									});
						} else if (designIndex == 1) {
							Glide.with(getApplicationContext()).asBitmap().load(Integer.valueOf(R.drawable.black_front)).fitCenter()
									.into(new BitmapImageViewTarget(dialerImage) {

										@Override
										protected void setResource(Bitmap bitmap) {
											super.setResource(bitmap);
										}
									});
						} else if (designIndex == 2) {
							Glide.with(getApplicationContext()).asBitmap().load(Integer.valueOf(R.drawable.wood_front)).fitCenter()
									.into(new BitmapImageViewTarget(dialerImage) {

										@Override
										protected void setResource(Bitmap bitmap) {
											super.setResource(bitmap);
										}
									});
						} else if (designIndex == 3) {
							Glide.with(getApplicationContext()).asBitmap().load(Integer.valueOf(R.drawable.blue_front)).fitCenter()
									.into(new BitmapImageViewTarget(dialerImage) {

										@Override
										protected void setResource(Bitmap bitmap) {
											super.setResource(bitmap);
										}
									});
						}
						needsImageReset = false;
						break;
					}
				}
				// While the spin-back runs readyForTouch stays false, so a new press cannot
				// cancel it; the last step sets it again.
				if (dialSpinPending) {
					readyForTouch = true;
					dialSpinPending = false;
				}
				touchActive = false;


				break;
			}
			// Runs after each case that breaks, so ignored and handled events alike mark the
			// quadrant of the event point measured from the view centre with up positive; index 0
			// is never set here.
			touchedSectors[ quadrantOf(motionEvent.getX() - viewWidth/2, viewHeight - motionEvent.getY() - viewHeight/2) ] = true;
			return true;
		}
	}
}
