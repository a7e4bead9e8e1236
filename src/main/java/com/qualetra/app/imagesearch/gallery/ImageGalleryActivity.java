/*
 * Shows the device's images in a three-column grid, with a drop-down popup that lists folders to
 * filter by. onCreate looks up the views, and initView builds the folder list with an all-images
 * entry first, creates the photo adapter and loads that entry into photoItems. The folder popup's
 * selection closes the popup through onBackPressed and then refills photoItems via loadPhotos.
 * Picking a photo turns its path into a file URI, sets it as the result, opens the detection
 * screen with the result forwarded, and finishes. onBackPressed closes a showing popup before it
 * lets the activity leave.
 */
package com.qualetra.app.imagesearch.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beanpole.R;
import com.qualetra.app.BaseActivity;
import com.qualetra.app.imagesearch.ImageSearchDetectActivity;
import com.qualetra.app.imagesearch.gallery.viewholder.GalleryItem;
import com.qualetra.app.utils.Logger;
import com.qualetra.app.utils.MediaStoreUtils;
import model.FolderInfo;
import model.ImageInfo;

import java.util.ArrayList;

/**
 * 갤러리 화면을 제공하는 Activity
 *
 */
public class ImageGalleryActivity extends BaseActivity {

	/**
	 * Path of the synthetic all-images folder. loadPhotos compares it case-insensitively, so any
	 * folder path equal to it loads every image instead of one folder.
	 */
	private static final String CONST_GALLERY_ALL_FOLDER_LIST = "allfolderlist";

	/**
	 * The same list object is handed to GalleryPhotoAdapter, so it is cleared and refilled in
	 * place rather than replaced.
	 */
	protected ArrayList<GalleryItem> photoItems;
	protected ArrayList<FolderInfo> folders;
	protected RecyclerView thumbnailRecyclerView = null;
	private ImageView closeButton = null;
	/**
	 * Null until the folder toggle is first clicked; a new popup is built on each opening.
	 */
	private PopupWindow folderPopup = null;
	private LinearLayout folderNameLayout = null;
	private RelativeLayout titleLayout = null;
	private TextView folderNameText = null;
	protected RecyclerView.Adapter adapter = null;

	// 폴더
	private RecyclerView folderRecyclerView = null;
	/**
	 * Inflated afresh on each popup opening, which is why initGalleryFolder has to run after
	 * inflation and before the popup gets its content view.
	 */
	private View folderView = null;
	private ImageView folderArrow = null;
	protected String currentFolderPath = "";

	/**
	 * Appends to the given list and does not clear it first.
	 */
	private void loadAllImages(ArrayList<ImageInfo> images) {
		images.addAll(MediaStoreUtils.getAllImages(this));
	}

	private void initGalleryFolder() {
		Logger.d("++ initGalleryFolder() ");

		folderRecyclerView = folderView.findViewById(R.id.gallery_rv_folder);
		ArrayList<GalleryItem> folderItems = new ArrayList<>();
		populateFolderList(folderItems);
		FolderAdapter folderAdapter = new FolderAdapter(this, folderItems, 0, false);
		folderRecyclerView.setHasFixedSize(true);
		folderRecyclerView.setAdapter(folderAdapter);
		folderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		folderAdapter.setOnFolderSelectListener(new FolderAdapter.OnFolderSelectListener() {
			@Override
			public void onFolderSelect(String strName, String strPath) {
				Logger.d("++ onGalleryFolderSelectListener() strName = " + strName);
				Logger.d("++ onGalleryFolderSelectListener() strPath = " + strPath);
				// The popup is showing at this point, so onBackPressed only dismisses it and
				// leaves the activity open; the grid is then reloaded for the chosen path.
				folderNameText.setText(strName);
				currentFolderPath = strPath;
				onBackPressed();
				loadPhotos(strPath);
			}
		});
		folderRecyclerView.scrollToPosition(0);
	}

	private void setupFolderToggle() {
		findViewById(R.id.gallery_ll_folder).setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					// The toggle closes an open popup; otherwise it inflates the folder view,
					// builds its list and shows a new popup.
					if (folderPopup != null && folderPopup.isShowing()) {
						onBackPressed();
					} else {
						folderView = getLayoutInflater().inflate(R.layout.layout_gallery_folder, null);
						initGalleryFolder();
						folderPopup = new PopupWindow(ImageGalleryActivity.this);
						folderPopup.setOutsideTouchable(true);
						folderPopup.setFocusable(true);
						folderPopup.setTouchable(true);
						folderPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
						folderView.measure(0, 0);
						folderPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.trans_background));
						folderPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
						folderPopup.setContentView(folderView);
						// Resets the arrow when the popup closes any other way, such as a touch
						// outside it.
						folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
							public void onDismiss() {
								folderArrow.setImageResource(R.drawable.open);
							}
						});
						// Drops the popup down from under the title bar.
						folderPopup.showAsDropDown(titleLayout, 0, 0, 0);
						folderArrow.setImageResource(R.drawable.close);
					}
				}
			}
		);
	}

	private void populateFolderList(ArrayList<GalleryItem> folderItems) {
		Logger.d("++ setRecyclerViewFolderData()");
		// A null or empty folder list leaves folderItems empty.
		if (folders != null && folders.size() > 0) {
			for (int i = 0; i < folders.size(); i++) {
				GalleryItem galleryItem = new GalleryItem();
				galleryItem.setItemType(GalleryItem.ItemType.GalleryFolder);
				galleryItem.setFolderInfo(folders.get(i));
				folderItems.add(galleryItem);
			}
		}
	}

	/**
	 * 이 Activity 에서 호출할 레이아웃 리소스 ID 를 반환함
	 */
	protected int getLayoutResId() {
		return R.layout.activity_image_gallery;
	}

	/**
	 * Ui 이벤트 등록함
	 */
	protected void initEvent() {
		Logger.d("++ initEvent() ");
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Ui 초기화
	 */
	protected void initView(RecyclerView rv) {
		Logger.d("++ initView() ");

		photoItems = new ArrayList<>();
		// After prepareFolders, index 0 is the all-images entry, so the first screen shows every
		// image.
		prepareFolders();
		String defaultFolder = folders.get(0).getPath();
		currentFolderPath = defaultFolder;

		// 썸네일
		if (adapter == null) {
			// The adapter must exist before loadPhotos, which calls notifyDataSetChanged on it.
			adapter = new GalleryPhotoAdapter(this, photoItems, false);
		}

		loadPhotos(defaultFolder);

		rv.setHasFixedSize(true);
		rv.setAdapter(adapter);
		rv.setLayoutManager(new GridLayoutManager(this, 3));
		rv.addItemDecoration(
			new GridSpacingItemDecoration(
				getResources().getDimensionPixelSize(R.dimen.photos_list_spacing),
				getResources().getInteger(R.integer.photo_list_preview_columns)));
		((GalleryPhotoAdapter)adapter).setOnPhotoSelectListener(new GalleryPhotoAdapter.OnPhotoSelectListener() {
			@Override
			public void onPhotoSelect(String uri) {
				Logger.d("++ onPhotoSelectListener() uri = " + uri);

				String fileUri = "file://" + uri;
				setResult(1003, new Intent(fileUri));

				Intent resultIntent = new Intent();
				resultIntent.setData(Uri.parse(fileUri));
				// Activity keeps only the last setResult call, so the delivered result is
				// RESULT_OK with the URI as data.
				setResult(RESULT_OK, resultIntent);
				// FLAG_ACTIVITY_FORWARD_RESULT passes the detection screen's result back to the
				// caller of this gallery, and finish removes the gallery from the stack.
				startActivity(new Intent(ImageGalleryActivity.this, ImageSearchDetectActivity.class)
					.putExtra(Intent.EXTRA_STREAM, Uri.parse(fileUri)).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));

				finish();
			}

			@Override
			public void onClose() {
				onBackPressed();
			}
		});
		rv.scrollToPosition(0);
	}

	/**
	 * Builds the folder list with a synthetic "all photos" entry inserted at index 0, whose path
	 * is the CONST_GALLERY_ALL_FOLDER_LIST sentinel. initView relies on index 0 being this entry,
	 * so it must stay first. Its thumbnail is borrowed from the first real folder, if one exists.
	 */
	protected void prepareFolders() {
		folders = MediaStoreUtils.getPicturePaths(this);
		FolderInfo folderInfo = new FolderInfo();
		folderInfo.setName(getString(R.string.image_search_allfolder));
		folderInfo.setPath(CONST_GALLERY_ALL_FOLDER_LIST);
		if (folders != null && folders.size() > 0) {
			folderInfo.setThumbnail(folders.get(0).getThumbnail());
		}
		// Inserted at index 0 after the thumbnail is copied from the former first folder.
		folders.add(0, folderInfo);
	}

	/**
	 * Rebuilds photoItems in place so the adapter, which holds this same list, sees the change.
	 * The adapter must already exist, which is why initView creates it before the first call.
	 */
	protected void loadPhotos(String folderPath) {
		// A GalleryPhoto item with no path is always added first, so it sits at grid position 0
		// ahead of the thumbnails.
		if (photoItems != null) {
			photoItems.clear();
		}

		GalleryItem cameraItem = new GalleryItem();
		cameraItem.setItemType(GalleryItem.ItemType.GalleryPhoto);
		photoItems.add(cameraItem);

		ArrayList<ImageInfo> imgList = null;
		// The all-images sentinel reads every image; any other value is queried as a folder path.
		if (!folderPath.equalsIgnoreCase(CONST_GALLERY_ALL_FOLDER_LIST)) {
			imgList = MediaStoreUtils.getAllImagesByFolder(this, folderPath);
		} else {
			imgList = new ArrayList<>();
			loadAllImages(imgList);
		}

		//Adding the photo items
		if (imgList != null && imgList.size() > 0) {
			for(int i = 0; i < imgList.size(); i++) {
				GalleryItem item = new GalleryItem();
				item.setItemType(GalleryItem.ItemType.GalleryThumbnail);
				item.setPath(imgList.get(i).getPath());
				photoItems.add(item);
			}
		}
		// The whole list changed, so the adapter is told to redraw everything.
		adapter.notifyDataSetChanged();
		// Still null if the folder popup has never been opened.
		if (folderRecyclerView != null) {
			folderRecyclerView.scrollToPosition(0);
		}
	}

	@Override
	public void onBackPressed() {
		Logger.d("++ onBackPressed() ");

		// Back first closes an open folder popup and resets its arrow; only then does it fall
		// through to the default behaviour.
		if (folderPopup != null && folderPopup.isShowing()) {
			Logger.d(">> dismiss()");
			folderPopup.dismiss();
			folderArrow.setImageResource(R.drawable.open);
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());

		thumbnailRecyclerView = findViewById(R.id.gallery_rv_thumbnail);
		titleLayout = findViewById(R.id.gallery_rl_title);
		closeButton = findViewById(R.id.gallery_iv_close);
		folderNameText = findViewById(R.id.gallery_tv_foldername);
		folderArrow = findViewById(R.id.gallery_iv_folder_arrow);
		// The views must be looked up first, because initView and the listeners use
		// folderNameText, titleLayout and folderArrow.
		initView(thumbnailRecyclerView);
		// closeButton has to be looked up before this call, because initEvent sets its listener.
		initEvent();
		setupFolderToggle();
	}
}
