/*
 * Adapts the list of maps built by AppManager.getApp into grid tiles, each showing the loadLabel
 * text and the loadIcon bitmap. Tile and icon sizes are base pixel values multiplied by
 * MainActivity.getInstance().scale. Views are reused through a ViewHolder kept in each view's tag.
 */
package com.dalsaria.myapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class GridAdapter extends BaseAdapter {

    private LayoutInflater mInflater; // 定义一个LayoutInflater对象

    private ArrayList<Object> appList; // 定义一个集合对象用于存放数据源

    private Context context; // 上下文

    private int clickTemp = -1;

    //初始化GridViewAdapter的各个参数的构造方法
    public GridAdapter(Context context, ArrayList<Object> appList) {
        super();

        // 获取LayoutInflater对象
        mInflater = LayoutInflater.from(context);

        // The list is kept by reference, so the caller's later changes show up only after
        // notifyDataSetChanged.
        this.appList = appList;

        this.context = context;
    }

    //用于获取集合的数目的方法
    @Override
    public int getCount() {
        return appList.size();
    }

    //获取指定position的位置处的item对象
    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the map, so callers must index appList
        // themselves.
        return position;
    }

    //获取指定位置处的item的id
    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        Map map = (Map) appList.get(position);

        ViewHolder viewHolder;

        //如果缓存convertView为空，则需要创建View
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item, null);

            viewHolder = new ViewHolder();
            // The base tile is 177 by 182; at a scale of 1.5 this gives 265.5 by 273, cast down to
            // 265 by 273.
            double w = 177.0F * MainActivity.getInstance().scale;
            double h = 182.0F * MainActivity.getInstance().scale;
            AbsListView.LayoutParams ll = new AbsListView.LayoutParams((int) w, (int) h);
            convertView.setLayoutParams(ll);
            // -----------AppName--------
            viewHolder.title = convertView.findViewById(R.id.textView1);
            // The title width is four fifths of the tile width, so 177 at scale 1 gives 141.6,
            // cast down to 141.
            double width = w * 4 / 5;
            viewHolder.title.setWidth((int) width);

            viewHolder.img = convertView.findViewById(R.id.imageView1);

            viewHolder.itemRoot = convertView.findViewById(R.id.itemroot);
            //将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Text and image are set on every call, because a recycled view still shows the previous
        // item.
        String appName = map.get("loadLabel").toString();
        viewHolder.title.setText(appName);

        // loadIcon must be a BitmapDrawable, or this cast throws ClassCastException.
        BitmapDrawable bd = (BitmapDrawable) map.get("loadIcon");
        Bitmap bm = bd.getBitmap();
        Bitmap scaledBitmap;
        // The icon is a square of 90 times scale, so 135 pixels at scale 1.5. A new scaled bitmap
        // is made on each call.
        double width = 30 * 3 * MainActivity.getInstance().scale;
        scaledBitmap = Bitmap.createScaledBitmap(bm, (int) width, (int) width, true);

        viewHolder.img.setImageBitmap(scaledBitmap);


        return convertView;
    }

    //存放控件
    public class ViewHolder {
        public ImageView img;
        public TextView title;
        public RelativeLayout itemRoot;

    }

    public void setSeclection(int position) {
        clickTemp = position;
    }

}
