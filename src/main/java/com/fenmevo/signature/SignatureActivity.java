/*
 * Runs a signature screen where the user draws on a signature pad, picks one of nine pen colors
 * from a row of circles and gets a pen width read from shared preferences. onCreate binds the
 * views, builds the two shared circle sizes and the slide animations, then calls createColorLinear
 * to fill the color row and applies the stored width. Each circle's click handler sets the pad's
 * pen color, enlarges only that circle and redraws a single preview circle. onActivityResult with
 * result code 1 saves a new width under "maxSize" and applies it to the pad at once.
 */
package com.fenmevo.signature;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenmevo.signature.views.SignaturePad;
import com.nordenor.sign.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;

public class SignatureActivity extends Activity implements View.OnClickListener {
	private SignaturePad mSignaturePad;
	private Button mClearButton;
	private Button color_button;
	private Button thickness_button;
	private LinearLayout completeButton;
	private LinearLayout cancelButton;
	private LinearLayout color_group;
	/**
	 * Single params objects shared by every circle, so LpBig and Lp must exist before any circle
	 * is created; changing one of them resizes every circle that uses it.
	 */
	private LinearLayout.LayoutParams LpBig;
	private LinearLayout.LayoutParams Lp;
	private TranslateAnimation mShowAction;
	private TranslateAnimation mHiddenAction;
	/**
	 * Circle shown alone in selectColorLinear; a new view replaces it on each color pick.
	 */
	private View OvalSelected;
	private View Oval000000;
	private View Ovalff0000;
	private View Ovalff9600;
	private View Ovalffff00;
	private View Oval00ff00;
	private View Oval00ff96;
	private View Oval0000ff;
	private View Ovalff00ff;
	private View Oval8F8F8F;
	private LinearLayout selectColorLinear;
	public int styleColors[] = new int[]{-16777216, -12283425,
			-4311774, -16084159, -16728065, -16084159, -14204789,
			-3316224, -11303285, -6283024};


	/**
	 * Preferences file holding "maxSize", which is read in onCreate and written in
	 * onActivityResult so the width survives restarts.
	 */
	SharedPreferences mPre = null;
	private static String DATASTORAGE_Preference_FILE_NAME = "preferenceTest";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yqt_signature_activity);
		mPre = getSharedPreferences(DATASTORAGE_Preference_FILE_NAME, Activity.MODE_PRIVATE);
		color_group = findViewById(R.id.color_group);
		mSignaturePad = findViewById(R.id.signature_pad);
		mClearButton = findViewById(R.id.clear_button);
		thickness_button = findViewById(R.id.thickness_button);
		cancelButton = findViewById(R.id.cancel_button);
		completeButton = findViewById(R.id.complete_button);
		selectColorLinear = findViewById(R.id.select_color);



		mClearButton.setOnClickListener(this);
		thickness_button.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);

		// Built before createColorLinear runs, because createOval hands these objects to each new
		// circle.
		LpBig = new LinearLayout.LayoutParams(
				(int)getResources().getDimension(R.dimen.color_circle_size),
				(int)getResources().getDimension(R.dimen.color_circle_size));
		LpBig.gravity = Gravity.CENTER;
		Lp = new LinearLayout.LayoutParams(
				(int)getResources().getDimension(R.dimen.color_circle_size1),
				(int)getResources().getDimension(R.dimen.color_circle_size1));
		Lp.gravity = Gravity.CENTER;

		// Starts one own height below its final spot (Y from 1.0 to 0.0, relative to self) and
		// slides up into place over 500 ms.
		mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);

		// Mirror of the show animation: it moves from place down by one own height, used just
		// before the row is made invisible.
		mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		mHiddenAction.setDuration(500);

		// Needs LpBig, Lp and mShowAction from the lines above. On this first call Oval000000 is
		// still null, so the row is built and slides in.
		createColorLinear();
		mPre = getSharedPreferences(DATASTORAGE_Preference_FILE_NAME, Activity.MODE_PRIVATE);
		// Falls back to 8 when nothing is stored yet. Integer division sets the minimum to a third
		// of the maximum, so 8 gives min 2 and max 8, and 10 gives min 3 and max 10.
		int penWidth = mPre.getInt("maxSize",8);
		mSignaturePad.setMinWidth(penWidth / 3);
		mSignaturePad.setMaxWidth(penWidth);
		// Keeps the clear button enabled only while the pad reports a signature; onClear turns it
		// off again.
		mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
			@Override
			public void onStartSigning() {

			}

			@Override
			public void onSigned() {
				mClearButton.setEnabled(true);

			}

			@Override
			public void onClear() {
				mClearButton.setEnabled(false);

			}
		});
	}

	// Builds the color picker on first call; later calls toggle its visibility.
	public void createColorLinear(){
		// Oval000000 works as the "already built" flag, since all nine circles are created
		// together in this branch.
		if (Oval000000 ==null) {
			// Only the black circle starts big, which matches the pad's first color as shown by
			// the black circle.
			Oval000000 = createOval(1,"#000000",true);
			Ovalff0000 = createOval(2,"#ff0000",false);
			Ovalff9600 = createOval(3,"#ff9600",false);
			Ovalffff00 = createOval(4,"#ffff00",false);
			Oval00ff00 = createOval(5,"#00ff00",false);
			Oval00ff96 = createOval(6,"#00ff96",false);
			Oval0000ff = createOval(7,"#0000ff",false);
			Ovalff00ff = createOval(8,"#ff00ff",false);
			Oval8F8F8F = createOval(9,"#8F8F8F",false);

			Oval000000.setOnClickListener(this);
			Ovalff0000.setOnClickListener(this);
			Ovalff9600.setOnClickListener(this);
			Ovalffff00.setOnClickListener(this);
			Oval00ff00.setOnClickListener(this);
			Oval00ff96.setOnClickListener(this);
			Oval0000ff.setOnClickListener(this);
			Ovalff00ff.setOnClickListener(this);
			Oval8F8F8F.setOnClickListener(this);

			// Each circle gets its own weighted wrapper, so the nine share color_group's space
			// equally and stay centered in their cells.
			color_group.addView(addColorView(Oval000000));
			color_group.addView(addColorView(Ovalff0000));
			color_group.addView(addColorView(Ovalff9600));
			color_group.addView(addColorView(Ovalffff00));
			color_group.addView(addColorView(Oval00ff00));
			color_group.addView(addColorView(Oval00ff96));
			color_group.addView(addColorView(Oval0000ff));
			color_group.addView(addColorView(Ovalff00ff));
			color_group.addView(addColorView(Oval8F8F8F));
			// A view holds a single click listener, so these per-color handlers replace the
			// activity listener set just above for every circle.
			Oval000000.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSignaturePad.setPenColor(Color.parseColor("#000000"));
					// Shrinks the other eight circles and then enlarges the clicked one, so the
					// current color is the only big circle in the row.
					Ovalff0000.setLayoutParams(Lp);
					Ovalff9600.setLayoutParams(Lp);
					Ovalffff00.setLayoutParams(Lp);
					Oval00ff00.setLayoutParams(Lp);
					Oval00ff96.setLayoutParams(Lp);
					Oval0000ff.setLayoutParams(Lp);
					Ovalff00ff.setLayoutParams(Lp);
					Oval8F8F8F.setLayoutParams(Lp);
					v.setLayoutParams(LpBig);

					// Clearing first keeps exactly one preview circle; without it each pick would
					// add another circle to selectColorLinear.
					selectColorLinear.removeAllViews();
					OvalSelected = createOval(1,"#000000",true);
					selectColorLinear.addView(addColorView(OvalSelected));
				}
			});
			Ovalff0000.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSignaturePad.setPenColor(Color.parseColor("#ff0000"));
					Oval000000.setLayoutParams(Lp);
					Ovalff9600.setLayoutParams(Lp);
					Ovalffff00.setLayoutParams(Lp);
					Oval00ff00.setLayoutParams(Lp);
					Oval00ff96.setLayoutParams(Lp);
					Oval0000ff.setLayoutParams(Lp);
					Ovalff00ff.setLayoutParams(Lp);
					Oval8F8F8F.setLayoutParams(Lp);
					v.setLayoutParams(LpBig);

					selectColorLinear.removeAllViews();
					OvalSelected = createOval(1,"#ff0000",true);
					selectColorLinear.addView(addColorView(OvalSelected));
				}
			});
			Ovalff9600.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSignaturePad.setPenColor(Color.parseColor("#ff9600"));
					Oval000000.setLayoutParams(Lp);
					Ovalff0000.setLayoutParams(Lp);
					Ovalffff00.setLayoutParams(Lp);
					Oval00ff00.setLayoutParams(Lp);
					Oval00ff96.setLayoutParams(Lp);
					Oval0000ff.setLayoutParams(Lp);
					Ovalff00ff.setLayoutParams(Lp);
					Oval8F8F8F.setLayoutParams(Lp);
					v.setLayoutParams(LpBig);

					selectColorLinear.removeAllViews();
					OvalSelected = createOval(1,"#ff9600",true);
					selectColorLinear.addView(addColorView(OvalSelected));
				}
			});
			Ovalffff00.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSignaturePad.setPenColor(Color.parseColor("#ffff00"));
					Oval000000.setLayoutParams(Lp);
					Ovalff0000.setLayoutParams(Lp);
					Ovalff9600.setLayoutParams(Lp);
					Oval00ff00.setLayoutParams(Lp);
					Oval00ff96.setLayoutParams(Lp);
					Oval0000ff.setLayoutParams(Lp);
					Ovalff00ff.setLayoutParams(Lp);
					Oval8F8F8F.setLayoutParams(Lp);
					v.setLayoutParams(LpBig);

					selectColorLinear.removeAllViews();
					OvalSelected = createOval(1,"#ffff00",true);
					selectColorLinear.addView(addColorView(OvalSelected));
				}
			});Oval00ff00.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSignaturePad.setPenColor(Color.parseColor("#00ff00"));
					Oval000000.setLayoutParams(Lp);
					Ovalff0000.setLayoutParams(Lp);
					Ovalff9600.setLayoutParams(Lp);
					Ovalffff00.setLayoutParams(Lp);
					Oval00ff96.setLayoutParams(Lp);
					Oval0000ff.setLayoutParams(Lp);
					Ovalff00ff.setLayoutParams(Lp);
					Oval8F8F8F.setLayoutParams(Lp);
					v.setLayoutParams(LpBig);

					selectColorLinear.removeAllViews();
					OvalSelected = createOval(1,"#00ff00",true);
					selectColorLinear.addView(addColorView(OvalSelected));
			}
			});Oval00ff96.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSignaturePad.setPenColor(Color.parseColor("#00ff96"));
					Oval000000.setLayoutParams(Lp);
					Ovalff0000.setLayoutParams(Lp);
					Ovalff9600.setLayoutParams(Lp);
					Ovalffff00.setLayoutParams(Lp);
					Oval00ff00.setLayoutParams(Lp);
					Oval0000ff.setLayoutParams(Lp);
					Ovalff00ff.setLayoutParams(Lp);
					Oval8F8F8F.setLayoutParams(Lp);
					v.setLayoutParams(LpBig);

					selectColorLinear.removeAllViews();
					OvalSelected = createOval(1,"#00ff96",true);
					selectColorLinear.addView(addColorView(OvalSelected));
			}
			});Oval0000ff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSignaturePad.setPenColor(Color.parseColor("#0000ff"));
					Oval000000.setLayoutParams(Lp);
					Ovalff0000.setLayoutParams(Lp);
					Ovalff9600.setLayoutParams(Lp);
					Ovalffff00.setLayoutParams(Lp);
					Oval00ff00.setLayoutParams(Lp);
					Oval00ff96.setLayoutParams(Lp);
					Ovalff00ff.setLayoutParams(Lp);
					Oval8F8F8F.setLayoutParams(Lp);
					v.setLayoutParams(LpBig);

					selectColorLinear.removeAllViews();
					OvalSelected = createOval(1,"#0000ff",true);
					selectColorLinear.addView(addColorView(OvalSelected));
			}
			});Ovalff00ff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSignaturePad.setPenColor(Color.parseColor("#ff00ff"));
					Oval000000.setLayoutParams(Lp);
					Ovalff0000.setLayoutParams(Lp);
					Ovalff9600.setLayoutParams(Lp);
					Ovalffff00.setLayoutParams(Lp);
					Oval00ff00.setLayoutParams(Lp);
					Oval00ff96.setLayoutParams(Lp);
					Oval0000ff.setLayoutParams(Lp);
					Oval8F8F8F.setLayoutParams(Lp);
					v.setLayoutParams(LpBig);

					selectColorLinear.removeAllViews();
					OvalSelected = createOval(1,"#ff00ff",true);
					selectColorLinear.addView(addColorView(OvalSelected));

			}
			});Oval8F8F8F.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSignaturePad.setPenColor(Color.parseColor("#8F8F8F"));
					Oval000000.setLayoutParams(Lp);
					Ovalff0000.setLayoutParams(Lp);
					Ovalff9600.setLayoutParams(Lp);
					Ovalffff00.setLayoutParams(Lp);
					Oval00ff00.setLayoutParams(Lp);
					Oval00ff96.setLayoutParams(Lp);
					Oval0000ff.setLayoutParams(Lp);
					Ovalff00ff.setLayoutParams(Lp);
					v.setLayoutParams(LpBig);

					selectColorLinear.removeAllViews();
					OvalSelected = createOval(1,"#8F8F8F",true);
					selectColorLinear.addView(addColorView(OvalSelected));
			}
			});
			// The animation starts before the visibility change, so the row slides in as it
			// appears.
			color_group.startAnimation(mShowAction);
			color_group.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE rather than GONE keeps the row's space in the layout while it is hidden,
			// so views around it don't move.
			if (color_group.getVisibility() ==View.VISIBLE) {
				color_group.startAnimation(mHiddenAction);
				color_group.setVisibility(View.INVISIBLE);
			}else {
				color_group.startAnimation(mShowAction);
				color_group.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Wraps a view in a LinearLayout with MATCH_PARENT sizes and weight 1, so the wrapper fills an
	 * equal share of its parent and centers the child.
	 */
	public LinearLayout addColorView(View view){
		LinearLayout ll = new LinearLayout(SignatureActivity.this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1);
		lp.gravity = Gravity.CENTER;
		ll.setGravity(Gravity.CENTER);
		ll.setLayoutParams(lp);
		ll.addView(view);
		return ll;
	}

	/**
	 * Makes a bare View drawn as a filled oval in the given "#rrggbb" color, sized by LpBig when
	 * isbig is true and by Lp otherwise. Color.parseColor throws IllegalArgumentException on a
	 * string it cannot parse.
	 */
	public View createOval(int index,String color,Boolean isbig){
		View view = new View(SignatureActivity.this);

		if (isbig) view.setLayoutParams(LpBig);
		else view.setLayoutParams(Lp);
		ShapeDrawable gradientDrawable = new ShapeDrawable(new OvalShape());
		gradientDrawable.getPaint().setColor(Color.parseColor(color));
		StateListDrawable stateDrawable = new StateListDrawable();
		// The same oval is used for the enabled state and for the empty default state, so the
		// circle looks the same whether or not it is enabled.
		stateDrawable.addState(new int[]{android.R.attr.state_enabled}, gradientDrawable);
		stateDrawable.addState(new int[]{}, gradientDrawable);
		view.setBackground(stateDrawable);
		view.setTag(1);
		return view;
	}

	/**
	 * Encodes the bitmap as PNG into memory and returns the bytes. PNG is lossless, so the quality
	 * value of 100 has no effect on the output.
	 */
	public static byte[] convertBitmap2Bytes(Bitmap bm) {
		int pixelCount = bm.getWidth() * bm.getHeight();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		BufferedOutputStream bos = new BufferedOutputStream(baos, pixelCount);
		return baos.toByteArray();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is handled, and in that case data and its extras must be present.
		// getInt returns 0 for a missing key, which leads to the fallback below.
		if (resultCode == 1){
			int maxSize = data.getExtras().getInt("maxSize");

			// A zero width would give the pad a min and max of 0, so it is replaced by the same
			// default of 8 that onCreate uses.
			if (maxSize ==0){
				maxSize = 8;
			}
			mPre = getSharedPreferences(DATASTORAGE_Preference_FILE_NAME, Activity.MODE_PRIVATE);
			// commit writes to disk before returning, so the next onCreate reads the new value.
			mPre.edit().putInt("maxSize",maxSize).commit();


			// Uses the same one-third rule as onCreate. For example, a maxSize of 12 gives a min
			// of 4 and a max of 12.
			mSignaturePad.setMinWidth(maxSize / 3);
			mSignaturePad.setMaxWidth(maxSize);
		}
	}

	@Override
	public void onClick(View view) {
	}
}
