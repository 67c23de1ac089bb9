/*
 * Shows a settings screen where the user picks one of four theme radio buttons and sends them back
 * to the dialer. The chosen button's position in the radio group is written to the private
 * "MY_SHARED_PREF" preferences as soon as the selection changes. The same preferences are read
 * when the screen is created, so the saved choice is checked again. Saving and restoring must use
 * the same key and the same child order in the group.
 */
package com.quavivel.oldphonedialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

public class SetDesign  extends Activity {
RadioGroup themeGroup;
TextView titleBar;
LinearLayout linearLayout;
RadioButton themeButton1;
RadioButton themeButton0;
RadioButton themeButton2;
RadioButton themeButton3;
Button okButton;

/**
 * The key used both to write the selection in the listener and to read it back in
 * restoreSelectedTheme.
 */
final String savedIndexKey = "SAVED_RADIO_BUTTON_INDEX";
OnCheckedChangeListener themeChangeListener = new OnCheckedChangeListener() {

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // find which radio button is selected
        RadioButton selectedbutton = (RadioButton) themeGroup.findViewById(checkedId);
        // Stores the button's position among the group's children, not its view id, so picking the
        // third child saves 2.
        saveIntPreference(savedIndexKey, themeGroup.indexOfChild(selectedbutton));
    }

};

private void restoreSelectedTheme() {
    // Falls back to 0 when nothing has been saved yet, so the first child is checked on first
    // launch.
    int savedIndex = getSharedPreferences("MY_SHARED_PREF",Context.MODE_PRIVATE).getInt(savedIndexKey, 0);
    RadioButton selectedbutton = (RadioButton) themeGroup.getChildAt(savedIndex);
    selectedbutton.setChecked(true);
}

private void saveIntPreference(String key, int value) {
    SharedPreferences data = getSharedPreferences("MY_SHARED_PREF",Context.MODE_PRIVATE);
    Editor editor = data.edit();
    editor.putInt(key, value);
    editor.apply();
}

@Override
public void onBackPressed() {
    super.onBackPressed();
}

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.setting_layout);
    titleBar = (TextView)findViewById(R.id.titlebar); 
    linearLayout= (LinearLayout)findViewById(R.id.linear);    
    
    themeButton0 = (RadioButton)findViewById(R.id.radio0);
    themeButton1 = (RadioButton)findViewById(R.id.radio1);
    themeButton2 = (RadioButton)findViewById(R.id.radio2);
    themeButton3 = (RadioButton)findViewById(R.id.radio3);
    okButton = (Button) findViewById(R.id.okbt);
    themeButton0.setTextColor(Color.WHITE);
    themeButton1.setTextColor(Color.WHITE);
    themeButton2.setTextColor(Color.WHITE);
    themeButton3.setTextColor(Color.WHITE);
    
    themeGroup = (RadioGroup)findViewById(R.id.themesgroup);
    // The listener is attached before the restore, so checking the saved button fires it and
    // writes the same index back.
    themeGroup.setOnCheckedChangeListener(themeChangeListener);
    restoreSelectedTheme();
    
    okButton.setBackgroundResource(R.drawable.ok);
    okButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
            // return to the dialer screen
            Intent goback=new Intent(getApplicationContext(),OldDialerActivity.class);
            startActivity(goback);
            finish();
        }
    });
}
@Override
protected void onDestroy() {    super.onDestroy();    finish();    
    java.lang.Runtime.getRuntime().gc();
    System.gc();
}
}
