/*
 * Builds a fresh drawer-menu row for each DrawerRecord, showing its name and image, highlighting
 * the active entry and attaching the record's own click listener. No rows are recycled, because
 * getView ignores convertView and createView inflates a new view on every call.
 */
package com.galberia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.models.DrawerRecord;

import java.util.ArrayList;

/**
 * Android adapter for displaying drawer menu items
 */
public class DrawerMenuAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<DrawerRecord> drawerRecords;

    public DrawerMenuAdapter(Context context, ArrayList<DrawerRecord> drawerRecords){
        super();
        this.context = context;
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.drawerRecords = drawerRecords;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if(this.drawerRecords != null && this.drawerRecords.size() > 0){
            return this.drawerRecords.size();
        }
        return 0;
    }

    /**
     * There is no bounds or null check here, so an invalid position throws.
     */
    public DrawerRecord getDrawerRecord(int pos){
        return drawerRecords.get(pos);
    }

    @Override
    public Object getItem(int position) {
        return getDrawerRecord(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent){
        return createView(pos);
    }

    protected View createView(int pos){
        DrawerRecord record = this.getDrawerRecord(pos);

        View view = this.inflater.inflate(R.layout.tupple_drawer_menu, null);
        TextView textView = (TextView)view.findViewById(R.id.TuppleDrawer_tv_Title);
        ImageView imageView = (ImageView)view.findViewById(R.id.TuppleDrawer_iv_Image);

        textView.setText(this.getDrawerRecord(pos).getName());
        imageView.setImageResource(this.getDrawerRecord(pos).getImageResource());

        // Only the active row gets a background colour; other rows need no reset because every
        // view is newly inflated.
        if(record.isActive()){
            view.setBackgroundColor(context.getResources().getColor(R.color.bg_Drawer_ItemSelected));
        }

        if(record.getOnDrawerItemClickListener() != null){
            view.setOnClickListener(record.getOnDrawerItemClickListener());
        }

        // The position becomes the view id and the record name becomes its tag, so code holding
        // this view can read which item it shows.
        view.setId(pos);
        view.setTag(record.getName());
        return view;
    }
}
