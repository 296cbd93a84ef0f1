/*
 * Shows the name stored in "MyPrefsFile" and a default avatar. Tapping the photo opens the system
 * image picker, and the decoded picture is held in memory until Save is pressed. saveProfile
 * checks the name and writes it. When a photo was chosen, it also writes a PNG to external storage
 * and sets a flag. It then updates the static fields and views that HomeScreen exposes, so an open
 * drawer changes at once.
 */
package com.evdelia.CRBT;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Edits the user name and photo shown in the navigation drawer.
 */
public class EditUserProfile extends ActionBarActivity {

	/**
	 * Request code that onActivityResult matches to recognise the picker's result.
	 */
	static final int PICK_PHOTO = 1;

	SharedPreferences settings;
	EditText userNameInput;
	ImageView userPhoto;
	/**
	 * Null until a photo is picked; Save writes an image file only when this is set, so the stored
	 * picture is kept if no new one was chosen.
	 */
	Bitmap chosenPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_user_profile);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ED1C26")));
		getSupportActionBar().setTitle(R.string.edit_profile);

		settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		userNameInput = (EditText) findViewById(R.id.edit_user_name);
		// Shows an empty field when no name has been saved yet.
		userNameInput.setText(settings.getString("userName", ""));

		userPhoto = (ImageView) findViewById(R.id.edit_user_photo);
		// The view starts on the default drawable, whatever was saved before; only a new pick
		// replaces it.
		userPhoto.setImageResource(R.drawable.user_avatar_client_2);
		userPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, PICK_PHOTO);
			}
		});

		Button save = (Button) findViewById(R.id.save_profile);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveProfile();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a result without a URI leaves chosenPhoto and the view unchanged.
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri photoUri = data.getData();
			try {
				InputStream inputStream = getContentResolver().openInputStream(photoUri);
				// decodeStream returns null for data it cannot decode; the view is then cleared
				// and, with chosenPhoto null, no image is saved.
				chosenPhoto = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				userPhoto.setImageBitmap(chosenPhoto);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Saves the name and the chosen photo where HomeScreen reads them, and shows them in the drawer. */
	void saveProfile() {
		// Trimmed so that a name of only spaces counts as empty; an input of "  x  " is stored as
		// "x".
		String name = userNameInput.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(this, R.string.empty_user_name, Toast.LENGTH_SHORT).show();
			return;
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("userName", name);
		if (chosenPhoto != null) {
			try {
				// The picture goes to BitmapImages/userImage.png under the external storage root;
				// mkdirs also returns false when the directory already exists, and that result is
				// not checked.
				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BitmapImages");
				dir.mkdirs();
				FileOutputStream out = new FileOutputStream(new File(dir, "userImage.png"));
				// PNG is lossless, so the quality argument of 100 has no effect on the output.
				chosenPhoto.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				// The flag and the HomeScreen image are set only after the file is written. On an
				// IOException they stay unchanged, but the name below is still saved.
				editor.putBoolean("userImageExists", true);
				HomeScreen.userImageExists = true;
				if (HomeScreen.userImage != null) {
					HomeScreen.userImage.setImageBitmap(chosenPhoto);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// commit writes synchronously, so a screen that reads these preferences right after sees
		// the new values.
		editor.commit();
		HomeScreen.userName = name;
		// Null when no HomeScreen view exists; in that case only the preferences and the static
		// field carry the new name.
		if (HomeScreen.shutterUserName != null) {
			HomeScreen.shutterUserName.setText(name);
		}
		finish();
	}
}
