/*
 * Binds the activity_edit_image layout to typed fields: a CropImageView from the CanHub cropper
 * library, a PhotoEditorView from the photoeditor library, a RecyclerView and many buttons, colour
 * rows, icons and labels. Both inflate methods build the view tree and pass its root to bind. bind
 * looks up the children by ID in a fixed order, stops at the first one missing and throws with its
 * resource name. Only a complete set reaches the constructor, and the root view is exposed both
 * through getRoot and through the public root field.
 */
package com.qualetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beanpole.R;
import com.canhub.cropper.CropImageView;

import ja.burhanrashid52.photoeditor.PhotoEditorView;

public final class ActivityEditImageBinding implements ViewBinding {
  /**
   * Holds the same object as the public root field; getRoot returns this one with the narrower
   * ConstraintLayout type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btCancel;

  @NonNull
  public final ImageView colorIvUndo;

  @NonNull
  public final LinearLayout colorLlBlack;

  @NonNull
  public final LinearLayout colorLlBlue;

  @NonNull
  public final LinearLayout colorLlGreen;

  @NonNull
  public final LinearLayout colorLlPurple;

  @NonNull
  public final LinearLayout colorLlRed;

  @NonNull
  public final LinearLayout colorLlWhite;

  @NonNull
  public final LinearLayout colorLlYellow;

  @NonNull
  public final ImageButton cropApplyBtn;

  @NonNull
  public final ImageButton cropCancelBtn;

  @NonNull
  public final CropImageView cropImageView;

  @NonNull
  public final LinearLayout cropLl11;

  @NonNull
  public final LinearLayout cropLl34;

  @NonNull
  public final LinearLayout cropLl43;

  @NonNull
  public final LinearLayout cropLlFree;

  @NonNull
  public final LinearLayout cropLlRotate;

  @NonNull
  public final LinearLayout editorLlCrop;

  @NonNull
  public final LinearLayout editorLlPen;

  @NonNull
  public final LinearLayout editorLlSticker;

  @NonNull
  public final LinearLayout editorLlText;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView imageView10;

  @NonNull
  public final ImageView imageView11;

  @NonNull
  public final ImageView imageView12;

  @NonNull
  public final ImageView imageView7;

  @NonNull
  public final ImageView imageView9;

  @NonNull
  public final ImageView imgCamera;

  @NonNull
  public final ImageView imgGallery;

  @NonNull
  public final ImageView imgRedo;

  /**
   * Despite its name, this is typed as a TextView. bind accepts any TextView or subclass under
   * that ID, and any other view type fails with a ClassCastException.
   */
  @NonNull
  public final TextView imgSave;

  @NonNull
  public final ImageView imgShare;

  @NonNull
  public final ImageView imgUndo;

  @NonNull
  public final ImageView ivCrop;

  @NonNull
  public final ImageView ivPen;

  @NonNull
  public final ImageView ivSticker;

  @NonNull
  public final ImageView ivText;

  @NonNull
  public final LinearLayout llColorPicker;

  @NonNull
  public final LinearLayout llEditorTools;

  /**
   * Typed as a RelativeLayout, not a LinearLayout, so the view under llGnb in the layout must be a
   * RelativeLayout or a subclass.
   */
  @NonNull
  public final RelativeLayout llGnb;

  @NonNull
  public final PhotoEditorView photoEditorView;

  @NonNull
  public final RelativeLayout rlCropTools;

  /**
   * Set by casting the root view, not by an ID lookup, so it can never be the view reported as
   * missing.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final RecyclerView rvFilterView;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView textView12;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView textView9;

  /**
   * Declared as a plain View, so any widget type under the view4 ID is accepted without a cast
   * failure.
   */
  @NonNull
  public final View view4;

  /**
   * Arguments are matched by position only. Many share a type, such as the LinearLayout colour and
   * crop rows and the numbered ImageViews and TextViews. Two swapped arguments of the same type in
   * bind's call would still compile but would bind the wrong views, so the call order must follow
   * this parameter list.
   */
  private ActivityEditImageBinding(@NonNull ConstraintLayout rootView, @NonNull Button btCancel,
      @NonNull ImageView colorIvUndo, @NonNull LinearLayout colorLlBlack,
      @NonNull LinearLayout colorLlBlue, @NonNull LinearLayout colorLlGreen,
      @NonNull LinearLayout colorLlPurple, @NonNull LinearLayout colorLlRed,
      @NonNull LinearLayout colorLlWhite, @NonNull LinearLayout colorLlYellow,
      @NonNull ImageButton cropApplyBtn, @NonNull ImageButton cropCancelBtn,
      @NonNull CropImageView cropImageView, @NonNull LinearLayout cropLl11,
      @NonNull LinearLayout cropLl34, @NonNull LinearLayout cropLl43,
      @NonNull LinearLayout cropLlFree, @NonNull LinearLayout cropLlRotate,
      @NonNull LinearLayout editorLlCrop, @NonNull LinearLayout editorLlPen,
      @NonNull LinearLayout editorLlSticker, @NonNull LinearLayout editorLlText,
      @NonNull Guideline guideline, @NonNull ImageView imageView10, @NonNull ImageView imageView11,
      @NonNull ImageView imageView12, @NonNull ImageView imageView7, @NonNull ImageView imageView9,
      @NonNull ImageView imgCamera, @NonNull ImageView imgGallery, @NonNull ImageView imgRedo,
      @NonNull TextView imgSave, @NonNull ImageView imgShare, @NonNull ImageView imgUndo,
      @NonNull ImageView ivCrop, @NonNull ImageView ivPen, @NonNull ImageView ivSticker,
      @NonNull ImageView ivText, @NonNull LinearLayout llColorPicker,
      @NonNull LinearLayout llEditorTools, @NonNull RelativeLayout llGnb,
      @NonNull PhotoEditorView photoEditorView, @NonNull RelativeLayout rlCropTools,
      @NonNull ConstraintLayout root, @NonNull RecyclerView rvFilterView,
      @NonNull TextView textView10, @NonNull TextView textView11, @NonNull TextView textView12,
      @NonNull TextView textView8, @NonNull TextView textView9, @NonNull View view4) {
    this.rootView = rootView;
    this.btCancel = btCancel;
    this.colorIvUndo = colorIvUndo;
    this.colorLlBlack = colorLlBlack;
    this.colorLlBlue = colorLlBlue;
    this.colorLlGreen = colorLlGreen;
    this.colorLlPurple = colorLlPurple;
    this.colorLlRed = colorLlRed;
    this.colorLlWhite = colorLlWhite;
    this.colorLlYellow = colorLlYellow;
    this.cropApplyBtn = cropApplyBtn;
    this.cropCancelBtn = cropCancelBtn;
    this.cropImageView = cropImageView;
    this.cropLl11 = cropLl11;
    this.cropLl34 = cropLl34;
    this.cropLl43 = cropLl43;
    this.cropLlFree = cropLlFree;
    this.cropLlRotate = cropLlRotate;
    this.editorLlCrop = editorLlCrop;
    this.editorLlPen = editorLlPen;
    this.editorLlSticker = editorLlSticker;
    this.editorLlText = editorLlText;
    this.guideline = guideline;
    this.imageView10 = imageView10;
    this.imageView11 = imageView11;
    this.imageView12 = imageView12;
    this.imageView7 = imageView7;
    this.imageView9 = imageView9;
    this.imgCamera = imgCamera;
    this.imgGallery = imgGallery;
    this.imgRedo = imgRedo;
    this.imgSave = imgSave;
    this.imgShare = imgShare;
    this.imgUndo = imgUndo;
    this.ivCrop = ivCrop;
    this.ivPen = ivPen;
    this.ivSticker = ivSticker;
    this.ivText = ivText;
    this.llColorPicker = llColorPicker;
    this.llEditorTools = llEditorTools;
    this.llGnb = llGnb;
    this.photoEditorView = photoEditorView;
    this.rlCropTools = rlCropTools;
    this.root = root;
    this.rvFilterView = rvFilterView;
    this.textView10 = textView10;
    this.textView11 = textView11;
    this.textView12 = textView12;
    this.textView8 = textView8;
    this.textView9 = textView9;
    this.view4 = view4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching. The root gets no parent
    // layout params until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater gets parent only so it can build the root's layout params, and attaching
    // happens separately so that bind receives the layout's root, not the parent. When
    // attachToParent is true, parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_edit_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditImageBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.bt_cancel;
      // findChildViewById searches only the descendants of rootView, not rootView itself, and
      // returns a generic result. The assignment casts it to the declared type, so a view of the
      // wrong class throws a ClassCastException rather than taking the missing-ID path.
      Button btCancel = ViewBindings.findChildViewById(rootView, id);
      if (btCancel == null) {
        break missingId;
      }

      id = R.id.color_iv_undo;
      ImageView colorIvUndo = ViewBindings.findChildViewById(rootView, id);
      if (colorIvUndo == null) {
        break missingId;
      }

      // The seven colour rows are checked black, blue, green, purple, red, white and yellow. Only
      // the first missing one is ever reported, because the search stops there.
      id = R.id.color_ll_black;
      LinearLayout colorLlBlack = ViewBindings.findChildViewById(rootView, id);
      if (colorLlBlack == null) {
        break missingId;
      }

      id = R.id.color_ll_blue;
      LinearLayout colorLlBlue = ViewBindings.findChildViewById(rootView, id);
      if (colorLlBlue == null) {
        break missingId;
      }

      id = R.id.color_ll_green;
      LinearLayout colorLlGreen = ViewBindings.findChildViewById(rootView, id);
      if (colorLlGreen == null) {
        break missingId;
      }

      id = R.id.color_ll_purple;
      LinearLayout colorLlPurple = ViewBindings.findChildViewById(rootView, id);
      if (colorLlPurple == null) {
        break missingId;
      }

      id = R.id.color_ll_red;
      LinearLayout colorLlRed = ViewBindings.findChildViewById(rootView, id);
      if (colorLlRed == null) {
        break missingId;
      }

      id = R.id.color_ll_white;
      LinearLayout colorLlWhite = ViewBindings.findChildViewById(rootView, id);
      if (colorLlWhite == null) {
        break missingId;
      }

      id = R.id.color_ll_yellow;
      LinearLayout colorLlYellow = ViewBindings.findChildViewById(rootView, id);
      if (colorLlYellow == null) {
        break missingId;
      }

      // The crop buttons are ImageButtons. The ImageView-typed lookups accept them too, because
      // ImageButton extends ImageView, but not the reverse.
      id = R.id.crop_apply_btn;
      ImageButton cropApplyBtn = ViewBindings.findChildViewById(rootView, id);
      if (cropApplyBtn == null) {
        break missingId;
      }

      id = R.id.crop_cancel_btn;
      ImageButton cropCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cropCancelBtn == null) {
        break missingId;
      }

      // The cropper widget must appear under this ID somewhere beneath the root. A plain ImageView
      // under the same ID would fail the cast.
      id = R.id.cropImageView;
      CropImageView cropImageView = ViewBindings.findChildViewById(rootView, id);
      if (cropImageView == null) {
        break missingId;
      }

      // The crop_ll rows follow the IDs as written. The digits in the names are part of the ID,
      // and the code gives them no meaning.
      id = R.id.crop_ll_11;
      LinearLayout cropLl11 = ViewBindings.findChildViewById(rootView, id);
      if (cropLl11 == null) {
        break missingId;
      }

      id = R.id.crop_ll_34;
      LinearLayout cropLl34 = ViewBindings.findChildViewById(rootView, id);
      if (cropLl34 == null) {
        break missingId;
      }

      id = R.id.crop_ll_43;
      LinearLayout cropLl43 = ViewBindings.findChildViewById(rootView, id);
      if (cropLl43 == null) {
        break missingId;
      }

      id = R.id.crop_ll_free;
      LinearLayout cropLlFree = ViewBindings.findChildViewById(rootView, id);
      if (cropLlFree == null) {
        break missingId;
      }

      id = R.id.crop_ll_rotate;
      LinearLayout cropLlRotate = ViewBindings.findChildViewById(rootView, id);
      if (cropLlRotate == null) {
        break missingId;
      }

      // The four editor_ll rows are separate views from the iv_crop, iv_pen, iv_sticker and
      // iv_text icons looked up later. Each of the eight must exist under its own ID.
      id = R.id.editor_ll_crop;
      LinearLayout editorLlCrop = ViewBindings.findChildViewById(rootView, id);
      if (editorLlCrop == null) {
        break missingId;
      }

      id = R.id.editor_ll_pen;
      LinearLayout editorLlPen = ViewBindings.findChildViewById(rootView, id);
      if (editorLlPen == null) {
        break missingId;
      }

      id = R.id.editor_ll_sticker;
      LinearLayout editorLlSticker = ViewBindings.findChildViewById(rootView, id);
      if (editorLlSticker == null) {
        break missingId;
      }

      id = R.id.editor_ll_text;
      LinearLayout editorLlText = ViewBindings.findChildViewById(rootView, id);
      if (editorLlText == null) {
        break missingId;
      }

      // Guideline is a ConstraintLayout helper view. It must still be an actual view beneath the
      // root, or bind stops here.
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      // The numbered views are checked in the order 10, 11, 12, 7, 9, not numerically. If several
      // are missing, the first in this order is the one named in the exception.
      id = R.id.imageView10;
      ImageView imageView10 = ViewBindings.findChildViewById(rootView, id);
      if (imageView10 == null) {
        break missingId;
      }

      id = R.id.imageView11;
      ImageView imageView11 = ViewBindings.findChildViewById(rootView, id);
      if (imageView11 == null) {
        break missingId;
      }

      id = R.id.imageView12;
      ImageView imageView12 = ViewBindings.findChildViewById(rootView, id);
      if (imageView12 == null) {
        break missingId;
      }

      id = R.id.imageView7;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.imageView9;
      ImageView imageView9 = ViewBindings.findChildViewById(rootView, id);
      if (imageView9 == null) {
        break missingId;
      }

      id = R.id.imgCamera;
      ImageView imgCamera = ViewBindings.findChildViewById(rootView, id);
      if (imgCamera == null) {
        break missingId;
      }

      id = R.id.imgGallery;
      ImageView imgGallery = ViewBindings.findChildViewById(rootView, id);
      if (imgGallery == null) {
        break missingId;
      }

      id = R.id.imgRedo;
      ImageView imgRedo = ViewBindings.findChildViewById(rootView, id);
      if (imgRedo == null) {
        break missingId;
      }

      // This lookup expects a TextView, unlike the ImageView lookups around it. Changing this view
      // to an ImageView in the layout would break bind with a ClassCastException.
      id = R.id.imgSave;
      TextView imgSave = ViewBindings.findChildViewById(rootView, id);
      if (imgSave == null) {
        break missingId;
      }

      id = R.id.imgShare;
      ImageView imgShare = ViewBindings.findChildViewById(rootView, id);
      if (imgShare == null) {
        break missingId;
      }

      id = R.id.imgUndo;
      ImageView imgUndo = ViewBindings.findChildViewById(rootView, id);
      if (imgUndo == null) {
        break missingId;
      }

      id = R.id.iv_crop;
      ImageView ivCrop = ViewBindings.findChildViewById(rootView, id);
      if (ivCrop == null) {
        break missingId;
      }

      id = R.id.iv_pen;
      ImageView ivPen = ViewBindings.findChildViewById(rootView, id);
      if (ivPen == null) {
        break missingId;
      }

      id = R.id.iv_sticker;
      ImageView ivSticker = ViewBindings.findChildViewById(rootView, id);
      if (ivSticker == null) {
        break missingId;
      }

      id = R.id.iv_text;
      ImageView ivText = ViewBindings.findChildViewById(rootView, id);
      if (ivText == null) {
        break missingId;
      }

      id = R.id.ll_ColorPicker;
      LinearLayout llColorPicker = ViewBindings.findChildViewById(rootView, id);
      if (llColorPicker == null) {
        break missingId;
      }

      id = R.id.llEditorTools;
      LinearLayout llEditorTools = ViewBindings.findChildViewById(rootView, id);
      if (llEditorTools == null) {
        break missingId;
      }

      id = R.id.llGnb;
      RelativeLayout llGnb = ViewBindings.findChildViewById(rootView, id);
      if (llGnb == null) {
        break missingId;
      }

      // The PhotoEditorView from the photoeditor library is found like any other child. This code
      // does no setup on it beyond storing the reference.
      id = R.id.photoEditorView;
      PhotoEditorView photoEditorView = ViewBindings.findChildViewById(rootView, id);
      if (photoEditorView == null) {
        break missingId;
      }

      id = R.id.rlCropTools;
      RelativeLayout rlCropTools = ViewBindings.findChildViewById(rootView, id);
      if (rlCropTools == null) {
        break missingId;
      }

      // Placed between the lookups but not tied to any ID, so id still names rlCropTools here. A
      // non-ConstraintLayout root throws a ClassCastException at this cast, before the remaining
      // lookups run.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.rvFilterView;
      RecyclerView rvFilterView = ViewBindings.findChildViewById(rootView, id);
      if (rvFilterView == null) {
        break missingId;
      }

      id = R.id.textView10;
      TextView textView10 = ViewBindings.findChildViewById(rootView, id);
      if (textView10 == null) {
        break missingId;
      }

      id = R.id.textView11;
      TextView textView11 = ViewBindings.findChildViewById(rootView, id);
      if (textView11 == null) {
        break missingId;
      }

      id = R.id.textView12;
      TextView textView12 = ViewBindings.findChildViewById(rootView, id);
      if (textView12 == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.textView9;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      // This lookup needs no cast. Its only way to fail is a null result, which happens when no
      // descendant has this ID.
      id = R.id.view4;
      View view4 = ViewBindings.findChildViewById(rootView, id);
      if (view4 == null) {
        break missingId;
      }

      // rootView is cast again for the private field, so rootView and root end up as the same
      // instance. The long argument list must keep the constructor's parameter order.
      return new ActivityEditImageBinding((ConstraintLayout) rootView, btCancel, colorIvUndo, colorLlBlack, colorLlBlue,
          colorLlGreen, colorLlPurple, colorLlRed, colorLlWhite, colorLlYellow, cropApplyBtn,
          cropCancelBtn, cropImageView, cropLl11, cropLl34, cropLl43, cropLlFree, cropLlRotate,
          editorLlCrop, editorLlPen, editorLlSticker, editorLlText, guideline, imageView10,
          imageView11, imageView12, imageView7, imageView9, imgCamera, imgGallery, imgRedo, imgSave,
          imgShare, imgUndo, ivCrop, ivPen, ivSticker, ivText, llColorPicker, llEditorTools, llGnb,
          photoEditorView, rlCropTools, root, rvFilterView, textView10, textView11, textView12,
          textView8, textView9, view4);
    }
    // For example, if color_ll_blue is absent, the search stops at that lookup with id equal to
    // R.id.color_ll_blue. The message then ends with id/color_ll_blue, and the views already
    // found, bt_cancel onward, are discarded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
