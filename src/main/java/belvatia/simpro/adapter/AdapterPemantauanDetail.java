/*
 * Binds each DataModelPemantauan upload to an adapter_pengumuman row: the description on top, the
 * date and the file name below, with the middle line left empty; the row count is the given list's
 * size.
 */
package belvatia.simpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import belvatia.simpro.R;
import belvatia.simpro.model.DataModelPemantauan;

import java.util.List;

/**
 * Lists one person's uploads of a report kind: description, date and file.
 */
public class AdapterPemantauanDetail extends BaseAdapter {
    Context ctx;
    List<DataModelPemantauan> mList;

    public AdapterPemantauanDetail(Context ctx, List<DataModelPemantauan> mList) {
        this.ctx = ctx;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        // No item or id is offered; callers read the row from their own list by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        View v = view;
        if (view == null) { v = LayoutInflater.from(ctx).inflate(R.layout.adapter_pengumuman,null);  }

        final TextView tv1 = v.findViewById(R.id.tv1);
        final TextView tv2 = v.findViewById(R.id.tv2);
        final TextView tv3 = v.findViewById(R.id.tv3);
        final TextView tvfile = v.findViewById(R.id.tvfile);

        tv1.setText(mList.get(pos).getKeterangan());
        // Cleared on every bind so a recycled row keeps no text from an earlier binding.
        tv2.setText("");
        tv3.setText(mList.get(pos).getTgl());
        tvfile.setText("File : "+mList.get(pos).getUrl());

        return v;
    }
}
