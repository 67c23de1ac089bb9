/*
 * Lists the phone contacts whose display name starts with the search text. An A–Z bar fills in the
 * search, each row has buttons to text or call, and tapping a row opens options to add, edit or
 * delete that contact. Editing the search, tapping a letter, deleting a contact or choosing a new
 * list color all rerun filterContacts, which queries the contacts provider again and installs a
 * new adapter. State is shared through static fields: the activity context, the current contact
 * list, the selected name and number, and the row color that the adapter reads when it binds a
 * row. On creation an interstitial ad is requested behind a loading dialog.
 */
package com.quavivel.oldphonedialer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SimpleActivity extends Activity implements TextWatcher {

	/**
	 * Set in onCreate; the delete confirmation and the color picker use it to build their dialogs.
	 */
	public static Context context;
	private EditText searchBox;
	private ContactsListView contactList;
	/**
	 * Replaced on each filterContacts call. Row click handlers index into it by list position, so
	 * it must stay the same list the adapter shows.
	 */
	public static ArrayList<Contact> contacts;
	/**
	 * Set when a row is tapped, just before showOptionsDialog opens; the edit and delete options
	 * read both fields.
	 */
	public static String selectedNumber;
	public static String selectedName;
	private LinearLayout letterBar;
	private String letters[] = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };
	private TextView letterViews[] = new TextView[26];
	private ProgressDialog loadingDialog;
	private InterstitialAd interstitialAd;
	/**
	 * A field rather than a local, used only as the loop counter in onCreate.
	 */
	int letterIndex;
	SharedPreferences prefs;
	/**
	 * Row background color. It is loaded from preferences in onCreate with black as the default,
	 * and it takes effect when rows are next bound.
	 */
	static int listColor;
	RelativeLayout rowLayout;

	/**
	 * The progress dialog closes after 5 s, when the ad loads (just before it is shown), or 2 s
	 * after a load error, whichever comes first.
	 */
	private void loadInterstitialAd() {
		loadingDialog = new ProgressDialog(SimpleActivity.this,
				R.style.FbAdDialogStyle);
		loadingDialog.setMessage("Loading Ads..");
		loadingDialog.show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleActivity.this.loadingDialog.dismiss();
			}
		}, 5000);
		// The placement id comes from the fb_interstitial string resource.
		interstitialAd = new InterstitialAd(SimpleActivity.this,
				getString(R.string.fb_interstitial));
		interstitialAd.setAdListener(new InterstitialAdListener() {

			@Override
			public void onAdLoaded(Ad ad) {
				// Show the ad as soon as it is ready
				if (interstitialAd != null && interstitialAd.isAdLoaded()) {
					loadingDialog.dismiss();
					interstitialAd.show();
				}
			}

			@Override
			public void onAdClicked(Ad arg0) {
			}

			@Override
			public void onError(Ad ad, AdError error) {
				// Ad error callback

				Log.i("hr", "onError:n "+error.getErrorCode()+" "+error.getErrorMessage() );
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
					}
				}, 2000);
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}

			@Override
			public void onInterstitialDisplayed(Ad arg0) {
			}

			@Override
			public void onInterstitialDismissed(Ad arg0) {
			}
		});

		interstitialAd.loadAd();
	

	}

	@SuppressLint("NewApi")
	private void filterContacts(String nameString) {
		try {
			contacts = new ArrayList<Contact>();
			Cursor phones = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					Phone.DISPLAY_NAME + " LIKE ?",
					new String[] { nameString + "%" },
					Phone.DISPLAY_NAME + " ASC");
			while (phones.moveToNext()) {
				contacts.add(new Contact(phones.getString(phones
						.getColumnIndex(Phone.DISPLAY_NAME)), phones
						.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));
			}
			phones.close();
			// Each refilter installs fresh scroll dynamics (friction 0.9, spring 0.6) and a new
			// adapter over the new list.
			contactList.setDynamics(new FrictionDynamics(0.9f, 0.6f));
			contactList.setAdapter(new ContactAdapter(this, contacts));
		} catch (IndexOutOfBoundsException e) {
		}
	}
	
	/**
	 * Finds contacts by phone number and deletes each whole match by its lookup key, including
	 * every number it holds. An exception is printed and discarded, and every path returns false.
	 */
	public static boolean deleteContact(Context ctx, String phone) {
		Uri contactUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phone));
		Cursor cur = ctx.getContentResolver().query(contactUri, null, null,
				null, null);
		try {
			if (cur.moveToFirst()) {
				do {
					ctx.getContentResolver().delete(
							Uri.withAppendedPath(
									ContactsContract.Contacts.CONTENT_LOOKUP_URI,
									cur.getString(cur
											.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY))),
							null, null);
				} while (cur.moveToNext());
			}
			cur.close();

		} catch (Exception e) {
			System.out.println(e.getStackTrace());
		}
		return false;
	}
	
	/**
	 * Builds a three-row menu: add, edit and delete. The icon is stored as a resource id string,
	 * which SimpleAdapter binds to the row's ImageView.
	 */
	private void showOptionsDialog() {

		int textArr[] = { R.string.addcontact, R.string.editcontact,
				R.string.deletecontact };
		int iconArr[] = { R.drawable.addicon, R.drawable.edit, R.drawable.del };
		try {
			Dialog optionsDialog = new Dialog(this);
			optionsDialog.setTitle("Select Option");
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rootView = inflater.inflate(R.layout.option_dailog, null,
					false);

			optionsDialog.setContentView(rootView);

			optionsDialog.setCancelable(true);

			List<HashMap<String, String>> optionsFillMaps = new ArrayList<HashMap<String, String>>();

			for (int i = 0; i < textArr.length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("icon", String.valueOf(iconArr[i]));
				if (i == 3) {
					map.put("text",
							getResources().getString(textArr[i])
									+ selectedNumber);
				} else {
					map.put("text", getResources().getString(textArr[i]));
				}

				optionsFillMaps.add(map);
			}

			ListView optionsList = (ListView) optionsDialog
					.findViewById(R.id.lvOptions);
			SimpleAdapter simpleAdpt = new SimpleAdapter(this,
					optionsFillMaps, R.layout.option_dailog_row, new String[] {
							"icon", "text" }, new int[] { R.id.optionIcon,
							R.id.optionText });

			optionsList.setAdapter(simpleAdpt);

			optionsDialog.show();
			optionsList.setOnItemClickListener(new OnItemClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					if (position == 0) {
						// Opens the system insert form with an empty name and number.
						Intent intent = new Intent(Intent.ACTION_INSERT);
						intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
						intent.putExtra(ContactsContract.Intents.Insert.NAME,
								"");
						intent.putExtra(ContactsContract.Intents.Insert.PHONE,
								"");
						startActivityForResult(intent, 2);
					}

					if (position == 1) {
						// Opens the edit form of the selected contact, found by its name and number.
						Cursor cur = getContentResolver().query(Phone.CONTENT_URI,
								new String[] { Phone.LOOKUP_KEY },
								Phone.DISPLAY_NAME + " = ? AND " + Phone.NUMBER + " = ?",
								new String[] { selectedName, selectedNumber }, null);
						if (cur.moveToFirst()) {
							Intent intent = new Intent(Intent.ACTION_EDIT);
							intent.setDataAndType(Uri.withAppendedPath(
									ContactsContract.Contacts.CONTENT_LOOKUP_URI,
									cur.getString(0)),
									ContactsContract.Contacts.CONTENT_ITEM_TYPE);
							startActivityForResult(intent, 2);
						}
						cur.close();

					}

					if (position == 2) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setMessage("This Contact will be Deleted");
						builder.setCancelable(true);

						builder.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										// Deletion goes by number alone, so every contact holding
										// selectedNumber is removed. The list is then refiltered
										// with the current search text.
										deleteContact(context, selectedNumber);
										filterContacts(searchBox.getText().toString());
										Toast.makeText(context,
												"Contact Deleted",
												Toast.LENGTH_LONG).show();
										dialog.cancel();
									}
								});

						builder.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

						AlertDialog alert = builder.create();
						alert.show();

					}

					if (position == 3) {
						onBackPressed();
					}

				}
			});
		} catch (IndexOutOfBoundsException e) {
		}
	}

	private static class Contact {
		String name, number;

		public Contact(String n, String p) {
			name = n;
			number = p;
		}
	}

	/**
	 * Each row shows the name, the number and a placeholder photo on the listColor background. The
	 * message icon opens an SMS composer and the photo icon places a call.
	 */
	private static class ContactAdapter extends ArrayAdapter<Contact> {
		private Context context;
		private final Drawable placeholderIcon;

		public ContactAdapter(Context context, ArrayList<Contact> contacts) {
			super(context, 0, contacts);
			this.context = context;
			placeholderIcon = context.getResources().getDrawable(
					R.drawable.contact);
		}

		@Override
		@SuppressLint("CutPasteId")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				try {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.list_item, null);
				} catch (IndexOutOfBoundsException e) {
				}
			}
			RelativeLayout layout_row = (RelativeLayout) convertView
					.findViewById(R.id.layout_row);
			layout_row.setBackgroundColor(listColor);
			((TextView) convertView.findViewById(R.id.contact_name))
					.setText(getItem(position).name);
			((TextView) convertView.findViewById(R.id.contact_number))
					.setText(getItem(position).number);
			((ImageView) convertView.findViewById(R.id.contact_photo))
					.setImageDrawable(placeholderIcon);

			ImageView profilePhoto = (ImageView) convertView
					.findViewById(R.id.contact_photo);

			ImageView msgs = (ImageView) convertView.findViewById(R.id.msgs);
			msgs.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the static contacts list at click time, using the position captured
					// when the row was bound.
					String send_to = contacts.get(position).number;
					context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri
							.parse("smsto:" + send_to)));
				}
			});

			profilePhoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Toast.makeText(SimpleActivity.context, "Calling...",
							Toast.LENGTH_LONG).show();
					String number = "tel:" + contacts.get(position).number;
					// ACTION_CALL dials immediately instead of opening the dialer, so it needs the
					// call-phone permission.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse(number));
					context.startActivity(callIntent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Each step first pulls velocity toward the nearest bound by overscroll times springFactor,
	 * then moves position by velocity*dt/1000 (velocity per second, dt in ms), then damps velocity
	 * by friction. Example with no overscroll: velocity 1000 and dt 16 move the position by 16,
	 * and velocity becomes 900. At position 110 with maxBound 100, overscroll is -10, so velocity
	 * drops by 6 first.
	 */
	class FrictionDynamics extends MomentumAnimator {
		private float friction;
		private float springFactor;

		public FrictionDynamics(float friction, float springFactor) {
			this.friction = friction;
			this.springFactor = springFactor;
		}

		@Override
		protected void onStep(int dt) {
			velocity += getOverscroll() * springFactor;
			position += (velocity * dt) / 1000;
			velocity *= friction;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs a fresh provider query on every edit to the search box.
		filterContacts(searchBox.getText().toString());
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the cases handled in onOptionsItemSelected.
		menu.add(Menu.NONE, 0, 0, R.string.menu_enhancing);
		menu.add(Menu.NONE, 1, 1, R.string.menu_paging);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		finish();
		Runtime.getRuntime().gc();
		System.gc();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maincl);
		// The ad request and its loading dialog start before the rest of the screen is set up.
		loadInterstitialAd();
		letterBar = (LinearLayout) findViewById(R.id.charaList);
		// Each letter gets height 0 and weight 1, so the 26 letters share the bar's height
		// equally. The tag holds the index that the click handler uses to look up letters.
		for (letterIndex = 0; letterIndex < 26; letterIndex++) {
			letterViews[letterIndex] = new TextView(SimpleActivity.this);

			if (letterIndex == 0)
				letterViews[letterIndex].setText("A");
			if (letterIndex == 1)
				letterViews[letterIndex].setText("B");
			if (letterIndex == 2)
				letterViews[letterIndex].setText("C");
			if (letterIndex == 3)
				letterViews[letterIndex].setText("D");
			if (letterIndex == 4)
				letterViews[letterIndex].setText("E");
			if (letterIndex == 5)
				letterViews[letterIndex].setText("F");
			if (letterIndex == 6)
				letterViews[letterIndex].setText("G");
			if (letterIndex == 7)
				letterViews[letterIndex].setText("H");
			if (letterIndex == 8)
				letterViews[letterIndex].setText("I");
			if (letterIndex == 9)
				letterViews[letterIndex].setText("J");
			if (letterIndex == 10)
				letterViews[letterIndex].setText("K");
			if (letterIndex == 11)
				letterViews[letterIndex].setText("L");
			if (letterIndex == 12)
				letterViews[letterIndex].setText("M");
			if (letterIndex == 13)
				letterViews[letterIndex].setText("N");
			if (letterIndex == 14)
				letterViews[letterIndex].setText("O");
			if (letterIndex == 15)
				letterViews[letterIndex].setText("P");
			if (letterIndex == 16)
				letterViews[letterIndex].setText("Q");
			if (letterIndex == 17)
				letterViews[letterIndex].setText("R");
			if (letterIndex == 18)
				letterViews[letterIndex].setText("S");
			if (letterIndex == 19)
				letterViews[letterIndex].setText("T");
			if (letterIndex == 20)
				letterViews[letterIndex].setText("U");
			if (letterIndex == 21)
				letterViews[letterIndex].setText("V");
			if (letterIndex == 22)
				letterViews[letterIndex].setText("W");
			if (letterIndex == 23)
				letterViews[letterIndex].setText("X");
			if (letterIndex == 24)
				letterViews[letterIndex].setText("Y");
			if (letterIndex == 25)
				letterViews[letterIndex].setText("Z");

			letterViews[letterIndex].setTextColor(Color.BLACK);
			letterViews[letterIndex].setTag(letterIndex);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 0);
			lp.weight = 1.0f;
			letterBar.addView(letterViews[letterIndex], lp);
			letterViews[letterIndex].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					int current = (Integer) v.getTag();
					EditText search = (EditText) findViewById(R.id.editText1);
					// setText fires afterTextChanged, which already filters, so the next line runs
					// the same query a second time.
					search.setText(letters[current]);
					filterContacts(letters[current]);
				}
			});
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Loaded before the first filterContacts, so the first rows bind with the saved color.
		listColor = prefs.getInt("listColor", Color.BLACK);
		context = this;
		// Must be found before filterContacts runs, because that method installs the adapter on
		// it.
		contactList = (ContactsListView) findViewById(R.id.my_list);
		registerForContextMenu(contactList);
		filterContacts("");

		searchBox = (EditText) findViewById(R.id.editText1);
		searchBox.addTextChangedListener(SimpleActivity.this);
		// Vibrates for 5 ms on every touch event the list receives, including moves. Returning
		// false lets the list still scroll and handle clicks.
		contactList.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

				vibrator.vibrate(5);

				return false;
			}
		});
		contactList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes the static contacts list, which matches the adapter
				// installed by the last filterContacts.
				selectedNumber = contacts.get(position).number;
				selectedName = contacts.get(position).name;
				showOptionsDialog();
			}
		});
		rowLayout = (RelativeLayout) findViewById(R.id.layout_row);
		ImageView colorPicker = (ImageView) findViewById(R.id.imageView1);
		colorPicker.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Opens with the current color. On selection the static color is updated, the list
				// is refiltered so rows bind with it, and the color is saved under the same
				// "listColor" key that onCreate reads.
				new ColorPickerDialog(SimpleActivity.context, new ColorPickerDialog.OnColorSelectedListener() {
					@Override
					public void onColorSelected(int color) {
						listColor = color;
						filterContacts(searchBox.getText().toString());
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("listColor", color);
						editor.commit();
					}
				 }, listColor).show();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Toggle the chosen list flag.
		switch (item.getItemId()) {
		case 0:
			// Each menu item flips its flag on the list and reports the event as handled.
			contactList.setEnhancing(!contactList.isEnhancing());
			return true;
		case 1:
			contactList.setPaging(!contactList.isPaging());
			return true;
		}
		return false;
	}
}
