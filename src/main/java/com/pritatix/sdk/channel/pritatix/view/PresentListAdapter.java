/*
 * A list or grid adapter that inflates one row layout per position and fills its icon and label
 * from two parallel arrays. Each row keeps a ViewHolder as its tag, so getView and
 * adjustItemTextSize reach the same icon and label views. The icon size and the weights are
 * applied only when a row is first inflated, so the setters must be called before the list creates
 * its rows. adjustItemTextSize adds a one-shot pre-draw listener. It gives every visible label one
 * size based on the first label's height, then shrinks that size if the longest label line is too
 * wide.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class PresentListAdapter extends BaseAdapter {
    /**
     * Layout resource inflated for every row; it must contain the views named by mIconId and
     * mNameId.
     */
    private int mResource;
    /**
     * Taken from the names if they are non-null, otherwise from the icons, and left at 0 when both
     * are null; getView indexes both arrays by position, so any non-null array must be at least
     * this long.
     */
    private int mLength;
    private String[] mNameList;
    private int[] mIconIdList;
    /**
     * Screen density, used by dip2px to turn dp into pixels.
     */
    private float mScale;

    // 文字和icon所占的比重
    private float mTextWeight = 0;
    /**
     * A weight of zero, the default, leaves the layout's own params untouched.
     */
    private float mIconWeight = 0;
    /**
     * Used as both the width and the height of the icon, in dp.
     */
    private int mIconWidth = 0;// dp
    private int mIconId;
    private int mNameId;

    public PresentListAdapter(Activity context, int resource, String[] nameList, int[] iconIdList) {

        this.mResource = resource;
        this.mNameList = nameList;
        this.mIconIdList = iconIdList;
        if (nameList != null) {
            mLength = nameList.length;
        } else if (iconIdList != null) {
            mLength = iconIdList.length;
        }
        // Both ids are looked up by name once here, so getView needs no lookup per row.
        mIconId = ResUtil.getResId(context, "id", ResId.id.item_icon);
        mNameId = ResUtil.getResId(context, "id", ResId.id.item_name);

        mScale = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the name or icon at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mLength;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Sizing and weights are applied only on a fresh inflate; a recycled row keeps the params
        // it was first given.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    mResource, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(mIconId);
            holder.textView = (TextView) convertView.findViewById(mNameId);

            // 设置icon的宽度
            if (mIconWidth != 0) {
                setViewWidth(holder.icon, mIconWidth);
            }

            if (mIconWeight != 0) {
                setViewWeight(holder.icon, mIconWeight);
            }

            if (mTextWeight != 0) {
                setViewWeight(holder.textView, mTextWeight);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The null checks let a row layout or a caller leave out the icon or the label.
        if (holder.icon != null && mIconIdList != null) {
            holder.icon.setImageResource(mIconIdList[position]);
        }

        if (holder.textView != null && mNameList != null) {
            holder.textView.setText(mNameList[position]);

        }

        return convertView;
    }

    /**
     * 根据权重设置view的宽高
     *
     * @param v      view对象
     * @param weight 权重
     */
    private void setViewWeight(View v, float weight) {
        // Copies the width and height from the current params and adds a weight and center
        // gravity; the weight only has an effect inside a LinearLayout parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(v.getLayoutParams());
        params.weight = weight;
        params.gravity = Gravity.CENTER;
        v.setLayoutParams(params);
    }

    /**
     * 根据dp的宽高，来设置view的参数
     *
     * @param v      view对象
     * @param width 宽高
     */
    private void setViewWidth(View v, int width) {
        // The cast needs the icon's existing params to be LinearLayout.LayoutParams, or it throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        // Example: 40 dp at density 2.75 gives 110 + 0.5 = 110.5, truncated to 110 px, used for
        // both sides.
        int iconWith = dip2px(width);
        params.width = iconWith;
        params.height = iconWith;
        v.setLayoutParams(params);
    }

    /**
     * 调整每个item中文字的大小
     * 在布局中，每行最多的字符个数若超出了view的宽度，就会影响美观，需要调整
     *
     * @param listView    要设置的listView或者gridView对象
     * @param gridnumbers 每行列数
     */
    public void adjustItemTextSize(final ViewGroup listView, final int gridnumbers) {

        //pre-draw监听
        listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself first makes this run once; returning true lets the frame draw
                // even when nothing is adjusted.
                listView.getViewTreeObserver().removeOnPreDrawListener(this);
                if (listView.getChildCount() == 0) return true;
                // Every child's tag is assumed to be the ViewHolder set in getView.
                ViewHolder firstHolder = (ViewHolder) listView.getChildAt(0).getTag();
                String maxlengthText = "";

                int textHeight = firstHolder.textView.getHeight();// 文字高度

                int textWidth = firstHolder.textView.getWidth(); // 文字宽度

                // textHeight / gridnumbers is integer division before scaling: a height of 100 px
                // with 3 columns gives 33 * 0.5 = 16.5 px.
                float textSizeBefore = textHeight / gridnumbers * 0.50f;
                List<TextView> textViewList = new ArrayList<TextView>();

                for (int i = 0; i < listView.getChildCount(); i++) {
                    View v = listView.getChildAt(i);
                    ViewHolder holder = (ViewHolder) v.getTag();
                    String text = holder.textView.getText().toString();
                    // Splitting on line breaks makes the longest single line, not the whole
                    // multi-line label, decide the fit.
                    String[] texts = text.split("\n");
                    for (String t : texts) {
                        if (t.length() > maxlengthText.length()) maxlengthText = t;
                    }

                    holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBefore);
                    textViewList.add(holder.textView);
                }

                //再次测量大小
                float width = firstHolder.textView.getPaint().measureText(maxlengthText);

                //需要调整文字的大小
                float newsize = textSizeBefore;
                boolean flag = false;
                if (width > textWidth) {
                    flag = true;
                    float ratio = 0.96f;
                    // The size is scaled by textWidth / width, with a 4% margin, and truncated to
                    // an int. Example: width 200, size 16.5, measured 250 gives 200 * 16.5 * 0.96
                    // / 250 = 12.67, so 12 px.
                    float num = textWidth * textSizeBefore;

                    newsize = (int) (num * ratio / width);
                }

                // Labels keep the base size when the longest line already fits.
                if (flag) {
                    for (TextView tv : textViewList) {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, newsize);
                    }
                }
                return true;
            }
        });


    }


    /**
     * 根据手机的分辨率从 dp / dip(设备独立像素) 的单位 转成为 px(像素)
     */
    private int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel.
        return (int) (dpValue * mScale + 0.5f);
    }


    /**
     * Takes effect only for rows inflated after this call.
     */
    public void setIconWeight(float weight) {
        mIconWeight = weight;
    }

    public void setIconWidth(int width) {
        mIconWidth = width;
    }

    public void setTextWeight(float textWeight) {
        mTextWeight = textWeight;
    }

    /**
     * Stored as each row's tag, so a recycled view reuses its icon and label without another
     * findViewById.
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView textView;
    }
}
