/*
 * Shows a side menu in a RecyclerView where account rows come first and the fixed text menu rows
 * follow, so each position is split at the current account count. Clicks on either kind of row are
 * passed to the Callback given at construction, as the account object or as the row's text.
 * setAccounts swaps the account list and chooses between a range update and a full refresh.
 */
package org.linphone.sidemenu;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneActivity;
import org.linphone.R;
import org.linphone.core.LinphoneProxyConfig;

public class SideMenuAdapter extends RecyclerView.Adapter<SideMenuAdapter.Holder> {

	private List<LinphoneProxyConfig> mAccounts = new ArrayList<>();

	private List<String> mMenuItems;

	private Callback mCallback;

	public interface Callback {
		void onAccountSelected(LinphoneProxyConfig account);
		void onMenuItemClick(String item);
	}

	/**
	 * The view type constants are layout resource ids, so the same value picks the holder class
	 * and the layout to inflate.
	 */
	public @interface Type {
		int ACCOUNT = R.layout.side_menu_account_cell;
		int MENU_ITEM = R.layout.side_menu_item_cell;
	}

	public SideMenuAdapter(List<String> menuItems, Callback callback) {
		mMenuItems = menuItems;
		mCallback = callback;
		Log.v("LinphoneActivity", "AdapterCreated");
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, @Type int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
		switch (viewType) {
			case Type.ACCOUNT:
				return new AccountHolder(v);
			case Type.MENU_ITEM:
				return new MenuItemHolder(v);
			default:
				return null;
		}
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		switch (getItemViewType(position)) {
			case Type.ACCOUNT:
				((AccountHolder) holder).onBind(mAccounts.get(position));
				break;
			case Type.MENU_ITEM:
				((MenuItemHolder) holder).onBind(mMenuItems.get(position - mAccounts.size()));
				break;
		}
	}

	@Override
	public int getItemCount() {
		return mAccounts.size() + mMenuItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		return position < mAccounts.size() ? Type.ACCOUNT : Type.MENU_ITEM;
	}

	/**
	 * Update adapter accounts list
	 * Does a full refresh (all items) if necessary
	 */
	public void setAccounts(List<LinphoneProxyConfig> accounts) {
		boolean refreshNeeded = true;
		// Equal sizes mean no rows are added or removed, so redrawing the account range is enough,
		// e.g. 2 accounts replaced by 2 others gives notifyItemRangeChanged(0, 2); a size change
		// shifts the menu rows and needs a full refresh.
		if (accounts != null && mAccounts.size() == accounts.size()) {
			refreshNeeded = false;
		}
		if (accounts == null) {
			mAccounts.clear();
		} else {
			// The caller's list object is stored directly rather than copied.
			mAccounts = accounts;
		}

		if (refreshNeeded) {
			notifyDataSetChanged();
		} else {
			notifyItemRangeChanged(0, mAccounts.size());
		}
	}

	abstract class Holder extends RecyclerView.ViewHolder {
		public Holder(View itemView) {
			super(itemView);
		}
	}

	private class AccountHolder extends Holder implements View.OnClickListener {

		private TextView address;
		private ImageView status;

		AccountHolder(View itemView) {
			super(itemView);

			status = itemView.findViewById(R.id.account_status);
			address = itemView.findViewById(R.id.account_address);

			itemView.setOnClickListener(this);
		}

		void onBind(LinphoneProxyConfig item) {
			address.setText(item.getAddress().asStringUriOnly());
			status.setImageResource(LinphoneActivity.getStatusIconResource(item.getState()));
		}

		@Override
		public void onClick(View v) {
			// Account rows start at adapter position 0, so the position indexes mAccounts
			// directly.
			mCallback.onAccountSelected(mAccounts.get(getAdapterPosition()));
		}
	}

	private class MenuItemHolder extends Holder implements View.OnClickListener {

		MenuItemHolder(View itemView) {
			super(itemView);

			itemView.setOnClickListener(this);
		}

		void onBind(String item) {
			((TextView) itemView).setText(item);
		}

		@Override
		public void onClick(View v) {
			// The text read back from the cell is the string bound in onBind, so the callback gets
			// the menu item itself.
			mCallback.onMenuItemClick(((TextView) itemView).getText().toString());
		}
	}
}
