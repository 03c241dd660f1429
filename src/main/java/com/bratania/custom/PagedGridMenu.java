package com.bratania.custom;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import menu.ActionItemAdapter;

import com.bratania.base.GeoEventBaseActivity;
import com.bratania.cube.CoordSystemInfo;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.v5.R;

import util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity showing the items of one selected page in a grid. Subclasses add pages in setupPages
 * and may veto selection in canSelectPage.
 */
public class PagedGridMenu extends GeoEventBaseActivity {
	public interface PageItemSource {
		/**
		 * The resource to use as icon for this item's box
		 * @return The icon of the item.
		 */
		int getIconResId();
		
		/**
		 * The label of the menu item box
		 * @return The label of the item.
		 */
		String getLabel();
		
		/**
		 * The hint of the menu item box
		 * @return The hint of the item.
		 */
		String getHint();
		
		/**
		 * The count to display in the menu item box
		 * @return The count for the item.
		 */
		int getCount();
	}
	
	public interface PagesListener {
		
	}
	
	@BindView(R.id.header_title) TextView mTvTitle;
	@BindView(R.id.button_back) Button mBtnBack;
	
	@BindView(R.id.grid) GridView mGridView;
	protected ActionItemAdapter adapter;
	
	/**
	 * Bound to the main looper so the refresher can touch the adapter and views.
	 */
	private Handler refreshHandler = new Handler(android.os.Looper.getMainLooper());
	/**
	 * Polls every 200 ms for the activity's lifetime. It always reposts itself, and only onDestroy
	 * stops it.
	 */
	private final Runnable pageRefresher = new Runnable() {
		@Override
		public void run() {
			// update all items data of the current page from their item sources
			
			// nothing to do if a page is not selected
			int pageIndex = indexOfPage(selectedType);
			if (pageIndex >= 0) {
				// reference to selected page
				MenuPage page = pages.get(pageIndex);		
				
				// get the information needed to update the item and perform
				// the update only if there was a real change
				boolean update = false;
				for (int i = 0; i < page.getItemCount(); ++i) {
					// get info for the item
					CoordSystemInfo item = page.getItem(i);
					PageItemSource ils = page.getItemListener(i);
					if (ils != null) {
						int iconResId = ils.getIconResId();
						int count = ils.getCount();
						String label = ils.getLabel();
						String hint = ils.getHint();

						// check if the NEW item's info differs from the OLD item's info
						if (iconResId != item.zone ||
							count != item.mode ||
							!label.equals(item.unit) ||
							!hint.equals(item.comment)) {
							// item's info is different, the adapter must be notified
							update = true;
							
							// update persistent info
							item.zone = iconResId;
							item.mode = count;
							item.unit = label;
							item.comment = hint;
						}
					}
				}
				
				// update only if information about the item has really changed
				if (update) {
					// notify the adapter
					adapter.notifyDataSetChanged();
				}
			}
			
			// repost more updates
			refreshHandler.postDelayed(this, 200);
		}
	};
	
	@OnClick void OnBtnBackClicked() {	// backButton
		finish();
	}
	
	@OnClick void OnBtnBackOk() {
		finish();
	}

	protected List<MenuPage> pages = new ArrayList<>(3);
	protected MenuItemType selectedType = MenuItemType.Invalid;
	protected boolean showPageSelector = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pagedgridmenu);
		
		ButterKnife.bind(this, getWindow().getDecorView());
		
		// Make the top panels container visible
		setViewVisibility(R.id.top_panels_container, View.VISIBLE);
		
		// Pages must exist before the selector buttons are configured.
		setupPages();
		
		LinearLayout pageSelector = findViewById(R.id.pageselector);
		if (showPageSelector) {
			int pageChildCount = pageSelector.getChildCount();
			int pageCount = pages.size();
			// Pages beyond the available buttons get no button, and unused buttons are hidden.
			for (int b = 0; b < pageCount && b < pageChildCount; ++b) {
				MenuPage page = pages.get(b);
				// getRows() is the unselected icon resource and getColumns() the label string
				// resource.
				Drawable dPageIcon = ResourceHelper.getResourceDrawable(this, page.getRows());
				dPageIcon.setBounds(0, 0, dPageIcon.getMinimumWidth(), dPageIcon.getMinimumHeight());
				Button childButton = (Button)pageSelector.getChildAt(b);
				childButton.setText(getString(page.getColumns()));
				childButton.setCompoundDrawables(null, dPageIcon, null, null);
				// The tag carries the page type for the click listener.
				childButton.setTag(page.getType());
				childButton.setOnClickListener(new PagedMenuClickListener(this));
			}
			for (int b = pageCount; b < pageChildCount; ++b) {
				Button childButton = (Button)pageSelector.getChildAt(b);
				childButton.setVisibility(View.GONE);
			}
		} else {
			pageSelector.setVisibility(View.GONE);
		}
		
		// start page refresher execution
		refreshHandler.postDelayed(pageRefresher, 200);
	}
	
	@Override
	protected void onDestroy() {
		// The null check makes a repeated onDestroy harmless. Removing the callback ends the
		// polling loop.
		if (refreshHandler != null) {
			refreshHandler.removeCallbacks(pageRefresher);
			refreshHandler = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * Add a page to the list.
	 * @param page The page to add
	 */
	public void addPage(MenuPage page) {
		pages.add(page);
	}
	
	/**
	 * Find out the index of a page using its ID/type
	 * @param type More specifically, the MenuItemType of the page
	 * @return The integer index of the page in the pages array or -1 if the page is not found
	 */
	public int indexOfPage(MenuItemType type) {
		int pageCount = pages.size();
		for (int b = 0; b < pageCount; ++b)
			if (pages.get(b).getType() == type)
				return b;
		return -1;
	}

	/**
	 * Select a page
	 * @param type The MenuItemType of the page
	 * @return true if the page was selected
	 */
	public boolean selectPage(MenuItemType type) {
		// enable the proper button of the pages menu
		if (showPageSelector) {
			int idx = indexOfPage(type);
			final LinearLayout pageSelector = findViewById(R.id.pageselector);
			int cnt = pageSelector.getChildCount();
			// An unknown type gives -1, which passes this check and draws every button unselected.
			if (idx < cnt) {
				int pageCount = pages.size();
				for (int b = 0; b < pageCount && b < cnt; ++b) {
					Button page = (Button)pageSelector.getChildAt(b);
					MenuPage mpage = pages.get(b);
					if (b == idx) {
						// getExtra() is the selected-state icon resource.
						Drawable dPageIcon = ResourceHelper.getResourceDrawable(this, mpage.getExtra());
						dPageIcon.setBounds(0, 0, dPageIcon.getMinimumWidth(), dPageIcon.getMinimumHeight());
						page.setCompoundDrawables(null, dPageIcon, null, null);
						page.setBackgroundColor(Color.GRAY);
						page.setTextColor(Color.WHITE);
					} else {
						Drawable dPageIcon = ResourceHelper.getResourceDrawable(this, mpage.getRows());
						dPageIcon.setBounds(0, 0, dPageIcon.getMinimumWidth(), dPageIcon.getMinimumHeight());
						page.setCompoundDrawables(null, dPageIcon, null, null);
						page.setBackgroundColor(0);
						page.setTextColor(Color.WHITE);
					}
				}
			}
		}
		
		int idx = indexOfPage(type);
		if (idx < 0)
			return false;
		
		MenuPage page = pages.get(idx);
		// If canSelectPage refuses, the previous selection and adapter stay in place.
		if (canSelectPage(page)) {
			selectedType = type;
			
			// create the adapter
			adapter = new ActionItemAdapter(this, page.getItems());
			adapter.setListMode(mGridView.getNumColumns() == 1);
			adapter.notifyDataSetChanged();
			
			// set adapter to view
			mGridView.setAdapter(adapter);
			mGridView.setOnItemClickListener(new PagedMenuItemClickListener(this));
			
			return true;
		} else
			return false;
	}
	
	public void setHeaderTitle(int resId) {
		mTvTitle.setText(resId);
	}
	
	/**
	 * Override here in subclasses to return true or false depending
	 * on subclass/application logic.
	 */
	public boolean canSelectPage(MenuPage page) {
		return true;
	}
	
	public void setupPages() {
		// Pages are defined by subclasses
	}
}
