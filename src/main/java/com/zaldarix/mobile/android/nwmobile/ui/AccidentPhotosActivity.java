/*
 * Runs the screen where a user attaches four kinds of accident photo (crash scene, your car, other
 * car, licence plate) to one claim and browses them full size. Each photo type keeps a database
 * row id in its own field, where 0 means no photo is stored. Camera or gallery results come back
 * through onActivityResult, which inserts or updates the row and refreshes the matching thumbnail.
 * The static CURRENT_VIEW chooses between the thumbnail grid and the full-size viewer, and most
 * handlers read it to decide whether to redraw the viewer. Context menus, dialogs and the next and
 * previous buttons all act on the type held in mPhotoSelected.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Photos;
import com.zaldarix.mobile.android.nwmobile.utils.ImageHelper;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;
import com.zaldarix.mobile.android.nwmobile.utils.StringUtils;

import java.io.File;

public class AccidentPhotosActivity extends NWActivity
{
   /**
    * Screen modes held in CURRENT_VIEW: the thumbnail grid, or the full-size viewer with or
    * without the header and button bar.
    */
   private static final int ACCIDENT_PHOTO_VIEW = 0;
   private static final int FULLSIZE_PHOTO_VIEW_WITH_BUTTONBAR = 1;
   private static final int FULLSIZE_PHOTO_VIEW_WITHOUT_BUTTONBAR = 2;
   /**
    * Static, so the mode is shared by every instance of this activity and outlives any single
    * instance; it is also saved and restored through the instance-state bundle.
    */
   private static int CURRENT_VIEW = ACCIDENT_PHOTO_VIEW;

   // context menu and alert dialog
   private static final int EXISTING_PHOTO = 0;
   /**
    * These values serve both as context menu item ids and as request codes for
    * startActivityForResult, so onActivityResult can match requestCode against them directly.
    */
   private static final int NEW_PHOTO = 1;
   private static final int DELETE_PHOTO = 2;
   private static final int FULL_SIZE_PHOTO = 3;

   /**
    * Ids passed to showDialog and switched on in onCreateDialog.
    */
   private static final int ALERT_DELETE_PHOTO = 0;
   private static final int ALERT_BAD_IMAGE_BAD = 1;

   /**
    * Added to the photo type to form each glow view's tag, so glow tags are 10 to 13 while
    * thumbnail tags are 0 to 3 and the two kinds never share a tag in findViewWithTag.
    */
   private static final int PHOTO_GLOW_CONSTANT = 10;

   static final int SCALE_RATIO = 320;

   /**
    * Passed as the zoom ratio of 1 to both ImageHelper photo processing calls.
    */
   static final int ORIENTATION_NORMAL = 1;

   static final double GALLERY_RATIO = 0.5;

   private View buttonBarView;
   private View accidentPhotosLayout;
   private View fullSizePhotoLayout;
   private View header;
   private TextView title;
   private ImageView mCrashSceneGlowImageView;
   private ImageView mCrashSceneImageView;
   private ImageView mYourCarGlowImageView;
   private ImageView mYourCarImageView;
   private ImageView mOtherCarGlowImageView;
   private ImageView mOtherCarImageView;
   private ImageView mLicensePlateGlowImageView;
   private ImageView mLicensePlateImageView;
   private ImageView fullPhotoView;
   private ImageButton nextButton;
   private ImageButton previousButton;

   String titleText;

   /**
    * File name of the temporary camera output, kept between starting the camera and receiving its
    * result.
    */
   private String mTempPhotoName;
   
   /**
    * Photo type codes; they are stored in the database type column, used as thumbnail tags and
    * indexed in photoOrder.
    */
   private static final int CRASH_SCENE_PHOTO = 0;
   private static final int YOUR_CAR_PHOTO = 1;
   private static final int OTHER_CAR_PHOTO = 2;
   private static final int LICENSE_PLATE_PHOTO = 3;

   /**
    * Holds the types in browsing order; because each entry equals its index, showNextPreviousPhoto
    * passes the loop index straight to photoExists.
    */
   private int[] photoOrder = 
   { 
      CRASH_SCENE_PHOTO, 
      YOUR_CAR_PHOTO, 
      OTHER_CAR_PHOTO, 
      LICENSE_PLATE_PHOTO };

   /**
    * Photo type the current menu, dialog or viewer acts on; -1 before any selection.
    */
   private int mPhotoSelected = -1;
   
   /**
    * Database row id of each stored photo, or 0 when that type has none; photoExists, the context
    * menu and the delete dialog all test against 0.
    */
   protected Long mCrashScenePhotoId = 0L;
   protected Long mYourCarPhotoId = 0L;
   protected Long mOtherCarPhotoId = 0L;
   protected Long mLicensePlatePhotoId = 0L;

   private long mParentId;

   private Photos mPhotosDbAdapter;

   /**
    * Row id of the photo last chosen by the context menu or viewer, read later by the delete
    * dialog.
    */
   private long selectedId;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {

      super.onCreate(savedInstanceState);
      // Window features must be requested before setContentView, so this call has to stay first.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.setContentView(R.layout.take_photos);
      buttonBarView = findViewById(R.id.footerButtonPanel);
      accidentPhotosLayout = findViewById(R.id.accidentPhotoView);
      fullSizePhotoLayout = findViewById(R.id.fullPhotoViewLayout);
      fullPhotoView = (ImageView) findViewById(R.id.fullPhotoView);
      
      header = findViewById(R.id.takePhotoTitleHeader);
      nextButton = (ImageButton) findViewById(R.id.nextButton);
      // Next and previous step through only the photo types that have a stored photo, wrapping at
      // the ends.
      nextButton.setOnClickListener(new OnClickListener(){
         public void onClick(View v)
         {
            showNextPreviousPhoto(true);
         }
      });
      
      previousButton = (ImageButton)findViewById(R.id.previousButton);
      previousButton.setOnClickListener(new OnClickListener()
      {
         public void onClick(View v)
         {
            showNextPreviousPhoto(false);
         }
      });
      

      title = (TextView) findViewById(R.id.takePhotoTitle);
      titleText = getResources().getString(R.string.take_photos_title);
      // The header title is later replaced by the photo name in the viewer and reset to this text
      // when returning to the grid.
      title.setText(titleText);

      // get image views
      mCrashSceneImageView = (ImageView) findViewById(R.id.take_photos_crashscene);
      mYourCarImageView = (ImageView) findViewById(R.id.take_photos_yourcar);
      mOtherCarImageView = (ImageView) findViewById(R.id.take_photos_othercar);
      mLicensePlateImageView = (ImageView) findViewById(R.id.take_photos_licenseplate);

      // set the tag for each image
      mCrashSceneImageView.setTag((Integer) CRASH_SCENE_PHOTO);
      mYourCarImageView.setTag((Integer) YOUR_CAR_PHOTO);
      mOtherCarImageView.setTag((Integer) OTHER_CAR_PHOTO);
      mLicensePlateImageView.setTag((Integer) LICENSE_PLATE_PHOTO);

      mCrashSceneGlowImageView = (ImageView) findViewById(R.id.take_photos_crashscene_glow);
      mYourCarGlowImageView = (ImageView) findViewById(R.id.take_photos_yourcar_glow);
      mOtherCarGlowImageView = (ImageView) findViewById(R.id.take_photos_othercar_glow);
      mLicensePlateGlowImageView = (ImageView) findViewById(R.id.take_photos_licenseplate_glow);

      /**
       * This will enable the accident photo to receive focus and respond to the
       * onCreateContextMenu
       */
      registerForContextMenu(mCrashSceneGlowImageView);
      registerForContextMenu(mYourCarGlowImageView);
      registerForContextMenu(mOtherCarGlowImageView);
      registerForContextMenu(mLicensePlateGlowImageView);
      // The full-size view also gets a context menu; its tag is set to the raw photo type by
      // showFullSizePhoto, which is why onCreateContextMenu skips the glow offset in that mode.
      registerForContextMenu(fullPhotoView);

      // set the tag for each glow icon
      mCrashSceneGlowImageView.setTag(Integer.valueOf(CRASH_SCENE_PHOTO + PHOTO_GLOW_CONSTANT));
      mYourCarGlowImageView.setTag(Integer.valueOf(YOUR_CAR_PHOTO + PHOTO_GLOW_CONSTANT));
      mOtherCarGlowImageView.setTag(Integer.valueOf(OTHER_CAR_PHOTO + PHOTO_GLOW_CONSTANT));
      mLicensePlateGlowImageView.setTag(Integer.valueOf(LICENSE_PLATE_PHOTO + PHOTO_GLOW_CONSTANT));

      mPhotosDbAdapter = new Photos(this);
      // The adapter stays open from here until onDestroy, so every database call in this class
      // must happen between the two.
      mPhotosDbAdapter.open();

      fullPhotoView.setOnClickListener(fullSizePhotoClickListener);
      
      Bundle extras = getIntent().getExtras();
      // The launching intent must carry the claim id extra; getExtras is used without a null
      // check, and every photo row is created under this parent id.
      mParentId = extras.getLong(ClaimDetailActivity.CLAIM_ID);
   }

   @Override
   protected void toggleView(int screen){
      
      super.toggleView(screen);
      // Going back to the grid shows the header again, but restores the button bar only when the
      // viewer had hidden it; the full-size branch leaves header and bar visibility as the click
      // listener set them.
      if (screen == ACCIDENT_PHOTO_VIEW){
         accidentPhotosLayout.invalidate();
         fullSizePhotoLayout.setVisibility(LinearLayout.INVISIBLE);
         accidentPhotosLayout.setVisibility(LinearLayout.VISIBLE);      
         header.setVisibility(View.VISIBLE);
         if (CURRENT_VIEW == FULLSIZE_PHOTO_VIEW_WITHOUT_BUTTONBAR){
            buttonBarView.setVisibility(View.VISIBLE);
         }
      }
      else{
         fullSizePhotoLayout.invalidate();
         fullSizePhotoLayout.setVisibility(LinearLayout.VISIBLE);
         accidentPhotosLayout.setVisibility(LinearLayout.INVISIBLE);
      }
      // Recorded after the switch so the grid branch above can still see which mode it is leaving.
      CURRENT_VIEW = screen;
   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();

      if (mPhotosDbAdapter != null)
      {
         mPhotosDbAdapter.close();
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);

      // A cancelled camera or picker returns another result code, in which case nothing is stored
      // and no dialog appears.
      if (resultCode == RESULT_OK)
      {
         Bitmap photoBitmap = null;
         int zoomRatio = ORIENTATION_NORMAL;

         if (requestCode == NEW_PHOTO)
         {
            // process new photo and then assign image
            photoBitmap = ImageHelper.processNewPhoto(this, mTempPhotoName, zoomRatio);
         }
         else if (requestCode == EXISTING_PHOTO)
         {
            // process existing photo and then assign selected image
            Uri selectedImage = data.getData();
            // Only a gallery pick reads data; the camera branch instead reads the file named in
            // mTempPhotoName, which it was told to write to.
            photoBitmap = ImageHelper.processExistingPhoto(this, selectedImage, zoomRatio);
         }

         // A null bitmap means the chosen file could not be turned into an image, which leads to
         // the invalid file dialog below.
         if (photoBitmap != null)
         {
            // depending on context of request either update or insert
            // photo into db
            switch (mPhotoSelected)
            {
               case CRASH_SCENE_PHOTO:
               {
                  // A zero id means no row exists yet, so a new row is inserted and its returned
                  // id kept; otherwise the existing row for that type is overwritten, keeping one
                  // row per type per claim.
                  if (mCrashScenePhotoId == 0)
                  {
                     mCrashScenePhotoId = mPhotosDbAdapter.createPhoto(CRASH_SCENE_PHOTO,
                           ImageHelper.convertBitmapToByteArray(photoBitmap), mParentId);
                  }
                  else
                  {
                     mPhotosDbAdapter.updatePhoto(mCrashScenePhotoId, CRASH_SCENE_PHOTO, ImageHelper.convertBitmapToByteArray(photoBitmap), mParentId);
                  }
                  break;
               }
               case YOUR_CAR_PHOTO:
               {
                  if (mYourCarPhotoId == 0)
                  {
                     mYourCarPhotoId = mPhotosDbAdapter.createPhoto(YOUR_CAR_PHOTO,
                           ImageHelper.convertBitmapToByteArray(photoBitmap), mParentId);
                  }
                  else 
                  {
                     mPhotosDbAdapter.updatePhoto(mYourCarPhotoId, YOUR_CAR_PHOTO, ImageHelper.convertBitmapToByteArray(photoBitmap), mParentId);
                  }
                  break;
               }
               case OTHER_CAR_PHOTO:
               {
                  if (mOtherCarPhotoId == 0)
                  {
                     mOtherCarPhotoId = mPhotosDbAdapter.createPhoto(OTHER_CAR_PHOTO,
                           ImageHelper.convertBitmapToByteArray(photoBitmap), mParentId);
                  }
                  else
                  {
                     mPhotosDbAdapter.updatePhoto(mOtherCarPhotoId, OTHER_CAR_PHOTO, ImageHelper.convertBitmapToByteArray(photoBitmap), mParentId);
                  }
                  break;
               }
               case LICENSE_PLATE_PHOTO:
               {

                  if (mLicensePlatePhotoId == 0)
                  {
                     mLicensePlatePhotoId = mPhotosDbAdapter.createPhoto(LICENSE_PLATE_PHOTO,
                           ImageHelper.convertBitmapToByteArray(photoBitmap), mParentId);
                  }
                  else 
                  {
                     mPhotosDbAdapter.updatePhoto(mLicensePlatePhotoId, LICENSE_PLATE_PHOTO, ImageHelper.convertBitmapToByteArray(photoBitmap), mParentId);
                  }
                  break;
               }
            } //end of switch (mPhotoSelected)
            
            // If the viewer is showing, it is redrawn so the new or replaced photo appears at
            // once.
            if((mPhotoSelected == CRASH_SCENE_PHOTO 
                  || mPhotoSelected == LICENSE_PLATE_PHOTO 
                  || mPhotoSelected == YOUR_CAR_PHOTO
                  || mPhotoSelected == OTHER_CAR_PHOTO)
                  && CURRENT_VIEW != ACCIDENT_PHOTO_VIEW)
            {
               showFullSizePhoto(mPhotoSelected);
            }

            // access correct image view by tag
            TableLayout photoTableView = (TableLayout) findViewById(R.id.take_photos_table);
            // Passing the int boxes it to an Integer, which equals the Integer tags set in
            // onCreate, so this returns the thumbnail of the selected type.
            ImageView imageView = (ImageView) photoTableView.findViewWithTag(mPhotoSelected);
            imageView.setImageDrawable(ImageHelper.createScaledButtonImageDrawable(photoBitmap, this, imageView));

            // The bitmap is not used after this, and its bytes are already stored; onResume, which
            // follows this callback, reloads the grid and its click listeners from the database.
            photoBitmap.recycle();
         }
         else
         {
            // bring up error dialog
            showDialog(ALERT_BAD_IMAGE_BAD);
         }
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      boolean handled = false;

      // Back in the viewer returns to the grid instead of leaving the activity; on the grid, the
      // key goes to the superclass as usual.
      if (keyCode == KeyEvent.KEYCODE_BACK && CURRENT_VIEW != ACCIDENT_PHOTO_VIEW)
      {
         this.toggleView(ACCIDENT_PHOTO_VIEW);
         title.setText(getString(R.string.take_photos_title));
         handled = true;
      }
      else
      {
         handled = super.onKeyDown(keyCode, event);
      }
      return handled;
   }
   
   @Override
   public void onConfigurationChanged(Configuration newConfig){
      super.onConfigurationChanged(newConfig);
      // The viewer is redrawn after a configuration change so title and image are set again for
      // the new layout.
      if (CURRENT_VIEW != ACCIDENT_PHOTO_VIEW){
         showFullSizePhoto(mPhotoSelected);
      }
   }

   @Override
   protected void onSaveInstanceState(Bundle outState)
   {
      Log.d("NWMobile", "in onSaveInstanceState");
      super.onSaveInstanceState(outState);

      // Keys read back in onRestoreInstanceState; saving the temp name lets onActivityResult find
      // the camera file even if the activity was recreated while the camera ran.
      outState.putInt("photoSelected", mPhotoSelected);
      outState.putLong("crashScenePhotoId", mCrashScenePhotoId);
      outState.putLong("yourCarPhotoId", mYourCarPhotoId);
      outState.putLong("otherCarPhotoId", mOtherCarPhotoId);
      outState.putLong("licensePlatePhotoId", mLicensePlatePhotoId);
      outState.putInt("currentScreenView", CURRENT_VIEW);
      outState.putString("tempPhotoName", mTempPhotoName);
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState)
   {

      super.onRestoreInstanceState(savedInstanceState);

      mPhotoSelected = savedInstanceState.getInt("photoSelected");
      mCrashScenePhotoId = savedInstanceState.getLong("crashScenePhotoId");
      mYourCarPhotoId = savedInstanceState.getLong("yourCarPhotoId");
      mOtherCarPhotoId = savedInstanceState.getLong("otherCarPhotoId");
      mLicensePlatePhotoId = savedInstanceState.getLong("licensePlatePhotoId");
      // Restores the shared static mode too, so onResume knows whether to reopen the viewer.
      CURRENT_VIEW = savedInstanceState.getInt("currentScreenView");
      mTempPhotoName = savedInstanceState.getString("tempPhotoName");
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      // Reloads thumbnails and ids on every resume, including just after a photo result, so the
      // grid matches the database.
      populateImages();
      
      if (CURRENT_VIEW != ACCIDENT_PHOTO_VIEW)
      {
         showFullSizePhoto(mPhotoSelected);
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      MenuHelper.onPrepareOptionsMenu(this, menu);
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      super.onCreateOptionsMenu(menu);
      return MenuHelper.onCreateOptionsMenu(this, menu);
   }
   
   @Override
   public void onOptionsMenuClosed(Menu menu){
      super.onOptionsMenuClosed(menu);
      // Reapplies the visibility of the current screen once the options menu closes.
      this.toggleView(CURRENT_VIEW);
   }

   /**
    * Creates the context menu provided by clicking on an accident photo view
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
   {
      super.onCreateContextMenu(menu, v, menuInfo);

      // In grid mode the menu comes from a glow view whose tag carries the +10 offset; in the
      // viewer it comes from the full-size view tagged with the plain type.
      if(CURRENT_VIEW == ACCIDENT_PHOTO_VIEW)
      {
         mPhotoSelected = ((Integer)v.getTag()).intValue() - PHOTO_GLOW_CONSTANT;
      }
      else 
      {
         mPhotoSelected = ((Integer)v.getTag()).intValue();
      }
      // Picks the row id of the selected type, or 0 for an unknown type, so the delete option
      // below only appears when a stored photo exists.
      switch (mPhotoSelected)
      {
         case CRASH_SCENE_PHOTO:
         {
            selectedId = mCrashScenePhotoId;
            break;
         }
         case YOUR_CAR_PHOTO:
         {
            selectedId = mYourCarPhotoId;
            break;
         }
         case OTHER_CAR_PHOTO:
         {
            selectedId = mOtherCarPhotoId;
            break;
         }
         case LICENSE_PLATE_PHOTO:
         {
            selectedId = mLicensePlatePhotoId;
            break;
         }
         default:
         {
            selectedId = 0;
            break;
         }
      }

      menu.setHeaderTitle("Accident Photos");
      // Delete needs a stored photo; full-size viewing is offered only from the grid since the
      // viewer already shows it; replacing via existing or new photo is always offered.
      if (selectedId != 0)
      {
         menu.add(Menu.NONE, DELETE_PHOTO, Menu.NONE, "Delete Photo");
         if (CURRENT_VIEW == ACCIDENT_PHOTO_VIEW)
         {
            menu.add(Menu.NONE, FULL_SIZE_PHOTO, Menu.NONE, "View Photo Full Size");
         }
      }
      menu.add(Menu.NONE, EXISTING_PHOTO, Menu.NONE, "Use Existing Photo");
      menu.add(Menu.NONE, NEW_PHOTO, Menu.NONE, "Take New Photo");
   }

   /**
    * Event listener for the context menu provided by clicking on an accident
    * photo view
    */
   public boolean onContextItemSelected(MenuItem menuItem)
   {
      boolean handled = false;

      switch (menuItem.getItemId())
      {
         case EXISTING_PHOTO:
         {
            // The picker result arrives later in onActivityResult; meanwhile the viewer, if open,
            // is redrawn with the current photo.
            chooseExistingPhoto();
            if (CURRENT_VIEW != ACCIDENT_PHOTO_VIEW)
               this.showFullSizePhoto(mPhotoSelected);
            handled = true;
            break;
         }
         case NEW_PHOTO:
         {
            // The temp file name is remembered before the camera starts so the result can be read
            // back from it, even across a saved and restored instance.
            File photo = ImageHelper.accessTempFile();
            mTempPhotoName = photo.getName();

            Log.d("NWMobile", "Random Photo Name: " + mTempPhotoName);
            takeNewPhoto(photo);
            
            if (CURRENT_VIEW != ACCIDENT_PHOTO_VIEW)
               this.showFullSizePhoto(mPhotoSelected);
            handled = true;
            break;
         }
         case DELETE_PHOTO:
         {
            // The confirmation dialog acts on selectedId and mPhotoSelected as they stand when Yes
            // is clicked.
            showDialog(ALERT_DELETE_PHOTO);
            handled = true;
            break;
         }
         case FULL_SIZE_PHOTO:
         {
            // Switches to the viewer with the button bar before showing, since showFullSizePhoto
            // uses CURRENT_VIEW when toggling the screen.
            CURRENT_VIEW = FULLSIZE_PHOTO_VIEW_WITH_BUTTONBAR;
            this.showFullSizePhoto(mPhotoSelected);
            handled = true;
            break;
         }
         default:
         {
            handled = super.onContextItemSelected(menuItem);
            break;
         }
      }
      return handled;
   }

   /**
    * The listeners read selectedId and mPhotoSelected from the activity at click time, not when
    * the dialog is built, so one dialog instance works for whichever photo is selected later.
    */
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog = null;

      switch (id)
      {
         case ALERT_DELETE_PHOTO:
         {
            dialog = new AlertDialog.Builder(this).setTitle("Delete Photo").setMessage(
                  "Are you sure you want to delete this photo?").setPositiveButton("Yes",
                  new DialogInterface.OnClickListener()
                  {
                     public void onClick(DialogInterface dialog, int whichButton)
                     {
                        /* User clicked Yes so delete the photo */
                        mPhotosDbAdapter.deletePhoto(selectedId);
                        // access correct image view by tag
                        TableLayout photoTableView = (TableLayout) findViewById(R.id.take_photos_table);
                        ImageView imageView = (ImageView) photoTableView.findViewWithTag(mPhotoSelected);
                        // The thumbnail goes back to the empty photo background once its row is
                        // gone.
                        imageView.setImageDrawable(AccidentPhotosActivity.this.getResources().getDrawable(R.drawable.btn_photo_bkg));
                        
                        switch (mPhotoSelected)
                        {
                           case CRASH_SCENE_PHOTO:
                           {
                              // Resetting the id to 0 marks the type as empty for photoExists and
                              // the context menu, and tapping its glow now opens the menu to add a
                              // photo instead of the viewer.
                              mCrashScenePhotoId = 0L;
                              mCrashSceneGlowImageView.setOnClickListener(addPhotoClickListener);
                              break;
                           }
                           case YOUR_CAR_PHOTO:
                           {
                              mYourCarPhotoId = 0L;
                              mYourCarGlowImageView.setOnClickListener(addPhotoClickListener);
                              break;
                           }
                           case OTHER_CAR_PHOTO:
                           {
                              mOtherCarPhotoId = 0L;
                              mOtherCarGlowImageView.setOnClickListener(addPhotoClickListener);
                              break;
                           }
                           case LICENSE_PLATE_PHOTO:
                           {
                              mLicensePlatePhotoId = 0L;
                              mLicensePlateGlowImageView.setOnClickListener(addPhotoClickListener);
                              break;
                           }
                           default:
                           {
                              break;
                           }
                        }
                        // With no photos left there is nothing to browse, so return to the grid.
                        // Otherwise the full size view moves to the next stored photo, wrapping
                        // around; the grid stays as it is.
                        if(mCrashScenePhotoId == 0 
                              && mYourCarPhotoId == 0 
                              && mOtherCarPhotoId == 0 
                              && mLicensePlatePhotoId == 0)
                        {
                           title.setText(getResources().getString(R.string.take_photos_title));
                           toggleView(ACCIDENT_PHOTO_VIEW);
                        }
                        else if (CURRENT_VIEW != ACCIDENT_PHOTO_VIEW)
                        {
                           showNextPreviousPhoto(true);
                        }
                     }
                  }).setNegativeButton("No", new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface dialog, int whichButton)
               {
                  /* User clicked No so ignore */
               }
            }).create();
            break;
         }
         case ALERT_BAD_IMAGE_BAD:
         {
            // Shown when onActivityResult cannot turn the chosen file into a bitmap; OK only
            // dismisses it.
            dialog = new AlertDialog.Builder(this).setTitle("Invalid File").setMessage(
                  "The file you have selected cannot be added to your set of accident photos.")
                  .setPositiveButton("OK", new DialogInterface.OnClickListener()
                  {
                     public void onClick(DialogInterface dialog, int whichButton)
                     {
                        /* User clicked Ok */
                     }
                  }).create();
            break;
         }
      }
      return dialog;
   }

   /**
    * Loads the stored photos for this claim from the database and shows them
    * as thumbnails
    */
   private void populateImages()
   {

      // Every glow first opens the add-photo menu; types found in the database below are switched
      // to open the viewer instead.
      mCrashSceneGlowImageView.setOnClickListener(addPhotoClickListener);
      mYourCarGlowImageView.setOnClickListener(addPhotoClickListener);
      mOtherCarGlowImageView.setOnClickListener(addPhotoClickListener);
      mLicensePlateGlowImageView.setOnClickListener(addPhotoClickListener);
      

      // Each row's type column picks which thumbnail, id field and glow listener it fills; rows
      // with any other type are skipped.
      Cursor photosCursor = mPhotosDbAdapter.fetchAllPhotosForParent(mParentId);
      startManagingCursor(photosCursor);

      int count = photosCursor.getCount();
      // moveToFirst is only called when the cursor has rows, so the do-while body always runs on a
      // valid row.
      if (count > 0)
      {
         photosCursor.moveToFirst();
         do
         {
            long id = photosCursor.getLong(photosCursor.getColumnIndexOrThrow(Photos.KEY_ROWID));
            int type = photosCursor.getInt(photosCursor.getColumnIndexOrThrow(Photos.KEY_TYPE));

            byte[] blob = photosCursor.getBlob(photosCursor.getColumnIndexOrThrow(Photos.KEY_PHOTO));

            // The blob is decoded to a full bitmap and then scaled into the thumbnail drawable for
            // that type's view.
            Bitmap photoBitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);

            switch (type)
            {
               case CRASH_SCENE_PHOTO:
               {
                  mCrashScenePhotoId = id;
                  mCrashSceneImageView.setImageDrawable(ImageHelper.createScaledButtonImageDrawable(
                        photoBitmap, this, mCrashSceneImageView));
                  mCrashSceneGlowImageView.setOnClickListener(viewFullSizePhotoClickListener);
                  break;
               }
               case YOUR_CAR_PHOTO:
               {
                  mYourCarPhotoId = id;
                  mYourCarImageView.setImageDrawable(ImageHelper.createScaledButtonImageDrawable(
                        photoBitmap, this, mYourCarImageView));
                  mYourCarGlowImageView.setOnClickListener(viewFullSizePhotoClickListener);
                  break;
               }
               case OTHER_CAR_PHOTO:
               {
                  mOtherCarPhotoId = id;
                  mOtherCarImageView.setImageDrawable(ImageHelper.createScaledButtonImageDrawable(
                        photoBitmap, this, mOtherCarImageView));
                  mOtherCarGlowImageView.setOnClickListener(viewFullSizePhotoClickListener);
                  break;
               }
               case LICENSE_PLATE_PHOTO:
               {
                  mLicensePlatePhotoId = id;
                  mLicensePlateImageView.setImageDrawable(ImageHelper.createScaledButtonImageDrawable(
                        photoBitmap, this, mLicensePlateImageView));
                  mLicensePlateGlowImageView.setOnClickListener(viewFullSizePhotoClickListener);
                  break;
               }
               default:
               {
                  break;
               }
            }

         } while (photosCursor.moveToNext());
      }
      // Every resume fetches afresh, so the cursor is released here rather than left managed.
      stopManagingCursor(photosCursor);
      photosCursor.close();
   }

   /**
    * Event listener for the view full size photo click event
    */
   View.OnClickListener viewFullSizePhotoClickListener = new OnClickListener()
   {

      public void onClick(View v)
      {
         // Glow tags carry the +10 offset, so subtracting it gives the photo type.
         mPhotoSelected = ((Integer)v.getTag()).intValue() - PHOTO_GLOW_CONSTANT;
         CURRENT_VIEW = FULLSIZE_PHOTO_VIEW_WITH_BUTTONBAR;
         showFullSizePhoto(mPhotoSelected);
      }

   };
   
   /**
    * Toggles the button bar and header when the full size photo is clicked
    */
   View.OnClickListener fullSizePhotoClickListener = new OnClickListener()
   {

      public void onClick(View v)
      {
         // Each tap on the full-size photo flips between showing and hiding the header and button
         // bar, resizing the image limits to fit first.
         if(buttonBarView.getVisibility() == View.VISIBLE)
         {
            resizeFullSizePhoto(false);
            CURRENT_VIEW = FULLSIZE_PHOTO_VIEW_WITHOUT_BUTTONBAR;
            buttonBarView.setVisibility(View.GONE);
            header.setVisibility(View.GONE);
         }
         else
         {
            resizeFullSizePhoto(true);
            CURRENT_VIEW = FULLSIZE_PHOTO_VIEW_WITH_BUTTONBAR;
            buttonBarView.setVisibility(View.VISIBLE);
            header.setVisibility(View.VISIBLE);
         }
         // Redrawn so the image is laid out with the new size limits.
         showFullSizePhoto(mPhotoSelected);
      }

   };
   
   /**
    * Opens the context menu when a photo button is clicked
    */
   View.OnClickListener addPhotoClickListener = new OnClickListener()
   {

      public void onClick(View v)
      {
         openContextMenu(v);
      }

   };

   private void chooseExistingPhoto()
   {
      // The picked image comes back as a content Uri in onActivityResult under request code
      // EXISTING_PHOTO.
      Intent choosePhoto = new Intent(Intent.ACTION_PICK, 
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      startActivityForResult(choosePhoto, EXISTING_PHOTO);
   }
  
   private void takeNewPhoto(File photo)
   {
      Log.d("NWMobile", "Starting Camera intent");
      Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      Uri uri = Uri.fromFile(photo); // generate uri for temp file.
      // EXTRA_OUTPUT asks the camera to write the photo to the temp file, so the result intent's
      // data is not used for new photos.
      takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, uri);
      startActivityForResult(takePhoto, NEW_PHOTO);
   }
   
   private void resizeFullSizePhoto(boolean withButtonBar)
   {
      // Limits the full-size image to the display, minus the footer and title heights when they
      // are shown; example: an 800-pixel-high screen with a 60-pixel footer and a 40-pixel title
      // gives a maximum height of 700.
      int screenWidth = getResources().getDisplayMetrics().widthPixels;
      int screenHeight = getResources().getDisplayMetrics().heightPixels;
      if(withButtonBar)
      {
         View footerView = (View)findViewById(R.id.footerButtonPanel);
         // View.getHeight is 0 until the view has been laid out, in which case nothing is
         // subtracted.
         int footerHeight = footerView.getHeight();
         screenHeight -= footerHeight;
         screenHeight -= title.getHeight(); 
      }
      fullPhotoView.setMaxHeight(screenHeight);
      fullPhotoView.setMaxWidth(screenWidth);
   }
   /**
    * Shows the selected photo in the full size photo view.
    */
   private void showFullSizePhoto(int selectedPhoto)
   {
      Bitmap photo = null;
      // The title is set even when no photo is found, but the screen is only switched and the
      // image replaced when a stored bitmap was loaded.
      switch (selectedPhoto)
      {
         case CRASH_SCENE_PHOTO:
         {
            selectedId = mCrashScenePhotoId;
            title.setText(StringUtils.applyWordCapitalization(getString(R.string.photo_crash_scene)));
            photo = getPhoto(selectedId);
            break;
         }
         case YOUR_CAR_PHOTO:
         {
            selectedId = mYourCarPhotoId;
            title.setText(StringUtils.applyWordCapitalization(getString(R.string.photo_your_car))); 
            photo = getPhoto(selectedId);
            break;
         }
         case OTHER_CAR_PHOTO:
         {
            selectedId = mOtherCarPhotoId;
            photo = getPhoto(selectedId);
            title.setText(StringUtils.applyWordCapitalization(getString(R.string.photo_other_car))); 
            break;
         }
         case LICENSE_PLATE_PHOTO:
         {
            selectedId = mLicensePlatePhotoId;
            title.setText(StringUtils.applyWordCapitalization(getString(R.string.photo_license_plate))); 
            photo = getPhoto(selectedId);
            break;
         }
         default:
         {
            selectedId = 0;
            break;
         }
      }
      if (photo != null)
      {
         // Applies the mode already in CURRENT_VIEW; callers set it to a viewer mode first, so
         // this shows the full-size layout.
         this.toggleView(CURRENT_VIEW);
         // Tagged with the plain type so a long press on the full-size view tells
         // onCreateContextMenu which photo is shown.
         fullPhotoView.setTag(selectedPhoto);
         fullPhotoView.setImageBitmap(photo);
      }
      
   }
   
   /**
    * Retrieves the photo from the db in bitmap format
    */
   private Bitmap getPhoto(long id)
   {
      Bitmap photo = null;
      Cursor photoCursor = null;
      // Any failure while fetching or decoding, including a missing row or an id of 0, is caught
      // and gives a null result, which callers treat as no photo to show.
      try
      {
         photoCursor = mPhotosDbAdapter.fetchPhoto(id);
         byte[] blob = photoCursor.getBlob(photoCursor
               .getColumnIndexOrThrow(Photos.KEY_PHOTO));
         try
         {
            photoCursor.close();
         }
         catch (Exception e)
         {
            
         }
        
         // The cursor is closed before decoding because only the byte array is needed from here
         // on.
         photo = BitmapFactory
               .decodeByteArray(blob, 0, blob.length);
      }
      catch (Exception e)
      {
         if (photoCursor != null)
         {
            photoCursor.close();
         }
      }
        
      return photo;
   }
   
   private void showNextPreviousPhoto(boolean showNextPhoto)
   {
      // Example: on licence plate (3) with crash scene and other car stored, next finds nothing
      // after 3, wraps, scans 0 to 2 and stops at crash scene (0); previous from 0 finds nothing
      // before it and wraps to the last stored type above 0.
      int currentPhoto = mPhotoSelected;
               
      if(showNextPhoto)
      {
         for (int i = mPhotoSelected + 1; i < photoOrder.length; i++)
         {
            if (photoExists(i))
            {
               mPhotoSelected = i;
               break;
            }
         }// for
         // Unchanged after the forward scan means no stored photo lies ahead, so the search wraps
         // to the start but stops before the current type; if nothing else exists the current
         // photo stays selected.
         if(currentPhoto == mPhotoSelected)
         {
            for (int i = 0; i < mPhotoSelected; i++)
            {
               if (photoExists(i))
               {
                  mPhotoSelected = i;
                  break;
               }
            }// for
         }
      }
      else
      {
         for (int i = mPhotoSelected - 1; i >= 0; i--)
         {
            
            if (photoExists(i))
            {
               mPhotoSelected = i;
               break;
            }
         }// for
         // Same wrap as above in reverse, scanning down from the last type to just above the
         // current one.
         if(currentPhoto == mPhotoSelected)
         {
            for (int i = photoOrder.length - 1; i > mPhotoSelected; i--)
            {
               if (photoExists(i))
               {
                  mPhotoSelected = i;
                  break;
               }
            }// for
         }
      }
      // Redraws the viewer even when the selection did not change, which also refreshes the title
      // and image.
      showFullSizePhoto(mPhotoSelected);
   }
   
   /**
    * Reports whether a type has a stored row, judged only by its id field being non-zero; any
    * value outside the four types returns false.
    */
   private boolean photoExists(int photoNumber)
   {
      boolean exists = false;
      
      switch(photoNumber)
      {
         case CRASH_SCENE_PHOTO:
         {
            if(mCrashScenePhotoId != 0) exists = true;
            break;
         }
         case YOUR_CAR_PHOTO:
         {
            if(mYourCarPhotoId != 0) exists = true;
            break;
         }
         case OTHER_CAR_PHOTO:
         {
            if(mOtherCarPhotoId != 0) exists = true;
            break;
         }
         case LICENSE_PLATE_PHOTO:
         {
            if(mLicensePlatePhotoId != 0) exists = true;
            break;
         }
      }
      
      return exists;
   }


}
