/*
 * Binds DataModelLaporan records as proposal rows in the adapter_proposal layout, showing the
 * sender, the type, the note and the date.
 */
package belvatia.simpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import belvatia.simpro.R;
import belvatia.simpro.model.DataModelLaporan;

import java.util.List;

public class AdapterProposal extends BaseAdapter {
    Context ctx ;
    List<DataModelLaporan> mList;
    private String url;

    public AdapterProposal(Context ctx, List<DataModelLaporan> mList) {
        this.ctx = ctx;
        // Stored by reference, so edits to the caller's list show after notifyDataSetChanged.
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
        // Reuses a recycled row when given one and inflates only otherwise. All four views are
        // rewritten below, so no stale text remains.
        if (view == null) { v = LayoutInflater.from(ctx).inflate(R.layout.adapter_proposal,null);  } // inflate the layout

        final TextView tv1 = v.findViewById(R.id.tv1);
        final TextView tv2 = v.findViewById(R.id.tv2);
        final TextView tv3 = v.findViewById(R.id.tv3);
        final TextView tv4 = v.findViewById(R.id.tv4);

        tv1.setText(mList.get(pos).getDari());
        // Type and proposal type are joined by one space, e.g. jenis A and jenis proposal B give
        // "Jenis : A B".
        tv2.setText("Jenis : "+mList.get(pos).getJenis()+" "+mList.get(pos).getJenisProposal());
        tv3.setText("Ket : "+mList.get(pos).getKeterangan());
        tv4.setText(mList.get(pos).getTgl());

        return v;
    }
}
