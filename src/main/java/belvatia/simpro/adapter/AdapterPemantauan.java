/*
 * Binds each DataModelPemantauan to an adapter_proposal row showing the activity, the PJ name, the
 * upload count and the activity code; the list given to the constructor is used as is, so its size
 * is the row count.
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
 * Lists the activities of one report kind: activity, responsible person and upload count.
 */
public class AdapterPemantauan extends BaseAdapter {
    Context ctx;
    List<DataModelPemantauan> mList;

    public AdapterPemantauan(Context ctx, List<DataModelPemantauan> mList) {
        this.ctx = ctx;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem gives null and getItemId gives 0, so callers must index the list they passed in
        // rather than ask the adapter for a row.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        View v = view;
        // A recycled row is reused as is; all four texts are rewritten below, so no value from an
        // earlier position stays.
        if (view == null) { v = LayoutInflater.from(ctx).inflate(R.layout.adapter_proposal,null);  }

        final TextView tv1 = v.findViewById(R.id.tv1);
        final TextView tv2 = v.findViewById(R.id.tv2);
        final TextView tv3 = v.findViewById(R.id.tv3);
        final TextView tv4 = v.findViewById(R.id.tv4);

        tv1.setText(mList.get(pos).getKegiatan());
        tv2.setText("PJ : "+mList.get(pos).getNama());
        tv3.setText("Jumlah : "+mList.get(pos).getJumlah());
        tv4.setText(mList.get(pos).getKode_kegiatan());

        return v;
    }
}
