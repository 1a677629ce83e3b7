/*
 * Message view that shows a list of permission descriptions with an approve button.
 * inflateLayout() inflates the themed layout into this view. bindViews() then finds its child
 * views, backs the list with the permissions field through PermissionDescriptionAdapter, and
 * passes approve taps on to positiveClickListener.
 */
package com.lorvivel.dashboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.lorvivel.dashboard.view.widget.LorvivelMessageSpitter;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.internal.PermissionDescriptionAdapter;

import java.util.ArrayList;

public class PermissionsMessageSpitter extends LorvivelMessageSpitter {

	public PermissionDescriptionAdapter adapter;
	public ArrayList<Permission> permissions;
	public View approveLayout;

	public PermissionsMessageSpitter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PermissionsMessageSpitter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void inflateLayout() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Applies LorvivelTheme over the host context so the layout's attributes resolve whatever the
		// host app's theme is.
		LayoutInflater localInflater = li.cloneInContext(new ContextThemeWrapper(getContext(), R.style.LorvivelTheme));
		localInflater.inflate(R.layout.lorvivel_sdk_permissions_fragment, this);
	}

	@Override
	public void bindViews() {
		super.bindViews();
		approveLayout = (View) findViewById(R.id.approve_layout);
		ListView permissionsList = (ListView) findViewById(R.id.permissions_list);
		// The adapter receives this same list object, and each bindViews() call replaces both the
		// list and the adapter.
		permissions = new ArrayList<Permission>();
		adapter = new PermissionDescriptionAdapter(getContext(), R.layout.lorvivel_sdk_permission_description_item, permissions);
		permissionsList.setAdapter(adapter);

		approveLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button disables itself before forwarding, so only one tap reaches the
				// listener; with no listener it stays enabled and the tap is ignored.
				if (positiveClickListener != null) {
					approveLayout.setEnabled(false);
					positiveClickListener.onClick(v);
				}
			}
		});
	}
}
