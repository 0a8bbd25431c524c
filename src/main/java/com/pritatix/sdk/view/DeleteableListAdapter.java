/*
 * Shows a list of strings where each row has a delete button. Tapping the button removes the row's
 * string from the adapter, either at once or after a confirmation dialog, and then tells an
 * optional listener. getView inflates the row layout only for a new view, keeps its text and
 * button views in a holder, and binds fresh text and a fresh click handler on every call.
 * setNeedConfirm and setDeleteListener only set fields that are read when a button is clicked, so
 * calling them after rows are shown still takes effect.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ResUtil;

import java.util.List;

public class DeleteableListAdapter extends ArrayAdapter<String> {

    /**
     * Holds the row's text and delete views so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        public ImageView delBtn;
        public TextView textView;
    }

    private OnDeleteListener mOnDeleteListener;
    private Activity mActivity;
    private int delButtonId;
    private int textViewId;
    private int mResource;
    private List<String> mList;
    private boolean mNeedConfirm = false;

    public DeleteableListAdapter(Activity activity, int resource,
                                 int textViewResourceId, List<String> objects) {
        super(activity, resource, textViewResourceId, objects);
        // The delete button is looked up by the name "user_del" in the activity's package, so the
        // row layout passed as resource must contain a view with that id.
        delButtonId = activity.getResources().getIdentifier("user_del", "id",
                activity.getPackageName());

        mActivity = activity;
        textViewId = textViewResourceId;
        mResource = resource;
        // Keeps the list given to super; getView and the click handler read strings from it by
        // position.
        mList = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mActivity.getLayoutInflater().inflate(mResource, null);
            holder.textView = (TextView) convertView.findViewById(textViewId);
            holder.delBtn = (ImageView) convertView.findViewById(delButtonId);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textView.setText(mList.get(position));
        // A new listener is set on each bind so that a recycled row deletes the string it now
        // shows, not the one it showed before.
        holder.delBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The string is read when the button is clicked, using the position from the last
                // bind. For example, with rows ["a","b"], a tap on row 1 gives "b".
                final String item = mList.get(position);
                if (mNeedConfirm) {
                    CustomAlertDialog dialog = new CustomAlertDialog(mActivity);
                    dialog.setTitle(ResUtil.getString(mActivity, ResId.string.lt_hint_text));
                    dialog.setMessage(ResUtil.getString(mActivity, ResId.string.lt_delete_msg));
                    dialog.setPositiveButton(ResUtil.getString(mActivity, ResId.string.lt_delete_text),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The item is removed before the listener is called, so the
                                    // listener sees the list without it.
                                    deleteItem(item);
                                    if (mOnDeleteListener != null) {
                                        mOnDeleteListener.delete(item);
                                    }
                                }
                            });
                    dialog.setNegativeButton(ResUtil.getString(mActivity, ResId.string.lt_cancel_text),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    dialog.create().show();
                } else {
                    deleteItem(item);
                    if (mOnDeleteListener != null) {
                        mOnDeleteListener.delete(item);
                    }
                }

            }
        });

        return convertView;
    }

    /**
     * ArrayAdapter.remove drops the first equal element, so with ["x","y","x"] either "x" row
     * removes index 0; the redraw then refreshes the rows.
     */
    public void deleteItem(String item) {
        remove(item);
        notifyDataSetChanged();
    }

    public static interface OnDeleteListener {
        public void delete(String str);
    }

    public void setDeleteListener(OnDeleteListener listener) {
        mOnDeleteListener = listener;
    }

    public void setNeedConfirm(boolean needConfirm) {
        mNeedConfirm = needConfirm;
    }
}
