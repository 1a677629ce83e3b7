/*
 * Shows each Permission as a list row with an event title and a reason, and reuses rows through a
 * ViewHolder kept in the view tag. The title comes from the second-person display text when it
 * exists, and from the display name otherwise. When the host package name contains "ui.bosco",
 * string resources named after the permission can replace the title and the reason. The reason is
 * shown with its first letter in upper case.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvivel.sdk.object.DisplayTextVariations;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

public class PermissionDescriptionAdapter extends ArrayAdapter<Permission> {
    public PermissionDescriptionAdapter(Context context, int layout, ArrayList<Permission> analyticsEvents) {
        super(context, layout, analyticsEvents);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Permission permission = getItem(position);
        ViewHolder viewHolder; // view lookup cache stored in tag

        // New rows are inflated and their text views are cached in the tag. Recycled rows reuse
        // the cached holder, so both paths end with a holder whose two text views are set below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lorvivel_sdk_permission_description_item, parent, false);
            ImageView permissionIcon = convertView.findViewById(R.id.permission_icon);
            viewHolder.eventText = convertView.findViewById(R.id.permission_event);
            viewHolder.reasonText = convertView.findViewById(R.id.permission_reason);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Populate the data into the template view using the data object
        String customEvent = null;
        String customReason = null;
        DisplayTextVariations displayTextVariations = permission.getDisplayTextVariations();
        // The resource override for the title is tried only when second-person text exists.
        // Without it, the display name is shown and no override is looked up.
        if (displayTextVariations != null && !TextUtils.isEmpty(displayTextVariations.secondPerson)) {
            if (getContext().getPackageName().contains("ui.bosco")) {
                // Example: a permission named "x" is looked up as string resource
                // "lorvivel_sdk_permission_x".
                String bname = "lorvivel_sdk_permission_" + permission.getName();
                int id = getContext().getResources().getIdentifier(bname, "string", getContext().getPackageName());
                // getIdentifier returns 0 when no such resource exists. customEvent then stays
                // null and the second-person text is shown.
                if (id > 0) {
                    customEvent = getContext().getString(id);
                }
            }
            viewHolder.eventText.setText(!TextUtils.isEmpty(customEvent) ? customEvent : displayTextVariations.secondPerson);
        } else {
            viewHolder.eventText.setText(permission.getDisplayName());
        }

        // The same override rule applies to the reason, using "lorvivel_sdk_reason_" plus the
        // permission name.
        if (getContext().getPackageName().contains("ui.bosco")) {
            int id = getContext().getResources().getIdentifier("lorvivel_sdk_reason_" + permission.getName(), "string", getContext().getPackageName());
            if (id > 0) {
                customReason = getContext().getString(id);
            }
        }
        // An empty override counts as absent and falls back to the permission's own reason. For
        // "allows access" the row shows "Allows access". A null or empty reason is set unchanged.
        String reason = !TextUtils.isEmpty(customReason) ? customReason : permission.getReason();
        // Capitalize the first letter of the reason
        viewHolder.reasonText.setText(!TextUtils.isEmpty(reason)
                ? Character.toUpperCase(reason.charAt(0)) + reason.substring(1, reason.length())
                : reason);

        return convertView;
    }

    public static final class ViewHolder {
        public TextView eventText;
        public TextView reasonText;
    }
}
