/*
 * Shows MyndYouFile records as a name without extension and a readable status. The status is
 * colored with gradient O when the state is PENDING and with G for any other state. Records that
 * fail isValid are shown as empty text.
 */
package com.zalrafen.myndyou.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.model.models.MyndYouFile;
import com.zalrafen.myndyou.util.ViewUtils;

public class FilesStatusAdapter extends BaseRecyclerAdapter<FilesStatusAdapter.FileStatusViewHolder, MyndYouFile> {
    private static final String TAG = "FilesStatusAdapter";

    public FilesStatusAdapter() {
    }

    @Override protected Class<MyndYouFile> getDataType() {
        return MyndYouFile.class;
    }

    @Override public FileStatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_file_status, parent, false);
        return new FileStatusViewHolder(itemView);
    }

    class FileStatusViewHolder extends BaseViewHolder<MyndYouFile> {
        private TextView fileName;
        private TextView fileStatus;

        FileStatusViewHolder(View itemView) {
            super(itemView);
            fileName = (TextView) itemView.findViewById(R.id.text_file_name);
            fileStatus = (TextView) itemView.findViewById(R.id.text_file_status);
        }

        @Override protected void bind(MyndYouFile model, int position) {
            // Invalid records are blanked and never read, so a reused row does not keep the text
            // of its last file.
            if (model.isValid()) {
                fileName.setText(model.getNameWithoutExtension());
                fileStatus.setText(model.getStatusPretty());

                // A null state skips coloring, so the status keeps whatever gradient the view
                // already had.
                if (model.realmGet$state() != null) {
                    // The state is compared as a string with the enum name. For example, "PENDING"
                    // gives O, and any other non-null value such as "UPLOADED" gives G.
                    ViewUtils.Gradient gradient = (model.realmGet$state().equals(MyndYouFile.FileState.PENDING.name())) ? ViewUtils.Gradient.O : ViewUtils.Gradient.G;
                    ViewUtils.setTextGradient(fileStatus, gradient);
                }
            } else {
                fileName.setText(R.string.empty);
                fileStatus.setText(R.string.empty);
            }
        }
    }
}
