/*
 * Binds DataModelPengumuman records to a list widget using the adapter_pengumuman layout. Each row
 * shows the sender, the announcement text, the sent time and an attached file reference.
 */
package belvatia.simpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import belvatia.simpro.R;
import belvatia.simpro.model.DataModelPengumuman;

import java.util.List;

public class AdapterPengumuman extends BaseAdapter {
    Context ctx;
    List<DataModelPengumuman> mList;
    private String url;

    public AdapterPengumuman(Context ctx, List<DataModelPengumuman> mList) {
        this.ctx = ctx;
        // Kept by reference, so the row count follows the caller's list after
        // notifyDataSetChanged.
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        View v = view;
        // Inflates only when no recycled row is passed in. Otherwise the old row is refilled, so
        // each view below is overwritten.
        if (view == null) { v = LayoutInflater.from(ctx).inflate(R.layout.adapter_pengumuman,null);  } // inflate the layout

        final TextView tv1 = v.findViewById(R.id.tv1);
        final TextView tv2 = v.findViewById(R.id.tv2);
        final TextView tv3 = v.findViewById(R.id.tv3);
        final TextView tvfile = v.findViewById(R.id.tvfile);

        tv1.setText(mList.get(pos).getDari());
        tv2.setText(mList.get(pos).getPengumuman());
        tv3.setText(mList.get(pos).getDikirim());
        // An empty getUrl_1 shows "File : - " instead of a bare label. The else branch matters
        // because a recycled row would otherwise keep the previous record's file text.
        if(!mList.get(pos).getUrl_1().equals("")){ tvfile.setText("File : "+mList.get(pos).getUrl_1()); }else {
            tvfile.setText("File : - "); }

        return v;
    }
}
