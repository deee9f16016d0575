/*
 * Full-screen image viewer that shows one picture from whichever source the launching Intent
 * supplies: a single web URL, a chat image URL, a list of local file paths, or a list of hospital
 * models. ChangeImage picks the source by fixed precedence and loads it, and it sets up a save
 * button for the first source. For the file list and the hospital list, touches on the image feed
 * a GestureDetector, and horizontal flings move a wrapping position index, then call ChangeImage
 * again. The position starts at 0, or at the "position" extra when a file list is given.
 */
package com.evlevan.dot.Patient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evlevan.dot.PatientAdapters.HospitalImagesAdapter;
import com.evlevan.dot.PatientModels.NearByHospitalsBabyStoresModel;
import com.evlevan.dot.R;
import com.evlevan.dot.common.BaseActivity;
import com.evlevan.dot.services.UserPicture;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FullImageActivity extends BaseActivity {
	
	public FullImageActivity (){}

	/**
	 * Index of the shown image within the file list or the hospital list. Flings keep it in the
	 * range 0 to imagesCount minus 1.
	 */
	public int position=0;
	/**
	 * Minimum travel in pixels, and minimum speed in pixels per second, for a fling to count as a
	 * swipe.
	 */
	private static final int SWIPE_MIN_DISTANCE = 60;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	
	public String imageUrl="";
	public String chatImageUrl="";
	public ArrayList<String> mFileList = new ArrayList();
	ArrayList<NearByHospitalsBabyStoresModel>myList;
	ImageView imageView;
	TextView save;
	int dr_profile_position;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.full_image);
		Intent intent = getIntent();
		// Bundle.getString returns null for a missing key, and those nulls decide which branch of
		// ChangeImage runs.
		imageUrl=intent.getExtras().getString("selected_gallery_image");
        chatImageUrl=intent.getExtras().getString("selected_gallery_image_chat");
        mFileList = (ArrayList<String>) getIntent().getSerializableExtra("drprofile");
        // getInt gives 0 when the key is absent. The value is only used when a file list was
        // passed.
        dr_profile_position = getIntent().getExtras().getInt("position");
        if (mFileList!=null){
            position = dr_profile_position ;
            Log.d("size",String.valueOf(mFileList.size()));
        }
		myList = (ArrayList<NearByHospitalsBabyStoresModel>)getIntent().getSerializableExtra("selected_gallery_category");
		ChangeImage(position);
	}

	/**
	 * One detector is shared by every touch listener ChangeImage sets. Because those listeners
	 * return true, the detector receives every event of a gesture.
	 */
	private GestureDetector gdt = new GestureDetector(new GestureListener());
	int imagesCount=0;
	/**
	 * Decides swipes by comparing the start and end points of a fling. Horizontal swipes change
	 * the image, and vertical swipes are consumed without any change.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
			// The count is taken when the fling happens. The hospital list's size is read through
			// a new HospitalImagesAdapter, and the file list's size is read directly.
			if (myList !=null){
				HospitalImagesAdapter imagesAdapter = new HospitalImagesAdapter(FullImageActivity.this,myList);
				imagesCount = imagesAdapter.getItemCount();
			}else if (mFileList!=null){
                imagesCount = mFileList.size();
            }

			// A swipe to the left moves forward and wraps to 0. For example, with 3 images and
			// position 2, the position goes to 3 and then resets to 0.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				position++;
				if (position == imagesCount) {
					position=0;
				}				

				ChangeImage(position);
				return true;
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			position--;
			if (position < 0) {
				position =imagesCount -1 ;
			}


				ChangeImage(position);
				return true;
			}else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				return true;
			} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				return true;
			} else {
				return false;
			}   
		}
	}

	/**
	 * Shows the image for index from the first source present, in this order: imageUrl, then
	 * chatImageUrl, then mFileList, then myList. index only matters for the last two sources. The
	 * views are looked up again on every call.
	 */
	public void ChangeImage(final int index){
		imageView = (ImageView) findViewById(R.id.full_image_view);
        save = (TextView) findViewById(R.id.save_image);
		if (imageUrl!=null){
			String img_url = imageUrl;
			Log.d("Full Image Act Coupons","img_url: "+img_url);
			Glide.with(this).load(img_url).into(imageView);
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Glide may still be loading, so saving waits until the view holds a
					// bitmap-backed drawable.
					if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
						Toast.makeText(getApplicationContext(),"Image not loaded yet",Toast.LENGTH_SHORT).show();
						return;
					}
					Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
					// insertImage adds the bitmap to the device gallery with a fixed title and
					// description, and it returns null when the insert fails.
					String savedUri = MediaStore.Images.Media.insertImage(getContentResolver(),bitmap,"PregApp","PregAppImages");
					if (savedUri == null) {
						Toast.makeText(getApplicationContext(),"Unable to save image",Toast.LENGTH_SHORT).show();
						return;
					}
					Toast.makeText(getApplicationContext(),"Image saved to Gallery",Toast.LENGTH_SHORT).show();
				}
			});
		}
		else if (chatImageUrl != null){
			String img_url = chatImageUrl;
			Log.d("Full Image Act Coupons","img_url: "+img_url);
			Glide.with(this).load(img_url).into(imageView);
            // Chat images can be viewed but not saved, so the button stays hidden while still
            // taking up its space.
            save.setVisibility(View.INVISIBLE);
		}else if (mFileList!=null){
		    Log.d("dr_profile","entered");

            try {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                save.setVisibility(View.GONE);
                File fileName = new File(mFileList.get(index));
                Log.d("dr_profile_position", String.valueOf(index));
                Log.d("dr_profile", String.valueOf(fileName));
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        gdt.onTouchEvent(event);
                        return true;
                    }
                });
                // UserPicture decodes the local file through the content resolver. An IOException
                // leaves the previous image in place and shows a toast.
                imageView.setImageBitmap(new UserPicture(Uri.fromFile(fileName), getContentResolver()).getBitmap());
            }catch (IOException e){
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),"Unable to load image",Toast.LENGTH_SHORT).show();
            }
        }
		else{
			// The last case assumes myList was passed. It loads the hospital image by appending
			// its file name to the backend file path.
			String img_url = "https://backend.example/app/file/" + myList.get(index).getHospitalImage();
			Log.d("Full Image Activity","img_url: "+img_url);
			Glide.with(this).load(img_url).into(imageView);
			save.setVisibility(View.GONE);
			imageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					gdt.onTouchEvent(event);
					return true;
				}
			});
		}

	}	
    @Override
    public void onBackPressed() {
    	
    	// Requests a garbage collection and then closes the viewer. The default back handling is
    	// not called.
    	Runtime.getRuntime().gc();
    	FullImageActivity.this.finish();
    }
}
